/*
 * Turns a hotspot into an ordered list of detail rows. Site type, category and provider come first
 * as description rows, then network name and website as other rows, and each row is added only
 * when its text is not blank. Only the website row gets a click action, which opens the address in
 * a browser through the application context.
 */
package com.zaldalin.fac.finder.details;

import android.content.Intent;
import android.net.Uri;

import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.finder.CategoryIconMapper;
import com.zaldalin.fac.finder.SiteTypeIconLookup;
import com.zaldalin.fac.finder.details.items.DetailsItem;
import com.zaldalin.fac.utils.strings.SiteTypeNames;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;

import java.util.ArrayList;

/**
 * Builds the detail rows of a hotspot: site type, category and provider describe the place, the
 * network name and website are further rows; the website row opens the site.
 */
public class DetailRowFactory {

    public ArrayList<DetailsItem> buildItems(HSFHotspot hotspot) {
        ArrayList<DetailsItem> items = new ArrayList<>();

        // The site type name is looked up by the hotspot's type id; a blank name means no row.
        String type = SiteTypeNames.getSiteTypeName(hotspot.getTypeUID());
        if (!StringUtils.isBlank(type)) {
            items.add(new DetailsItem(SiteTypeIconLookup.getSiteTypeIcon(hotspot.getTypeUID()), type, null,
                    DetailsItem.ItemType.DESCRIPTION));
        }
        if (!StringUtils.isBlank(hotspot.getCategoryDescription())) {
            int icon = CategoryIconMapper.getCategoryIcon(hotspot.getCategoryUID());
            // The mapper returns -1 when a category has no icon, and the default category icon is
            // used instead.
            items.add(new DetailsItem(icon == -1 ? R.drawable.category_default_icon : icon,
                    hotspot.getCategoryDescription(), null, DetailsItem.ItemType.DESCRIPTION));
        }
        if (!StringUtils.isBlank(hotspot.getServiceProviderName())) {
            items.add(new DetailsItem(R.drawable.ic_rap_name, hotspot.getServiceProviderName(), null,
                    DetailsItem.ItemType.DESCRIPTION));
        }
        if (!StringUtils.isBlank(hotspot.getSSID())) {
            items.add(new DetailsItem(R.drawable.ic_rap_ssid, hotspot.getSSID(), null, DetailsItem.ItemType.OTHER));
        }
        // Kept in a final local so that the click lambda captures it.
        final String website = hotspot.getWebsite();
        if (!StringUtils.isBlank(website)) {
            items.add(new DetailsItem(R.drawable.ic_rap_web, website, () -> openWebsite(website),
                    DetailsItem.ItemType.OTHER));
        }
        return items;
    }

    private void openWebsite(String website) {
        String url = website.startsWith("http://") || website.startsWith("https://") ? website : "http://" + website;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The application context is not an activity, so a new task is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppContext.getAppContext().startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // no browser on the device: the row stays as it is
        }
    }
}
