/*
 * Ties the cocos2d-x game screen to the launcher: onCreate registers the activity with
 * AndroidSdkProvider and initialises it before the engine starts, subscribes to the launcher's
 * close broadcast and binds MainService. Every later lifecycle callback is passed on to whatever
 * channel backend AndroidSdkProvider holds at that moment, and onDestroy undoes the bind and the
 * receiver.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.dorrira.app.fzjh.activity.BaseActivity;
import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;
import com.dorrira.app.fzjh.sdk.AppActivityLifeCycle;
import com.dorrira.app.fzjh.service.MainService;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game screen. It registers itself with AndroidSdkProvider, keeps MainService bound while it
 * lives and closes on CLEAR_ACTIVITY.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Listens for BaseActivity.CLEAR_ACTION, the same broadcast that closes the launcher screens.
     */
    private final BroadcastReceiver clearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Both callbacks are empty; the bind only keeps MainService running and counted while the
     * screen lives, as mainServiceCountsBoundClients checks.
     */
    private final ServiceConnection mainConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Read on each call and not cached, so a backend set or cleared after onCreate is used by
     * later callbacks; every call site checks for null because none may be set.
     */
    private static AppActivityLifeCycle lifeCycle() {
        return AndroidSdkProvider.getAppActivityLifeCycle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate, so anything the engine's own onCreate sets off already finds
        // this activity in AndroidSdkProvider.
        AndroidSdkProvider.setActivity(this);
        AndroidSdkProvider.init(this);
        super.onCreate(savedInstanceState);
        registerReceiver(clearReceiver, new IntentFilter(BaseActivity.CLEAR_ACTION));
        // BIND_AUTO_CREATE starts MainService if it isn't running; the binding lasts until
        // onDestroy.
        bindService(new Intent(this, MainService.class), mainConnection, Context.BIND_AUTO_CREATE);
        // Forwarded after the activity's own setup, so the backend sees a registered activity with
        // the service already bound.
        if (lifeCycle() != null) lifeCycle().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (lifeCycle() != null) lifeCycle().onNewIntent(this, intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (lifeCycle() != null) lifeCycle().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (lifeCycle() != null) lifeCycle().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifeCycle() != null) lifeCycle().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifeCycle() != null) lifeCycle().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifeCycle() != null) lifeCycle().onStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (lifeCycle() != null) lifeCycle().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unbind and unregister come before super.onDestroy, undoing onCreate; the backend is told
        // last.
        unbindService(mainConnection);
        unregisterReceiver(clearReceiver);
        super.onDestroy();
        if (lifeCycle() != null) lifeCycle().onDestroy(this);
    }
}
