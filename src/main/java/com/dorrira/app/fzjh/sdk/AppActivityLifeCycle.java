/*
 * Callbacks that a channel backend implements to follow a screen's lifecycle; AppActivity forwards
 * each one, passing itself as the activity, after its own super call.
 */
package com.dorrira.app.fzjh.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hooks a channel backend into the launcher's or the game's activity lifecycle.
 */
public interface AppActivityLifeCycle {
	void onCreate(Activity activity, Bundle savedInstanceState);

	void onNewIntent(Activity activity, Intent intent);

	void onStart(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
