/*
 * Enumerates icon groups, each with a display label, a drawable resource, that drawable's name as
 * text and a key string, and offers lookups by label or key.
 */
package com.soltarex.jombudget.icons;

import com.soltarex.jombudget.R;

public enum IconCategory {
    ALL("All Icon", R.drawable.ic_store_icons, "ic_store_icons", "inapp_finex_icon_all"),
    FOOD("Food", R.drawable.zood_birthdaycake, "zood_birthdaycake","inapp_finex_icon_food"),
    SHOPPING("Shopping", R.drawable.zing_diamondring, "zing_diamondring", "inapp_finex_icon_shopping"),
    ENTERTAINMENT("Entertainment", R.drawable.zent_ferriswheel, "zent_ferriswheel", "inapp_finex_icon_entertainment"),
    SPORTS("Sports", R.drawable.zspo_football,  "zspo_football", "inapp_finex_icon_sports"),
    TECHNOLOGY("Technology", R.drawable.ztec_laptop1, "ztec_laptop1", "inapp_finex_icon_technology"),
    TRANSPORTATION("Transportation", R.drawable.ztra_car3, "ztra_car3", "inapp_finex_icon_transportation"),
    NATURE("Nature", R.drawable.zure_beach, "zure_beach", "inapp_finex_icon_nature"),
    EMOTICON("Emoticon", R.drawable.zemo_happy, "zemo_happy", "inapp_finex_icon_emoticon")
    ;

    private final String label;
    private final int iconRes;
    /**
     * In every entry this is the entry name of the drawable in iconRes, so the icon can be stored
     * as text.
     */
    private final String iconName;
    private final String key;

    private IconCategory(
        final String label,
        final int iconRes,
        final String iconName,
        final String key) {

        this.label = label;
        this.iconRes = iconRes;
        this.iconName = iconName;
        this.key = key;
    }

    /**
     * A linear scan with exact, case-sensitive matching. It returns null when nothing matches,
     * including for a null argument. The labels are distinct, so at most one entry can match.
     */
    public static IconCategory findByLabel(final String label) {
        for (IconCategory val: IconCategory.values()) {
            if (val.getLabel().equals(label)) return val;
        }

        return null;
    }

    /**
     * The same scan over the keys, which are also distinct, returning null for an unknown or null
     * key.
     */
    public static IconCategory findByKey(final String key) {
        for (IconCategory val: IconCategory.values()) {
            if (val.getKey().equals(key)) return val;
        }

        return null;
    }

    public String getLabel() {
        return this.label;
    }

    public int getIconRes() { return this.iconRes; }

    public String getIconName() { return this.iconName; }

    public String getKey() { return this.key; }
}
