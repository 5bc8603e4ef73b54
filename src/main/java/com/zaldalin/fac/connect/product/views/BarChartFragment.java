/*
 * Turns the usage entries of a SessionData argument into per-day and per-month totals and shows
 * them twice: as a list of days, newest first, and as a scrollable bar chart, oldest first, placed
 * as the list's header. onStart drives the pipeline each time it runs. It clears earlier results,
 * parseSessionData fills the two TreeMaps, prepareDataForGraph walks the days into the entries
 * list, and one of the setup methods builds the chart for the current mode. The static dataMode
 * flag selects megabytes or minutes; the two buttons switch it, rebuild the chart and tell the
 * list adapter. Tapping a bar opens an alert dialog with that day's figure, and cancelling it
 * clears the highlight.
 */
package com.zaldalin.fac.connect.product.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaldalin.fac.BaseFragment;
import com.zaldalin.fac.connect.product.DataFormatter;
import com.zaldalin.fac.connect.product.DateFormats;
import com.zaldalin.fac.connect.product.DurationFormatter;
import com.zaldalin.fac.connect.product.models.SessionData;
import com.zaldalin.fac.connect.product.models.SessionInfoEntryModel;
import com.zaldalin.fac.connect.product.models.UsageDatum;
import com.zaldalin.fac.di.PlatformHelperHolder;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.shaw.wififinder.R;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Fragment holding the bar chart showing the history.
 * <p/>
 * Contains a popup error dialog.
 */
public class BarChartFragment extends BaseFragment implements View.OnClickListener, Refreshable {
    /**
     * Static, so the chosen mode is shared by every instance and outlives a recreated fragment
     * while the process lives; false, the time mode, is the starting value.
     */
    private static boolean dataMode;
    View listRootView;
    View chartRootView;
    BarChart barChart;
    StickyListHeadersListView listView;
    UsageListAdapter usageAdapter;
    Button dataButton;
    Button timeButton;
    TextView emptyText;

    /**
     * Bars visible at once; onCreateView stores 14 on large screens and 7 otherwise in
     * visibleBars.
     */
    final private int weekBarCount = 7;
    final private int twoWeekBarCount = 14;
    private int visibleBars;
    /**
     * Smallest and largest daily megabytes among days present in dailyTotals, computed in
     * prepareDataForGraph and handed to the data axis formatter.
     */
    private float maxValue = 0;
    private float minValue = 0;
    /**
     * Overwritten by each parsed entry in turn, so after parsing it holds the name from the
     * latest-starting session.
     */
    String deviceName = "";

    @Override
    public void onUpdate() {
        Timber.d("onUpdate called.");
        // Replays the one-second bar rise on the chart's current data.
        barChart.animateY(1000, Easing.EasingOption.EaseInQuad);
    }

    @Override
    public void onIdle() {
        //not used
    }

    /**
     * Holds total usage for a day or a month
     */
    private class DayTotals {
        /**
         * Accumulated in place: the instance stays in its map and later sessions add to these
         * fields.
         */
        public long seconds;
        public long bytesUp;
        public long bytesDown;
    }

    /**
     * Comparator to sort UsageDatum entries by the session start time.
     */
    private class UsageDatumComparator implements Comparator {
        public int compare(Object a, Object b) {
            return compareByStartTime((UsageDatum) a, (UsageDatum) b);
        }

        /**
         * Orders oldest session first, so parseSessionData visits sessions by start time.
         */
        public int compareByStartTime(UsageDatum a, UsageDatum b) {
            return a.getStartTime().compareTo(b.getStartTime());
        }
    }

