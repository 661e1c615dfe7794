package com.elmerio.xicheclient.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.elmerio.xicheclient.application.MimiApplication;

/**
 * Base of the app's screens: each open screen is registered so MimiApplication.viewActivityFinish
 * can close them all.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MimiApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		MimiApplication.removeActivity(this);
		super.onDestroy();
	}
}
