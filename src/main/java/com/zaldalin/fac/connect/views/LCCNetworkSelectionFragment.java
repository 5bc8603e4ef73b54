/*
 * Builds a plain list of the distinct, non-empty network names from the latest Wi-Fi scan results.
 * Tapping a row passes that name to the callback, if one is set, and then closes the dialog.
 */
package com.zaldalin.fac.connect.views;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaldalin.fac.connect.NetworkSelectionCallback;
import com.zaldalin.fac.providers.WifiManagerProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Wi-Fi networks in range; picking one hands its SSID to the callback.
 */
public class LCCNetworkSelectionFragment extends BaseConnectDialogFragment {
    public static final String TAG = "LCCNetworkSelectionFragment";

    /**
     * Set through setCallback; while it is null, a tap only dismisses.
     */
    private NetworkSelectionCallback callback;

    public void setCallback(NetworkSelectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final so that the click listener indexes the same list the adapter shows.
        final List<String> ssids = new ArrayList<>();
        List<ScanResult> results = WifiManagerProvider.getWifiManager().getScanResults();
        // Null scan results leave the list empty.
        if (results != null) {
            for (ScanResult result : results) {
                // Skips null or empty names and keeps only the first of any repeated name, since
                // several scan results can share one; contains makes this a linear search per
                // result.
                if (result.SSID != null && !result.SSID.isEmpty() && !ssids.contains(result.SSID)) {
                    ssids.add(result.SSID);
                }
            }
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, ssids));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    // The position indexes ssids directly because the adapter shows that list in
                    // order.
                    callback.onNetworkSelected(ssids.get(position));
                }
                // Dismisses whether or not a callback was set.
                dismiss();
            }
        });
        return list;
    }
}
