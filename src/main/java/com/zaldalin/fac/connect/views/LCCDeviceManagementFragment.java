/*
 * Shows the user's registered devices in a list and deregisters one after a confirmation dialog.
 * onResume marks the fragment resumed and calls loadDevices. loadDevices shows a loading row,
 * fetches the list through connectionAssist, sorts it with DeviceComparator and hands it to
 * showState, which builds rows with DeviceRowBuilder and feeds DeviceAdapter. Tapping a device row
 * leads to showDeregisterConfirmation and then deregisterDevice. Removing the active device, or a
 * server reply that the device is gone, ends in finishDeregistration, which clears stored data and
 * closes the screen. The resumed, deregistering and devices fields are shared between the
 * lifecycle methods and the asynchronous callbacks.
 */
package com.zaldalin.fac.connect.views;

import com.zaldalin.fac.di.SettingsHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ParseException;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldalin.Analytics;
import com.zaldalin.connectionassist.BSGRegisteredDevice;
import com.zaldalin.connectionassist.ConnectionCallback;
import com.zaldalin.connectionassist.DeviceListCallback;
import com.zaldalin.fac.connect.DeviceRowBuilder;
import com.zaldalin.fac.connect.LCCDeviceManagementActivity;
import com.zaldalin.fac.connect.model.ListRow;
import com.zaldalin.fac.providers.AppConfigProvider;
import com.zaldalin.fac.providers.AppDataStore;
import com.zaldalin.fac.providers.AppPreferences;
import com.zaldalin.fac.entitlement.EntitlementManager;
import com.zaldalin.fac.help.FaqLauncher;
import com.zaldalin.fac.settings.SettingsActivity;
import com.zaldalin.fac.di.PlatformHelperHolder;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.shaw.wififinder.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the registered devices and lets the user deregister them.
 */
public class LCCDeviceManagementFragment extends BaseConnectDialogFragment
{
	public static final String TAG = "LCCDeviceManagementFragment";

	/**
	 * The framework uses this no-argument constructor when it recreates the fragment; it takes the
	 * collaborators from AppConfigProvider and AppDataStore.
	 */
	public LCCDeviceManagementFragment()
	{
        this(AppConfigProvider.getAnalytics(), AppDataStore.getEntitlementManager());
	}

    /**
     * The analytics object is stored as connectionManager, and later only its tracker is used for
     * screen and state events.
     */
    @SuppressLint("ValidFragment")
    public LCCDeviceManagementFragment(Analytics conectionManager, EntitlementManager entitlementManager) {
        this.connectionManager = conectionManager;
        this.entitlementManager = entitlementManager;
    }

	/**
	 * Renders each ListRow by its type as a device row, a section header or a progress row.
	 * getView inflates its own layouts, so the resource id given to the superclass is never used
	 * for inflation.
	 */
	class DeviceAdapter extends ArrayAdapter<ListRow>
	{

		public DeviceAdapter( Context context, int textViewResourceId, List<ListRow> items )
		{
			super(context, textViewResourceId, items);

		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			// A new view is inflated on every call and convertView is not reused, so each row gets
			// a fresh click listener bound to its own device.
			ListRow item = getItem(position);
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = null;
			switch ( item.getType() )
            {
                case DEVICE:

                    final BSGRegisteredDevice device= item.getDevice();
                    view = vi.inflate(R.layout.device_management_row, null);

                    String text = device.getUserName();
                    TextView tv = (TextView)view.findViewById(R.id.device_name);
                    tv.setText(text);

                    // The second line of a device row shows the device key, which DeviceComparator
                    // also parses as a yyyy-MM-dd kk:mm:ss timestamp.
                    text = device.getDeviceKey();
                    tv = (TextView)view.findViewById(R.id.device_timestamp);
                    tv.setText(text);

                    // Tapping anywhere on a device row asks for confirmation before that device is
                    // deregistered.
                    view.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick( View v )
                        {
                            showDeregisterConfirmation(device);
                        }
                    });

                    break;

                case HEADER:
                    view = vi.inflate(R.layout.device_management_header_row, null);
                    tv = view.findViewById(R.id.title_text);
                    tv.setText(item.getText());
                    break;

                case PROGRESS:
                    view = vi.inflate(R.layout.lcc_device_selection_spinner_row, null);
                    tv = view.findViewById(R.id.network_selection_progress_text);
                    tv.setText(item.getText());
                    break;
            }

