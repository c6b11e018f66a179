/*
 * Shows the top apps by data usage for a chosen date range and network type, as up to five list
 * rows plus a pie chart. The two Calendar fields and selectedNetwork hold the current filter. Date
 * pickers, the three network icons and a "REFRESH" broadcast each update that filter and rerun
 * getTopApps. getTopApps loads the rows from DatabaseHandler, fills the fixed row views and then
 * calls setCircleGraph, which builds the slice data in setData. initViews must run first, because
 * it creates the calendars, finds the views and configures the chart.
 */
package com.jalsavan.datausagemonitor.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.jalsavan.datausagemonitor.R;
import com.jalsavan.datausagemonitor.object.AppObject;
import com.jalsavan.datausagemonitor.util.DatabaseHandler;
import com.jalsavan.datausagemonitor.util.Interstitial;
import com.jalsavan.datausagemonitor.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class HomeFragment extends Fragment {

    View view;
    ProgressDialog pd;
    /**
     * Network filter buttons; the one that is currently selected shows its "activated" drawable.
     */
    ImageView ivWifi, ivMobile, ivAll;

    TextView tvStartDate, tvEndDate;

    /**
     * Current query range. Defaults to the first day of this month at 00:00:00 through today at
     * 23:59:59.
     */
    Calendar startDateCalendar, endDateCalendar;

    DatabaseHandler dbHandler;
    ArrayList<AppObject> listApps;
    AppObject appObject;

    TextView tvNoApps;

    LinearLayout layoutGraphView;
    PieChart pieChart;

    LinearLayout llApps;
    /**
     * The five fixed row slots. Rows with index 0 to 4 are filled, and any further rows returned
     * by the query are not shown.
     */
    LinearLayout llApp1, llApp2, llApp3, llApp4, llApp5;
    ImageView ivAppIcon1, ivAppIcon2, ivAppIcon3, ivAppIcon4, ivAppIcon5;
    TextView tvAppName1, tvAppName2, tvAppName3, tvAppName4, tvAppName5;
    TextView tvDataUsage1, tvDataUsage2, tvDataUsage3, tvDataUsage4, tvDataUsage5;

    Interstitial interstitial;

    /**
     * Network filter passed to the query. The Wi-Fi button sets "Wi-Fi", the mobile button sets
     * "Mobile" and the all button sets the empty string.
     */
    String selectedNetwork = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        interstitial = new Interstitial(getActivity());
        dbHandler = new DatabaseHandler(getActivity());
        initViews(view);

        // Runs the first query with the default range from initViews and the empty network filter.
        getTopApps(startDateCalendar.getTimeInMillis(), endDateCalendar.getTimeInMillis(), selectedNetwork);
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("REFRESH"));
        return view;
    }

    /**
     * Reruns the query with the current range and network whenever a "REFRESH" broadcast arrives,
     * so the screen tracks newly stored usage.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getTopApps(startDateCalendar.getTimeInMillis(), endDateCalendar.getTimeInMillis(), selectedNetwork);
        }
    };

    /**
     * Loads the rows for the given range and network, then shows either the app rows and chart or
     * the empty-state message. Columns are read as 0 app name, 1 package name, 2 total usage.
     */
    public void getTopApps(long startDate, long endDate, String networkType) {
        listApps = new ArrayList<>();
        Cursor cursor = dbHandler.getTopApps(startDate, endDate, networkType);
        // Uses getCount rather than the result of moveToFirst to choose the branch, so moveToFirst
        // is called only once rows are known to exist.
        if (cursor.getCount() > 0) {
            llApps.setVisibility(View.VISIBLE);
            tvNoApps.setVisibility(View.GONE);
            cursor.moveToFirst();
            do {
                appObject = new AppObject();
                appObject.appName = cursor.getString(0);
                appObject.appPackageName = cursor.getString(1);
                appObject.dataUsage_total = cursor.getDouble(2);
                listApps.add(appObject);
            } while (cursor.moveToNext());

            Log.e("APPS_SIZE", listApps.size() + "");

            // Rows left from an earlier, longer list are hidden before the new ones show.
            for (View row : new View[]{llApp1, llApp2, llApp3, llApp4, llApp5}) {
                row.setVisibility(View.GONE);
            }

            // Maps list index i to slot i+1. For example, with three apps, slots 1 to 3 are filled
            // and slots 4 and 5 stay hidden from the reset above.
            for (int i = 0; i < listApps.size(); i++) {
                if (i == 0) {
                    llApp1.setVisibility(View.VISIBLE);
                    ivAppIcon1.setImageDrawable(dbHandler.getAppIcon(listApps.get(i)));
                    tvAppName1.setText(listApps.get(i).appName + "");
                    // Utils.byteCount formats the raw usage value for display.
                    tvDataUsage1.setText(Utils.byteCount(listApps.get(i).dataUsage_total, true) + "");
                } else if (i == 1) {
                    llApp2.setVisibility(View.VISIBLE);
                    ivAppIcon2.setImageDrawable(dbHandler.getAppIcon(listApps.get(i)));
                    tvAppName2.setText(listApps.get(i).appName + "");
                    tvDataUsage2.setText(Utils.byteCount(listApps.get(i).dataUsage_total, true) + "");
                } else if (i == 2) {
                    llApp3.setVisibility(View.VISIBLE);
                    ivAppIcon3.setImageDrawable(dbHandler.getAppIcon(listApps.get(i)));
                    tvAppName3.setText(listApps.get(i).appName + "");
                    tvDataUsage3.setText(Utils.byteCount(listApps.get(i).dataUsage_total, true) + "");
                } else if (i == 3) {
                    llApp4.setVisibility(View.VISIBLE);
                    ivAppIcon4.setImageDrawable(dbHandler.getAppIcon(listApps.get(i)));
                    tvAppName4.setText(listApps.get(i).appName + "");
                    tvDataUsage4.setText(Utils.byteCount(listApps.get(i).dataUsage_total, true) + "");
                } else if (i == 4) {
                    llApp5.setVisibility(View.VISIBLE);
                    ivAppIcon5.setImageDrawable(dbHandler.getAppIcon(listApps.get(i)));
                    tvAppName5.setText(listApps.get(i).appName + "");
                    tvDataUsage5.setText(Utils.byteCount(listApps.get(i).dataUsage_total, true) + "");
                }
            }

            // The chart is built only in this branch, so setData below never receives an empty
            // list from this path.
            layoutGraphView.setVisibility(View.VISIBLE);
            setCircleGraph();
        } else {
            layoutGraphView.setVisibility(View.GONE);
            llApps.setVisibility(View.GONE);
            // A stored "is_first_time" value of 0 or 1 selects the first-time text; any other
            // value selects the no-apps text.
            if (Utils.getIntFromUserDefaults(getActivity(), "is_first_time") == 0 || Utils.getIntFromUserDefaults(getActivity(), "is_first_time") == 1) {
                tvNoApps.setText(getString(R.string.text_first_time));
            } else {
                tvNoApps.setText(getString(R.string.text_no_apps));
            }
            tvNoApps.setVisibility(View.VISIBLE);
        }
        cursor.close();
    }

    /**
     * Binds the views, sets up the chart, sets the default date range and wires the click
     * handlers. Everything here must be done before any query runs.
     */
    public void initViews(View view) {
        ivWifi = (ImageView) view.findViewById(R.id.ivWifi);
        ivMobile = (ImageView) view.findViewById(R.id.ivMobile);
        ivAll = (ImageView) view.findViewById(R.id.ivAll);
        tvStartDate = (TextView) view.findViewById(R.id.tvStartDate);
        tvEndDate = (TextView) view.findViewById(R.id.tvEndDate);
        layoutGraphView = (LinearLayout) view.findViewById(R.id.layoutGraphView);
        pieChart = (PieChart) view.findViewById(R.id.pieChart);
        // Called right after pieChart is found, because initPieChart configures that view.
        initPieChart();
        llApps = (LinearLayout) view.findViewById(R.id.llApps);
        llApp1 = (LinearLayout) view.findViewById(R.id.llApp1);
        llApp2 = (LinearLayout) view.findViewById(R.id.llApp2);
        llApp3 = (LinearLayout) view.findViewById(R.id.llApp3);
        llApp4 = (LinearLayout) view.findViewById(R.id.llApp4);
        llApp5 = (LinearLayout) view.findViewById(R.id.llApp5);
        ivAppIcon1 = (ImageView) view.findViewById(R.id.ivAppIcon1);
        ivAppIcon2 = (ImageView) view.findViewById(R.id.ivAppIcon2);
        ivAppIcon3 = (ImageView) view.findViewById(R.id.ivAppIcon3);
        ivAppIcon4 = (ImageView) view.findViewById(R.id.ivAppIcon4);
        ivAppIcon5 = (ImageView) view.findViewById(R.id.ivAppIcon5);
        tvAppName1 = (TextView) view.findViewById(R.id.tvAppName1);
        tvAppName2 = (TextView) view.findViewById(R.id.tvAppName2);
        tvAppName3 = (TextView) view.findViewById(R.id.tvAppName3);
        tvAppName4 = (TextView) view.findViewById(R.id.tvAppName4);
        tvAppName5 = (TextView) view.findViewById(R.id.tvAppName5);
        tvDataUsage1 = (TextView) view.findViewById(R.id.tvDataUsage1);
        tvDataUsage2 = (TextView) view.findViewById(R.id.tvDataUsage2);
        tvDataUsage3 = (TextView) view.findViewById(R.id.tvDataUsage3);
        tvDataUsage4 = (TextView) view.findViewById(R.id.tvDataUsage4);
        tvDataUsage5 = (TextView) view.findViewById(R.id.tvDataUsage5);
        tvNoApps = (TextView) view.findViewById(R.id.tvNoApps);

        tvStartDate.setOnClickListener(onStartDateClickListener);
        tvEndDate.setOnClickListener(onEndDateClickListener);

        startDateCalendar = Calendar.getInstance();
        // Moves the start to the first of the current month at midnight. Only the date and time
        // fields set here change; the rest keep their current values.
        startDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
        startDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startDateCalendar.set(Calendar.MINUTE, 0);
        startDateCalendar.set(Calendar.SECOND, 0);
        tvStartDate.setText(getActivity().getResources().getString(R.string.from) + " " + Utils.getDateFromTimeStamp(getActivity(), startDateCalendar.getTimeInMillis()));
        endDateCalendar = Calendar.getInstance();
        endDateCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endDateCalendar.set(Calendar.MINUTE, 59);
        endDateCalendar.set(Calendar.SECOND, 59);
        // Shows the current time's date, which is the same day as endDateCalendar.
        tvEndDate.setText(getActivity().getResources().getString(R.string.to) + " " + Utils.getDateFromTimeStamp(getActivity(), System.currentTimeMillis()));

        ivWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interstitial.click();
                // Every filter button calls interstitial.click() before changing the filter.
                changeNetworkData(ivWifi, R.drawable.ic_wifi_activated, "Wi-Fi");
            }
        });

        ivMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interstitial.click();
                changeNetworkData(ivMobile, R.drawable.ic_mobile_activated, "Mobile");
            }
        });

        ivAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interstitial.click();
                changeNetworkData(ivAll, R.drawable.ic_all_activated, "");
            }
        });
    }

    /**
     * Resets all three icons to their deactivated drawables and then activates only the tapped
     * one, so exactly one is highlighted. It then stores the new network and requeries.
     */
    private void changeNetworkData(ImageView imageView, int drawable, String networkType) {
        ivWifi.setImageResource(R.drawable.ic_wifi_deactivated);
        ivMobile.setImageResource(R.drawable.ic_mobile_deactivated);
        ivAll.setImageResource(R.drawable.ic_all_deactivated);
        imageView.setImageResource(drawable);
        listApps = new ArrayList<>();
        selectedNetwork = networkType;
        getTopApps(startDateCalendar.getTimeInMillis(), endDateCalendar.getTimeInMillis(), selectedNetwork);
    }

    DatePickerDialog.OnDateSetListener onStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            // Replaces only the year, month and day, so the 00:00:00 time set in initViews is
            // kept.
            startDateCalendar.set(Calendar.YEAR, year);
            startDateCalendar.set(Calendar.MONTH, monthOfYear);
            startDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Log.e("START_TIME", startDateCalendar.getTimeInMillis() + "");
            tvStartDate.setText(getActivity().getResources().getString(R.string.from) + " " + Utils.getDateFromTimeStamp(getActivity(), startDateCalendar.getTimeInMillis()));
            // Picking a new start also resets the end to today at 23:59:59, so any end date chosen
            // earlier is discarded.
            endDateCalendar = Calendar.getInstance();
            endDateCalendar.set(Calendar.HOUR_OF_DAY, 23);
            endDateCalendar.set(Calendar.MINUTE, 59);
            endDateCalendar.set(Calendar.SECOND, 59);
            tvEndDate.setText(getActivity().getResources().getString(R.string.to) + " " + Utils.getDateFromTimeStamp(getActivity(), System.currentTimeMillis()));
            getTopApps(startDateCalendar.getTimeInMillis(), endDateCalendar.getTimeInMillis(), selectedNetwork);
        }
    };

    View.OnClickListener onStartDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            interstitial.click();
            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), onStartDateSetListener, startDateCalendar.get(Calendar.YEAR), startDateCalendar.get(Calendar.MONTH), startDateCalendar.get(Calendar.DAY_OF_MONTH));
            // Prevents picking a start date later than now.
            datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePicker.show();
        }
    };

    DatePickerDialog.OnDateSetListener onEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            // Only the date changes here; the time-of-day fields keep the value endDateCalendar
            // already holds, which is 23:59:59 from its last reset.
            endDateCalendar.set(Calendar.YEAR, year);
            endDateCalendar.set(Calendar.MONTH, monthOfYear);
            endDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Log.e("END_TIME", endDateCalendar.getTimeInMillis() + "");
            tvEndDate.setText(getActivity().getResources().getString(R.string.to) + " " + Utils.getDateFromTimeStamp(getActivity(), endDateCalendar.getTimeInMillis()));
            listApps = new ArrayList<>();
            getTopApps(startDateCalendar.getTimeInMillis(), endDateCalendar.getTimeInMillis(), selectedNetwork);
        }
    };

    View.OnClickListener onEndDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            interstitial.click();
            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), onEndDateSetListener, endDateCalendar.get(Calendar.YEAR), endDateCalendar.get(Calendar.MONTH), endDateCalendar.get(Calendar.DAY_OF_MONTH));
            // Sets the minimum to one second before the start so the start day itself can still be
            // chosen as the end.
            datePicker.getDatePicker().setMinDate(startDateCalendar.getTimeInMillis() - 1000);
            datePicker.show();
        }
    };

    /**
     * Sets up the chart's appearance once: percentage values, a white centre hole showing the app
     * name, no entry labels, and no rotation.
     */
    public void initPieChart() {
        pieChart.setUsePercentValues(true);
        pieChart.setDescription(null);
        pieChart.setExtraOffsets(5, 10, 5, 5);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setCenterText(getResources().getString(R.string.app_name));
        pieChart.setCenterTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setDrawEntryLabels(false);
        pieChart.setTransparentCircleColor(ContextCompat.getColor(getActivity(), R.color.white));
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(50f);
        pieChart.setTransparentCircleRadius(55f);
        pieChart.setDrawCenterText(true);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);
    }

    /**
     * Loads the slice data first, then animates the Y axis over 1400 ms and places a word-wrapping
     * legend below the chart.
     */
    private void setCircleGraph() {
        setData(listApps);
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setWordWrapEnabled(true);
        pieChart.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
    }

    /**
     * Builds pie slices from the top apps, measuring each share against dbHandler.totalSum(). Apps
     * above 5% get their own slice, and everything else goes into an "Others" slice.
     */
    private void setData(ArrayList<AppObject> topApps) {
        double totalUsage = dbHandler.totalSum();
        double otherUsage = 0;

        // otherUsage starts as the total minus the combined usage of the listed apps, which is the
        // usage of apps outside the top list.
        if (topApps.size() == 5) {
            otherUsage = totalUsage - topApps.get(0).dataUsage_total - topApps.get(1).dataUsage_total - topApps.get(2).dataUsage_total - topApps.get(3).dataUsage_total - topApps.get(4).dataUsage_total;
        } else if (topApps.size() == 4) {
            otherUsage = totalUsage - topApps.get(0).dataUsage_total - topApps.get(1).dataUsage_total - topApps.get(2).dataUsage_total - topApps.get(3).dataUsage_total;
        } else if (topApps.size() == 3) {
            otherUsage = totalUsage - topApps.get(0).dataUsage_total - topApps.get(1).dataUsage_total - topApps.get(2).dataUsage_total;
        } else if (topApps.size() == 2) {
            otherUsage = totalUsage - topApps.get(0).dataUsage_total - topApps.get(1).dataUsage_total;
        } else if (topApps.size() == 1) {
            otherUsage = totalUsage - topApps.get(0).dataUsage_total;
        }

        ArrayList<AppObject> tempData = new ArrayList<>();

        AppObject appObject = new AppObject();
        appObject.appName = "Others";
        appObject.dataUsage_total = otherUsage;

        for (int i = 0; i < topApps.size(); i++) {
            // Share in percent of totalUsage. For example, with a total of 1000, an app using 40
            // gets 4.0 and is folded into Others.
            float appUsagePer = (float) ((topApps.get(i).dataUsage_total * 100.0) / totalUsage);
            if (appUsagePer > 5) {
                tempData.add(topApps.get(i));
            } else {
                // Apps at or below 5% are added to Others. With a total of 1000 and apps using
                // 500, 300, 100, 60 and 40, the first four are kept, and Others becomes 0 + 40 =
                // 40, or 4%.
                appObject.dataUsage_total = appObject.dataUsage_total + topApps.get(i).dataUsage_total;
            }
        }

        // Others is added only when fewer than five apps were kept. This caps the chart at five
        // slices, within the six colours listed below. When all five apps exceed 5%, any remaining
        // usage gets no slice.
        if (tempData.size() < 5) {
            tempData.add(appObject);
        }

        ArrayList<PieEntry> pieEntries = new ArrayList<>();

        for (int i = 0; i < tempData.size(); i++) {
            // Each entry holds its share as a percentage of totalUsage, labelled with the app name
            // or "Others".
            pieEntries.add(new PieEntry((float) ((tempData.get(i).dataUsage_total * 100.0) / totalUsage), tempData.get(i).appName));
        }

        PieDataSet dataSet = new PieDataSet(pieEntries, "");
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();

        colors.add(ContextCompat.getColor(getActivity(), R.color.orange));  // 1 --> ORANGE
        colors.add(ContextCompat.getColor(getActivity(), R.color.green));   // 2 --> GREEN
        colors.add(ContextCompat.getColor(getActivity(), R.color.blue));    // 3 --> BLUE
        colors.add(ContextCompat.getColor(getActivity(), R.color.yellow));  // 4 --> YELLOW
        colors.add(ContextCompat.getColor(getActivity(), R.color.light_green)); // 5 --> LIGHT GREEN
        colors.add(ContextCompat.getColor(getActivity(), R.color.light_pink)); // 6 --> LIGHT PINK

        // Colours are applied to the slices in order, so the first slice is orange, the second
        // green, and so on.
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(10f);
        data.setValueTextColor(ContextCompat.getColor(getActivity(), R.color.white));

        pieChart.setData(data);
        // Clears any highlighted slice left from the previous data; invalidate then redraws the
        // chart.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops the registration from onCreateView or the last resume, so it is registered once.
        getActivity().unregisterReceiver(broadcastReceiver);
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("REFRESH"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onResume so the receiver is released with the
        // fragment.
        getActivity().unregisterReceiver(broadcastReceiver);
    }
}
