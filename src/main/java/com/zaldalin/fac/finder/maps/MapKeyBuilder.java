/*
 * Builds the ordered list of rows for the map key screen. It adds partner rows from a resource
 * array, an about section with sample pins, a row for each tile layer loaded so far, and site type
 * rows with icons tinted in the brand colour. Rows collect in one list field that buildItems
 * returns directly, so a second call on the same builder appends every section again.
 */
package com.zaldalin.fac.finder.maps;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.SdkHolder;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.finder.SiteTypeComparator;
import com.zaldalin.fac.finder.SiteTypeIconLookup;
import com.zaldalin.fac.finder.maps.layer.MapKeyItem;
import com.zaldalin.fac.finder.maps.layer.TileLayer;
import com.zaldalin.fac.settings.SettingsManager;
import com.zaldalin.fac.utils.strings.SiteTypeNames;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteType;

import app.datasets.QueryException;

import java.util.ArrayList;
import java.util.Collections;

public class MapKeyBuilder {
    private app.datasets.DatasetManager siteTypes;
    protected Context context;
    ClusterRenderer clusterRenderer;

    protected SettingsManager settings;

    /**
     * buildItems returns this same list, not a copy.
     */
    ArrayList<MapKeyItem> items = new ArrayList<MapKeyItem>();

    public MapKeyBuilder() {
        this(AppContext.getAppContext(), SettingsHolder.getSettings(),
                UiFactories.createDefaultUiFactory().createMapsController(),
                SdkHolder.getSdk());

    }

    private MapKeyBuilder(Context context, SettingsManager settingsManager, ClusterRenderer renderer, app.datasets.DatasetManager siteTypes) {
        settings = settingsManager;
        clusterRenderer = renderer;
        this.context = context;
        this.siteTypes = siteTypes;
    }

    /**
     * Each entry of the partners array refers to a nested array whose index 0 holds the title
     * string and index 1 the icon drawable. Either can be absent, which gives a null title or a
     * null icon. The header is added only when there is at least one partner.
     */
    void addPartnerRows() {
        TypedArray partners = context.getResources().obtainTypedArray(R.array.partners);

        if (partners.length() > 0) {

            items.add(new MapKeyItem(context.getString(R.string.map_key_header_partners), MapKeyItem.RowType.HEADER));

            for (int i = 0; i < partners.length(); i++) {
                TypedValue partnerValue = partners.peekValue(i);
                int resId = partnerValue.resourceId;
                TypedArray p = context.getResources().obtainTypedArray(resId);

                TypedValue text = p.peekValue(0);
                String title = null;
                // A value at index 0 that is not string-typed leaves the title null.
                if (text != null && text.type == TypedValue.TYPE_STRING) {
                    title = p.getString(0);
                }

                TypedValue icon = p.peekValue(1);
                Drawable resource = null;
                if (icon != null) {
                    resource = p.getDrawable(1);
                }

                items.add(new MapKeyItem(title, MapKeyItem.RowType.ROW, resource));
                // Each nested array is recycled as soon as its two values have been read.
                p.recycle();
            }
            partners.recycle();
        }
    }

    /**
     * The drawable is wrapped before the brand colour is applied, as DrawableCompat tinting
     * expects. The method returns null when the resource cannot be loaded.
     */
    private Drawable tintedDrawable(int res) {
        Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, res);

        if(drawable!=null) {
            Drawable wrapped = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
            androidx.core.graphics.drawable.DrawableCompat.setTint(wrapped, androidx.core.content.ContextCompat.getColor(context, R.color.brand_color));
            return wrapped;
        } else {
            return null;
        }
    }

    /**
     * A QueryException is printed and handled like an empty result, so the whole section, header
     * included, is left out. Sites are sorted with SiteTypeComparator, and each row's name and
     * icon are looked up by the site's identifier.
     */
    void addSiteTypeRows() {
        ArrayList<HSFSiteType> sites = null;
        try {
            sites = siteTypes.getAllSiteTypes();
        } catch (QueryException e) {
            e.printStackTrace();
        }

        if(sites!=null && sites.size()!=0) {
            items.add(new MapKeyItem(context.getString(R.string.site_types_map_key_header), MapKeyItem.RowType.HEADER));

            Collections.sort(sites, new SiteTypeComparator());
            for(HSFSiteType site  : sites) {
                Drawable drawable = tintedDrawable(SiteTypeIconLookup.getSiteTypeIcon(site.getIdentifier()));
                items.add(new MapKeyItem(SiteTypeNames.getSiteTypeName(site.getIdentifier()),
                        MapKeyItem.RowType.ROW, drawable));
            }
        }
    }

    /**
     * Reads whatever snapshot MapLayers holds when it is called, so layers still loading on its
     * background thread are missing from the key. This section gets no header row.
     */
    private void addLayerRows() {
        ArrayList<TileLayer> layers = MapLayers.getInstance().getLayers();

        if (!layers.isEmpty()) {
            for (TileLayer layer : layers) {
                items.add(new MapKeyItem(layer.getDescription(), MapKeyItem.RowType.ROW_URL_RESOURCE_ICON, layer));
            }
        }
    }

    /**
     * The call order here sets the order of the sections: partners, about, layers, then site
     * types.
     */
    public ArrayList<MapKeyItem> buildItems() {
        addPartnerRows();

        addAboutRows();
        addLayerRows();

        addSiteTypeRows();

        return items;
    }

    /**
     * Adds a header, the single-pin vector, the rendered 10+ cluster sample, and a coverage
     * overlay row only when gradient coverage is enabled in settings.
     */
    protected void addAboutRows()
    {
        items.add(new MapKeyItem(context.getString(R.string.map_pins_map_key_header), MapKeyItem.RowType.HEADER));
        items.add(new MapKeyItem(context.getString(R.string.individual_hotspot_about_text), MapKeyItem.RowType.ROW,
                VectorDrawableCompat.create(context.getResources(), R.drawable.map_pin_1, null)));
        Bitmap clusterBmp = clusterRenderer.createAboutIcon();
        Drawable drawable = new BitmapDrawable(context.getResources(),clusterBmp);
        items.add(new MapKeyItem(context.getString(R.string.clustered_hotspot_about_text), MapKeyItem.RowType.ROW, drawable));
        if (settings.isShowGradientCoverage()) {
            items.add(new MapKeyItem(context.getString(R.string.coverage_overlay_about_text), MapKeyItem.RowType.ROW,
                    androidx.core.content.ContextCompat.getDrawable(context, R.drawable.radius_circle_transparent)));
        }
    }
}