			return view;
		}
	}

	/**
	 * Orders devices for display with the active device first and the rest newest first, using the
	 * timestamp held in each device key. loadDevices applies it through Collections.sort.
	 */
	public class DeviceComparator
            implements java.util.Comparator
    {
		/**
		 * Two active devices compare as 0. For two inactive devices, a left key that parses to a
		 * later time than the right returns -1, so the left sorts first, while equal times return
		 * 1.
		 */
		public int compareDevices(BSGRegisteredDevice deviceLeft, BSGRegisteredDevice deviceRight) {
			// An active device sorts before any other, before any timestamps are looked at.
			if (deviceLeft.isActive())
			{
				return deviceRight.isActive() ? 0 : -1;
			}
			else if (deviceRight.isActive())
			{
				return 1;
			}

			try
			{
				// kk is the 1 to 24 hour field, and Locale.UK fixes the parsing locale so the
				// result does not depend on the phone's locale.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.UK);

				Date leftDeviceDate= null;
				try {
					leftDeviceDate= sdf.parse(deviceLeft.getDeviceKey());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				Date rightDeviceDate= null;
				try {
					rightDeviceDate= sdf.parse(deviceRight.getDeviceKey());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// If either parse left its date null, the timestamps are skipped and the method
				// falls through to -1.
				if( leftDeviceDate != null && rightDeviceDate != null )
				{
					if( leftDeviceDate.after(rightDeviceDate))
						return -1;
					else
						return 1;
				}
			}
			catch( Exception e )
			{
				// A java.text.ParseException from parse lands here, because the inner handlers
				// catch android.net.ParseException; the method then returns -1.
				e.printStackTrace();
			}
			return -1;
		}

		@Override
		public int compare( Object lhs, Object rhs)
		{
			return compareDevices((BSGRegisteredDevice)lhs,(BSGRegisteredDevice)rhs);
		}
	}

	/**
	 * Set in onCreateView; showState checks it for null before attaching an adapter.
	 */
	ListView deviceList;

    /**
     * Selects which rows DeviceRowBuilder builds: a loading row or the device list.
     */
    public enum ContentState
    {
        LOADING,
        DISPLAY_DEVICES
    }

	/**
	 * Created lazily by showState and set back to null in onDetach, so the next showState builds a
	 * fresh adapter instead of reusing one made for the earlier activity.
	 */
	DeviceAdapter adapter;
    private EntitlementManager entitlementManager;
    /**
     * Holds the Analytics instance despite its name; only its tracker is used.
     */
    private com.zaldalin.Analytics connectionManager;

    @Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View v = inflater.inflate(R.layout.lcc_manage_devices_fragment_layout, null);

		deviceList= (ListView)v.findViewById(R.id.device_list);


        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.device_management);
        toolbar.inflateMenu(R.menu.device_management_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the contextual help item is handled here; returning false leaves any other
                // item to default handling.
                if (menuItem.getItemId() == R.id.contextual_help) {
                    showHelp();
                    return true;
                }

                return false;
            }
        });

        toolbar.setNavigationIcon(R.drawable.ab_back_arrow);
        toolbar.setNavigationContentDescription(R.string.back_button); // For accessibility
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Large screens show this fragment as a dialog; otherwise the hosting activity handles back navigation
                if (isXlarge()) {
                    LCCDeviceManagementFragment.this.dismiss();
                } else if (isAdded()) {
                    ((LCCDeviceManagementActivity) getActivity()).handleBack();
                }
            }
        });

		// A screen view is recorded each time the view is created.
		connectionManager.getTracker().trackScreen("Device Management");

		return v;
	}

    /**
     * Does nothing while detached, because getChildFragmentManager and getActivity need an
     * attached fragment.
     */
    public void showHelp() {
        if (isAdded()) {
            FaqLauncher.show(R.string.connect_faq_question_9, R.string.connect_faq_answer_9,
                    getChildFragmentManager(), getActivity(), true);
        }
    }

	@Override
	public void onDetach()
	{
		super.onDetach();
		adapter= null;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// While resumed is false, showState does not attach a new adapter and showLoadError shows
		// nothing. onResume reloads the list in any case.
		resumed = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		resumed = true;

		// The device list is fetched again on every resume, not only on first creation.
		loadDevices();
	}

    /**
     * Builds the dialog on the UI thread. Only OK goes on to deregisterDevice; Cancel just closes
     * the dialog.
     */
    protected void showDeregisterConfirmation( final BSGRegisteredDevice device)
    {
		final String deviceUsername= device.getUserName();

		mBaseActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder= new AlertDialog.Builder(mBaseActivity);
				// Back presses and outside touches cannot dismiss the dialog, so the user has to
				// pick one of the two buttons.
				builder.setCancelable(false);
				builder.setTitle(R.string.deregister_title);
				builder.setMessage(getActivity().getString(R.string.lcc_unregistration_are_you_sure, deviceUsername));
				builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deregisterDevice(device);
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog= builder.create();
				dialog.show();
			}
		});
    }

	boolean resumed = false;

	/**
	 * Rebuilds the rows for the given state from the current devices field. With no adapter it
	 * creates one, but attaches it only when the fragment is resumed and the list view exists.
	 * Otherwise the existing adapter's contents are replaced in place.
	 */
	protected void showState(ContentState state)
	{
		// Nothing happens before the base activity is set.
		if (mBaseActivity == null) {
		    return ;
        }
		ArrayList<ListRow> arrayList= DeviceRowBuilder.getInstance(getActivity().getApplicationContext()).buildRows(state, devices);

		if (adapter == null)
		{
            adapter = new DeviceAdapter(getActivity(), -1, arrayList);

			if (!resumed) {
                return ;
            }

			if (deviceList == null) {
                return ;
            }

			deviceList.setAdapter(adapter);
		}
		else
		{
			// If updating in place throws, a new adapter is built from the same rows and attached
			// instead.
			try
			{
				adapter.clear();
				adapter.addAll(arrayList);
				adapter.notifyDataSetChanged();
			}
			catch (Throwable t)
			{
				adapter = new DeviceAdapter(getActivity(), -1, arrayList);
				deviceList.setAdapter(adapter);
			}
		}

	}

	/**
	 * The alert appears only while resumed. When it is cancelled, a connected platform just
	 * dismisses this fragment; otherwise the whole base activity finishes.
	 */
	protected void showLoadError()
	{
		if (resumed && mBaseActivity != null)
		{
			mBaseActivity.showAlertDialog(getActivity().getString(R.string.lcc_device_management_failed), new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (PlatformHelperHolder.getPlatformHelper().isConnected()) {
                        dismiss();
                    } else {
                        mBaseActivity.finish();
                    }
				}
			});
		}
	}

	/**
	 * Stays true while a deregistration request is in flight. finishDeregistration returns early
	 * while it is set, so each callback clears it before calling that method.
	 */
	boolean deregistering = false;

	/**
	 * Shows progress, then picks the request by device: the active device goes through
	 * deregisterCurrentDevice and any other through deregisterDevice. Each callback clears
	 * deregistering, and a callback returns early when the base activity is gone.
	 */
	protected void deregisterDevice(final BSGRegisteredDevice device)
	{
		mBaseActivity.showIndeterminateProgress(getString(R.string.deregistering_, device.getUserName()));

		deregistering = true;
		if (device.isActive())
		{
			connectionAssist.deregisterCurrentDevice(new ConnectionCallback() {
				@Override
				public void onFailure(int errorCode, String userMessage) {
					deregistering = false;
					if (mBaseActivity == null) {
                        return ;
                    }
					mBaseActivity.hideIndeterminateProgress();

					// Codes 105 and 101 end the flow the same way a success does, and 102 shows
					// the connection alert. Any other code only hides the progress.
					if ((errorCode == 105) || (errorCode == 101)) {
                        finishDeregistration();
                    } else if (errorCode == 102) {
                        mBaseActivity.showAlertDialog(getActivity().getString(R.string.internet_conenction_unavailable));
                    }
				}

				@Override
				public void onComplete(boolean success) {
					// Deregistering the current device wipes local storage and marks the
					// tracker as unregistered only when it succeeded.
					if( success )
					{
						com.zaldalin.fac.utils.localstorage.LocalStorage.clear();
						connectionManager.getTracker().onStateChanged(false);
					}
					deregistering= false;
					if( mBaseActivity != null )
					{
						mBaseActivity.hideIndeterminateProgress();
						if( success )
							finishDeregistration();
						else
							mBaseActivity.showAlertDialog(getActivity().getString(R.string.lcc_device_management_failed));
					}
				}
			});
		}
		else
		{
			connectionAssist.deregisterDevice(device, new ConnectionCallback() {
				@Override
				public void onFailure(int errorCode, String userMessage) {
					deregistering= false;
					if( mBaseActivity == null )
						return ;
					mBaseActivity.hideIndeterminateProgress();

					// For another device, codes 105 and 101 first show the server-deauthorised
					// alert, and finishDeregistration runs only once that alert is cancelled.
					if (errorCode == 105 || errorCode == 101) {
						mBaseActivity.showAlertDialog(getActivity().getString(R.string.device_was_deauthorised_from_server), new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finishDeregistration();
							}
						});
					} else if (errorCode == 102) {
                        mBaseActivity.showAlertDialog(getActivity().getString(R.string.internet_conenction_unavailable));
                    }
				}

				@Override
				public void onComplete(boolean success) {
					// On this path the tracker state is reset whether or not the request
					// succeeded.
					connectionManager.getTracker().onStateChanged(false);
					deregistering= false;
					if( mBaseActivity != null )
					{
						mBaseActivity.hideIndeterminateProgress();
						if( success )
						{
							// On success the device is dropped from the cached list and the list
							// is redrawn, so the screen stays open and no reload is needed.
							if( devices != null )
								devices.remove(device);
							showState(ContentState.DISPLAY_DEVICES);
						}
						else
							mBaseActivity.showAlertDialog(getActivity().getString(R.string.lcc_device_management_failed));
					}
				}
			});
		}
	}

	/**
	 * Clears the registered username, local storage and entitlement data, then closes according to
	 * the host. A device management activity finishes with result 3456. A SettingsActivity host
	 * dismisses this fragment and is told of the deregistration. Otherwise, and only when
	 * connected, the fragment is dismissed and the base activity is notified.
	 */
	private void finishDeregistration()
	{
		if( deregistering )
			return;

		SettingsHolder.getSharedPreferences().edit().putString("registered_username", null).apply();

        com.zaldalin.fac.utils.localstorage.LocalStorage.clear();

        entitlementManager.clearAllData();

        Activity activity= getActivity();
        if (activity instanceof com.zaldalin.fac.connect.LCCDeviceManagementActivity)
        {
            getActivity().setResult(3456);
            activity.finish();
        }
        else if (activity instanceof SettingsActivity) {
            dismiss();
            ((SettingsActivity)activity).onDeviceDeregistration();
        } else if (PlatformHelperHolder.getPlatformHelper().isConnected()) {
            dismiss();
            mBaseActivity.onDeviceDeregistration();
        }
	}

	/**
	 * Cached device list, null while a load is pending; loadDevices resets it and its success
	 * callback fills it.
	 */
	ArrayList<BSGRegisteredDevice> devices = null;

	/**
	 * Shows the loading row and drops the cached list before the request, so a stale list is not
	 * kept during the fetch.
	 */
	protected void loadDevices()
	{

		showState(ContentState.LOADING);

		devices = null;

		connectionAssist.getRegisteredDevices(new DeviceListCallback() {
			@Override
			public void onFailure(int errorCode, String userMessage) {
				// Code 105 with a live activity is treated as the device being deauthorised: an
				// alert is shown and finishDeregistration runs when it is cancelled. Any other
				// failure shows the generic load error.
				if (errorCode == 105 && mBaseActivity != null)
				{
                    mBaseActivity.showAlertDialog(getActivity().getString(R.string.device_was_deauthorised_from_server), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finishDeregistration();
                        }
                    });
				}
				else
				{
					showLoadError();
				}
			}

			@Override
			public void onDevicesLoaded(ArrayList<BSGRegisteredDevice> localDevices) {
				// An empty list is treated as a load failure, not shown as an empty screen.
				if (localDevices == null || localDevices.isEmpty())
				{
					 showLoadError();
					 return ;
				}

				devices= localDevices;

                Collections.sort(devices, new DeviceComparator());

				// While paused, the sorted list stays in devices and the next resume loads it
				// again.
				if (resumed) {
                    showState(ContentState.DISPLAY_DEVICES);
                }
			}
		});
	}
}
