/*
 * Holds app-wide settings as one object of public mutable fields, created through the nested
 * Builder. A caller makes a Builder, which starts each of its fields at a fixed default, overrides
 * chosen values with chained with-methods, then calls build to copy the builder's current values
 * into a new model. Later builder calls do not change a model already built, though the Date
 * values are shared by reference, and the model's public fields can be reassigned directly
 * afterwards.
 */
package com.zaldalin.fac.settings.models;

import java.util.Date;

public class AppSettingsModel {
    public Date lastHSFUpdatedDate;
    public long userDismissedNotificationTime;
    public Date lastLCCUpdateDate;
    public boolean shouldForceLCCUpdate;
    public String helpDeskInfo;
    public String localizedHelpDeskInfo;
    public boolean autoConnectUserSelectable;
    public boolean userPermittedDeviceMgmt;
    public boolean allowProductQuery;
    public boolean askAnonymousUsage;
    public String productInformation;
    public long productInformationTimestamp;
    public boolean customerRegistered;
    public boolean firstRemoteSetting;
    public boolean showGradientCoverage;
    public boolean introScreenShown;
    public boolean manageWiFiLater;

    /**
     * Private, so Builder.build is the only way to create a model; each builder field is copied
     * into the public field of the same name.
     */
    private AppSettingsModel(Builder builder) {
        lastHSFUpdatedDate = builder.lastHSFUpdatedDate;
        userDismissedNotificationTime = builder.userDismissedNotificationTime;
        lastLCCUpdateDate = builder.lastLCCUpdateDate;
        shouldForceLCCUpdate = builder.shouldForceLCCUpdate;
        helpDeskInfo = builder.helpDeskInfo;
        localizedHelpDeskInfo = builder.localizedHelpDeskInfo;
        autoConnectUserSelectable = builder.autoConnectUserSelectable;
        userPermittedDeviceMgmt = builder.userPermittedDeviceMgmt;
        allowProductQuery = builder.allowProductQuery;
        askAnonymousUsage = builder.askAnonymousUsage;
        productInformation = builder.productInformation;
        productInformationTimestamp = builder.productInformationTimestamp;
        customerRegistered = builder.customerRegistered;
        firstRemoteSetting = builder.firstRemoteSetting;
        showGradientCoverage = builder.showGradientCoverage;
        introScreenShown = builder.introScreenShown;
    }

    /**
     * Collects values before construction; every field starts at the default written beside it, so
     * a caller only calls the with-methods for values that differ.
     */
    public static class Builder {
        /**
         * new Date(Long.MIN_VALUE) is the earliest instant a Date can hold, so any real update
         * date compares as after this default.
         */
        private Date lastHSFUpdatedDate = new Date(Long.MIN_VALUE);
        /**
         * Long.MIN_VALUE lies below any real millisecond timestamp, so a comparison against a real
         * time always treats this default as older.
         */
        private long userDismissedNotificationTime = Long.MIN_VALUE;
        private Date lastLCCUpdateDate = new Date(Long.MIN_VALUE);
        private boolean shouldForceLCCUpdate = false;
        private String helpDeskInfo = "";
        private String localizedHelpDeskInfo = "";
        private boolean autoConnectUserSelectable = true;
        private boolean userPermittedDeviceMgmt = true;
        private boolean allowProductQuery = false;
        private boolean askAnonymousUsage = false;
        /**
         * Null information together with a timestamp of -1 is the default pair before any product
         * information is supplied.
         */
        private String productInformation = null;
        private long productInformationTimestamp = -1;
        private boolean customerRegistered = false;
        private boolean firstRemoteSetting = true;
        private boolean showGradientCoverage = true;
        private boolean introScreenShown = false;

        /**
         * Can be called more than once; each call returns a new model holding the builder's values
         * at that moment.
         */
        public AppSettingsModel build() {
            return new AppSettingsModel(this);
        }

        /**
         * Each with-method stores its argument unchecked and returns this builder, so calls chain,
         * for example new Builder().withAllowProductQuery(true).build().
         */
        public Builder withAllowProductQuery(boolean allowProductQuery) {
            this.allowProductQuery = allowProductQuery;
            return this;
        }

        public Builder withAskAnonymousUsage(boolean askAnonymousUsage) {
            this.askAnonymousUsage = askAnonymousUsage;
            return this;
        }

        public Builder withAutoConnectUserSelectable(boolean autoConnectUserSelectable) {
            this.autoConnectUserSelectable = autoConnectUserSelectable;
            return this;
        }

        /**
         * A null argument replaces the empty-string default with null, since the value is stored
         * as given.
         */
        public Builder withHelpDeskInfo(String helpDeskInfo) {
            this.helpDeskInfo = helpDeskInfo;
            return this;
        }

        public Builder withLastHSFUpdateDate(Date lastHSFUpdatedDate) {
            this.lastHSFUpdatedDate = lastHSFUpdatedDate;
            return this;
        }

        public Builder withLastLCCUpdateDate(Date lastLCCUpdateDate) {
            this.lastLCCUpdateDate = lastLCCUpdateDate;
            return this;
        }

        public Builder withLocalizedHelpDeskInfo(String localizedHelpDeskInfo) {
            this.localizedHelpDeskInfo = localizedHelpDeskInfo;
            return this;
        }

        public Builder withShouldForceLCCUpdate(boolean shouldForceLCCUpdate) {
            this.shouldForceLCCUpdate = shouldForceLCCUpdate;
            return this;
        }

        public Builder withShowGradientCoverage(boolean showGradientCoverage) {
            this.showGradientCoverage = showGradientCoverage;
            return this;
        }

        public Builder withUserDismissedNotificationTime(long userDismissedNotificationTime) {
            this.userDismissedNotificationTime = userDismissedNotificationTime;
            return this;
        }

        public Builder withUserPermittedDeviceMgmt(boolean userPermittedDeviceMgmt) {
            this.userPermittedDeviceMgmt = userPermittedDeviceMgmt;
            return this;
        }
    }
}
