/*
 * Runs the game's Cocos2d-x activity, lays a full-screen splash image over it until hideSplash
 * removes it, and hands the script its launch extras, back-key presses, picker results and chat
 * permission results through DeviceModule. onCreate stores the instance in the static appActivity
 * before anything else, so static callers such as hideSplash need it to have run first. Firebase
 * is obtained once in onCreate and then used by logEvent and tagFireBase.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hlnt.ludo.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's start screen. The script reaches it through DeviceModule's static methods.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    /**
     * Set in onCreate and never cleared; static helpers dereference it, so they throw if called
     * before the first onCreate.
     */
    public static AppActivity appActivity;

    private FirebaseAnalytics mFirebaseAnalytics;
    private ImageView mSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appActivity = this;
        ChatVoiceMessage.init(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Added with addContentView on top of the engine's view, stretched by FIT_XY to fill the
        // screen, and kept until hideSplash runs.
        mSplash = new ImageView(this);
        mSplash.setImageResource(R.drawable.splash);
        mSplash.setScaleType(ImageView.ScaleType.FIT_XY);
        addContentView(mSplash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The launch extras reach the script as one JSON object, {} when there are none.
        JSONObject params = new JSONObject();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    // JSONObject.wrap turns each extra into a JSON value, so an int extra stays a
                    // number: invite="abc" and level=3 give {"invite":"abc","level":3}. A key that
                    // fails is logged and skipped, and the other keys are still sent.
                    params.put(key, JSONObject.wrap(extras.get(key)));
                } catch (JSONException e) {
                    Log.e(TAG, "extra " + key, e);
                }
            }
        }
        DeviceModule.setStartApplicationParams(params.toString());
    }

    public static void hideSplash() {
        // View changes must run on the UI thread; the null check and the reset below make a second
        // call a no-op.
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appActivity.mSplash != null) {
                    ((ViewGroup) appActivity.mSplash.getParent()).removeView(appActivity.mSplash);
                    appActivity.mSplash = null;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the activity by itself; the script
        // decides what it does.
        DeviceModule.backKeyEvent();
    }

    public void logEvent(String event) {
        // The event is sent with an empty parameter Bundle.
        mFirebaseAnalytics.logEvent(event, new Bundle());
    }

    public void tagFireBase(String tag) {
        mFirebaseAnalytics.setUserProperty("tag", tag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code sends nothing; a successful pick with no
        // items sends an empty array.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            // Each chosen item goes to the script as a LocalMedia JSON string.
            JSONArray array = new JSONArray();
            for (LocalMedia media : PictureSelector.obtainMultipleResult(this, data)) {
                array.put(media.toJSONString());
            }
            DeviceModule.choosePicturesFinish(array.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the chat's request code is passed on; other permission results go no further than
        // super.
        if (requestCode == ChatRoom.REQ_PERMISSION_CODE) {
            ChatRoom.instance().requestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
