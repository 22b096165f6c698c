/*
 * Exposes static device, clipboard, media, audio, chat room, sharing and store helpers for the
 * JavaScript side of a Cocos2d-x game, all acting through the single AppActivity.appActivity
 * instance. Getters return their values directly, while work that touches views or starts
 * activities is posted to the UI thread with runOnUiThread. Results that arrive later go back to
 * JavaScript as evalString calls posted on the GL thread through Cocos2dxHelper.runOnGLThread,
 * several of them Base64-encoding their text first. Several methods that need a runtime permission
 * request it and return without doing the work, so the caller has to invoke them again once it is
 * granted.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.norrozo.KmConversationBuilder;
import io.norrozo.callbacks.KmCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.javascript.pictureutils.PicassoEngine;
import org.cocos2dx.javascript.tools.Base64;
import org.cocos2dx.javascript.tools.SaveAndUploadPhoto;
import org.cocos2dx.javascript.tools.SystemUtil;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceModule {
    /**
     * Request code sent with the INTERNET request in checkPermission; the picture pickers use 101
     * and recording uses 102 instead, so the activity's permission callback can tell the requests
     * apart.
     */
    public static final int REQ_PERMISSION_CODE = 32323;

    /**
     * 获取系统语言
     * @return
     */
    public static String getSystemLanguage() {
     // Returns only the language part of the default locale, for example "en" for en_US, with no
     // country.
     return Locale.getDefault().getLanguage();
     }

    /**
     * 获取系统可用的语言列表
     * @return
     */
    public static Locale[] getSystemLanguageList() {
        // Lists every locale the runtime supports, not the languages the user has chosen.
        return Locale.getAvailableLocales();
    }

    /**
     * 获取手机商牌
     * @return
     */
    public static  String getPhoneBrand() {
        return Build.BRAND;
    }
    /**
     * 获取手机型号
     * @return
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }


    /**
     * 获取设备ID
     * @return
     */
    public static String getAndroidId() {
        // Reads the ANDROID_ID secure setting through the activity's content resolver.
        return Settings.Secure.getString(AppActivity.appActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取版本信息
     * @return
     */
    public static String getAppVersionName() {
        String appVersionName = "";
        // Any lookup failure is logged and leaves the empty string as the result.
        try {
            PackageInfo packageInfo = AppActivity.appActivity.getPackageManager().getPackageInfo(AppActivity.appActivity.getPackageName(),0);
            appVersionName = packageInfo.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return appVersionName;
    }

    /**
     * Returns the integer versionCode as text, so 42 becomes "42"; if the package lookup fails the
     * result is "0".
     */
    public static String getAppVersionCode() {
		int versionCode = 0;
		try {
			PackageInfo packageInfo = AppActivity.appActivity.getPackageManager().getPackageInfo(AppActivity.appActivity.getPackageName(),0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionCode + "";
	}

    /**
     * 复制字符串到粘贴板
     * @param s
     */
    public static void copyToClipboard(final String s) {

        // Clipboard access and the toast run on the UI thread, so this method returns before the
        // copy has happened.
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 获取系统剪贴板
                ClipboardManager clipboard = (ClipboardManager) AppActivity.appActivity.getSystemService(Context.CLIPBOARD_SERVICE);

                // 创建一个剪贴数据集，包含一个简单的文本数据
                ClipData clipData = ClipData.newPlainText("Label", s);

                // 把数据集设置（复制）到剪贴板
                clipboard.setPrimaryClip(clipData);

                // toast提示
                Toast toast = Toast.makeText(AppActivity.appActivity, "Copy success", Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public static void exitRoom(){
        // Delegates to the ChatRoom singleton on the calling thread; nothing is posted to the UI
        // or GL thread.
        ChatRoom.instance().exitRoom();

    }

    /**
     * 获取粘贴板字符串
     */
    public static void getClipboardText() {

        // Reads the clipboard on the UI thread and, only when text was found, clears the clipboard
        // and hands the text to DeviceModule.getClipboardTextCallback on the GL thread; with
        // nothing to read no callback is made at all.
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) AppActivity.appActivity.getSystemService(Context.CLIPBOARD_SERVICE);

                String copyData = null;
                try {
                    ClipData data = clipboard.getPrimaryClip();
                    if (data != null) {
                        ClipData.Item item = data.getItemAt(0);
                        if (item != null) {
                            // getText() gives null for a clip item without text; the exception
                            // from calling toString on it is caught below and leaves copyData
                            // null.
                            copyData = item.getText().toString();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (copyData != null) {
                    // Overwrites the clipboard with an empty clip so the same text is delivered
                    // once; a later call then finds "" and sends an empty payload.
                    clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
                    final String text = copyData;
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The text is encoded with the tools Base64 helper instead of
                                // being placed raw inside the double-quoted script string.
                                Cocos2dxJavascriptJavaBridge.evalString("DeviceModule.getClipboardTextCallback(\"" + Base64.encode(text.getBytes()) + "\")");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        });


    }

    /**
     * 获取设备IMEI
     * 需要权限 READ_PHONE_STATE
     * @return
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) AppActivity.appActivity.getSystemService(Context.TELEPHONY_SERVICE);
        //检查READ_PHONE_STATE权限是否被允许
        if (ContextCompat.checkSelfPermission(AppActivity.appActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Without READ_PHONE_STATE the fixed value "100000" is returned and no permission
            // request is made.
            return "100000";
        }
        return telephonyManager.getDeviceId();

    }

    /**
     * 打开web页面
     * @param url
     */
    public static void openWebViewPage(final String url) {



        // Post a Runnable to the UI thread.
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The URL travels under the key "URL"; the same bundle is also passed as the
                // options argument of startActivity.
                Bundle bundle = new Bundle();
                bundle.putString("URL", url);
                Intent intent = new Intent(Cocos2dxActivity.getContext(), WebActivity.class);
                intent.putExtras(bundle);
                AppActivity.appActivity.startActivity(intent,bundle);
            }
        });
    }

    public static void backKeyEvent(){
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Only notifies JavaScript; no Android back handling happens here.
                Cocos2dxJavascriptJavaBridge.evalString("DeviceModule.backKeyEvent()");
            }
        });
    }

    public static boolean checkPermission(){

        List<String> permissionsList = new ArrayList<>();

        // Only INTERNET is checked here.
        if (ContextCompat.checkSelfPermission(AppActivity.appActivity, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.INTERNET);
        }
        if (permissionsList.size() != 0) {
            // The answer arrives later in the activity's onRequestPermissionsResult with
            // REQ_PERMISSION_CODE, so false means the caller has to check again afterwards.
            ActivityCompat.requestPermissions(AppActivity.appActivity,
                    permissionsList.toArray(new String[0]),
                    REQ_PERMISSION_CODE);
            return false;
        }else{
            return true;
        }
    }
    public static boolean isSupportCamera(){
        // FEATURE_CAMERA_ANY is true when the device has any camera, front, back or external.
        return AppActivity.appActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
    public static void choosePictures(int maxNum,String arr) {

        // Without storage permission the picker does not open; the request uses code 101 and the
        // caller has to call again once it is granted.
        if (ContextCompat.checkSelfPermission(AppActivity.appActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AppActivity.appActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else {

            List<LocalMedia> selectList = new ArrayList<>();
            try{
                // arr is a JSON array of strings, each a serialized LocalMedia that is
                // pre-selected in the gallery; a parse error stops the loop but the gallery still
                // opens with the items read so far.
                JSONArray array  = new JSONArray(arr);
                for(int i=0;i<array.length();i++){
                    selectList.add(LocalMedia.creatByJESON(array.getString(i)));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

            // Multi-select gallery of images only, between 1 and maxNum picks, with no camera and
            // no cropping but with compression on.
            PictureSelector.create(AppActivity.appActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(PicassoEngine.createPicassoEngine())
                    .selectionMode(PictureConfig.MULTIPLE)
                    .maxSelectNum(maxNum)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .isPreviewImage(true)
                    .isCamera(false)
                    .isZoomAnim(true)
                    .isEnableCrop(false)
                    .isCompress(true)
                    .withAspectRatio(1, 1)
                    .selectionData(selectList)
                    .rotateEnabled(false)
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    }
    public static void chooseAvatar() {

        if (ContextCompat.checkSelfPermission(AppActivity.appActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AppActivity.appActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else {
            // Single-image picker: the camera is offered, cropping is on and withAspectRatio(1, 1)
            // keeps the crop square; nothing is pre-selected.
            PictureSelector.create(AppActivity.appActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(PicassoEngine.createPicassoEngine())
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.SINGLE)
                    .isPreviewImage(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .isEnableCrop(true)
                    .isCompress(true)
                    .withAspectRatio(1, 1)
                    .rotateEnabled(false)
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    }
    public static String getUDID(){
        // Delegates to SystemUtil.getDeviceId with the activity as context.
        return SystemUtil.getDeviceId(AppActivity.appActivity);
    }
    public static String getDeviceName() {
        // Build.DEVICE is the industrial design name, not the name the user sees.
        return android.os.Build.DEVICE;
    }

    public static String getDeviceBoard() {
        return android.os.Build.BOARD;
    }

    public static String getDeviceManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getVersionRelease() {
        return android.os.Build.VERSION.RELEASE;
    }



    public static void logEvent(final String event){
        // Passes the event name straight to AppActivity.logEvent.
        AppActivity.appActivity.logEvent(event);
    }
    public static void choosePicturesFinish(final String arr){
        // Wraps arr in Base64 and passes it inside single quotes to
        // DeviceModule.choosePicturesCallback on the GL thread.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String base64 = Base64.encode(arr.getBytes());
                    Log.i("base64",base64);
                    Cocos2dxJavascriptJavaBridge.evalString("DeviceModule.choosePicturesCallback('"+ base64 +"')");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    public static void joinRoom(String appid,String id,String token){
        Log.i("DM_joinRoom",appid);
        // Hands the app id, user id and token unchanged to the ChatRoom singleton.
        ChatRoom.instance().enterRoom(appid,id,token);

    }
    public static void playAudio(String url){
        try {
            // url arrives Base64-encoded; the decoded bytes become a String with the platform
            // default charset before playback.
            ChatVoiceMessage.playAudio(new String(Base64.decode(url)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    public static void stopAudio(){
        ChatVoiceMessage.stopAudio();
    }
    public static int isRecorded(){
        return ChatVoiceMessage.isRecorded() ;
    }
    public static void setVoiceDir(String dir){
        ChatVoiceMessage.setVoiceDir(dir);
    }
    public static void startRecord(int time){
        // Recording needs both RECORD_AUDIO and MODIFY_AUDIO_SETTINGS; if either is missing both
        // are requested under code 102 and nothing is recorded on this call.
        if (ContextCompat.checkSelfPermission(AppActivity.appActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(AppActivity.appActivity, Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AppActivity.appActivity, new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO}, 102);
        } else {
            ChatVoiceMessage.startRecord(time);
        }
    }
    public static void stopRecord(boolean cancel) {

        // Cancelling tells JavaScript at once with an empty onRecordComplete payload; a normal
        // stop sends nothing from here and leaves the result to recordComplete.
        if(cancel){
            ChatVoiceMessage.cancelRecord();
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("DeviceModule.onRecordComplete(\"\")");
                }
            });
        }else {
            ChatVoiceMessage.stopRecord();
        }

    }

    public static void recordComplete(final String audio) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the clipboard and picture callbacks, audio goes into the double-quoted
                // script string as it is, not Base64-encoded.
                Cocos2dxJavascriptJavaBridge.evalString("DeviceModule.onRecordComplete(\"" + audio + "\")");
            }
        });
    }

    public static void muteAudio(boolean reMute){
        // Passes the flag through to ChatRoom.muteAudio unchanged.
        ChatRoom.instance().muteAudio(reMute);
    }
    public static void muteAudioByUserID(String id,boolean mute){
       ChatRoom.instance().muteAudioByUserID(id,mute);
    }

    public static void setStartApplicationParams(final String json){

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // String.format fills the %s with the Base64 form of json, giving
                    // DeviceModule.getStartApplicationParams("<base64>").
                    Cocos2dxJavascriptJavaBridge.evalString(String.format("DeviceModule.getStartApplicationParams(\"%s\")",Base64.encode(json.getBytes())));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public static void hideSplash(){
        AppActivity.hideSplash();
    }
    public static void openTaskWebView(final String jsonStr){
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // All five keys must be present: getString throws for a missing one, the
                    // exception is caught and the task page is not opened.
                    JSONObject json = new JSONObject(jsonStr);
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url",json.getString("web_url"));
                    bundle.putString("download_url",json.getString("download_url"));
                    bundle.putString("package_name",json.getString("package_name"));
                    bundle.putString("app_name",json.getString("app_name"));
                    bundle.putString("offer_id",json.getString("offer_id"));
                    Intent intent = new Intent(Cocos2dxActivity.getContext(), TaskInfoActivity.class);
                    intent.putExtras(bundle);
                    AppActivity.appActivity.startActivity(intent,bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * pictureArr holds serialized LocalMedia entries as a JSON array of strings, and params a flat
     * JSON object of form fields; both are parsed before the upload.
     */
    public static void uploadPhotoArr(String url,String params,String pictureArr,String pictureKey){
        List<LocalMedia> pictureList = new ArrayList<>();

        try {
            JSONArray array  = new JSONArray(pictureArr);
            for(int i=0;i<array.length();i++){
                pictureList.add(LocalMedia.creatByJESON(array.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String ,Object> paramMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(params);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()){
                String key = keys.next();
                Object value = jsonObject.get(key);
                // Strings pass as they are and numbers become their text, so 3 gives "3" and 2.5
                // gives "2.5"; booleans, nested objects, arrays and JSON null are left out of
                // paramMap.
                if(value instanceof  String){
                }else if(value instanceof Number){
                    value = value + "";
                }else {
                    continue;
                }
                paramMap.put(key,value);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


        // A parse failure in either step above still uploads with whatever was collected before
        // it.
        SaveAndUploadPhoto.uploadMany(url,paramMap,pictureList,pictureKey);
    }

    public static String getPhotoBase64Data(String json){
        LocalMedia localMedia = LocalMedia.creatByJESON(json);
        String path;
        // Picks the file to read: the crop output when only cropped, the original when neither
        // cropped nor compressed, and otherwise the compressed file.
        if (localMedia.isCut() && !localMedia.isCompressed()) {
            // 裁剪过
            path = localMedia.getCutPath();
        } else if (localMedia.isCut()==false && !localMedia.isCompressed()) {
            // 原图
            path = localMedia.getPath();
        }else{
            // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
            path = localMedia.getCompressPath();
        }

        Log.i("path",String.valueOf(path));
        // An empty or null path gives null instead of an exception.
        if(TextUtils.isEmpty(path)){
            return null;
        }
        FileInputStream fis =null;
        String base64Str=null ;
        try {
            fis = new FileInputStream(path);

            // The buffer is sized from available() and filled with a single read call.
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            // Base64.DEFAULT inserts a line break every 76 output characters. Any exception above
            // leaves the result null.
            base64Str  = android.util.Base64.encodeToString(bytes,android.util.Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return base64Str;

    }

    public static void openOnlineService(String str){
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-cancellable Loading dialog is shown first; each of the two callback
                // overrides below cancels it, so it stays up until one of them runs.
                final android.app.ProgressDialog pd = new android.app.ProgressDialog(AppActivity.appActivity, android.app.AlertDialog.THEME_HOLO_LIGHT);
                pd.setTitle("");
                pd.setMessage("Loading");
                pd.setCancelable(false);
                pd.show();
                KmConversationBuilder builder = new KmConversationBuilder(Cocos2dxActivity.getContext());
                builder.x(false);


                builder.u(new KmCallback() {
                    @Override
                    public void a(Object message) {
                        message.toString();
                        pd.cancel();
                    }

                    @Override
                    public void b(Object error) {
                        pd.cancel();
                    }
                });
            }
        });

    }

    public static void tagFireBase(String tag){
        AppActivity.appActivity.tagFireBase(tag);
    }
    public static void updateByGoogle(){
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Try Google play
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // First tries the Play Store app: the market URI limited to package
                    // com.android.vending is started only if some activity resolves it.
                    intent.setData(Uri.parse("market://details?id=" + AppActivity.appActivity.getPackageName()));
                    intent.setPackage("com.android.vending");
                    if (intent.resolveActivity(AppActivity.appActivity.getPackageManager()) != null) {
                        AppActivity.appActivity.startActivity(intent);
                        return;
                    }
                    // Market (Google play) app seems not installed, let's try to open a webbrowser
                    intent = new Intent(Intent.ACTION_VIEW);
                    // Falls back to the store's web page in a browser; if neither intent resolves,
                    // nothing is shown.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + AppActivity.appActivity.getPackageName()));

                    if (intent.resolveActivity(AppActivity.appActivity.getPackageManager()) != null) {
                        // Open the google play website
                        AppActivity.appActivity.startActivity(intent);
                        return;
                    }
                }catch (ActivityNotFoundException ex) {
                    // An ActivityNotFoundException from either start shows this toast instead.
                    Toast.makeText(AppActivity.appActivity, "GoogleMarket Intent not found", Toast.LENGTH_LONG).show();
                }

            }
        });

    }
    public static void shareImage(final String filePath,final String title){
        File mediaStorageDir = new File(filePath);
        // The image is shared as a file URI of filePath with MIME type image/png, inside a chooser
        // titled by title.
        Uri uri = Uri.fromFile(mediaStorageDir);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        AppActivity.appActivity.startActivity(Intent.createChooser(shareIntent, title));
    }
    public static void shardText(final String text,final String title){
        // Shares plain text through a system chooser titled by title.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,text);
        AppActivity.appActivity.startActivity(Intent.createChooser(shareIntent, title));
    }

}
