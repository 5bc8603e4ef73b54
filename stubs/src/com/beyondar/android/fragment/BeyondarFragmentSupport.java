// Plain stand-in for the BeyondAR augmented-reality renderer's fragment (the library is not served): it keeps
// the settings it is given and shows a plain dark view in place of the camera picture and the AR objects.
package com.beyondar.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.beyondar.android.view.OnClickBeyondarObjectListener;
import com.beyondar.android.world.World;

public class BeyondarFragmentSupport extends Fragment {
    private OnClickBeyondarObjectListener clickListener;
    private World world;
    private float maxDistanceToRender;
    private float pullCloserDistance;
    private float pushAwayDistance;
    private int sensorDelay;
    private boolean rendering;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.DKGRAY);
        return view;
    }

    /**
     * The listener is kept but never called, since this stub draws no objects to tap.
     */
    public void setOnClickBeyondarObjectListener(OnClickBeyondarObjectListener listener) {
        clickListener = listener;
    }

    public void startRenderingAR() {
        rendering = true;
    }

    public void setMaxDistanceToRender(float meters) {
        maxDistanceToRender = meters;
    }

    public void setPullCloserDistance(float meters) {
        pullCloserDistance = meters;
    }

    public void setPushAwayDistance(float meters) {
        pushAwayDistance = meters;
    }

    public void setSensorDelay(int delay) {
        sensorDelay = delay;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
