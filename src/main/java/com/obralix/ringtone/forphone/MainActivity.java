/*
 * Hosts a HomeListFragment in containerList and titles the top bar for the screen id kept in
 * HomeListFragment's static currentScreen, which setupContent takes from the "fragmentId" extra.
 * Back, from the button or the system, leaves a sub screen by broadcasting "ShowCollections" and
 * otherwise takes the default path. While the last connectivity check failed, onResume checks
 * again and either switches once to the downloads screen or reloads the fragment. Pause and
 * destroy pause or stop playback.
 */
package com.obralix.ringtone.forphone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.ironsource.mediationsdk.IronSource;

public class MainActivity extends BannerAdActivity implements View.OnClickListener {


	private TextView titleView;
	private ImageButton backButton;
	/**
	 * Set by showScreen and cleared by onBackPressed; while true, back broadcasts instead of
	 * leaving.
	 */
	private boolean inSubScreen;
	/**
	 * Only recomputed in onResume while false, so once it is true it is not checked again.
	 */
	private boolean networkAvailable;
	/**
	 * Limits the offline switch to downloads to at most one per activity instance.
	 */
	private boolean autoOpenedDownloads;


	@Override
	protected void setupContent(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		titleView = findViewById(R.id.title_TopBar);
		backButton = findViewById(R.id.icon_back);
		backButton.setOnClickListener(this);
		HomeListFragment.currentScreen = getIntent().getStringExtra("fragmentId");

		// A missing or empty extra falls back to the popular screen.
		if (TextUtils.isEmpty(HomeListFragment.currentScreen)) {
			HomeListFragment.currentScreen = "PopularScreen";
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.containerList, new HomeListFragment());
		transaction.commit();
		showScreen(HomeListFragment.currentScreen, false);
			networkAvailable = NetworkUtil.isNetworkAvailableOrPrompt(getApplicationContext(),true);
	}

	/**
	 * Ids other than the six known ones become the title text exactly as given.
	 */
	public void showScreen(String id, boolean isInSubScreen) {
		inSubScreen = isInSubScreen;
		if ("PopularScreen".equals(id)) {
			setTitleRes(R.string.popular);
		} else if ("NewRingtoneScreen".equals(id)) {
			setTitleRes(R.string.top_new);
		} else if ("TopDownloadScreen".equals(id)) {
			setTitleRes(R.string.top_downloads);
		} else if ("MyDownloadScreen".equals(id)) {
			setTitleRes(R.string.my_downloads);
		} else if ("MyFavoriteScreen".equals(id)) {
			setTitleRes(R.string.my_favorite);
		} else if ("RequestListScreen".equals(id))
			setTitleRes(R.string.top_request_list);
		else {
			titleView.setText(id);
		}
	}

	public void setTitleRes(int titleRes){

		titleView.setText(titleRes);
	}

	@Override
	public void onBackPressed() {
		if (inSubScreen) {
			inSubScreen = false;
			// A second back press, with the flag now false, goes to the default handling.
			Intent intent = new Intent("ShowCollections");
			this.sendBroadcast(intent);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton){
			onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		RingtonePlayer.getInstance().stopAll();
		StatsReporter.getInstance().flush();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		IronSource.onPause(this);
		RingtonePlayer.getInstance().pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		IronSource.onResume(this);
		if(!networkAvailable){
			networkAvailable = NetworkUtil.isNetworkAvailableOrPrompt(getApplicationContext(), false);

			// Example: offline with the count at 0, the else branch sets it to 1 and reloads; the
			// next offline resume then takes this fallback.
			if (!networkAvailable && NetworkUtil.noInternetPromptCount >= 1) {
				// offline: fall back to the downloaded ringtones once
				if(!autoOpenedDownloads){
					try {
						// The flag is set only after the size check, so a thrown exception is
						// logged and the switch is tried again on a later resume.
						if(Logger.getDownloadedRingtones().size()>0){
							autoOpenedDownloads = true;
							HomeListFragment.currentScreen = "MyDownloadScreen";
							FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
							transaction.replace(R.id.containerList, new HomeListFragment());
							transaction.commit();
							showScreen(HomeListFragment.currentScreen, false);
						}
					} catch (Exception e) {
						Logger.logError(e);
					}
				}
			} else {
				// Runs when back online or before any toast. Because networkAvailable may now be true,
				// later resumes may skip this block.
				NetworkUtil.noInternetPromptCount = 1;
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.containerList, new HomeListFragment());
				transaction.commit();
			}
		}
	}
}
