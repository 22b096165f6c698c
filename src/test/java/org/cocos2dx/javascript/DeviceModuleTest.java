/*
 * Robolectric tests for DeviceModule's static calls once AppActivity is running: app and device
 * info, the permission check, the clipboard, the web page, store updates and sharing. Started
 * activities are taken from the activity's shadow, and script callbacks through
 * AppActivityTest.script.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceModuleTest {

    @Test
    public void deviceAndAppInfo() {
        AppActivity activity = AppActivityTest.start();
        assertEquals("1.0", DeviceModule.getAppVersionName());
        // The version name and code are both compared as strings.
        assertEquals("1", DeviceModule.getAppVersionCode());
        assertEquals(Build.MODEL, DeviceModule.getPhoneModel());
        assertEquals("100000", DeviceModule.getDeviceIMEI());
        String udid = DeviceModule.getUDID();
        assertFalse(udid.isEmpty());
        // A second call returns the same UDID.
        assertEquals(udid, DeviceModule.getUDID());

        // Without the grant checkPermission returns false and asks for INTERNET under
        // DeviceModule.REQ_PERMISSION_CODE; after the grant it returns true.
        assertFalse(DeviceModule.checkPermission());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Manifest.permission.INTERNET, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(DeviceModule.REQ_PERMISSION_CODE, shadow.getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        assertTrue(DeviceModule.checkPermission());
    }

    @Test
    public void clipboardCopiesAndIsReadOnce() {
        AppActivity activity = AppActivityTest.start();
        // The text holds double quotes, which the callback carries in Base64 so they cannot break
        // the script's string literal.
        DeviceModule.copyToClipboard("a \"quoted\" text");
        assertEquals("Copy success", ShadowToast.getTextOfLatestToast());
        DeviceModule.getClipboardText();
        List<String> script = AppActivityTest.script();
        assertEquals("DeviceModule.getClipboardTextCallback(\"YSAicXVvdGVkIiB0ZXh0\")", script.get(script.size() - 1));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // After reading, the clipboard holds empty text, so the script is handed the copied text
        // only once.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void webPageOpensWebActivity() {
        AppActivity activity = AppActivityTest.start();
        DeviceModule.openWebViewPage("https://example.com/rules");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Only the class of the started activity is checked here; the URL is checked by building
        // WebActivity from that same intent.
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The page is the content frame's first child, and its shadow records the URL it loaded.
        assertEquals("https://example.com/rules", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void storeUpdatePrefersTheStoreApp() {
        AppActivity activity = AppActivityTest.start();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.hlnt.ludo"));
        // At first only a browser answers the web link, so updateByGoogle opens that link.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, resolveInfo("com.browser"));
        DeviceModule.updateByGoogle();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hlnt.ludo")).setPackage("com.android.vending");
        // Once the store package answers the market link, that link is opened instead and aimed at
        // the store package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, resolveInfo("com.android.vending"));
        DeviceModule.updateByGoogle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(market.getData(), started.getData());
        assertEquals("com.android.vending", started.getPackage());
    }

    @Test
    public void shareWrapsSendInAChooser() {
        AppActivity activity = AppActivityTest.start();
        DeviceModule.shareImage("/sdcard/shot.png", "Share");
        // shareImage starts a chooser; the SEND intent inside it carries the picture as a file Uri
        // in EXTRA_STREAM.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new java.io.File("/sdcard/shot.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        DeviceModule.shardText("join me", "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // shardText is checked the same way, with the text in EXTRA_TEXT.
        assertEquals("join me", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    static ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        // Both packageName and name are set so the entry names a complete activity to resolve to.
        info.activityInfo.name = packageName + ".Main";
        return info;
    }
}
