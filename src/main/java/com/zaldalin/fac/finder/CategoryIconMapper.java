package com.zaldalin.fac.finder;

import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;

/**
 * Maps category UIDs to drawable resource ids.
 */
public class CategoryIconMapper {
    /**
     * Gets the category icon for a specified category UID
     * @param categoryUID The UID of the category to get the icon for
     * @return The resource id of the category icon, or -1 if the UID is blank
     */
    public static int getCategoryIcon(String categoryUID) {
        // -1 is returned only for a blank UID; any other number without a case below gets the
        // default icon.
        int icon = -1;
        int uidAsInt = 0;

        if (!StringUtils.isBlank(categoryUID)) {
            // A non-numeric UID throws NumberFormatException here rather than getting an icon.
            uidAsInt = Integer.parseInt(categoryUID);
            switch (uidAsInt) {
                case 2:
                    icon = R.drawable.category_indoor_icon;
                    break;
                case 3:
                    icon = R.drawable.category_outdoor_icon;
                    break;
                case 4:
                    icon = R.drawable.category_featured_icon;
                    break;
                case 5:
                    icon = R.drawable.category_partner_icon;
                    break;
                case 10:
                    icon = R.drawable.category_wawa_icon;
                    break;
                default:
                    icon = R.drawable.category_default_icon;

            }
        }
        return icon;
    }

}
