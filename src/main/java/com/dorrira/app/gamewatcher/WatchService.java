package com.dorrira.app.gamewatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The anti-cheat watcher's service; AndroidSdkProvider.exit stops it.
 */
public class WatchService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
