package flavor;

import android.content.Context;

import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.about.AboutItemBuilder;
import com.zaldalin.fac.devicereg.RegistrationHandler;
import com.zaldalin.fac.finder.augmentedreality.ArWorld;
import com.zaldalin.fac.finder.details.DetailRowFactory;
import com.zaldalin.fac.finder.details.HotspotLabels;
import com.zaldalin.fac.finder.maps.ClusterRenderer;
import com.zaldalin.fac.finder.maps.MapKeyBuilder;
import com.zaldalin.fac.finder.reportaproblem.views.ReportAProblemBuilder;
import com.zaldalin.fac.finder.search.DistanceFormatter;
import com.zaldalin.fac.finder.views.FinderFragment;
import com.zaldalin.fac.help.contextual.views.HelpContextualFragment;
import com.zaldalin.fac.help.views.WhatsNewDialogFragment;
import com.zaldalin.fac.oauth.OAuthManager;
import com.zaldalin.fac.utils.reporting.ErrorLogger;
import com.zaldalin.fac.permissions.views.CriticalPermissionsDialogFragment;
import com.zaldalin.fac.permissions.views.UpFrontPermissionDialogFragment;
import com.zaldalin.fac.push.PushRegistrar;
import com.zaldalin.fac.settings.views.SettingsFragment;
import com.zaldalin.fac.utils.address.AddressFormatter;
import com.zaldalin.fac.utils.profile.ProfileModelHolder;
import com.zaldalin.fac.utils.profile.AnalyticsTracker;
import com.zaldalin.fac.utils.device.DeviceReport;
import com.zaldalin.fac.utils.upgrade.Upgrader;
import com.velvitia.profilemanager.subscriber.SubscriberDataManager;

/**
 * Contract each build flavour implements so shared screens can get flavour-specific fragments,
 * activity classes and helpers without knowing the flavour. Callers should not assume a new
 * instance per call: some getters hand back shared objects.
 */
public interface BuildFlavor {
    /**
     * Receives the context the flavour should work from; an implementation may ignore it and keep
     * no state.
     */
    void initializeContext(Context context);

    /**
     * Runs a flavour-specific action named by the given string on the given activity. A flavour
     * that has no such actions may throw instead of ignoring the call.
     */
    void handleFlavorAction(BaseActivity activity, String flavourAction);

    /**
     * The flavored version of the finder fragment. <br/>
     * @return the finder fragment
     */
    FinderFragment createFinderFragment();

    /**
     * Something to call when the finder fragment gets swapped for something else.
     */
    void clearFinderState();

    /**
     * The flavored version of the splash activity class. <br/>
     * @return the class of the activity (not yet started)
     */
    Class<? extends BaseTargetActivity> getSplashActivity();

    /**
     * The flavored version of the settings activity class. <br/>
     * @return the class of the activity (not yet started)
     */
    Class<? extends BaseTargetActivity> getSettingsActivity();

    /**
     * The flavored version of the settings fragment. <br/>
     * @return the settings fragment
     */
    SettingsFragment createSettingsFragment();

    /**
     * The flavored version of the contextual help object. <br/>
     * @return the contextual help fragment
     */
    HelpContextualFragment createContextualHelp();

    /**
     * The flavored version of the finder details view. <br/>
     * @return the appropriate details view
     */
	DetailRowFactory createDetailsView();
	
	/**
	 * The flavored version of the Profile Manager profile subscriber. <br />
	 * @return the appropriate profile subscriber object
	 */
	SubscriberDataManager getProfileSubscriber();

	/**
	 * The flavored version of the registration handler class. <br/>
	 * @param activity the related context activity
	 * @return the newly instantiated registration handler class
	 */
    RegistrationHandler createRegistrationHandler(BaseActivity activity);

    /**
     * The flavored version of the analytics tracker. <br />
     * @return the appropriate analytics tracker
     */
	AnalyticsTracker getAnalyticsTracker();

	/**
	 * The flavored version of the profile model holder. <br />
	 * @return the profile model holder
	 */
	ProfileModelHolder getProfileModelHolder();
	
    /**
	 * The flavored version of the Push support Manager. <br />
	 * @return the appropriate Push support helper
	 */
	PushRegistrar createPushManager();

    /**
     * The flavored version of the about items helper. <br/>
     * @return a new about items helper
     */
	AboutItemBuilder createAboutHelper();

	/**
	 * The flavored version of the map key dialog builder. <br/>
     * @return a new maps key builder class
     */
	MapKeyBuilder createMapHelper();

    /**
     * The flavored version of the maps controller. <br/>
     * @return a new maps controller class
     */
    ClusterRenderer createMapsController();

    /**
     * The flavored version of the device info utility. <br/>
     * @return a new device info utility class
     */
    DeviceReport createDeviceReport();

    /**
     * The flavored version of the upgrade utility. <br/>
     * @return a new upgrade utility class
     */
    Upgrader createUpgrader();

    /**
     * The flavored version of the upfront permission dialog builder. <br/>
     * @return a new permission related dialog class
     */
    UpFrontPermissionDialogFragment createUpFrontPermissionDialog();

    /**
     * The flavored version of the Critical Permissions dialog. <br/>
     * @return the critical permission dialog class
     */
    CriticalPermissionsDialogFragment createCriticalPermissionsDialog();

    /**
     * The flavored version of the What's New Dialog <br />
     * @return the What's New Dialog class
     */
    WhatsNewDialogFragment createWhatsNewDialog();

    /**
     * The flavored version of the finder query. <br/>
     * @return a new Finder Query class
     */
    DistanceFormatter createFinderQuery();
    /**
     * Gives the flavour a chance to react to a context-level event. A flavour with nothing to do
     * here may throw rather than return quietly.
     */
    void handleContextEvent(final Context context);

    /**
     * Builds the helper behind the report-a-problem screen.
     */
    ReportAProblemBuilder createReportAProblemBuilder();

    /**
     * Builds the augmented reality world shown by the finder.
     */
    ArWorld createAugmentedReality();

    /**
     * Returns the OAuth helper, which may be shared across calls rather than newly created.
     */
    OAuthManager getOAuthHelper();

    /**
     * Returns the logger that the subscriber data client writes its errors to.
     */
    ErrorLogger getErrorLogger();

    /**
     * Builds the helper that labels hotspot details in the finder.
     */
    HotspotLabels createFinderDetailsHelper();

    /**
     * Picks an address formatter for the given country name. Callers may pass a blank or null name
     * and must still get a usable formatter back.
     */
    AddressFormatter getAddressFormatter(String country);
}
