/*
 * Chooses the icon, title, snippet and anchor for each map marker the clustering library produces.
 * For a group of more than one point it tags the cluster as amenity or default, picks a pin
 * drawable by size bucket, draws the count label onto it and caches the result by label. For a
 * single point it tags it as offline, amenity or default and renders a plain pin. Hotspot details
 * come from the shared HotspotFinderState, looked up by the uid stored as each point's tag. The
 * marker anchor comes from dimension resources read once in the constructor.
 */
package com.zaldalin.fac.finder.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.LruCache;
import android.util.TypedValue;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.finder.HotspotFinderState;
import com.zaldalin.fac.finder.LatLngDistanceUtils;
import com.zaldalin.fac.finder.search.DistanceFormatter;
import com.zaldalin.fac.utils.strings.SiteTypeNames;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;

import com.twotoasters.clusterkraf.ClusterPoint;
import com.twotoasters.clusterkraf.MarkerOptionsChooser;

public class ClusterRenderer extends MarkerOptionsChooser {
    Context context;

    /**
     * Fractions of the icon's width and height, applied as the marker anchor for every marker.
     */
    private float anchorX;
    private float anchorY;

    /**
     * Keys are cluster labels such as 5k+ or 7, the same labels with _amenity appended, or
     * single-point keys built from a tag prefix and a category uid.
     */
    private LruCache<String, BitmapDescriptor> iconCache;

    /**
     * The label baseline is placed at y = 0.4 × (bitmap height + text height).
     */
    float textVerticalRatio = 0.4f;
    /**
     * x = 0.5 × (bitmap width − text width), which centres the label horizontally.
     */
    private float textHorizontalRatio = 0.5f;

    private int textColor = Color.rgb(255, 255, 255);
    String typefaceAsset = null;
    /**
     * Base label size before it is scaled by display density and by the ratio passed in for each
     * bucket.
     */
    int textSize = 11;

    public ClusterRenderer() {
       this(AppContext.getAppContext());
    }

    private ClusterRenderer(Context c) {
         context = c;
        TypedValue value = new TypedValue();

        // getFloat reinterprets the raw value data as a float, so these resources must be
        // float-typed items. The same TypedValue is reused for both reads.
        c.getResources().getValue(R.dimen.map_marker_anchor_x, value, true);
        anchorX = value.getFloat();

        c.getResources().getValue(R.dimen.map_marker_anchor_y, value, true);
        anchorY = value.getFloat();

        initIconCache();
        }

    /**
     * On a cache miss the pin is rendered with its text and then stored. The key does not include
     * resId, so each key must always map to one drawable; choose keeps this because each label
     * belongs to exactly one size bucket.
     */
    private BitmapDescriptor getOrCreateClusterIcon(int resId, String cacheKey, String text, float textSizeRatio) {
        BitmapDescriptor icon = iconCache.get(cacheKey);
        if (icon == null) {
            icon = BitmapDescriptorFactory.fromBitmap(renderIcon(resId, text, textSizeRatio));
            iconCache.put(cacheKey, icon);
        }
        return icon;
    }
    /**
     * Same cache-first lookup as for clusters, but the pin is rendered without text.
     */
    private BitmapDescriptor getOrCreateSingleIcon(int resId, String cacheKey) {
        BitmapDescriptor icon = iconCache.get(cacheKey);
        if (icon == null) {
            icon = BitmapDescriptorFactory.fromBitmap(renderPlainIcon(resId));
            iconCache.put(cacheKey, icon);
        }
        return icon;
    }

    /**
     * Defaults to default_cluster and switches to amenity_cluster at the first member hotspot that
     * is an amenity. The scan is skipped when the state reports no amenities. Tags are unboxed
     * with a long cast, so every point's tag must be a Long.
     */
    private void tagClusterType(ClusterPoint cluster) {
        cluster.setLabel("default_cluster");

        if(HotspotFinderState.getInstance().hasAmenities()) {
            for (int i = 0; i < cluster.size(); i++) {
                long uid = (long) cluster.getPointAtOffset(i).getTag();
                HSFHotspot hs = HotspotFinderState.getInstance().getHotspotByUid(uid);
                if (hs != null && hs.isAmenity()) {
                    cluster.setLabel("amenity_cluster");
                    break;
                }
            }
        }
    }

