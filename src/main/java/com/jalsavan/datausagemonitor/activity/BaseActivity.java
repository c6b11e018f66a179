/*
 * Stores the activity in the static Constant.currentContext on each pause and resume, so it holds
 * whichever activity did so last.
 */
package com.jalsavan.datausagemonitor.activity;

import android.support.v7.app.AppCompatActivity;

import com.jalsavan.datausagemonitor.util.Constant;

public class BaseActivity extends AppCompatActivity
{
	@Override
	protected void onPause() {
		super.onPause();
		Constant.currentContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Constant.currentContext = this;
	}
}
