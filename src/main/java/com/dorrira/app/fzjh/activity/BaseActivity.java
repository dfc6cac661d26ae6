/*
 * Gives launcher screens a shared close hook: each instance registers a receiver for CLEAR_ACTION
 * in onCreate, finishes itself when that broadcast arrives, and unregisters in onDestroy.
 */
package com.dorrira.app.fzjh.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Closes when AndroidSdkProvider.exit broadcasts CLEAR_ACTIVITY.
 */
public class BaseActivity extends Activity {
    /**
     * AppActivity listens for the same action string, so one broadcast closes the launcher screens
     * and the game screen together.
     */
    public static final String CLEAR_ACTION = "com.dorrira.app.fzjh.CLEAR_ACTIVITY";

    private final BroadcastReceiver clearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(clearReceiver, new IntentFilter(CLEAR_ACTION));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(clearReceiver);
        super.onDestroy();
    }
}
