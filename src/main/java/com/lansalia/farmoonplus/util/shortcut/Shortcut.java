/*
 * Holds the data of one launcher shortcut. The data is filled through the nested builder's chained
 * setters and read field by field by ShortcutUtils in the same package. The fields are final and
 * package-visible and are set once from the builder in the private constructor, so a Shortcut can
 * only be made with build. Any setter left uncalled leaves its field null, or 0 for the icon.
 */
package com.lansalia.farmoonplus.util.shortcut;

/** A launcher shortcut: id, labels, icon and the action and string extra of the intent it sends. */
public class Shortcut {
    /**
     * Identifies the shortcut to the system; ShortcutUtils enables and disables it by this id.
     */
    final String id;
    final String shortLabel;
    final String longLabel;
    /**
     * A drawable resource id, which ShortcutUtils turns into an Icon.
     */
    final int icon;
    final String intentAction;
    final String extraKey;
    final String extraValue;

    /**
     * Copies each builder field, so later builder calls don't change a Shortcut that has already
     * been built.
     */
    private Shortcut(ShortcutBuilder builder) {
        id = builder.id;
        shortLabel = builder.shortLabel;
        longLabel = builder.longLabel;
        icon = builder.icon;
        intentAction = builder.intentAction;
        extraKey = builder.extraKey;
        extraValue = builder.extraValue;
    }

    public static class ShortcutBuilder {
        private String id;
        private String shortLabel;
        private String longLabel;
        private int icon;
        private String intentAction;
        private String extraKey;
        private String extraValue;

        public ShortcutBuilder setShortcutId(String id) {
            this.id = id;
            return this;
        }

        public ShortcutBuilder setShortcutShortLabel(String shortLabel) {
            this.shortLabel = shortLabel;
            return this;
        }

        public ShortcutBuilder setShortcutLongLabel(String longLabel) {
            this.longLabel = longLabel;
            return this;
        }

        public ShortcutBuilder setShortcutIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public ShortcutBuilder setIntentAction(String intentAction) {
            this.intentAction = intentAction;
            return this;
        }

        public ShortcutBuilder setIntentStringExtraKey(String extraKey) {
            this.extraKey = extraKey;
            return this;
        }

        public ShortcutBuilder setIntentStringExtraValue(String extraValue) {
            this.extraValue = extraValue;
            return this;
        }

        /**
         * No field is checked here, and each builder call is optional.
         */
        public Shortcut build() {
            return new Shortcut(this);
        }
    }
}
