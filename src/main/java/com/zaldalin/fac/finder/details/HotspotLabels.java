/*
 * Gives a hotspot marker's title, which is its name, and its snippet, which is the site type name
 * or the not-available string when that name is blank.
 */
package com.zaldalin.fac.finder.details;

import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.utils.strings.SiteTypeNames;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;

/**
 * Title and snippet of a hotspot's map marker on the details screen.
 */
public class HotspotLabels {

    public String getName(HSFHotspot hotspot) {
        return hotspot.getName();
    }

    public String getTypeLabel(HSFHotspot hotspot, BaseActivity activity) {
        // The site type is looked up by the hotspot's type id, in the same way as the detail rows.
        String type = SiteTypeNames.getSiteTypeName(hotspot.getTypeUID());
        return StringUtils.isBlank(type) ? activity.getString(R.string.n_a) : type;
    }
}