    /**
     * Offline takes precedence over amenity. An unknown uid leaves the label as default_cluster.
     */
    private void tagSingleType(ClusterPoint cluster) {
        long uid = (long)cluster.getPointAtOffset(0).getTag();
        HSFHotspot hotspot = HotspotFinderState.getInstance().getHotspotByUid(uid);
        cluster.setLabel("default_cluster");
        if (hotspot != null) {
            if (hotspot.isOffline()) {
                cluster.setLabel("offline_point");
            } else if (hotspot.isAmenity()) {
                cluster.setLabel("amenity_cluster");
            }
        }
    }

    /**
     * sizeOf is not overridden, so the capacity counts entries, not bytes. For example, a 256 MB
     * maximum heap gives 268435456 / 1024 / 12 ≈ 21845 descriptors.
     */
    private void initIconCache() {
        // Capacity derived from the maximum heap size
        iconCache = new LruCache<String, BitmapDescriptor>((int) (Runtime.getRuntime().maxMemory() / 1024L / 12L));
    }

    /**
     * Rasterises the vector at its intrinsic size into an ARGB_8888 bitmap, then, if the text is
     * not blank, draws it in white. Example: at density 2.0 with a ratio of 1.45, the text size is
     * (int)(11 × 2.0 × 1.45) = 31 px.
     */
    private Bitmap renderIcon(int resId, String text, float textSizeRatio) {
        Resources resources = context.getResources();

        VectorDrawableCompat icon = VectorDrawableCompat.create(context.getResources(), resId, null);
        int height = icon.getIntrinsicHeight();
        int width = icon.getIntrinsicWidth();
        icon.setBounds(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.draw(canvas);

        if (!StringUtils.isBlank(text)) {
            float scale = resources.getDisplayMetrics().density;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(textColor);
            paint.setTextSize((int) (textSize * scale * textSizeRatio));

            // A bold default typeface is used unless an asset path is set. A Typeface is created
            // on every render, but the icon cache limits rendering to once per key.
            paint.setTypeface(StringUtils.isBlank(typefaceAsset)
                    ? Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                    : Typeface.createFromAsset(context.getAssets(), typefaceAsset));

            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Example: for a 96×120 bitmap and text bounds of 30×20, x = (int)(0.5 × 66) = 33 and
            // y = (int)(0.4 × 140) = 56. The y value is the baseline passed to drawText.
            int x = (int) (textHorizontalRatio * (bitmap.getWidth() - bounds.width()));
            int y = (int) (textVerticalRatio * (bitmap.getHeight() + bounds.height()));

            canvas.drawText(text, x, y, paint);
        }

        return bitmap;
    }

    /**
     * Tagging runs only while the cluster has no label yet, so a label set earlier on the same
     * cluster is reused.
     */
    @Override
    public void choose(MarkerOptions markerOptions, ClusterPoint cluster) {

        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        BitmapDescriptor icond;
        String title;
        String snippet = null;

        if (cluster.size() > 1) {
            //check if it has hotspot with amenities to decide whether to mark cluster as amenity or not
            if(cluster.getLabel()==null) {
                tagClusterType(cluster);
            }

            int count =  cluster.size();

            try {
                // Measured between the corners of the input points' bounds. Any exception, or a
                // null result, leaves the snippet null, so the marker gets no snippet.
                DistanceFormatter distance = LatLngDistanceUtils.distanceInfoBetween(cluster.getBoundsOfInputPoints().northeast, cluster.getBoundsOfInputPoints().southwest, context);
                if (distance != null) {
                    // half the distance across the cluster's bounds
                    distance.setDistance(distance.getDistance() / 2);
                    // Example: corners 3.0 apart become 1.5, which is at least 0.9, so the
                    // "within" text with the formatted distance is used. A halved distance below
                    // 0.9 shows the "at this location" text.
                    if (distance.getDistance() >= 0.9f) {
                        snippet = context.getString(R.string.callout_text_within, distance.getFormattedDistanceAbbr(context));
                    } else {
                        snippet = context.getString(R.string.callout_text_at_this_location);
                    }
                }
            } catch (Exception ex) {
                // leave the snippet unset
            }
            String postfix;
            String label;

            // text_size is a percentage of textSize, passed on as text_size / 100f. Each bucket
            // from 10 upward adds 5, while counts below 10 stay at 100. Example: 320 points match
            // the ≥ 250 branch, giving map_pin_250, the label 250+ and a ratio of 1.30.
            int text_size=100;
            if (count >= 5000) {
                postfix = "map_pin_5000";
                label = "5k+";
                text_size = 145;
            } else if (count >= 1000) {
                postfix = "map_pin_1000";
                label = "1k+";
                text_size = 140;
            } else if (count >= 500) {
                postfix = "map_pin_500";
                label = "500+";
                text_size = 135;
            } else if (count >= 250) {
                postfix = "map_pin_250";
                label = "250+";
                text_size = 130;
            } else if (count >= 100) {
                postfix = "map_pin_100";
                label = "100+";
                text_size = 125;
            } else if (count >= 50) {
                postfix = "map_pin_50";
                label = "50+";
                text_size = 120;
            } else if (count >= 25) {
                postfix = "map_pin_25";
                label = "25+";
                text_size = 115;
            } else if (count >= 10) {
                postfix = "map_pin_10";
                label = "10+";
                text_size = 110;
            } else if (count >= 5) {
                postfix="map_pin_5";
                label = String.valueOf(count);
            } else {
                postfix="map_pin_2";
                label = String.valueOf(count);
            }

            // The amenity variant appends _amenity to both the drawable name and the cache key, so
            // plain and amenity icons that share a label are cached separately.
            String cacheKey = label;
            if("amenity_cluster".equals(cluster.getLabel())) {
                postfix = postfix+"_amenity";
                cacheKey = label+"_amenity";
            }

            // The drawable is looked up by name at runtime; getIdentifier returns 0 when no
            // drawable has that name.
            int resId = resources.getIdentifier(postfix, "drawable", packageName);
            icond = getOrCreateClusterIcon(resId, cacheKey, label, text_size/100f);
            // The count chooses the plural form and also fills its format argument.
            title = resources.getQuantityString(R.plurals.count_points, count, count);
        } else {
            if(cluster.getLabel()==null) {
                tagSingleType(cluster);
            }

            // Looked up again here, because tagSingleType is skipped when a label already exists.
            long hotspotUID = (long) cluster.getPointAtOffset(0).getTag();

            HSFHotspot hotspot = HotspotFinderState.getInstance().getHotspotByUid(hotspotUID);

            if (hotspot != null) {
                String postfixIcon = "single_";
                if ("offline_point".equals(cluster.getLabel())) {
                    postfixIcon += "offline_";
                } else if ("amenity_cluster".equals(cluster.getLabel())) {
                    postfixIcon += "amenity_";
                }

                int iconResource = iconResource(hotspot);
                // The key is the tag prefix plus the category uid; for example, an offline hotspot
                // in category 7 gives single_offline_7. The drawable itself depends only on the
                // offline and amenity flags.
                icond = getOrCreateSingleIcon(iconResource, postfixIcon+hotspot.getCategoryUID());

                title = hotspot.getName();
                snippet = typeLabel(hotspot);

            } else {
                // An unknown hotspot gets the default pin under the fixed key single, the n/a
                // title and no snippet.
                icond = getOrCreateSingleIcon(iconResource(null), "single");
                title = context.getString(R.string.n_a);
            }
        }

        markerOptions.icon(icond);
        markerOptions.title(title);
        // A blank snippet is never set, so the marker shows only its title.
        if(!StringUtils.isBlank(snippet)) {
            markerOptions.snippet(snippet);
        }

        markerOptions.anchor(anchorX, anchorY);

    }

    /**
     * Draws the 10+ pin at a ratio of 1.10 for the map key. This path does not use the cache, so
     * every call renders a new bitmap.
     */
    Bitmap createAboutIcon() {
        return renderIcon(R.drawable.map_pin_10,"10+",1.10f);
    }


    /**
     * Offline takes precedence over amenity, the same order tagSingleType uses. A null or ordinary
     * hotspot gets the default single pin.
     */
    public int iconResource(HSFHotspot hotspot) {
        if(hotspot!=null) {
            if(hotspot.isOffline()) {
                return R.drawable.map_pin_1_offline;
            } else if(hotspot.isAmenity()) {
                return R.drawable.map_pin_1_amenity;
            }
        }
        return R.drawable.map_pin_1;
    }
    public String typeLabel(HSFHotspot hotspot) {
        return SiteTypeNames.getSiteTypeName(hotspot.getTypeUID());
    }

    /**
     * Goes through renderIcon with null text, so only the drawable is drawn.
     */
    public Bitmap renderPlainIcon(int resid) {
        return renderIcon(resid,null, 1.0f);
    }

}
