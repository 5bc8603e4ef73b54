/*
 * Shows a screen with a toolbar and two tabs, product and history, each holding a chart.
 * onCreateView reads the product data, session data and selected product index from the fragment
 * arguments into fields. It then attaches the inner pager adapter and binds the tab strip to the
 * pager. The adapter reads those fields when it creates each page and passes them on as the page's
 * arguments. The back arrow either dismisses the dialog or finishes the hosting activity.
 */
package com.zaldalin.fac.connect.product.views;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldalin.Analytics;
import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.connect.product.models.ProductData;
import com.zaldalin.fac.connect.product.models.SessionData;
import com.zaldalin.fac.providers.AppConfigProvider;
import com.zaldalin.fac.utils.paging.SwipeSelectableViewPager;
import com.shaw.wififinder.R;

import java.util.Locale;

/**
 * Fragment for Product Info charts
 */
public class ProductInfoContainerFragment extends BaseDialogFragment {

    /**
     * Filled from the arguments in onCreateView and read later by the inner adapter; when one is
     * null, the page that needs it gets no arguments.
     */
    private ProductData productData = null;
    private SessionData sessionData = null;
    /**
     * -1 means no product was chosen. It is also the fallback when the arguments lack
     * "selected_product", and it is passed to the donut page unchanged.
     */
    private int selectedProduct = -1;

    private Analytics analytics;

    /**
     * The framework re-creates fragments through this no-argument constructor, so it takes the
     * shared analytics from AppConfigProvider; the other constructor lets a caller supply one.
     */
    public ProductInfoContainerFragment() {
        this(AppConfigProvider.getAnalytics());
    }

    @SuppressLint("ValidFragment")
    public ProductInfoContainerFragment(Analytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_info_container_fragment_layout, null);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.lcc_product_information_title);
        toolbar.setNavigationIcon(R.drawable.ab_back_arrow);
        toolbar.setNavigationContentDescription(R.string.back_button);
        // When isXlarge() is true the fragment is dismissed as a dialog. Otherwise the activity is
        // finished, but only while the fragment is still added, since getActivity() would be null
        // after detaching.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isXlarge()) {
                    dismiss();
                } else if (isAdded()) {
                    getActivity().finish();
                }
            }
        });

        // The fields are read here, before the adapter is created, so that getItem finds them set
        // when it builds pages.
        Bundle args = getArguments();
        productData = args.getParcelable("product_data");
        sessionData = args.getParcelable("session_data");
        selectedProduct = args.getInt("selected_product", -1);

        pagerAdapter = new ProductInfoPagerAdapter(getChildFragmentManager());

        viewPager = (SwipeSelectableViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Swiping is off, so pages change only through the tabs.
        viewPager.setSwipePagingEnabled(false);

        if (selectedProduct != -1) {
            viewPager.setCurrentItem(0);
        }

        tabLayout = (ProductSlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setSelectedIndicatorColors(ContextCompat.getColor(getContext(), R.color.white));
        // Bound last, once the pager has its adapter; ProductSlidingTabLayout reads that adapter
        // whenever a tab is selected.
        tabLayout.setViewPager(viewPager);

        analytics.getTracker().trackScreen("Product Information");

        return view;
    }

    /**
     * Not static, so it can read the enclosing fragment's data fields and resources.
     */
    public class ProductInfoPagerAdapter extends FragmentPagerAdapter {
        public ProductInfoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Always two pages: 0 is the product donut chart and 1 is the session history bar
            // chart.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 with productData set gives a DonutGraphContainerFragment with
            // product_data and selected_product. Position 1 gives a BarChartFragment with
            // session_data. If the needed data is null, the new fragment is returned with no
            // arguments at all. Any other position is built like position 1.
            Fragment fragment;
            Bundle bundle = new Bundle();

            switch (position) {
                case 0:
                    fragment = new DonutGraphContainerFragment();
                    if (productData == null) {
                        return fragment;
                    }

                    bundle.putParcelable("product_data", productData);
                    bundle.putInt("selected_product", selectedProduct);
                    break;
                case 1:
                    fragment = new BarChartFragment();
                    if (sessionData == null) {
                        return fragment;
                    }
                    bundle.putParcelable("session_data", sessionData);

                    break;
                default:
                    fragment = new BarChartFragment();
                    if (sessionData == null) {
                        return fragment;
                    }
                    bundle.putParcelable("session_data", sessionData);

            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the device default locale; positions past 1 get a null
            // title.
            Locale locale = Locale.getDefault();
            switch (position) {
            case 0:
                return ProductInfoContainerFragment.this.getResources()
                        .getString(R.string.product_info_product)
                        .toUpperCase(locale);
            case 1:
                return ProductInfoContainerFragment.this.getResources()
                        .getString(R.string.product_info_history)
                        .toUpperCase(locale);
            default:
                return null;
            }
        }
    }

    /**
     * Assigned in onCreateView; the layout's sliding_tabs view must be a ProductSlidingTabLayout
     * or the cast there fails.
     */
    ProductInfoPagerAdapter pagerAdapter;
    ProductSlidingTabLayout tabLayout;
    SwipeSelectableViewPager viewPager;
}
