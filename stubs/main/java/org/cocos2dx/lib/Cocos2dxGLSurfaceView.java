/*
 * Stand-in for the cocos2d-x engine's GL surface view (the engine isn't part of this project): a
 * plain View that keeps the multi-touch setting; it renders nothing.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    private boolean multipleTouchEnabled = true;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public boolean isMultipleTouchEnabled() {
        return multipleTouchEnabled;
    }

    public void setMultipleTouchEnabled(boolean enabled) {
        multipleTouchEnabled = enabled;
    }
}
