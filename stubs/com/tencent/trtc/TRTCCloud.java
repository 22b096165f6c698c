/*
 * Stand-in for Tencent's TRTC voice SDK (native code and a cloud service, not rebuilt here): one
 * shared instance whose calls log their arguments under this class name.
 */
package com.tencent.trtc;

import android.content.Context;
import android.util.Log;

public class TRTCCloud {
    private static final String TAG = "TRTCCloud";
    private static TRTCCloud sInstance;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        Log.i(TAG, "sharedInstance");
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        sInstance = null;
        Log.i(TAG, "destroySharedInstance");
    }

    /**
     * The listener is only logged and never kept, so none of its callbacks ever fire, unlike the
     * SDK, which reports room and audio events to it.
     */
    public void setListener(TRTCCloudListener listener) {
        Log.i(TAG, "setListener " + listener);
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
        Log.i(TAG, "enableAudioVolumeEvaluation " + intervalMs);
    }

    public void startLocalAudio(int quality) {
        Log.i(TAG, "startLocalAudio " + quality);
    }

    /**
     * Joins no room and reports nothing back, whereas the SDK connects and tells the listener the
     * outcome.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        Log.i(TAG, "enterRoom sdkAppId=" + params.sdkAppId + " userId=" + params.userId
                + " roomId=" + params.roomId + " userSig=" + params.userSig + " scene=" + scene);
    }

    public void setAudioRoute(int route) {
        Log.i(TAG, "setAudioRoute " + route);
    }

    public void stopLocalAudio() {
        Log.i(TAG, "stopLocalAudio");
    }

    public void exitRoom() {
        Log.i(TAG, "exitRoom");
    }

    public void muteLocalAudio(boolean mute) {
        Log.i(TAG, "muteLocalAudio " + mute);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        Log.i(TAG, "muteRemoteAudio " + userId + " " + mute);
    }
}
