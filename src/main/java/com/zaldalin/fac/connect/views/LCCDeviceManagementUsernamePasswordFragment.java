/*
 * Runs the device management screen with credentials taken from the fragment arguments: a user
 * hash when present, otherwise a username and password. onCreate reads those arguments, and the
 * overridden loadDevices and deregisterDevice pick the matching connectionAssist call. No stored
 * data is cleared here. Instead the flow ends in finishWithResult, which reports through
 * deviceRemoved whether any device was removed, either to the connect container on extra-large
 * screens or as the activity result.
 */
package com.zaldalin.fac.connect.views;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zaldalin.Analytics;
import com.zaldalin.connectionassist.BSGRegisteredDevice;
import com.zaldalin.connectionassist.ConnectionCallback;
import com.zaldalin.connectionassist.DeviceListCallback;
import com.zaldalin.fac.providers.AppConfigProvider;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;

import java.util.ArrayList;

public class LCCDeviceManagementUsernamePasswordFragment extends LCCDeviceManagementFragment implements View.OnKeyListener
{
	
	/**
	 * Credentials read in onCreate; a non-empty userHash is used in place of username and
	 * password.
	 */
	private String username;
	private String password;
	private String userHash;

    public LCCDeviceManagementUsernamePasswordFragment()
    {
        this(AppConfigProvider.getAnalytics());
    }

    /**
     * Stores only the analytics object, as connectionManager2. The parent's fields are set by its
     * no-argument constructor, which Java calls implicitly here.
     */
    @SuppressLint("ValidFragment")
    public LCCDeviceManagementUsernamePasswordFragment(Analytics connectionManager)
    {
        this.connectionManager2 = connectionManager;
    }
	
	/**
	 * Set when any deregistration succeeds; finishWithResult uses it to choose between the removed
	 * and unchanged outcomes.
	 */
	boolean deviceRemoved = false;
	
	/**
	 * Branches like the parent, but the callbacks check isAdded and end in finishWithResult, and a
	 * non-active device is deregistered with the stored credentials.
	 */
	@Override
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
					if (!isAdded()) {
						return;
					}
					mBaseActivity.hideIndeterminateProgress();

					if (mBaseActivity != null)
					{
						if (errorCode == 105 || errorCode == 101)
						{
                            finishWithResult();
						}
						else if (errorCode == 102){
							mBaseActivity.showAlertDialog(getActivity().getString(R.string.internet_conenction_unavailable));
                        }
					}
				}

				@Override
				public void onComplete(boolean success) {
					// The tracker state is reset only when the current device was removed.
					if (success) connectionManager2.getTracker().onStateChanged(false);
					deregistering= false;
					if( mBaseActivity != null )
					{
						mBaseActivity.hideIndeterminateProgress();
						if (success)
						{
							deviceRemoved = true;
							finishWithResult();
						} else if (isAdded()) {
							mBaseActivity.showAlertDialog(getActivity().getString(R.string.lcc_device_management_failed));
                        }
					}
				}
			});
		}
		else
		{
			ConnectionCallback callback = new ConnectionCallback() {
				@Override
				public void onFailure(int errorCode, String userMessage) {
					deregistering = false;
					if (!isAdded()) {
						return;
					}
					mBaseActivity.hideIndeterminateProgress();
					if( errorCode == 105 || errorCode == 101 )
					{
						mBaseActivity.showAlertDialog(getActivity().getString(R.string.device_was_deauthorised_from_server), new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finishWithResult();
							}
						});
					}
					else if (errorCode == 102){
						mBaseActivity.showAlertDialog(getActivity().getString(R.string.internet_conenction_unavailable));
                    }
				}

				@Override
				public void onComplete(boolean success) {
					connectionManager2.getTracker().onStateChanged(false);
					deregistering= false;
					if (!isAdded()) {
						return;
					}
					mBaseActivity.hideIndeterminateProgress();
					if( success )
					{
						deviceRemoved = true;
						devices.remove(device);
						// Removing the last remaining device closes the screen with the removed
						// result instead of showing an empty list.
						if (devices.isEmpty())
						{
                            finishWithResult();
						}
						else
                        {
                            showState(ContentState.DISPLAY_DEVICES);
                        }
					}
					else if (isAdded()){
						mBaseActivity.showAlertDialog(getActivity().getString(R.string.lcc_device_management_failed));
                    }
				}
			};
            // A non-empty user hash is sent instead of the username and password.
            if (StringUtils.isEmpty(userHash))
            {
                connectionAssist.deregisterDevice(device, username, password, callback);
            }
            else
            {
                connectionAssist.deregisterDevice(device, userHash, callback);
            }
		}
	}
	
	@Override
	protected void loadDevices()
	{
		showState(ContentState.LOADING);
		
		devices = null;
		
		// Every failure code, 105 included, shows the generic load error, and unlike the parent
		// this loader does not sort the list.
		DeviceListCallback deviceListCallback = new DeviceListCallback() {
			@Override
			public void onFailure(int errorCode, String userMessage) {
				showLoadError();
			}

			@Override
			public void onDevicesLoaded(ArrayList<BSGRegisteredDevice> localDevices) {
				if (localDevices == null || localDevices.isEmpty())
				{
					 showLoadError();
					 return ;
				}

				devices = localDevices;

				showState(ContentState.DISPLAY_DEVICES);
			}
		};
        if(StringUtils.isEmpty(userHash))
            connectionAssist.getRegisteredDevices(username, password, deviceListCallback);
        else
            connectionAssist.getRegisteredDevices(userHash, deviceListCallback);
	}
	
	/**
	 * Public counterpart of the parent's private method: it does nothing while a deregistration is
	 * in flight and otherwise closes with a result.
	 */
	public void finishDeregistration()
	{
		if( deregistering )
			return;

        finishWithResult();
	}

	/**
	 * Example: after one successful removal on a screen that is not extra-large, the activity
	 * finishes with result 8235, and with no removal it finishes with result 1. On extra-large
	 * screens the connect container is asked to finish or dismiss device management instead.
	 */
	public void finishWithResult() {
		if (deviceRemoved) {
			if (isXlarge()) {
				getConnectContainer().finishDeviceManagement();
			} else {
				getActivity().setResult(8235);
				getActivity().finish();
			}
		} else {
			if (isXlarge()) {
				getConnectContainer().dismissDeviceManagement();
			} else {
				getActivity().setResult(1);
				getActivity().finish();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		// Without arguments, all three credentials stay null.
		if( args != null )
		{
			username = args.getString("username");
			password = args.getString("password");
			userHash = args.getString("userHash");
		}
	}

	/**
	 * Every key event, whatever the key or action, calls finishDeregistration and is reported as
	 * handled.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		finishDeregistration();
		return true;
	}



    private com.zaldalin.Analytics connectionManager2;

}
