/*
 * Keeps a static count of bind callbacks so other code can ask, through isForeground, whether any
 * client is bound, and each onBind takes the service out of the foreground.
 */
package com.dorrira.app.fzjh.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorrira.app.fzjh.util.Log;

public class MainService extends Service {
    public static final String TAG = "MainService";

    /**
     * Counts onBind plus onRebind calls minus onUnbind calls; the system calls onBind once per
     * distinct Intent, so this counts callbacks, not clients.
     */
    public static int sBinderCount;

    public static boolean isForeground() {
        return sBinderCount > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sBinderCount = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        sBinderCount++;
        Log.i(TAG, "onBind sBinderCount = "+sBinderCount);
        if (sBinderCount >= 1) { 
        	// Passing true also removes the foreground notification.
        	stopForeground(true); 
        }
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        sBinderCount++;
        Log.i(TAG, "onRebind sBinderCount = " + sBinderCount);
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        sBinderCount--;
        if (sBinderCount == 0) {
        }
        return true; // if false, no method onRebind
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	return super.onStartCommand(intent, flags, startId);
    }
}
