package ir.zenvadex.data.model;

/**
 * Answer to a new installation: the installation's UUID.
 */
public class InstallationResponseModel {
    private String uuid;

    public String getUuid() {
        return uuid;
    }
}
