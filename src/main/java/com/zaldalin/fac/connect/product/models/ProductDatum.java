/*
 * Describes one product: its id, plain and localized names and descriptions, status, start and end
 * dates kept as strings, and a list of Consumable allowances. Gson fills the @Expose fields, and
 * Parcelable lets the object move between Android components. The parcel constructor and
 * writeToParcel share one field order, and the consumables list is nested inside this parcel with
 * a presence byte ahead of it.
 */
package com.zaldalin.fac.connect.product.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class ProductDatum implements Parcelable {

    public static final String ARG_PRODUCT_DATUM = "product_datum";

    // Product statuses
    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_EXPIRED = "expired";
    public static final String STATUS_INACTIVE = "inactive";

    @Expose
    private String localizedProductDescription;
    @Expose
    private String productID;
    @Expose
    private String productName;
    @Expose
    private String productStatus;
    @Expose
    private String localizedProductName;
    @Expose
    private List<Consumable> consumables = new ArrayList<>();
    /**
     * Dates stay as raw strings. This class neither parses nor checks them.
     */
    @Expose
    private String productEndDate;
    @Expose
    private String productDescription;
    @Expose
    private String productStartDate;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Moving a field in one method
     * without the other would shift every later value.
     */
    protected ProductDatum(Parcel in) {
        localizedProductDescription = in.readString();
        productID = in.readString();
        productName = in.readString();
        productStatus = in.readString();
        localizedProductName = in.readString();
        // A 0x01 byte means a consumables list follows. Otherwise the field ends up null, not
        // empty.
        if (in.readByte() == 0x01) {
            consumables = new ArrayList<>();
            // Consumable's class loader lets readList find the CREATOR for each element.
            in.readList(consumables, Consumable.class.getClassLoader());
        } else {
            consumables = null;
        }
        productEndDate = in.readString();
        productDescription = in.readString();
        productStartDate = in.readString();
    }

    public static final Creator<ProductDatum> CREATOR = new Creator<ProductDatum>() {
        @Override
        public ProductDatum createFromParcel(Parcel in) {
            return new ProductDatum(in);
        }

        @Override
        public ProductDatum[] newArray(int size) {
            return new ProductDatum[size];
        }
    };

    public String getLocalizedProductDescription() {
        return localizedProductDescription;
    }

    public void setLocalizedProductDescription(String localizedProductDescription) {
        this.localizedProductDescription = localizedProductDescription;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    /**
     * Gets the name of the associated product
     *
     * @return the current product name
     */
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductStatus() {
        return productStatus;
    }

    public void setProductStatus(String productStatus) {
        this.productStatus = productStatus;
    }

    public String getLocalizedProductName() {
        return localizedProductName;
    }

    public void setLocalizedProductName(String localizedProductName) {
        this.localizedProductName = localizedProductName;
    }

    /**
     * Returns the stored list, which may be null after unparceling.
     */
    public List<Consumable> getConsumables() {
        return consumables;
    }

    public void setConsumables(List<Consumable> consumables) {
        this.consumables = consumables;
    }

    public String getProductEndDate() {
        return productEndDate;
    }

    public void setProductEndDate(String productEndDate) {
        this.productEndDate = productEndDate;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getProductStartDate() {
        return productStartDate;
    }

    public void setProductStartDate(String productStartDate) {
        this.productStartDate = productStartDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localizedProductDescription);
        dest.writeString(productID);
        dest.writeString(productName);
        dest.writeString(productStatus);
        dest.writeString(localizedProductName);
        // Writes the presence byte that the parcel constructor checks before it reads the list.
        if (consumables == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(consumables);
        }
        dest.writeString(productEndDate);
        dest.writeString(productDescription);
        dest.writeString(productStartDate);
    }
}
