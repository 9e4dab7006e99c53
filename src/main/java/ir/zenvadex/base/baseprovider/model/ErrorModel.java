package ir.zenvadex.base.baseprovider.model;

/**
 * An error of the backend ({"code": ..., "detail": ...}) or of the SDK itself.
 */
public class ErrorModel {

    private int code;
    private String detail;

    public ErrorModel(int code, String detail) {
        this.code = code;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }
}
