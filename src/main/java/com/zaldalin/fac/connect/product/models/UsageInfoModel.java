/*
 * Pairs an info type with its data as two strings set once in the constructor, with no setters.
 */
package com.zaldalin.fac.connect.product.models;

public class UsageInfoModel {

    private String infoType;
    private String infoData;

    public UsageInfoModel(String infoType, String infoData) {
        this.infoType = infoType;
        this.infoData = infoData;
    }

    public String getInfoData() {
        return infoData;
    }

    public String getInfoType() {
        return infoType;
    }
}
