/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge: there is no script engine here, so
 * evalString writes the script line to the Android log under this class name.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    /**
     * Always answers 0, and the engine instead runs the script in its JavaScript engine.
     */
    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}
