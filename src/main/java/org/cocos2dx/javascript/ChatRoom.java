/*
 * Joins and leaves one TRTC audio-call room through a single shared instance. enterRoom stores the
 * room, user and signature, then checks microphone and storage permissions. If any are missing it
 * returns, and requestPermissionsResult later calls the no-argument enterRoom to retry with the
 * stored values once all are granted. A non-null mTRTCCloud marks an active room, so further
 * entries are ignored until exitRoom clears it. The listener only logs SDK events.
 */
package org.cocos2dx.javascript;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.List;

public class ChatRoom {
    public static final int REQ_PERMISSION_CODE = 0x1000;

    private static final String TAG = "Chatroom";
    // TRTC SDKAppID of the application
    private static final int SDKAPPID = 0;

    private TRTCCloud mTRTCCloud;
    private String mRoomId;
    private String mUserId;
    private String mUserSig;

    private static ChatRoom _instance;

    /**
     * Lazily creates the instance on the first call and returns that same object afterwards.
     */
    public static ChatRoom instance() {
        if (_instance == null) {
            _instance = new ChatRoom();
        }
        return _instance;
    }

    /**
     * Returns true when every needed permission is held, or on Android before 6.0, where
     * permissions are granted at install. Otherwise it requests the missing ones with
     * REQ_PERMISSION_CODE and returns false, and the answer arrives later through
     * requestPermissionsResult.
     */
    protected boolean checkPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            if (ContextCompat.checkSelfPermission(AppActivity.appActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(AppActivity.appActivity, android.Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.RECORD_AUDIO);
            }
            if (ContextCompat.checkSelfPermission(AppActivity.appActivity, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(AppActivity.appActivity, permissions.toArray(new String[0]), REQ_PERMISSION_CODE);
                return false;
            }
        }
        return true;
    }

    /**
     * Retries entry with the values saved by the last enterRoom call, and does nothing once
     * exitRoom has cleared them.
     */
    public void enterRoom() {
        if (mRoomId != null && mUserId != null) {
            enterRoom(mRoomId, mUserId, mUserSig);
        }
    }

    public void enterRoom(String roomId, String userId, String userSig) {
        Log.i("enterRoom", ":=====>mRoomId:" + roomId);
        Log.i("enterRoom", ":=====>mUserId:" + userId);

        // Already in a room: the new arguments are ignored and not stored.
        if (mTRTCCloud != null) {
            return;
        }
        // Only the last nine characters are kept, so parseInt below stays within int range. For
        // example "98765432101234" becomes "432101234". A room id containing non-digits makes
        // parseInt throw NumberFormatException.
        if (roomId.length() > 9)
            roomId = roomId.substring(roomId.length() - 9);
        // Saved before the permission check so the no-argument enterRoom can retry with them after
        // the user grants access.
        mRoomId = roomId;
        mUserId = userId;
        mUserSig = userSig;
        if (!checkPermission()) {
            return;
        }

        mTRTCCloud = TRTCCloud.sharedInstance(AppActivity.appActivity);
        mTRTCCloud.setListener(new TrtcEventListener());

        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = SDKAPPID;
        params.userId = mUserId;
        params.roomId = Integer.parseInt(mRoomId);
        params.userSig = userSig;

        // Volume reports every 2000 ms drive onUserVoiceVolume. Local audio then starts, the room
        // is entered as an audio call, and output is routed to the speaker.
        mTRTCCloud.enableAudioVolumeEvaluation(2000);
        mTRTCCloud.startLocalAudio(1);
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL);
        mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
    }

    /**
     * Clears the fields so a later enterRoom is accepted again. It destroys the shared SDK
     * instance even when no room was entered.
     */
    public void exitRoom() {
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.exitRoom();
            mTRTCCloud.setListener(null);
        }
        mRoomId = null;
        mUserId = null;
        mTRTCCloud = null;

        TRTCCloud.destroySharedInstance();
    }

    /**
     * Only valid between enterRoom and exitRoom. Outside that window mTRTCCloud is null and this
     * throws NullPointerException.
     */
    public void muteAudio(boolean mute) {
        mTRTCCloud.muteLocalAudio(mute);
    }

    /**
     * Same precondition as muteAudio. It mutes or unmutes playback of one remote user.
     */
    public void muteAudioByUserID(String userID, boolean mute) {
        mTRTCCloud.muteRemoteAudio(userID, mute);
    }

    /**
     * Handles SDK callbacks by logging only, and none of them changes room state.
     */
    private class TrtcEventListener extends TRTCCloudListener {
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.d(TAG, "sdk callback onError");
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            Log.d(TAG, "onRemoteUserEnterRoom userId " + userId);
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            Log.d(TAG, "onRemoteUserLeaveRoom userId " + userId);
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            Log.d(TAG, "onUserVoiceVolume:i = " + totalVolume);
            if(userVolumes!=null && userVolumes.size()>0){
                Log.d(TAG, "onUserVoiceVolume:arrayList.size = " + userVolumes.size());
            }
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
            Log.d(TAG, "onNetworkQuality");
            if (arrayList != null && arrayList.size()>0) {
                for (TRTCCloudDef.TRTCQuality q : arrayList) {
                    if (q != null) {
                        Log.d(TAG, "onNetworkQuality:userId = " + q.userId + ", quality = " + q.quality);
                    }
                }
            }
        }
    }

    /**
     * Entry needs every result granted, and an empty result array counts as granted; on success
     * the stored room is entered. On denial, a permission for which Android no longer shows a
     * rationale, such as after "don't ask again", triggers a dialog that can open this app's
     * settings page. Otherwise nothing happens, and the next enterRoom asks again.
     */
    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = true;
        for (int ret : grantResults) {
            if (ret != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            enterRoom();
        } else {
            List<String> neverAskPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(AppActivity.appActivity, permissions[i])) {
                    neverAskPermissions.add(permissions[i]);
                }
            }
            if (neverAskPermissions.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.appActivity);
                builder.setMessage("These permissions are required for in-game voice messages");
                builder.setPositiveButton("Open Permissions", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The package: URI selects this app's details page. The flags start it in
                        // a new task that stays out of history and recents.
                        intent.setData(Uri.parse("package:" + AppActivity.appActivity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        AppActivity.appActivity.startActivity(intent);
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.show();
            }
        }
    }
}
