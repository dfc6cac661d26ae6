/*
 * Stand-in for the cocos2d-x engine's renderer: it only keeps the context it is handed.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxRenderer {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
