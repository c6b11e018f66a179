/*
 * Builds a screen with a toolbar and a two-page pager: page 0 is a HomeFragment and page 1 a
 * HistoryFragment, each titled from a string resource. A launch whose FROM extra is "SPLASH"
 * raises the integer stored under Constant.IS_FIRST_TIME by one before the pages are set up. A
 * launch that carries a SESSION_ID extra then starts AppListInSessionActivity with that same id,
 * on top of the dashboard.
 */
package com.jalsavan.datausagemonitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.jalsavan.datausagemonitor.R;
import com.jalsavan.datausagemonitor.fragment.HistoryFragment;
import com.jalsavan.datausagemonitor.fragment.HomeFragment;
import com.jalsavan.datausagemonitor.util.Constant;
import com.jalsavan.datausagemonitor.util.Utils;

/**
 * Home and History as two titled pages. Opened from the disconnect notice, it goes on to that
 * session's apps.
 */
public class DashboardActivity extends BaseActivity
{
	Toolbar toolbar;
	ViewPager viewPager;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);

		// Counted before the pages are built, so Home reads this visit.
		if("SPLASH".equals(getIntent().getStringExtra("FROM"))){
			// Reads the value, adds one and writes it back, so each splash-opened visit counts
			// once. A missing FROM extra gives null, the equals test fails, and the count is left
			// as it is.
			Utils.saveIntToUserDefaults(this, Constant.IS_FIRST_TIME, Utils.getIntFromUserDefaults(this, Constant.IS_FIRST_TIME) + 1);
		}

		toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		viewPager = (ViewPager)findViewById(R.id.viewPager);
		// FragmentPagerAdapter keeps its fragments in the fragment manager by position, so getItem
		// runs only for a page that does not exist yet. Every position above 0 gives History,
		// which fits a count of 2.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? new HomeFragment() : new HistoryFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(position == 0 ? R.string.title_home : R.string.title_history);
			}
		});

		// Null on a normal launch, so no jump happens. Any non-null string is passed on unchanged,
		// even one that matches no stored session.
		String sessionId = getIntent().getStringExtra("SESSION_ID");
		if(sessionId != null){
			Intent intent = new Intent(this, AppListInSessionActivity.class);
			intent.putExtra("SESSION_ID", sessionId);
			startActivity(intent);
		}
	}
}
