/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper: there is no GL thread here, so
 * runOnGLThread runs the task at once on the caller's thread.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";

    /**
     * The task has finished before this returns, whereas the engine only queues it for its GL
     * thread.
     */
    public static void runOnGLThread(final Runnable runnable) {
        Log.d(TAG, "runOnGLThread");
        runnable.run();
    }
}
