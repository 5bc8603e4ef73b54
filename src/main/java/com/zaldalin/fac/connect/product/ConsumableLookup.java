/*
 * Finds in a product the first consumable whose type matches the usage sort mode, and turns stored
 * product JSON into a ProductData model. Both methods return null instead of failing on missing or
 * unreadable input.
 */
package com.zaldalin.fac.connect.product;

import com.zaldalin.fac.connect.product.models.Consumable;
import com.zaldalin.fac.connect.product.models.ProductData;
import com.zaldalin.fac.connect.product.models.ProductDatum;
import com.zaldalin.fac.di.Factories;

/**
 * Finds a product's time or data consumable, and reads stored product JSON.
 */
public class ConsumableLookup {

    public static Consumable findConsumable(ProductDatum product, ProductInfoActivity.UsageSortMode mode) {
        if (product == null || product.getConsumables() == null) {
            return null;
        }
        // TIME selects the time consumable type; every other mode, including null, selects the
        // data type.
        String type = mode == ProductInfoActivity.UsageSortMode.TIME ? Consumable.TYPE_TIME : Consumable.TYPE_DATA;
        for (Consumable consumable : product.getConsumables()) {
            // The match ignores case, and the first consumable of the wanted type wins.
            if (type.equalsIgnoreCase(consumable.getType())) {
                return consumable;
            }
        }
        // No consumable of that type, or an empty list, gives null.
        return null;
    }

    /**
     * Null when nothing is stored or the JSON cannot be read.
     */
    public static ProductData parseProductData(String json) {
        if (json == null) {
            return null;
        }
        try {
            // A new converter is made for each parse.
            return Factories.createJsonConverter().fromJson(json, ProductData.class);
        } catch (RuntimeException e) {
            // Any runtime exception from the converter, such as malformed JSON, is turned into
            // null.
            return null;
        }
    }
}
