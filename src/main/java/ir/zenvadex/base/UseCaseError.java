package ir.zenvadex.base;

/**
 * The code and message every use case's ResponseError carries; each use case keeps its own
 * ResponseError type by extending this one.
 */
public class UseCaseError implements UseCase.ResponseError {
    private final int code;
    private final String message;

    public UseCaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
