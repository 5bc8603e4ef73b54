/*
 * Loads the configured map tile overlays on a background thread and exposes them as a list. Each
 * entry of the overlay list resource refers to a typed array that describes one layer; createLayer
 * reads its fields, downloads its key image and pairs it with the shared tile and count URLs. A
 * loaded layer is added to a fresh copy of the list, which is then assigned to a volatile field,
 * so a list already obtained from getLayers is not changed by later loads.
 */
package com.zaldalin.fac.finder.maps;

import timber.log.Timber;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import com.zaldalin.fac.finder.maps.layer.TileLayer;
import com.shaw.wififinder.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MapLayers {
    /**
     * Writers hold the class lock and assign a new list, and volatile makes the new reference
     * visible to other threads.
     */
    private static volatile ArrayList<TileLayer> layers = new ArrayList<TileLayer>();
    private static MapLayers instance;

    private MapLayers() {
    }

    /**
     * Reads the layer array by index: 0 is the key string, 1 the function id, 2 the base, 3 the
     * layer id, 4 the key image URL string and 5 the description string. Missing integers stay -1
     * and missing strings stay null, and a null array yields a layer with every default. The array
     * is recycled here, so the caller must not touch it afterwards.
     */
    private TileLayer createLayer(Context context, TypedArray layer) {
        String key = null;
        int functionId = -1;
        int base = -1;
        int layerId = -1;

        Bitmap decodedImage = null;
        String externalKeyImage = null;

        String tileUrl = null;
        String countUrl = null;
        String description = null;


        if (layer != null) {

            TypedValue name = layer.peekValue(0);
            if (name != null && name.type == TypedValue.TYPE_STRING) {
                key = layer.getString(0);
            }

            TypedValue fId = layer.peekValue(1);
            if (fId != null) {
                functionId = layer.getInt(1, -1);
            }

            TypedValue bId = layer.peekValue(2);
            if (bId != null) {
                base = layer.getInt(2, -1);
            }

            TypedValue lId = layer.peekValue(3);
            if (lId != null) {
                layerId = layer.getInt(3, -1);
            }

            TypedValue image = layer.peekValue(4);
            if (image != null && image.type == TypedValue.TYPE_STRING) {
                externalKeyImage = layer.getString(4);

                // This is a blocking network fetch; createLayer is called only from the loader
                // thread.
                decodedImage = downloadBitmap(externalKeyImage);
            }

            TypedValue desc = layer.peekValue(5);
            if (desc != null && desc.type == TypedValue.TYPE_STRING) {
                description = layer.getString(5);
            }

            tileUrl = getTileUrl(context);
            countUrl = getCountUrl(context);

            layer.recycle();
        }

        return new TileLayer(tileUrl, countUrl,key, functionId, base, layerId, externalKeyImage, decodedImage, description);
    }

    /**
     * Any exception, such as a malformed URL or a failed connection, is logged and yields null.
     * decodeStream also returns null for data it cannot decode.
     */
    private Bitmap downloadBitmap(String externalKeyImage) {
        Bitmap bitmap = null;

        try {
            URL url = new URL(externalKeyImage);
            InputStream in = url.openStream();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Timber.e("Failed to download Map key image");
        }
        return bitmap;
    }

    /**
     * Both URL getters read index 2 of their array and return null if that entry is missing or is
     * not a string. They are read again for every layer, so all layers share the same URLs.
     */
    private String getCountUrl(Context context) {
        String tileUrl = null;
        TypedArray partners = context.getResources().obtainTypedArray(R.array.count_url);
        if (partners != null) {
            TypedValue url = partners.peekValue(2);
            if (url != null && url.type == TypedValue.TYPE_STRING) {
                tileUrl = partners.getString(2);
            }
            partners.recycle();
        }
        return tileUrl;
    }

    private String getTileUrl(Context context) {
        String tileUrl = null;
        TypedArray partners = context.getResources().obtainTypedArray(R.array.tile_url);
        if (partners != null) {
            TypedValue url = partners.peekValue(2);
            if (url != null && url.type == TypedValue.TYPE_STRING) {
                tileUrl = partners.getString(2);
            }
            partners.recycle();
        }
        return tileUrl;
    }

    public static MapLayers getInstance() {
        if (instance == null) {
            instance = new MapLayers();
        }
        return instance;
    }

    /**
     * Returns at once, and layers appear one at a time as each is built. Nothing clears the list,
     * so calling this twice appends a second set.
     */
    public void loadTileOverlays(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TypedArray allTiles = context.getResources().obtainTypedArray(R.array.tile_overlay_list);
                if (allTiles != null) {
                    if (allTiles.length() > 0) {
                        for (int i = 0; i < allTiles.length(); i++) {
                            TypedValue tileResource = allTiles.peekValue(i);
                            // Each list item refers to a per-layer array, so its resourceId is
                            // used to open that array.
                            int resId = tileResource.resourceId;
                            TypedArray layer = context.getResources().obtainTypedArray(resId);
                            if (layer != null) {
                                TileLayer tile = createLayer(context, layer);
                                // Copying, adding and then assigning under one lock keeps loaders
                                // that run at the same time from losing each other's additions.
                                synchronized (MapLayers.class) {
                                    ArrayList<TileLayer> updated = new ArrayList<TileLayer>(layers);
                                    updated.add(tile);
                                    layers = updated;
                                }
                            }
                        }
                    }
                    allTiles.recycle();
                }
            }
        }).start();
    }

    /**
     * Returns the current snapshot; later loads assign a new list rather than changing this one.
     */
    public ArrayList<TileLayer> getLayers() {
        return layers;
    }
}
