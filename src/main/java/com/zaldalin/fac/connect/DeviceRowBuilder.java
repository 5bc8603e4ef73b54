/*
 * Turns the device-management state and device list into the rows the list shows. One shared
 * instance keeps the application context, so it holds no activity, and the context passed on later
 * calls is ignored.
 */
package com.zaldalin.fac.connect;

import android.content.Context;

import com.zaldalin.connectionassist.BSGRegisteredDevice;
import com.zaldalin.fac.connect.model.ListRow;
import com.zaldalin.fac.connect.views.LCCDeviceManagementFragment;
import com.shaw.wififinder.R;

import java.util.ArrayList;

/**
 * Builds the device list rows: a progress row while loading, then a header and one row per device.
 */
public class DeviceRowBuilder {
    private static DeviceRowBuilder instance;
    private final Context context;

    private DeviceRowBuilder(Context context) {
        this.context = context;
    }

    public static synchronized DeviceRowBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceRowBuilder(context.getApplicationContext());
        }
        return instance;
    }

    public ArrayList<ListRow> buildRows(LCCDeviceManagementFragment.ContentState state, ArrayList<BSGRegisteredDevice> devices) {
        ArrayList<ListRow> rows = new ArrayList<>();
        // A null list is treated like loading and gives just the progress row.
        if (state == LCCDeviceManagementFragment.ContentState.LOADING || devices == null) {
            rows.add(new ListRow(ListRow.Type.PROGRESS, context.getString(R.string.loading_devices), null));
            return rows;
        }
        // An empty list still yields the header alone. Two devices give three rows: the header,
        // then each device labelled by its user name.
        rows.add(new ListRow(ListRow.Type.HEADER, context.getString(R.string.registered_devices), null));
        for (BSGRegisteredDevice device : devices) {
            rows.add(new ListRow(ListRow.Type.DEVICE, device.getUserName(), device));
        }
        return rows;
    }
}
