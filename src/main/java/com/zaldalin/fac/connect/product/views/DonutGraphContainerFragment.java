/*
 * Hosts a swipeable pager of DonutGraphFragment pages, one per ProductDatum in the "product_data"
 * argument, with a row of dot indicators beneath it. onViewCreated reads the products into static
 * state, builds the PageAdapter and the dots, and moves the pager to the product whose numeric ID
 * matches "selected_product". The adapter reads the static productData and productCount. It keeps
 * weak references to the pages it hands out, so page changes, refreshArcs and resetAnimations can
 * reach a live page. A static list of per-page flags decides whether selecting a page replays its
 * arc animation or turns animation off.
 */
package com.zaldalin.fac.connect.product.views;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldalin.fac.BaseFragment;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.connect.product.models.Consumable;
import com.zaldalin.fac.connect.product.models.ProductData;
import com.zaldalin.fac.connect.product.models.ProductDatum;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class DonutGraphContainerFragment extends BaseFragment implements Refreshable {
    /**
     * Static, so every instance and the static PageAdapter share it. getCount returns it, and both
     * dot loops use it as their bound. It is set only when valid product data arrives; otherwise
     * it keeps its earlier value.
     */
    private static int productCount;
    /**
     * One flag per page. True means the next selection of that page clears the flag and refreshes
     * (animates) its arcs. False means selecting the page turns its animation off. onViewCreated
     * appends one true per product each time it runs.
     */
    private static ArrayList<Boolean> animationStates = new ArrayList<>();
    /**
     * The page last picked up by onPageSelected or refreshArcs. resetAnimations compares cached
     * pages against it by identity.
     */
    private static DonutGraphFragment currentFragment;

    /**
     * Holds the dots in the order they were added to the indicator layout. highlightIndicator
     * indexes it by page position, so it needs at least productCount entries.
     */
    private ArrayList<ImageView> indicatorDots = new ArrayList<>();
    private PageAdapter pagerAdapter;
    /**
     * Static so the static PageAdapter can read it in getItem. It is replaced on every
     * onViewCreated from the "product_data" argument.
     */
    private static ProductData productData;
    private static boolean testDataEnabled = false;
    /**
     * Numeric product ID passed in as "selected_product". A value of -1 means none was given, and
     * the pager then opens at page 0.
     */
    private int selectedProduct = -1;

    /**
     * Static nested class, so it cannot reach the fragment's instance fields and reads the static
     * productData and productCount instead.
     */
    private static class PageAdapter extends FragmentPagerAdapter {
        /**
         * Weak references let the cache point at pages without keeping them alive once the child
         * FragmentManager drops them. Lookups on a collected page return null.
         */
        protected HashMap<Integer, WeakReference<DonutGraphFragment>> fragmentRefs = new HashMap<>();

        public PageAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int index)
        {
            // Called only when the FragmentManager has no page for this position yet. If the entry
            // at index is null, the page gets no arguments and DonutGraphFragment.onStart binds
            // nothing.
            DonutGraphFragment f = new DonutGraphFragment();
            Bundle arguments = new Bundle();
            ProductDatum pd = productData.getPRODUCTDATA().get(index);
            if(pd != null){
                arguments.putParcelable("product_datum", pd);
                f.setArguments(arguments);
            }
            fragmentRefs.put(index, new WeakReference<>(f));
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // super can return a fragment the FragmentManager already holds, without calling
            // getItem. Recording it here as well keeps such pages visible to getCachedFragment.
            Object item = super.instantiateItem(container, position);
            if(item instanceof DonutGraphFragment){
                fragmentRefs.put(position, new WeakReference<>((DonutGraphFragment) item));
            }
            return item;
        }

        @Override
        public int getCount()
        {
            return productCount;
        }

        /**
         * Returns null both when nothing was ever cached at index and when the weakly held page
         * has been collected, so callers must check for null.
         */
        public Fragment getCachedFragment(int index){
            WeakReference<DonutGraphFragment> reference = fragmentRefs.get(index);
            return (reference == null) ? null : reference.get();
        }
    }

    /**
     * Gives the dot at selectedIndex the selected drawable and every other dot the plain one. An
     * index outside 0..productCount-1 leaves all dots plain.
     */
    private void highlightIndicator(int selectedIndex)
    {
        for (int i = 0; i < productCount; i++){
            int id = R.drawable.page_icon;
            if (i == selectedIndex){
                id = R.drawable.page_icon_selected;
            }

            Drawable drawable = ContextCompat.getDrawable(AppContext.getAppContext(), id);
            indicatorDots.get(i).setImageDrawable(drawable);
        }
    }

    /**
     * Appends six test ProductDatum entries to the shared list, built from parcels of the first
     * product and its first consumable. The list therefore needs at least one product, and that
     * product needs at least one consumable. The consumables are then edited to cover limited,
     * unlimited, expired and not-started cases.
     */
    private void addTestProducts(){
        // Times are epoch seconds. fromTime is 24*86400 = 2,073,600 s earlier and toTime2 is
        // 15*86400 = 1,296,000 s later, so these products have started and not yet reached their
        // end date.
        long toTime = System.currentTimeMillis() / 1000;
        long fromTime = toTime - (24*60*60*24);
        long toTime2 = toTime + (24*60*60*15);

        List<ProductDatum> products = productData.getPRODUCTDATA();
        ProductDatum x = products.get(0);

        Parcel p = Parcel.obtain();
        x.writeToParcel(p, 0);
        p.setDataPosition(0);
        ProductDatum p1 = ProductDatum.CREATOR.createFromParcel(p);
        ProductDatum p2 = ProductDatum.CREATOR.createFromParcel(p);
        ProductDatum p3 = ProductDatum.CREATOR.createFromParcel(p);
        ProductDatum p4 = ProductDatum.CREATOR.createFromParcel(p);
        ProductDatum p5 = ProductDatum.CREATOR.createFromParcel(p);
        ProductDatum p6 = ProductDatum.CREATOR.createFromParcel(p);
        p.recycle();

        Consumable c1 = x.getConsumables().get(0);
        ArrayList<Consumable> limitedAll = new ArrayList<>();
        ArrayList<Consumable> unlimitedAll = new ArrayList<>();
        ArrayList<Consumable> limitedTime = new ArrayList<>();
        ArrayList<Consumable> limitedData = new ArrayList<>();
        ArrayList<Consumable> limitedTimeReset = new ArrayList<>();

        p = Parcel.obtain();
        c1.writeToParcel(p, 0);
        p.setDataPosition(0);
        Consumable limitTimeConsumable = Consumable.CREATOR.createFromParcel(p);
        Consumable limitDataConsumable = Consumable.CREATOR.createFromParcel(p);
        Consumable unlimitTimeConsumable = Consumable.CREATOR.createFromParcel(p);
        Consumable unlimitDataConsumable = Consumable.CREATOR.createFromParcel(p);
        Consumable limitTimeResetConsumable = Consumable.CREATOR.createFromParcel(p);
        p.recycle();

        limitTimeConsumable.setType("time");
        limitTimeConsumable.setAllowedUsage(2592000L);
        limitTimeConsumable.setTotalUsed(1036800L);

        limitDataConsumable.setType("data");
        limitDataConsumable.setAllowedUsage(6442450944L);
        limitDataConsumable.setTotalUsed(5368709120L);

        unlimitTimeConsumable.setType("time");
        // An allowed usage of 0 is what DonutGraphFragment treats as unlimited.
        unlimitTimeConsumable.setAllowedUsage(0L);
        unlimitTimeConsumable.setTotalUsed(864149L);

        unlimitDataConsumable.setType("data");
        unlimitDataConsumable.setAllowedUsage(0L);
        unlimitDataConsumable.setTotalUsed(4353586845L);

        limitTimeResetConsumable.setType("time");
        limitTimeResetConsumable.setAllowedUsage(2592000L);
        limitTimeResetConsumable.setTotalUsed(0L);

        limitedAll.add(limitTimeConsumable);
        limitedAll.add(limitDataConsumable);

        p1.setProductID("1");
        p1.setProductName("test 1");
        p1.setLocalizedProductName("Limited All");
        p1.setLocalizedProductDescription("Localised product description test 1");
        p1.setProductStartDate(Long.toString(fromTime));
        p1.setProductEndDate(Long.toString(toTime2));
        p1.setProductStatus("active");
        p1.setConsumables(limitedAll);
        products.add(p1);

        unlimitedAll.add(unlimitTimeConsumable);
        unlimitedAll.add(unlimitDataConsumable);

        p2.setProductID("2");
        p2.setProductName("test 2");
        p2.setLocalizedProductName("Unlimited All");
        p2.setLocalizedProductDescription("");
        p2.setProductStartDate(Long.toString(fromTime));
        p2.setProductEndDate(Long.toString(toTime2));
        p2.setProductStatus("active");
        p2.setConsumables(unlimitedAll);
        products.add(p2);

        limitedTime.add(limitTimeConsumable);

        p3.setProductID("3");
        p3.setProductName("test 3");
        p3.setLocalizedProductName("Limited Time");
        p3.setLocalizedProductDescription("limited Time");
        p3.setProductStartDate(Long.toString(fromTime));
        p3.setProductEndDate(Long.toString(toTime2));
        p3.setProductStatus("active");
        p3.setConsumables(limitedTime);
        products.add(p3);

        // The same consumable objects and lists are put into several products: limitDataConsumable
        // is in p1, p4 and p5, and limitedData is in p4 and p5. A change to one of them shows in
        // all of those products.
        limitedData.add(limitDataConsumable);

        p4.setProductID("4");
        p4.setProductName("test 4");
        p4.setLocalizedProductName("Limited Data");
        p4.setLocalizedProductDescription("limited Data");
        p4.setProductStartDate(Long.toString(fromTime));
        p4.setProductEndDate(Long.toString(toTime2));
        p4.setProductStatus("active");
        p4.setConsumables(limitedData);
        products.add(p4);

        p5.setProductID("5");
        p5.setProductName("test 5");
        p5.setLocalizedProductName("Limited Data");
        p5.setLocalizedProductDescription("limited Data");
        p5.setProductStartDate(Long.toString(fromTime));
        p5.setProductEndDate(Long.toString(toTime2));
        p5.setProductStatus("expired");
        p5.setConsumables(limitedData);
        products.add(p5);

        limitedTimeReset.add(limitTimeResetConsumable);

        p6.setProductID("6");
        p6.setProductName("test 6");
        p6.setLocalizedProductName("Limited Time, not started");
        p6.setLocalizedProductDescription("Limited Time, not started");
        // A start date of "0" is what DonutGraphFragment treats as not started.
        p6.setProductStartDate(Long.toString(0L));
        p6.setProductEndDate(Long.toString(0L));
        p6.setProductStatus("inactive");
        p6.setConsumables(limitedTimeReset);
        products.add(p6);
        productData.setPRODUCTDATA(products);
    }

    /**
     * The first time this runs with no page selected yet, the pager's current page becomes current. If that page has
     * not been built, currentFragment stays null and nothing refreshes.
     */
    @Override
    public void refreshArcs(){
        if(currentFragment == null){
            View view = getView();
            // With no view, position 0 is used.
            int current = (view == null) ? 0 : ((ViewPager) view.findViewById(R.id.donut_viewpager)).getCurrentItem();
            currentFragment = ((DonutGraphFragment)pagerAdapter.getCachedFragment(current));
            highlightIndicator(current);
        }

        Timber.d("Container Update called");
        // instanceof also rejects null, so a page that has not been built is skipped.
        if(currentFragment instanceof Refreshable){
            currentFragment.refreshArcs();
        }
    }

    // Method to reset animation for all fragments
    @Override
    public void resetAnimations(){
        // Marks every page to animate on its next selection and re-enables animation on each page
        // that is still cached.
        for(int i = 0; i < animationStates.size(); i++){
            animationStates.set(i, true);

            DonutGraphFragment f = ((DonutGraphFragment)pagerAdapter.getCachedFragment(i));
            if(f != null){
                Timber.d("Reset animation state for: %d", i);
                f.resetAnimations();
                // The visible page has just been re-enabled directly, so its flag is cleared.
                // Selecting it again later then turns animation off instead of replaying it.
                if(f == currentFragment){
                    animationStates.set(i, false);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.donut_container_layout, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState){
        super.onViewCreated(v, savedInstanceState);
        // Cleared before the pager is rebuilt, so refreshArcs and resetAnimations do not act on a
        // page from an earlier view.
        currentFragment = null;

        Bundle arguments = getArguments();

        if(arguments != null){
            productData = arguments.getParcelable("product_data");
            // Missing or empty product data shows the retrieval-failure dialog. The pager is still
            // set up, using whatever productCount already holds.
            if(productData != null && productData.getPRODUCTDATA().size() != 0){
                if (testDataEnabled) {
                    boolean hasTestData = false;
                    for (ProductDatum zero : productData.getPRODUCTDATA()) {
                        String pid = zero.getProductID();
                        if (pid.contains("test")) {
                            hasTestData = true;
                        }
                    }

                    if (!hasTestData) {
                        addTestProducts();
                    }
                }

                selectedProduct = arguments.getInt("selected_product", -1);
                // Read after the optional test products are appended, so the count includes them.
                productCount = productData.getPRODUCTDATA().size();
                Timber.d("Product Count: %d", productCount);
            }
            else{
                getBaseActivity().showAlertDialog(getResources().getString(R.string.lcc_product_information_retrieval_failure));
            }
        }
        else{
            getBaseActivity().showAlertDialog(getResources().getString(R.string.lcc_product_information_retrieval_failure));
        }

        // The child fragment manager ties the pages' lifecycle to this fragment.
        pagerAdapter = new PageAdapter(getChildFragmentManager());

        ViewPager donutGraphViewPager = (ViewPager) v.findViewById(R.id.donut_viewpager);
        donutGraphViewPager.setAdapter(pagerAdapter);

        LinearLayout indicator = (LinearLayout)v.findViewById(R.id.dot_indicator);

        // Each product gets one dot and one animation flag that starts true, so each page animates
        // the first time it is selected.
        for (int i = 0; i < productCount; i++){
            ImageView t = new ImageView(getActivity());
            Drawable drawable = ContextCompat.getDrawable(AppContext.getAppContext(), R.drawable.page_icon);
            t.setImageDrawable(drawable);
            indicator.addView(t);
            indicatorDots.add(t);
            animationStates.add(true);
        }

        highlightIndicator(0);

        // With one page or none, the indicator row is hidden.
        if(productCount < 2)
            indicator.setVisibility(View.GONE);

        // Set listener to correct fragment and trigger animation when page is changed
        donutGraphViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int i) {
                // The page may not be cached yet, or may already have been collected; in that case
                // only the dot changes.
                currentFragment = ((DonutGraphFragment)pagerAdapter.getCachedFragment(i));
                if(currentFragment != null){
                    // On the first visit after creation or a reset, the flag is cleared and the
                    // arcs replay. On later visits animation is turned off, so the arcs show
                    // without replaying.
                    if(animationStates.get(i)){
                        Timber.d("Setting animation array to false for: %d", i);
                        animationStates.set(i, false);
                        currentFragment.refreshArcs();
                    }
                    else{
                        Timber.d("Setting currentFragment arcAnimation to false for: %d", i);
                        currentFragment.setAnimationEnabled(false);
                    }
                }
                highlightIndicator(i);
            }
        });

        // Go through all products to find selected product. If not found, default to position 0.
        int selected = 0;
        // Example: with IDs "12", "abc", "40" and selected_product 40, "12" does not match, "abc"
        // fails to parse and is skipped, and "40" matches, so page 2 opens. Empty IDs are skipped
        // without parsing.
        if(selectedProduct != -1){
            for(int i = 0; i < productCount; ++i){
                String currentProduct = productData.getPRODUCTDATA().get(i).getProductID();

                if(!StringUtils.isEmpty(currentProduct)) {
                    try {
                        int currentID = Integer.parseInt(currentProduct);
                        if(currentID == selectedProduct){
                            selected = i;
                            break;
                        }
                    } catch (NumberFormatException e) {
                        Timber.d("Invalid product Id format, ignoring...");
                    }
                }
            }
        }

        // If this does not trigger onPageSelected, currentFragment stays null until refreshArcs
        // reads the pager's current item.
        donutGraphViewPager.setCurrentItem(selected);
    }
}
