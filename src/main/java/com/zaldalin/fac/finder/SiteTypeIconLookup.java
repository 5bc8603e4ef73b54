package com.zaldalin.fac.finder;

import com.zaldalin.fac.ResourceIds;

import java.lang.reflect.Field;

public class SiteTypeIconLookup {

    /**
     * Reads a static int field by name; any failure, such as a missing field, gives -1.
     */
    private static int findIntField(String name, Class<?> clazz) {
        try {
            Field field = clazz.getDeclaredField(name);
            return field.getInt(field);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int getSiteTypeIcon(String identifier) {
        int iconId = findIntField("icon_site_type_" + identifier, ResourceIds.class);

        // fall back to the icon of site type 6 when no icon exists for this type
        if (iconId == -1) {
            return getSiteTypeIcon("6");
        } else {
            return iconId;
        }
    }

}
