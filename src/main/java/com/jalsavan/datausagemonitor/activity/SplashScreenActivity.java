/*
 * Opens the app with a splash screen and routes to DashboardActivity. On a launch where the
 * "app_first_visit" preference is not "1", it first saves baseline values (install time, current
 * connection type, total data usage and session start time) and marks the visit. It then runs
 * getAppList in the background to store a temporary row for each installed app that requests
 * INTERNET, and the dashboard is started when that task finishes. On other launches the dashboard
 * starts after a fixed delay.
 */
package com.jalsavan.datausagemonitor.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.jalsavan.datausagemonitor.R;
import com.jalsavan.datausagemonitor.object.AppObject;
import com.jalsavan.datausagemonitor.util.DatabaseHandler;
import com.jalsavan.datausagemonitor.util.Utils;

import java.util.List;

public class SplashScreenActivity extends BaseActivity{
	/**
	 * Delay in milliseconds before later launches leave the splash screen: 3000 ms is three
	 * seconds.
	 */
	private static int SPLASH_TIME_OUT = 3000;
	DatabaseHandler dbHandler;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		dbHandler = new DatabaseHandler(this);

		if(!Utils.getFromUserDefaults(this,"app_first_visit").equals("1")){
			Utils.saveLongToUserDefaults(this,"installation_date", System.currentTimeMillis());
			Utils.saveToUserDefaults(this,"current_network", Utils.getConnectionType(SplashScreenActivity.this));
			Utils.saveDoubleToUserDefaults(this,"temp_data_usage",Utils.getTotalDataUsage());
			Utils.saveLongToUserDefaults(this,"session_start_time",System.currentTimeMillis());
			// The flag is written before the scan starts, so a scan cut short is not repeated on
			// the next launch.
			Utils.saveToUserDefaults(this,"app_first_visit","1");

			new getAppList().execute("1");
		}
		else{
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent mainIntent = new Intent(SplashScreenActivity.this,DashboardActivity.class);
					// The "FROM" extra marks the start as coming from the splash, and finish
					// removes the splash from the back stack.
					mainIntent.putExtra("FROM", "SPLASH");
					SplashScreenActivity.this.startActivity(mainIntent);
					SplashScreenActivity.this.finish();
				}
			},SPLASH_TIME_OUT);
		}

	}


	public class getAppList extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			final PackageManager pm = getPackageManager();
			//get a list of installed apps.
			List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

			for (ApplicationInfo applicationInfo : packages){
				// Exceptions are caught per app, so a package that cannot be found or lacks data
				// is skipped and the loop goes on.
				try {

					PackageInfo info = pm.getPackageInfo(applicationInfo.packageName,PackageManager.GET_PERMISSIONS);
					String[] permission = info.requestedPermissions;
					Log.e("PACKAGEINFO", "" + info.packageName);

					if (permission != null) {
						for (String p : permission) {
							// Each requested permission is compared in full; apps requesting
							// INTERNET get a row with the connection type saved at first launch
							// and their cumulative traffic.
							if (p.equals("android.permission.INTERNET")) {
								ApplicationInfo appInfo = info.applicationInfo;
								AppObject obj = new AppObject();
								obj.appName = getPackageManager().getApplicationLabel(appInfo).toString();

								obj.appPackageName = appInfo.packageName;
								obj.networkType = Utils.getFromUserDefaults(SplashScreenActivity.this,"current_network");
								obj.dataUsage_total = getDataUsage(appInfo);
								
								dbHandler.insertSessionTempAppDetail(obj);
								
							}
						}
					}
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			// Runs on the UI thread after doInBackground, so the dashboard opens only once the
			// loop over installed apps has ended.
			super.onPostExecute(s);
			Intent mainIntent = new Intent(SplashScreenActivity.this,DashboardActivity.class);
			mainIntent.putExtra("FROM", "SPLASH");
			SplashScreenActivity.this.startActivity(mainIntent);
			SplashScreenActivity.this.finish();
		}
	}

	// Total received and sent data of the app, in MB
	public double getDataUsage(ApplicationInfo applicationInfo){
		// TrafficStats counts bytes for the app's uid since boot; dividing by 1024*1024 gives MB,
		// so 5,242,880 received bytes become 5.0.
		int UID = applicationInfo.uid;
		double rx_bytes = TrafficStats.getUidRxBytes(UID) / (1024.0 * 1024.0);
		double tx_bytes = TrafficStats.getUidTxBytes(UID) / (1024.0 * 1024.0);
		return rx_bytes + tx_bytes;
	}
}
