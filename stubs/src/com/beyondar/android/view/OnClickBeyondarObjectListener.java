// Plain stand-in for the BeyondAR augmented-reality renderer's click listener (the library is not served).
package com.beyondar.android.view;

import com.beyondar.android.world.BeyondarObject;

import java.util.ArrayList;

public interface OnClickBeyondarObjectListener {
    void onClickBeyondarObject(ArrayList<BeyondarObject> beyondarObjects);
}
