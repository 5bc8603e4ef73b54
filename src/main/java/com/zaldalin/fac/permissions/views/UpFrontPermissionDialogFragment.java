/*
 * Permissions justification dialog that lists one row per runtime permission described in
 * resources and hands control back to the host through a continue button. onCreateView inflates
 * the layout, wires the button, then calls addPermissionItems to fill the container from the
 * R.array.runtime_permissions typed array. The host must implement OnContinueListener or attach
 * throws; the listener is cleared on detach, and each resume records a screen view through the
 * injected analytics.
 */
package com.zaldalin.fac.permissions.views;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.UiFactories;
import com.shaw.wififinder.R;

import flavor.BuildFlavor;

public class UpFrontPermissionDialogFragment extends BaseDialogFragment {

    public interface OnContinueListener {
        public void onPermissionsContinue();
    }
    
    protected BuildFlavor analytics;

    protected OnContinueListener    listener;
    
    /**
     * No-argument constructor for framework recreation; delegates with the default factory.
     */
    public UpFrontPermissionDialogFragment () {
        this(UiFactories.createDefaultUiFactory());
    }
    
    @SuppressLint("ValidFragment")
    public UpFrontPermissionDialogFragment(BuildFlavor analyticsFramework) {
        this.analytics = analyticsFramework;
    }

    /**
     * Each entry of R.array.runtime_permissions references a second typed array describing one
     * permission; slots 1 to 3 of it feed the row and slot 0 is not read here. Rows are appended
     * in array order, so the list follows the resource order.
     */
    protected void  addPermissionItems (LinearLayout layout) {
        TypedArray permissionTypes = getResources().obtainTypedArray(R.array.runtime_permissions);
        int numTypes = permissionTypes.length();
        // An empty outer array adds no rows and only logs, leaving the container as the layout
        // defines it.
        if (numTypes > 0) {
            // Rows are inflated with the application context's inflater, not the one passed to
            // onCreateView.
            LayoutInflater inflator = (LayoutInflater) AppContext.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < permissionTypes.length(); i++) {
                // retrieve resource id for this permission definition
                int permissionId = permissionTypes.peekValue(i).resourceId;
                // use resource id to get reference to definition
                TypedArray attributes = getResources().obtainTypedArray(permissionId);
                // read the name (index 1) and description (index 2)
                TypedValue tv;
                String title = null;
                tv = attributes.peekValue(1);
                // Only a string-typed value is taken; a missing or non-string slot leaves title
                // null and the row's layout text untouched.
                if ((tv != null) && (tv.type == TypedValue.TYPE_STRING)) {
                    title = attributes.getString(1);
                }
                String description = null;
                tv = attributes.peekValue(2);
                if ((tv != null) && (tv.type == TypedValue.TYPE_STRING)) {
                    description = attributes.getString(2);
                }
                // icon resource is at index 3
                int icon = -1;
                // -1 marks no icon: if slot 3 is absent, or getResourceId finds no resource there,
                // icon stays -1 and the ImageView keeps its inflated state.
                tv = attributes.peekValue(3);
                if (tv != null) {
                    icon = attributes.getResourceId(3, icon);
                }
                // inflate item from include w/ whatever data we got from the resources
                View permissionView = inflator.inflate(R.layout.runtime_permission, null);
                if (title != null) {
                    TextView titleView = (TextView) permissionView.findViewById(R.id.title);
                    titleView.setText(title);
                }
                if (description != null) {
                    TextView descView = (TextView) permissionView.findViewById(R.id.description);
                    descView.setText(description);
                }
                if (icon != -1) {
                    ImageView imageView = (ImageView) permissionView.findViewById(R.id.icon);
                    imageView.setImageResource(icon);
                }
                // and add the new definition to the view
                layout.addView(permissionView);
                // Each per-permission array is recycled once its row is built; the outer array is
                // recycled after the loop.
                attributes.recycle();
            }
            permissionTypes.recycle();
        } else {
            Timber.e("No runtime permissions info found. Permission Justification view will be empty!");
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // The dialog or its window can be null, so both are checked before applying the fade
        // animation.
        if (isXlarge() && getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.FadeInDialogAnimation;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (OnContinueListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnContinueListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.permissions_info_layout, null);

        LinearLayout container = (LinearLayout)layout.findViewById(R.id.permissions_container);
        
        TextView continueButton = (TextView)layout.findViewById(R.id.permissions_continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nulled in onDetach, so a late click is ignored.
                if (listener != null) {
                    listener.onPermissionsContinue();
                }
            }
        });

        // The view is inflated fresh on each call, so recreating it rebuilds the whole list.
        addPermissionItems(container);
        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        analytics.getAnalyticsTracker().trackScreen("Permissions Justification");
    }

    @Override
    protected void setWindowSize() {
        super.setWindowSize();
        // Back-press cancel is off on all sizes; when isXlarge() is true, outside-touch cancel is
        // also turned off explicitly.
        setCancelable(false);
        if (isXlarge()) {
            getDialog().setCanceledOnTouchOutside(false);
        }
    }
}
