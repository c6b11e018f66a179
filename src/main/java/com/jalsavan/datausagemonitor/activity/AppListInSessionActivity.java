/*
 * Shows one stored data-usage session and the apps recorded in it. onCreate reads the session id
 * from the launching intent and asks DatabaseHandler for the session row, which fills the date,
 * start and end times, total megabytes and network icon. It then loads the session's app rows,
 * attaches each app's icon, sorts the apps by usage and hands them to AppListAdapter. The session
 * cursor is closed before the app cursor is opened, and both are opened, read and closed inside
 * onCreate. A banner ad is requested while the views are set up.
 */
package com.jalsavan.datausagemonitor.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalsavan.datausagemonitor.R;
import com.jalsavan.datausagemonitor.adapter.AppListAdapter;
import com.jalsavan.datausagemonitor.object.AppObject;
import com.jalsavan.datausagemonitor.util.DatabaseHandler;
import com.jalsavan.datausagemonitor.util.Interstitial;
import com.jalsavan.datausagemonitor.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppListInSessionActivity extends BaseActivity
{
	/**
	 * Passed in as the "SESSION_ID" extra; SessionsAdapter sends the session id converted to a
	 * string.
	 */
	String sessionId;
	Cursor cursorSession;
	Cursor cursorApp;
	DatabaseHandler dbHandler;
	AppObject appObject;
	ArrayList<AppObject> listApps;
	AppListAdapter adapter;
	Interstitial interstitial;
	
	//View
	Toolbar toolbar;
	TextView tvDate;
	ImageView ivNetworkType;
	TextView tvSessionStartTime;
	TextView tvSessionEndTime;
	TextView tvDataUsage;
	RecyclerView rvApps;
	TextView tvNoApps;


	//Ads
	AdView adView;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_list_session);
		// The adapter is built before initViews, because initViews attaches this same instance to
		// the RecyclerView and addAll later fills it.
		adapter = new AppListAdapter(this);
		dbHandler = new DatabaseHandler(this);
		interstitial = new Interstitial(this);

		initToolbar();
		initViews();

		sessionId = getIntent().getStringExtra("SESSION_ID");
		cursorSession = dbHandler.getSession(sessionId);

		// With an empty result the header views are left unset, and the cursor is still closed
		// below.
		if(cursorSession.getCount() > 0){

			cursorSession.moveToFirst();
			tvDate.setText(Utils.getDateFromTimeStamp(this,cursorSession.getLong(1)) );
			tvSessionStartTime.setText("" + getResources().getString(R.string.text_start_time) + " " + Utils.getTimeFromTimeStamp(this,cursorSession.getLong(1)));
			tvSessionEndTime.setText(""+ getResources().getString(R.string.text_end_time) + " " + Utils.getTimeFromTimeStamp(this,cursorSession.getLong(2)));
			tvDataUsage.setText("" + String.format("%.2f", cursorSession.getDouble(3)) + " MB");

			// Only the exact string "Wi-Fi" selects the Wi-Fi icon; any other stored type shows
			// the mobile icon.
			if(cursorSession.getString(4).equals("Wi-Fi")){
				ivNetworkType.setImageResource(R.drawable.ic_wifi_activated);
			}
			else{
				ivNetworkType.setImageResource(R.drawable.ic_mobile_activated);
			}
		}
		cursorSession.close();


		cursorApp = dbHandler.getAllAppFromSession(sessionId);


		listApps = new ArrayList<AppObject>();

		if(cursorApp.getCount() > 0){
			tvNoApps.setVisibility(View.GONE);
			rvApps.setVisibility(View.VISIBLE);

			cursorApp.moveToFirst();
			do {
				appObject = new AppObject();
				appObject.appName = cursorApp.getString(1);
				appObject.appPackageName = cursorApp.getString(2);
				appObject.dataUsage_total = cursorApp.getDouble(3);
				// The icon lookup is given the object after its name and package have been set.
				appObject.appDrawable = dbHandler.getAppIcon(appObject);

				listApps.add(appObject);

			}while(cursorApp.moveToNext());

			// Sorts by dataUsage_total from largest to smallest: for a = 3.0 and b = 12.5, compare
			// returns a positive value, so 12.5 is listed first.
			Collections.sort(listApps, new Comparator<AppObject>() {
				public int compare(AppObject a, AppObject b) {
					return Double.compare(b.dataUsage_total,a.dataUsage_total);
				}
			});

			adapter.addAll(listApps);

		}
		else{
			tvNoApps.setVisibility(View.VISIBLE);
			rvApps.setVisibility(View.GONE);
		}
		cursorApp.close();

		interstitial.click();

	}

	public void initToolbar(){
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	public void initViews(){
		tvDate = (TextView)findViewById(R.id.tvDate);
		ivNetworkType = (ImageView)findViewById(R.id.ivNetworkType);
		tvDataUsage = (TextView)findViewById(R.id.tvDataUsage);
		tvSessionStartTime = (TextView)findViewById(R.id.tvSessionStartTime);
		tvSessionEndTime = (TextView)findViewById(R.id.tvSessionEndTime);
		rvApps = (RecyclerView)findViewById(R.id.rvApps);
		// A staggered grid with one span lays the rows out as a single vertical list.
		StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		rvApps.setLayoutManager(staggeredGridLayoutManager);
		rvApps.setAdapter(adapter);

		tvNoApps = (TextView)findViewById(R.id.tvNoApps);


		adView = (AdView) findViewById(R.id.adView); 
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// The banner keeps its laid-out visibility until a load result arrives, then is shown on
		// success or removed from layout on failure.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				adView.setVisibility(View.GONE);
			}
		});
	}
}
