/*
 * Holds the list of ProductDatum entries as one Parcelable, so the whole set can travel in a
 * single parcel. Its parcel form is a presence byte followed by the list, so a null list comes
 * back as null rather than empty.
 */
package com.zaldalin.fac.connect.product.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class ProductData implements Parcelable {

    public static final String ARG_SELECTED_PRODUCT = "selected_product";
    public static final String ARG_PRODUCT_DATA = "product_data";
    public static final int PRODUCT_ID_NOT_SET = -1;

    @Expose
    private List<ProductDatum> PRODUCTDATA = new ArrayList<>();

    protected ProductData(Parcel in) {
        // A 0x01 byte means a list follows. Any other byte leaves the field null, so callers of
        // getPRODUCTDATA must handle null after unparceling.
        if (in.readByte() == 0x01) {
            PRODUCTDATA = new ArrayList<>();
            // readList needs ProductDatum's class loader to find the CREATOR for each element.
            in.readList(PRODUCTDATA, ProductDatum.class.getClassLoader());
        } else {
            PRODUCTDATA = null;
        }
    }

    public static final Creator<ProductData> CREATOR = new Creator<ProductData>() {
        @Override
        public ProductData createFromParcel(Parcel in) {
            return new ProductData(in);
        }

        @Override
        public ProductData[] newArray(int size) {
            return new ProductData[size];
        }
    };

    /**
     * Returns the stored list itself, so changes made by the caller alter this object.
     */
    public List<ProductDatum> getPRODUCTDATA() {
        return PRODUCTDATA;
    }

    public void setPRODUCTDATA(List<ProductDatum> PRODUCTDATA) {
        this.PRODUCTDATA = PRODUCTDATA;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (PRODUCTDATA == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // Since ProductDatum is Parcelable, writeList writes each element through that
            // element's own writeToParcel.
            dest.writeList(PRODUCTDATA);
        }
    }
}
