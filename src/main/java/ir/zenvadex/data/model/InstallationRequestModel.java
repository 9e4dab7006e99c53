/*
 * There are no getters, so renaming a field changes only the key its value is sent under.
 */
package ir.zenvadex.data.model;

/**
 * Body of the new-installation request: the device facts, sent under these field names.
 */
public class InstallationRequestModel {
    private String pseudo_unique_id;
    /**
     * The API level is kept as text, so an int level must be converted before it is set.
     */
    private String api_level;
    private String brand;
    private String fingerprint;
    /**
     * imei and imsi, like the other String fields, stay null when unset or withheld.
     */
    private String imei;
    private String imsi;
    private String model;
    private String net_ident;
    private String serial_number;
    private String android_id;
    private String cpu_arch;
    /**
     * The float and int display fields default to 0 when never set, and that cannot be told apart
     * from a reported zero.
     */
    private float display_density;
    private float display_xdpi;
    private float display_ydpi;
    private int dpi;
    private int screen_layout;
    /**
     * These two keys and prevVersion are camelCase, while the rest are snake_case, exactly as the
     * backend receives them.
     */
    private String networkOperatorNameSIM1;
    private String networkOperatorNameSIM2;
    /**
     * Boxed, so it stays null until setPrevVersion is called; the setter takes a primitive long,
     * so once set it cannot be cleared back to null.
     */
    private Long prevVersion;

    public void setPseudo_unique_id(String pseudo_unique_id) {
        this.pseudo_unique_id = pseudo_unique_id;
    }

    public void setApi_level(String api_level) {
        this.api_level = api_level;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNet_ident(String net_ident) {
        this.net_ident = net_ident;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public void setCpu_arch(String cpu_arch) {
        this.cpu_arch = cpu_arch;
    }

    public void setDisplay_density(float display_density) {
        this.display_density = display_density;
    }

    public void setDisplay_xdpi(float display_xdpi) {
        this.display_xdpi = display_xdpi;
    }

    public void setDisplay_ydpi(float display_ydpi) {
        this.display_ydpi = display_ydpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public void setScreen_layout(int screen_layout) {
        this.screen_layout = screen_layout;
    }

    public void setNetworkOperatorNameSIM1(String networkOperatorNameSIM1) {
        this.networkOperatorNameSIM1 = networkOperatorNameSIM1;
    }

    public void setNetworkOperatorNameSIM2(String networkOperatorNameSIM2) {
        this.networkOperatorNameSIM2 = networkOperatorNameSIM2;
    }

    public void setPrevVersion(long prevVersion) {
        this.prevVersion = prevVersion;
    }
}
