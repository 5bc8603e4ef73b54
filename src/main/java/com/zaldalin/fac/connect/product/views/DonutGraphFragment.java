/*
 * Shows one product's usage as a ListView whose header holds a title and two ArcViews, one for
 * time and one for data, with label/value rows below. onCreateView inflates the list and the
 * header. onStart reads the "product_datum" argument, clears the rows and lets bindProduct refill
 * them and configure the arcs. It then starts a Timer that repeats the same rebuild on the UI
 * thread every minute until onStop cancels it. refreshArcs and setAnimationEnabled let the
 * container fragment replay or suppress the arc animation.
 */
package com.zaldalin.fac.connect.product.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldalin.fac.BaseFragment;
import com.zaldalin.fac.connect.product.ConsumableLookup;
import com.zaldalin.fac.connect.product.DataFormatter;
import com.zaldalin.fac.connect.product.DurationFormatter;
import com.zaldalin.fac.connect.product.ProductInfoActivity;
import com.zaldalin.fac.connect.product.models.Consumable;
import com.zaldalin.fac.connect.product.models.ProductDatum;
import com.zaldalin.fac.connect.product.models.UsageInfoModel;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class DonutGraphFragment extends BaseFragment implements Refreshable {
    /**
     * Rows shown by the list adapter. bindProduct only appends to it, so resetUsageList must clear
     * it first.
     */
    ArrayList<UsageInfoModel> usageItems = new ArrayList<>();
    ArcView timeArc;
    ArcView dataArc;
    ListView entryList;

    /**
     * Set on each bindProduct, and null when the product has no consumable of that kind.
     * setupTimeArc and setupDataArc read both plans.
     */
    Consumable timePlan;
    Consumable dataPlan;
    TextView titleView;
    /**
     * Header holding the title and both arcs. resetUsageList attaches it to the list.
     */
    View headerView;
    View listContainer;

    /**
     * Created in each onStart and cancelled in onStop.
     */
    Timer refreshTimer;
    ProductDatum productDatum;
    LinearLayout expiredHeader;

    /**
     * Fills usageItems in this order: product, start, end (only for a started product), then time
     * limit/used and data limit/used for whichever plans exist. It then sets up the arcs and picks
     * the title. A null product leaves the rows empty and the arcs untouched.
     */
    private void bindProduct(ProductDatum product) {
        if(product != null){
            Timber.d("Check the product");
            // isExpired starts from the status and is also set below when elapsed time reaches a
            // limited time plan. notStarted holds only when the start date string is exactly "0".
            boolean isExpired = product.getProductStatus().equalsIgnoreCase("expired");
            boolean notStarted = "0".equalsIgnoreCase(product.getProductStartDate());

            String productName = getResources().getString(R.string.product_info_product);
            String productNameValue = product.getLocalizedProductName();
            // Falls back to the plain product name when the localized one is empty.
            if (StringUtils.isEmpty(productNameValue)) productNameValue = product.getProductName();

            UsageInfoModel entry = new UsageInfoModel(productName, productNameValue);
            usageItems.add(entry);

            DurationFormatter df = new DurationFormatter(getActivity());
            // START DATE
            String startDate = getResources().getString(R.string.product_info_start);
            String startValue;
            if (product.getProductStartDate() != null) {
                if (notStarted) {
                    startValue = getResources().getString(R.string.product_info_not_started);
                } else {
                    startValue = df.formatDate(product.getProductStartDate());
                }
            } else {
                startValue = "-";
            }

            entry = new UsageInfoModel (startDate, startValue);
            usageItems.add(entry);

            // END DATE
            String endDate = getResources().getString(R.string.product_info_end);
            String endValue;
            if (product.getProductEndDate() != null) {
                if (notStarted) {
                    endValue = getResources().getString(R.string.product_info_not_started);
                } else {
                    endValue = df.formatDate(product.getProductEndDate());
                }
            } else {
                endValue = "-";
            }

            entry = new UsageInfoModel(endDate, endValue);
            // The end-date row is built either way, but it is listed only for a started product
            // that has a start date.
            if(product.getProductStartDate() != null && !notStarted)
                usageItems.add(entry);

            timePlan = ConsumableLookup.findConsumable(product, ProductInfoActivity.UsageSortMode.TIME);
            dataPlan = ConsumableLookup.findConsumable(product, ProductInfoActivity.UsageSortMode.DATA);

            // Time arc
            if (timePlan != null) {
                Timber.d("Found a time plan");
                // TIME LIMIT
                String timeLimit = getResources().getString(R.string.product_info_time_limit);
                String timeLimitValue;
                long timeLimitUsage = timePlan.getAllowedUsage();

                // An allowed usage of 0 means unlimited, so the row shows that label instead of a
                // duration.
                if(timeLimitUsage == 0) {
                    timeLimitValue = getResources().getString(R.string.product_info_unlimited);
                } else {
                    timeLimitValue = df.format((float) timeLimitUsage);
                }

                entry = new UsageInfoModel(timeLimit, timeLimitValue);
                usageItems.add(entry);

                String timeUsed = getResources().getString(R.string.product_info_time_used);
                long timeUsedUsage;
                String timeUsedValue;
                if (notStarted || product.getProductStartDate() == null) {
                    timeUsedUsage = 0L;
                } else {
                    // Time used comes from the wall clock since the start date, not from the
                    // consumable's totalUsed. Example: with a limit of 2592000 and 3000000 s
                    // elapsed, used is clamped to 2592000 and the product is marked expired. With
                    // a limit of 0, nothing is clamped.
                    timeUsedUsage = elapsedSince(product.getProductStartDate());    // seconds
                    if (timeUsedUsage >= timeLimitUsage && timeLimitUsage != 0) {
                        timeUsedUsage = timeLimitUsage;
                        isExpired = true;
                    }
                }

                if (product.getProductStartDate() != null) {
                    if (notStarted) {
                        timeUsedValue = getResources().getString(R.string.product_info_not_started);
                    } else if (isExpired) {
                        timeUsedValue = df.format((float) timeUsedUsage);
                    } else {
                        timeUsedValue = df.formatElapsed(timeUsedUsage);
                    }
                } else {
                    timeUsedValue = "-";
                }

                entry = new UsageInfoModel(timeUsed, timeUsedValue);
                usageItems.add(entry);

                // The arc treats not-started like expired, so a limited time arc shows zero usage
                // and no label.
                setupTimeArc(isExpired || notStarted, timeUsedUsage, timeLimitUsage);
            } else {
                timeArc.setVisibility(View.GONE);
            }

            // Data arc
            if (dataPlan != null) {
                Timber.d("Found a data plan");
                // DATA LIMIT
                String dataLimit = getResources().getString(R.string.product_info_data_limit);
                String dataLimitValue;
                long dataLimitAmount = dataPlan.getAllowedUsage();
                if (dataLimitAmount == 0) {
                    dataLimitValue = getResources().getString(R.string.product_info_unlimited);
                } else {
                    DataFormatter dataFormatter = new DataFormatter(getActivity(), 0.0F, 0.0F);
                    // The float cast comes before the division by 1024*1024, so fractions are
                    // kept; for example, 6442450944 becomes 6144.0 before formatting.
                    dataLimitValue = dataFormatter.format((float) dataLimitAmount / (1024*1024));
                }

                entry = new UsageInfoModel(dataLimit, dataLimitValue);
                usageItems.add(entry);

                // DATA USED
                String dataUsed = getResources().getString(R.string.product_info_data_used);
                String dataUsedValue;
                // A missing totalUsed becomes -1, which shows "-" instead of a formatted amount.
                long dataUsedAmount = dataPlan.getTotalUsed() != null ? dataPlan.getTotalUsed() : -1L;
                if(dataUsedAmount >= 0) {
                    DataFormatter dataFormatter = new DataFormatter(getActivity(), 0.0F, 0.0F);
                    dataUsedValue = dataFormatter.format((float)dataUsedAmount / (1024*1024));
                } else {
                    dataUsedValue = "-";
                }

                entry = new UsageInfoModel(dataUsed, dataUsedValue);
                usageItems.add(entry);

                setupDataArc(isExpired || notStarted);
            } else {
                dataArc.setVisibility(View.GONE);
            }

            if(timePlan == null && dataPlan == null) {
                Timber.w("Cannot find any plans in the product");
            }

            // Title precedence is expired, then not started, then unlimited when every present
            // plan has an allowed usage of 0. Otherwise the "used" title set here stays.
            titleView.setText(R.string.product_info_title_used);

            if (isExpired) {
                titleView.setText(R.string.product_info_status_expired);
                titleView.setPadding(0, 0, 0, 0);
                expiredHeader.setVisibility(View.VISIBLE);
            } else if(notStarted) {
                titleView.setText(R.string.product_info_not_started);
                titleView.setPadding(0, 0, 0, 0);
            }  else if ((timePlan != null && dataPlan != null && (timePlan.getAllowedUsage() == 0 && dataPlan.getAllowedUsage() == 0)) ||
                        (timePlan != null && dataPlan == null && timePlan.getAllowedUsage() == 0) ||
                        (dataPlan != null && timePlan == null && dataPlan.getAllowedUsage() == 0)) {
                titleView.setText(R.string.product_info_unlimited);
                titleView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Requires a non-null timePlan. An unlimited plan draws its totalUsed (0 if missing) with
     * limit 0 and a middle label, unless a limited data plan exists, in which case the time arc is
     * hidden. A limited plan draws timeUsed against timeLimit, or zero with no label when expired.
     */
    private void setupTimeArc(boolean expired, long timeUsed, long timeLimit) {
        Timber.d("setupTimeArc");
        if (timePlan.getAllowedUsage() == 0) {
            ArcView.LabelMode labelMode = ArcView.LabelMode.MIDDLE;
            if (dataPlan != null && dataPlan.getAllowedUsage() != 0) {
                labelMode = ArcView.LabelMode.NONE;
                timeArc.setVisibility(View.GONE);
            }
            long timeWhenUnlimited = timePlan.getTotalUsed() != null ? timePlan.getTotalUsed() : 0L;
            timeArc.setUsage(timeWhenUnlimited, 0L, labelMode, ProductInfoActivity.UsageSortMode.TIME);
        } else {
            ArcView.LabelMode labelMode = ArcView.LabelMode.MIDDLE;
            long timeUsedValue = timeUsed;
            if (expired) {
                labelMode = ArcView.LabelMode.NONE;
                timeUsedValue = 0L;
            }
            timeArc.setUsage(timeUsedValue, timeLimit, labelMode, ProductInfoActivity.UsageSortMode.TIME);
        }
    }

    /**
     * Requires a non-null dataPlan. The label sits low when a time plan exists and in the middle
     * otherwise. An unlimited plan hides this arc when a limited time plan exists. A limited plan
     * draws totalUsed against its allowance, or zero with no label when expired.
     */
    private void setupDataArc(boolean expired) {
        Timber.d("setupDataArc");
        ArcView.LabelMode labelMode = timePlan != null ? ArcView.LabelMode.LOW : ArcView.LabelMode.MIDDLE;
        if (dataPlan.getAllowedUsage() == 0){
            if (timePlan != null && timePlan.getAllowedUsage() != 0) {
                labelMode = ArcView.LabelMode.NONE;
                dataArc.setVisibility(View.GONE);
            }
            long dataWhenUnlimited = dataPlan.getTotalUsed() != null ? dataPlan.getTotalUsed() : 0L;
            dataArc.setUsage(dataWhenUnlimited, 0L, labelMode, ProductInfoActivity.UsageSortMode.DATA);
        } else {
            long dataLimit = dataPlan.getAllowedUsage();
            long dataUsed = dataPlan.getTotalUsed();
            if (expired) {
                labelMode = ArcView.LabelMode.NONE;
                dataUsed = 0L;
            }
            dataArc.setUsage(dataUsed, dataLimit, labelMode, ProductInfoActivity.UsageSortMode.DATA);
        }
    }

    /**
     * Parses a decimal string of epoch seconds. "0" gives 0; otherwise the result is now minus
     * start, so a start 3600 s ago gives 3600. A non-numeric string makes Long.parseLong throw
     * NumberFormatException.
     */
    private long elapsedSince(String startDate) {
        long start = Long.parseLong(startDate);
        if (start == 0L) {
            return 0L;
        } else {
            //Get epoch time in seconds
            long current = System.currentTimeMillis() / 1000;

            return current - start;
        }
    }

    private void resetUsageList(){
        usageItems.clear();
        // Removing the header before adding it keeps exactly one copy, since this runs on every
        // rebuild.
        entryList.removeHeaderView(headerView);
        entryList.addHeaderView(headerView);
    }

    @Override
    public void refreshArcs(){
        // The arcs exist only after onCreateView, so a call before then does nothing.
        if(timeArc != null && dataArc != null) {
            timeArc.resetAnimation();
            dataArc.resetAnimation();

            timeArc.invalidate();
            dataArc.invalidate();
        }
    }

    /**
     * Needs onCreateView to have run, since both arcs are used directly.
     */
    public void setAnimationEnabled(boolean newState){
        Timber.d("SetAnimation called: %s", Boolean.toString(newState));
        timeArc.setAnimation(newState);
        dataArc.setAnimation(newState);
    }

    @Override
    public void resetAnimations(){
        setAnimationEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header and the list are inflated separately; resetUsageList attaches the header to
        // the list.
        listContainer = inflater.inflate(R.layout.product_info_list_fragment_layout, null);
        headerView = inflater.inflate(R.layout.donut_graph_fragment_layout, null);
        timeArc = (ArcView)headerView.findViewById(R.id.arc_1);
        dataArc = (ArcView)headerView.findViewById(R.id.arc_2);
        titleView = (TextView)headerView.findViewById(R.id.product_info_title);
        entryList = (ListView)listContainer.findViewById(R.id.entry_list);
        expiredHeader = (LinearLayout) headerView.findViewById(R.id.donut_expired_product_header_view);

        return listContainer;
    }

    @Override
    public void onStart(){
        super.onStart();

        Bundle arguments = getArguments();

        if(arguments != null){
            productDatum = arguments.getParcelable("product_datum");

            // Clears the rows and re-adds the header before bindProduct appends, so restarting the
            // fragment does not duplicate rows.
            resetUsageList();
            bindProduct(productDatum);

            final UsageListAdapter adapter = new UsageListAdapter(getActivity(), -1, usageItems);
            entryList.setAdapter(adapter);

            // Timer to refresh product information
            refreshTimer = new Timer();
            // First run comes after 60000 ms, then every 60000 ms. The task runs on the Timer's
            // thread, so it posts the rebuild to the UI thread, which owns the views and the
            // adapter.
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetUsageList();
                            bindProduct(productDatum);
                            // The adapter was built over usageItems, so notifying it picks up the
                            // rebuilt rows. Only the time arc is refreshed here, and its time used
                            // is recomputed from the clock on each rebuild.
                            adapter.notifyDataSetChanged();
                            timeArc.refresh();
                        }
                    });
                }
            }, 60000, 60000);
        }
    }

    @Override
    public void onStop() {
        // Cancelling stops further runs; the next onStart creates a new Timer.
        super.onStop();

        // Cancel the repeating refresh task
        if (refreshTimer != null)
            refreshTimer.cancel();
    }
}