    /**
     * Number of whole days between the two dates, rounded down.
     *
     * @param from Earliest date
     * @param to   Latest date
     * @return Integer number of days between.
     */
    private int daysBetween(final Date from, final Date to) {
        // Day keys from startOfDay are UTC midnights, so their difference is an exact multiple of
        // 86,400,000 ms; keys three days apart give 259,200,000 / 86,400,000 = 3.
        return (int) (Math.abs(to.getTime() - from.getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * @param date Date to get start of
     * @return Date-time at the start of that day.
     */
    private Date startOfDay(Date date) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.set(GregorianCalendar.MILLISECOND, 0);
        cal.set(GregorianCalendar.SECOND, 0);
        cal.set(GregorianCalendar.MINUTE, 0);
        cal.set(GregorianCalendar.HOUR, 0);
        cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
        // Zeroing both offsets makes the calendar read the local year, month and day as if in UTC,
        // so the key is UTC midnight of the local date and every moment of one local day maps to
        // the same key.
        cal.set(GregorianCalendar.DST_OFFSET, 0);
        cal.set(GregorianCalendar.ZONE_OFFSET, 0);
        return cal.getTime();
    }

    /**
     * @param dayKey Day key produced by startOfDay
     * @return Local midnight of the same calendar day.
     */
    private Date localDateOf(Date dayKey) {
        // Reverses startOfDay: year, month and day are read in UTC, where the key is midnight, and
        // rebuilt as midnight in the default zone for display and calendar arithmetic.
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.setTime(dayKey);
        return new GregorianCalendar(utc.get(GregorianCalendar.YEAR), utc.get(GregorianCalendar.MONTH),
                utc.get(GregorianCalendar.DAY_OF_MONTH)).getTime();
    }

    /**
     * Store daily and monthly totals information for the graph from SessionData.
     */
    TreeMap<Date, DayTotals> dailyTotals = new TreeMap<>();
    /**
     * Keyed by startOfMonth; both maps are cleared in onStart before each parse, and TreeMap
     * ordering gives dailyTotals its first and last day directly.
     */
    TreeMap<Date, DayTotals> monthlyTotals = new TreeMap<>();

    /**
     * Parse the session data into daily and monthly totals
     *
     * @param sessionData session data holding the usage entries
     */
    private void parseSessionData(SessionData sessionData) {
        Timber.d("parseSessionData");
        List<UsageDatum> data = sessionData.getUsageData();
        // Sorting makes deviceName end with the latest session's value; the totals do not depend
        // on order.
        Collections.sort(data, new UsageDatumComparator());

        for (UsageDatum u : data) {
            deviceName = u.getDeviceName();

            final long startTimeSeconds = u.getStartTime();
            final long durationSeconds = u.getSessionDuration();
            final long bytesUp = u.getBytesUp();
            final long bytesDown = u.getBytesDown();

            Date time = new Date(startTimeSeconds * 1000);//converting second to ms because date uses ms for construction
            // A session counts wholly toward the day and month it started in, even if its duration
            // runs past midnight.
            Date day = startOfDay(time);
            Date month = startOfMonth(time);

            DayTotals d = new DayTotals();
            // The first session of a day stores a new DayTotals; later ones add to the stored
            // instance, so the put below stores the same object again.
            if (dailyTotals.containsKey(day)) {
                d = dailyTotals.get(day);
                d.seconds += durationSeconds;
                d.bytesUp += bytesUp;
                d.bytesDown += bytesDown;
            } else {
                d.seconds = durationSeconds;
                d.bytesUp = bytesUp;
                d.bytesDown = bytesDown;
            }
            dailyTotals.put(day, d);

            DayTotals m = new DayTotals();
            if (monthlyTotals.containsKey(month)) {
                m = monthlyTotals.get(month);
                m.seconds += durationSeconds;
                m.bytesUp += bytesUp;
                m.bytesDown += bytesDown;
            } else {
                m.seconds = durationSeconds;
                m.bytesUp = bytesUp;
                m.bytesDown = bytesDown;

            }
            monthlyTotals.put(month, m);
        }
    }

    /**
     * @param date Date to get the month of
     * @return Date identifying the month the given date is contained within.
     */
    private Date startOfMonth(final Date date) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.set(GregorianCalendar.MILLISECOND, 0);
        cal.set(GregorianCalendar.SECOND, 0);
        cal.set(GregorianCalendar.MINUTE, 0);
        cal.set(GregorianCalendar.HOUR, 0);
        cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
        cal.set(GregorianCalendar.DST_OFFSET, 0);
        cal.set(GregorianCalendar.ZONE_OFFSET, 0);
        // Day 0 is resolved leniently to the day before the 1st, giving one fixed instant shared
        // by every date in the month; it serves as a map key, not as a date to display.
        cal.set(GregorianCalendar.DAY_OF_MONTH, 0);
        return cal.getTime();
    }

    /**
     * Entries shown in the list and the graph.
     */
    ArrayList<SessionInfoEntryModel> entries = new ArrayList<>();

    /**
     * Prepare the data for the bar chart
     */
    private void prepareDataForGraph() {
        Timber.d("prepareDataForGraph");
        if (dailyTotals.size() > 0) {
            // Both keys come from the sorted map; numberofDays counts inclusively, so keys on
            // consecutive days give 1 + 1 = 2.
            Date first = dailyTotals.firstEntry().getKey();
            Date last = dailyTotals.lastEntry().getKey();
            Date entryDate = (Date) first.clone();
            final int numberofDays = daysBetween(first, last) + 1;

            // Reset on each call; only days present in dailyTotals update these, so gap days do
            // not pull the minimum to zero.
            minValue = Float.MAX_VALUE;
            maxValue = 0;

            for (int i = 0; i <= numberofDays; i++) {

                float mbForDay = 0.0f;
                long secondsForDay = 0;
                if (dailyTotals.containsKey(entryDate)) {
                    DayTotals dayTotal = dailyTotals.get(entryDate);
                    // Up and down bytes are summed as a long before dividing by 1024 squared,
                    // giving mebibytes.
                    mbForDay += (float) ((dayTotal.bytesUp + dayTotal.bytesDown) / (1024f * 1024f));
                    secondsForDay += dayTotal.seconds;
                    if (mbForDay > maxValue) {
                        maxValue = mbForDay;
                    }
                    if (mbForDay < minValue) {
                        minValue = mbForDay;
                    }
                }

                // Days with neither data nor time produce no entry, so the list and chart skip
                // gaps instead of showing empty days.
                if (mbForDay > 0 || secondsForDay > 0) {
                    Date localDay = localDateOf(entryDate);
                    SessionInfoEntryModel entry = new SessionInfoEntryModel(localDay, mbForDay, secondsForDay);
                    // The month key is rebuilt from the local date so it matches the keys made
                    // from session times in parseSessionData; the entry then carries its month's
                    // totals as well.
                    Date entryMonth = startOfMonth(localDay);
                    if (monthlyTotals.containsKey(entryMonth)) {
                        DayTotals monthTotal = monthlyTotals.get(entryMonth);
                        float mbForMonth = (float) ((monthTotal.bytesDown + monthTotal.bytesUp) / (1024f * 1024f));//working in MB
                        long secondsForMonth = monthTotal.seconds;
                        entry.setMBForMonth(mbForMonth);
                        entry.setSecondsForMonth(secondsForMonth);
                    }
                    entries.add(entry);
                }

                //increment day by 1
                Calendar cal = Calendar.getInstance();
                // The key becomes its local date, moves one calendar day forward and becomes a key
                // again, so entryDate matches the next day's key in dailyTotals.
                cal.setTime(localDateOf(entryDate));
                cal.add(Calendar.DATE, 1);
                entryDate = startOfDay(cal.getTime());
            }

            // entries ends newest first for the list; the chart setup methods reverse a copy back
            // to oldest first.
            Collections.reverse(entries);

            // onStart has usually created the adapter already; either way it is set on the list
            // again now that entries is filled.
            if (null == usageAdapter) {
                usageAdapter = new UsageListAdapter(getActivity(), -1, entries, dataMode);
            }
            listView.setAdapter(usageAdapter);
        }
    }

    /**
     * Setup dataSelectionListener for BarChart
     */
    OnChartValueSelectedListener dataSelectionListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
            if (e.getVal() > 0) {
                // Bars run oldest first from index 0 while entries is newest first, so the index
                // is mirrored: with 5 entries, bar 0 reads entries[4]. Padding bars have value 0
                // and fail the check above, which also keeps this index from going negative.
                Date entryDate = entries.get(entries.size() - e.getXIndex() - 1).getDate();
                String date = DateFormats.formatAlertDate(entryDate);
                DataFormatter dataFormatter = new DataFormatter(getActivity(), 0, 0);
                String dataUsage = dataFormatter.format(e.getVal());
                getBaseActivity().showAlertDialog(getResources().getString(R.string.product_info_data_used_alert, date, dataUsage),
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Removes the bar highlight when the dialog is cancelled.
                                barChart.highlightValues(new Highlight[0]);
                            }
                        });
            } else {
                getBaseActivity().hideAlertDialog();
            }
        }

        @Override
        public void onNothingSelected() {
            getBaseActivity().hideAlertDialog();
        }
    };

    /**
     * Setup timeSelectionListener for BarChart
     */
    OnChartValueSelectedListener timeSelectionListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
            if (e.getVal() > 0) {
                Date entryDate = entries.get(entries.size() - e.getXIndex() - 1).getDate();
                String date = DateFormats.formatAlertDate(entryDate);
                DurationFormatter durationFormatter = new DurationFormatter(getActivity());
                // Bars hold minutes, so the value is multiplied by 60 to give the seconds the
                // formatter takes.
                String timeUsage = durationFormatter.format(e.getVal() * 60f);
                getBaseActivity().showAlertDialog(getResources().getString(R.string.product_info_time_used_alert, date, timeUsage),
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                barChart.highlightValues(new Highlight[0]);
                            }
                        });
            } else {
                getBaseActivity().hideAlertDialog();
            }

        }

        @Override
        public void onNothingSelected() {
            getBaseActivity().hideAlertDialog();
        }
    };

    /**
     * Create dataset for and setup BarChart for Data (called DataBarGraph)
     */
    private void setupDataBarGraph() {
        Timber.d("Setting up Data bar graph");
        // A copy is reversed so entries itself stays newest first for the list.
        ArrayList<SessionInfoEntryModel> aEntries = new ArrayList<>(entries);
        Collections.reverse(aEntries);
        List<BarEntry> barEntries = new ArrayList<>();
        ArrayList<String> dates = new ArrayList<>();

        //begin creating single dataset with the store values starting from earliest date.
        int j = 0;
        for (SessionInfoEntryModel entry : aEntries) {
            // Only days with data get a bar, and bar index j and label index advance together.
            if (entry.getMBForDay() > 0) {
                barEntries.add(new BarEntry(entry.getMBForDay(), j));
                dates.add(j, DateFormats.formatAxisLabel(entry.getDate()));
                j++;
            }
        }

        //add missing values on right side of chart
        int k = j;
        // With fewer bars than fit, zero-height bars with blank labels fill the right side up to
        // visibleBars; 3 days with 7 visible bars add 4, leaving k at 7.
        if (j < visibleBars) {
            while (j < visibleBars) {
                barEntries.add(new BarEntry(0, k));
                dates.add(k, "");
                k++;
                j++;
            }
        }

        BarDataSet barDataSet = new BarDataSet(barEntries, "DataBarGraph");
        barDataSet.setColor(getResources().getColor(R.color.data_fill_end_colour));
        barDataSet.setBarSpacePercent(30f);
        BarData graphDataSet = new BarData(dates, barDataSet);
        graphDataSet.setDrawValues(false);

        //Setup BarChart
        barChart.getAxis(YAxis.AxisDependency.LEFT).setGridColor(getResources().getColor(R.color.chart_grid_colour));
        barChart.setGridBackgroundColor(getResources().getColor(R.color.chart_background_colour));
        barChart.setDrawBorders(false);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.animateY(1000, Easing.EasingOption.EaseInQuad);
        barChart.getLegend().setEnabled(false);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart.getXAxis().setSpaceBetweenLabels(1);
        barChart.getXAxis().setAxisLineColor(getResources().getColor(R.color.chart_axis_line_colour));

        barChart.getAxisRight().setEnabled(false);

        barChart.getAxisLeft().setSpaceTop(5f);
        barChart.getAxisLeft().setSpaceBottom(5f);
        barChart.getAxisLeft().setAxisLineColor(getResources().getColor(R.color.chart_axis_line_colour));

        barChart.setDragEnabled(true);
        barChart.setDescription(null);
        barChart.setScaleEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setHighlightEnabled(true);
        // This listener reads bar values as megabytes, matching this dataset.
        barChart.setOnChartValueSelectedListener(dataSelectionListener);
        barChart.setHighlightPerDragEnabled(false);
        barChart.setData(graphDataSet);
        // Fixes how many bars fit across; since scaling is off, dragging is the only way to reach
        // the rest.
        barChart.setVisibleXRange(visibleBars);
        barChart.getAxisLeft().setValueFormatter(new DataFormatter(getActivity(), minValue, maxValue));
        // Scrolls so the newest bars are in view: with 10 bars and 7 visible the view starts at
        // index 3.
        if (k > visibleBars) {
            barChart.moveViewToX(k - visibleBars);
        }
    }

    /**
     * Create dataset for and setup BarChart for Time (called TimeBarGraph)
     */
    private void setupTimeBarGraph() {
        Timber.d("setupTimeBarGraph");
        ArrayList<SessionInfoEntryModel> aEntries = new ArrayList<>(entries);
        Collections.reverse(aEntries);
        List<BarEntry> barEntries = new ArrayList<>();
        ArrayList<String> dates = new ArrayList<>();

        //begin creating single dataset with the store values starting from earliest date.
        int j = 0;
        for (SessionInfoEntryModel entry : aEntries) {
            // Time mode applies its own filter, so a day with data but no time gets no bar here.
            if (entry.getSecondsForDay() > 0) {
                barEntries.add(new BarEntry(entry.getSecondsForDay() / 60f, j));//converting seconds to minutes
                dates.add(j, DateFormats.formatAxisLabel(entry.getDate()));
                j++;
            }
        }

        //add missing values on right side of chart
        int k = j;
        if (j < visibleBars) {
            while (j < visibleBars) {
                barEntries.add(new BarEntry(0, k));
                dates.add(k, "");
                k++;
                j++;
            }
        }

        BarDataSet barDataSet = new BarDataSet(barEntries, "TimeBarGraph");
        barDataSet.setColor(getResources().getColor(R.color.time_fill_end_colour));
        barDataSet.setBarSpacePercent(30f);
        BarData graphDataSet = new BarData(dates, barDataSet);
        graphDataSet.setDrawValues(false);

        //Setup BarChart
        barChart.getAxis(YAxis.AxisDependency.LEFT).setGridColor(getResources().getColor(R.color.chart_grid_colour));
        barChart.setGridBackgroundColor(getResources().getColor(R.color.chart_background_colour));
        barChart.setDrawBorders(false);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.animateY(1000, Easing.EasingOption.EaseInQuad);
        barChart.getLegend().setEnabled(false);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart.getXAxis().setSpaceBetweenLabels(1);
        barChart.getXAxis().setAxisLineColor(getResources().getColor(R.color.chart_axis_line_colour));

        barChart.getAxisRight().setEnabled(false);
        barChart.getAxisLeft().setSpaceTop(5f);
        barChart.getAxisLeft().setSpaceBottom(5f);
        barChart.getAxisLeft().setAxisLineColor(getResources().getColor(R.color.chart_axis_line_colour));

        barChart.setDragEnabled(true);
        barChart.setDescription(null);
        barChart.setScaleEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setHighlightEnabled(true);
        barChart.setOnChartValueSelectedListener(timeSelectionListener);
        barChart.setHighlightPerDragEnabled(false);
        barChart.setData(graphDataSet);
        barChart.setVisibleXRange(visibleBars);
        barChart.getAxisLeft().setValueFormatter(new DurationFormatter(getActivity()));
        if (k > visibleBars) {
            barChart.moveViewToX(k - visibleBars);
        }
    }

    /**
     * Create the root view holding the usage list, and the bar chart view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both layouts are inflated without a parent; only the list root is returned, and the
        // chart root joins the list as a header in onStart.
        listRootView = inflater.inflate(R.layout.product_info_barchart_list_fragment_layout, null);
        chartRootView = inflater.inflate(R.layout.bar_chart_fragment_layout, null);
        listView = (StickyListHeadersListView) listRootView.findViewById(R.id.entry_list);
        emptyText = (TextView) listRootView.findViewById(R.id.no_history_text);
        barChart = (BarChart) chartRootView.findViewById(R.id.barchart);
        dataButton = (Button) chartRootView.findViewById(R.id.product_data_button);
        timeButton = (Button) chartRootView.findViewById(R.id.product_time_button);
        // Starts with the time button disabled, matching dataMode's initial false; onStart sets
        // both buttons again from dataMode.
        timeButton.setEnabled(false);

        dataButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);

        visibleBars = (ScreenUtils.isLargeScreen()) ? twoWeekBarCount : weekBarCount;
        return listRootView;
    }

    @Override
    public void onClick(View view) {
        // The active mode's button is disabled, so a tap only switches modes; each switch rebuilds
        // the chart from the current entries.
        if (view.getId() == dataButton.getId()) {
            dataMode = true;
            dataButton.setClickable(false);
            dataButton.setEnabled(false);
            timeButton.setClickable(true);
            timeButton.setEnabled(true);
            setupDataBarGraph();
        } else if (view.getId() == timeButton.getId()) {
            dataMode = false;
            dataButton.setClickable(true);
            dataButton.setEnabled(true);
            timeButton.setClickable(false);
            timeButton.setEnabled(false);
            setupTimeBarGraph();
        }
        if (usageAdapter != null) {
            usageAdapter.setDataMode(dataMode);//inform the adapter about list adapter mode
        }
    }

    /**
     * Loads the session data from the arguments and sets up the list and the bar graph.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle bundle = this.getArguments();
        // Without arguments nothing is loaded and the earlier content stays.
        if (bundle != null) {
            //clear previous state
            entries.clear();
            dailyTotals.clear();
            monthlyTotals.clear();
            // Removing and re-adding the header keeps a repeated onStart from adding the chart
            // twice.
            listView.removeHeaderView(chartRootView);//remove before data update
            //set what is present in the bundle
            SessionData sessionData = bundle.getParcelable("session_data");
            // A missing parcel shows an error dialog but the method goes on, leaving the empty
            // text and a chart of padding bars only.
            if (sessionData == null) {
                //there was a problem finding product information
                getBaseActivity().showAlertDialog(getResources().getString(R.string.lcc_product_information_retrieval_failure));
            } else {
                parseSessionData(sessionData);
            }
            //setup listview and bar graph
            listView.addHeaderView(chartRootView);//add after data update
            // With no usage the list, and with it the chart header, is hidden and the empty text
            // is shown.
            if (sessionData == null || sessionData.getUsageData().isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                usageAdapter = new UsageListAdapter(this.getActivity(), -1, entries, dataMode);
                listView.setAdapter(usageAdapter);
                listView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            }
            // Fills entries after the adapter is set, then builds the chart for the stored mode
            // from them.
            prepareDataForGraph();
            if (dataMode) {
                dataButton.setClickable(false);
                dataButton.setEnabled(false);
                timeButton.setClickable(true);
                timeButton.setEnabled(true);
                setupDataBarGraph();
            } else {
                dataButton.setClickable(true);
                dataButton.setEnabled(true);
                timeButton.setClickable(false);
                timeButton.setEnabled(false);
                setupTimeBarGraph();
            }
        }
    }
}
