/*
 * Gives the fallback implementation of BuildFlavor. Many factory methods return a new default
 * instance on each call, some go through holder classes, and a few stubs throw
 * UnimplementedFlavorException so that the behaviour has to come from an override. The profile
 * subscriber lives in one static field and is created on first request. getAddressFormatter picks
 * an address layout from a country name.
 */
package flavor;

import android.content.Context;

import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.SplashScreen;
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
import com.zaldalin.fac.permissions.views.CriticalPermissionsDialogFragment;
import com.zaldalin.fac.permissions.views.UpFrontPermissionDialogFragment;
import com.zaldalin.fac.push.PushRegistrar;
import com.zaldalin.fac.push.UnsupportedPushRegistrar;
import com.zaldalin.fac.settings.SettingsActivity;
import com.zaldalin.fac.settings.views.SettingsFragment;
import com.zaldalin.fac.utils.address.AddressFormatter;
import com.zaldalin.fac.utils.address.CompactAddressFormatter;
import com.zaldalin.fac.utils.address.FullAddressFormatter;
import com.zaldalin.fac.utils.address.PostcodeFirstAddressFormatter;
import com.zaldalin.fac.utils.profile.ProfileModelHolder;
import com.zaldalin.fac.utils.profile.AnalyticsTracker;
import com.zaldalin.fac.utils.reporting.ErrorLogger;
import com.zaldalin.fac.utils.device.DeviceReport;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.zaldalin.fac.utils.upgrade.Upgrader;
import com.zaldalin.fac.di.FinderFragmentHolder;
import com.zaldalin.fac.di.HelperHolder;
import com.zaldalin.fac.di.OAuthHolder;
import com.velvitia.profilemanager.subscriber.DefaultSubscriberDataManager;
import com.velvitia.profilemanager.subscriber.SubscriberDataManager;

import java.util.Locale;

public class DefaultFlavor implements BuildFlavor {
	
	/**
	 * Unchecked, so the stubs throw it without a throws clause; its message says each build
	 * flavour should override the method.
	 */
	public static class UnimplementedFlavorException extends RuntimeException {
		UnimplementedFlavorException() {
			super("Should be overridden for each build flavour");
		}
	}
	
	/**
	 * Static, so one subscriber is shared by every instance of this class and its subclasses; it
	 * is written only in getProfileSubscriber.
	 */
	private static SubscriberDataManager profileSubscriber = null;

	/**
	 * The context is ignored and no setup is done for this flavor.
	 */
	@Override
	public void initializeContext(Context context) { }
	
	/**
	 * Java cannot tell that this never returns, so the value-returning stubs below still end with
	 * a return null that is never reached.
	 */
	private void throwUnimplemented()
	{
		throw new UnimplementedFlavorException();
	}
	
	@Override
	public void handleFlavorAction(BaseActivity activity, String appAction)
	{
		throwUnimplemented();
	}
	
	@Override
	public FinderFragment createFinderFragment() { 
		// The fragment comes from FinderFragmentHolder, not a new instance; clearFinderState
		// resets that same holder.
		return FinderFragmentHolder.getFinderFragment();
	}

	@Override
	public Class<? extends BaseTargetActivity> getSplashActivity() { 
		return SplashScreen.class;
	}

	@Override
	public Class<? extends BaseTargetActivity> getSettingsActivity() { 
		return SettingsActivity.class;
	}

	@Override
	public SettingsFragment createSettingsFragment() {
		throwUnimplemented();
		return null;
	}

	@Override
	public HelpContextualFragment createContextualHelp() { 
		return new HelpContextualFragment();
	}

	@Override
	public DetailRowFactory createDetailsView() { 
		return new DetailRowFactory();
	}
	
	@Override
	public SubscriberDataManager getProfileSubscriber() {
		if (profileSubscriber == null) {
			// The outer test skips locking once the subscriber exists. The inner test, made while
			// holding the lock on the DefaultSubscriberDataManager class, stops two threads that
			// both saw null from each creating one.
			synchronized(DefaultSubscriberDataManager.class) {
				if (profileSubscriber == null) {
					profileSubscriber = new DefaultSubscriberDataManager();
				}
			}
		}
		return profileSubscriber;
	}
	
	@Override
	public OAuthManager getOAuthHelper() {
		return OAuthHolder.getOAuthManager();
	}

	@Override
	public ErrorLogger getErrorLogger() {
		// A new logger is built on each call, so callers do not share one through this method.
		return new ErrorLogger();
	}

	@Override
	public PushRegistrar createPushManager() { 
		// Unlike the throwing stubs, this returns a new UnsupportedPushRegistrar on every call.
		return new UnsupportedPushRegistrar();
	}

	@Override
	public RegistrationHandler createRegistrationHandler(BaseActivity activity) {
		throwUnimplemented();
		return null;
	} 

	@Override
	public AboutItemBuilder createAboutHelper() { 
		return new AboutItemBuilder();
	}

    @Override
    public MapKeyBuilder createMapHelper() {
        return new MapKeyBuilder();
    }

    @Override
	public ClusterRenderer createMapsController() {
		return new ClusterRenderer();
	}

	@Override
	public DeviceReport createDeviceReport() {
		return new DeviceReport();
	}

	@Override
	public Upgrader createUpgrader() {
		return new Upgrader();
	}

	@Override
	public UpFrontPermissionDialogFragment createUpFrontPermissionDialog() {
		return new UpFrontPermissionDialogFragment();
	}

	@Override
	public CriticalPermissionsDialogFragment createCriticalPermissionsDialog() {
		return new CriticalPermissionsDialogFragment();
	}

	@Override
	public WhatsNewDialogFragment createWhatsNewDialog() {
		return new WhatsNewDialogFragment();
	}

	@Override
	public DistanceFormatter createFinderQuery() {
		return new DistanceFormatter();
	}
	
	@Override
	public void handleContextEvent(Context context)
	{
		throwUnimplemented();
	}

    @Override
    public ReportAProblemBuilder createReportAProblemBuilder() {
        return new ReportAProblemBuilder();
    }

	@Override
	public ArWorld createAugmentedReality() {
		return new ArWorld();
	}
	
	@Override
	public HotspotLabels createFinderDetailsHelper() {
		return new HotspotLabels();
	}

	@Override
	public void clearFinderState() {
		// Works with createFinderFragment, which reads the same holder, so the next create call
		// gets whatever the holder supplies after this reset.
		FinderFragmentHolder.resetFinderFragment();
	}

	@Override
	public ProfileModelHolder getProfileModelHolder() {
		return new ProfileModelHolder();
	}

	@Override
	public AnalyticsTracker getAnalyticsTracker() {
		// Taken from HelperHolder, whereas getProfileModelHolder below creates a new object per
		// call.
		return HelperHolder.getHelper();
	}

	@Override
	public AddressFormatter getAddressFormatter(String country) {
		// The compact layout is kept for blank country names and for any country not matched
		// below.
		AddressFormatter formatter = new CompactAddressFormatter();

		if (!StringUtils.isBlank(country)) {
			// Lowercasing with Locale.ENGLISH keeps matching independent of the device locale, so
			// "United States" and "UNITED STATES" both reach the first branch.
			String lowerCountry = country.toLowerCase(Locale.ENGLISH);
			// Only exact full names match: "USA" or "united states " with a trailing space fall
			// through to the compact formatter.
			if (lowerCountry.equals("united states")) {
				formatter = new FullAddressFormatter();
			} else if (lowerCountry.equals("germany")) {
				formatter = new PostcodeFirstAddressFormatter();
			}
		}

		return formatter;
	}
}
