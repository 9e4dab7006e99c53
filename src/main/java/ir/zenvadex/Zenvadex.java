package ir.zenvadex;

import android.content.Context;

/**
 * Entry point of the SDK: the host calls initialize once, in its Application.onCreate.
 */
public final class Zenvadex {

    private Zenvadex() {
    }

    /**
     * Sets up {@link Config} from the host: its package name, context, font and the backend
     * address setting.
     */
    public static void initialize(Context context) {
        Config.getInstance().setup(context);
    }

    /**
     * Payment gateways; the backend names them by id.
     */
    public enum GatewayEnum {
        undefine(0), cafebazaar(1), parsian(2), asanPardakht(3), melat(4), digipay(5);

        private final int id;

        GatewayEnum(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * The gateway of that id; undefine for null or an unknown id.
         */
        public static GatewayEnum get(Integer id) {
            if (id != null) {
                for (GatewayEnum gateway : values()) {
                    if (gateway.id == id) {
                        return gateway;
                    }
                }
            }
            return undefine;
        }
    }
}
