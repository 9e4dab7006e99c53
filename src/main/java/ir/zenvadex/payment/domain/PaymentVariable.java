package ir.zenvadex.payment.domain;

import com.google.gson.annotations.SerializedName;

public class PaymentVariable {

    /**
     * Product types, written "inapp" and "subs" by the billing API and the backend.
     */
    public enum SKUTypeEnum {
        @SerializedName("inapp")
        inApp("inapp"),
        @SerializedName("subs")
        subs("subs");

        private final String value;

        SKUTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * The type named by value, or null for an unknown value.
         */
        public static SKUTypeEnum get(String value) {
            for (SKUTypeEnum type : values()) {
                if (type.value.equals(value))
                    return type;
            }
            return null;
        }
    }
}
