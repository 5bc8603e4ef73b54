/*
 * Displays product details: reads product and session data from the intent extras and either hosts
 * ProductInfoContainerFragment with them or shows the retrieval failure alert.
 */
package com.zaldalin.fac.connect.product;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.connect.product.models.ProductData;
import com.zaldalin.fac.connect.product.models.SessionData;
import com.zaldalin.fac.connect.product.views.ProductInfoContainerFragment;
import com.zaldalin.fac.di.PlatformHelperHolder;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.shaw.wififinder.R;

/**
 * Shows the retrieved product and session data in a container fragment, or an alert
 * when that data is missing.
 */
public class ProductInfoActivity extends BaseTargetActivity {

    public enum UsageSortMode {
        DATA, TIME
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait, while large screens may rotate.
        if (!ScreenUtils.isLargeScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.placeholder_activity);

        Bundle extras = getIntent().getExtras();
        ProductData productData = extras.getParcelable("product_data");
        SessionData sessionData = extras.getParcelable("session_data");

        // Missing product or session data, or an empty PRODUCTDATA list, counts as a retrieval
        // failure.
        if (productData == null || sessionData == null || productData.getPRODUCTDATA().size() == 0) {
            // Product information failure
            String failureMessage = getResources().getString(R.string.lcc_product_information_retrieval_failure);
            showAlertDialog(failureMessage, true);
        } else {
            Fragment fragment = new ProductInfoContainerFragment();
            // All extras, both parcelables included, are passed on so the container fragment reads
            // the same keys.
            fragment.setArguments(extras);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
