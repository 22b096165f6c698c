/*
 * Drives the offer screen that DeviceModule.openTaskWebView opens from an offer JSON. It builds
 * TaskInfoActivity from the intent that AppActivity started, then checks the page loaded, the
 * download button's label and the DeviceModule.offerStateChange(id,state) lines sent to the
 * script. These are checked as the offer moves through download, failure, retry, install and
 * launch. Download progress is simulated by setting the status of the shadow DownloadManager
 * request, notifying the downloads URI and idling the main looper so the activity reacts before
 * each assertion.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.hlnt.ludo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskInfoActivityTest {
    /**
     * offer_id 7 is the id in every state line; download_url and app_name become the request URI
     * and title, and app_name also names the saved Game.apk.
     */
    private static final String OFFER = "{\"web_url\":\"https://offers.test/7\",\"download_url\":\"https://offers.test/game.apk\","
            + "\"package_name\":\"com.example.game\",\"app_name\":\"Game\",\"offer_id\":\"7\"}";

    private AppActivity appActivity;

    @Before
    public void setUp() {
        // Places the public external directories under the shadow external storage root; the
        // install URI checked later ends in external/Download/Game.apk.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        appActivity = AppActivityTest.start();
    }

    private TaskInfoActivity openOffer() {
        DeviceModule.openTaskWebView(OFFER);
        // getNextStartedActivity removes the intent from the queue; setup() then takes the
        // activity through create, start and resume.
        Intent intent = shadowOf(appActivity).getNextStartedActivity();
        ActivityController<TaskInfoActivity> controller = Robolectric.buildActivity(TaskInfoActivity.class, intent);
        return controller.setup().get();
    }

    private static String lastScript() {
        List<String> script = AppActivityTest.script();
        return script.get(script.size() - 1);
    }

    private static void notifyDownloads(TaskInfoActivity activity) {
        // The activity is expected to observe this URI. idle() runs what the change posts to the
        // main looper, so the button text is updated before the test reads it.
        activity.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offerPageDownloadsAndInstalls() {
        // Storage permission is granted first, so the click below starts a download instead of
        // asking.
        shadowOf(appActivity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TaskInfoActivity activity = openOffer();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://offers.test/7", shadowOf(webView).getLastLoadedUrl());
        Button button = activity.findViewById(R.id.downLoadBtn);
        assertEquals("Download", button.getText().toString());
        // Without the package installed, the loaded page reports state 1 and the button offers a
        // download.
        assertEquals("DeviceModule.offerStateChange(7,1)", lastScript());

        button.performClick();
        assertEquals("DeviceModule.offerStateChange(7,2)", lastScript());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("Game", shadowOf(request).getTitle().toString());
        assertEquals(Uri.parse("https://offers.test/game.apk"), shadowOf(request).getUri());

        // A running download whose size is still unknown, then a failure and a second try.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        notifyDownloads(activity);
        // A running download whose total size is unknown shows 0%.
        assertEquals("0%", button.getText().toString());
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        notifyDownloads(activity);
        assertEquals(activity.getString(R.string.app_status_download_fail), button.getText().toString());
        // After a failure, a second click queues a new request at index 1 for the same URL.
        button.performClick();
        request = shadowOf(manager).getRequest(1);
        assertEquals(Uri.parse("https://offers.test/game.apk"), shadowOf(request).getUri());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        notifyDownloads(activity);
        assertEquals("Install", button.getText().toString());
        // A successful download starts an ACTION_VIEW intent for the APK through the app's
        // FileProvider, and the offer reports state 3.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.hlnt.ludo.fileprovider/external/Download/Game.apk", install.getData().toString());
        assertEquals("DeviceModule.offerStateChange(7,3)", lastScript());
    }

    @Test
    public void installedPackageStartsAndMissingKeyOpensNothing() {
        // The installed package plus a launcher activity for it make the offer count as installed,
        // so the button offers to start it and the state is 0.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(appActivity.getPackageManager()).installPackage(game);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game");
        shadowOf(appActivity.getPackageManager()).addResolveInfoForIntent(launch, DeviceModuleTest.resolveInfo("com.example.game"));

        TaskInfoActivity activity = openOffer();
        Button button = activity.findViewById(R.id.downLoadBtn);
        assertEquals("Start Application", button.getText().toString());
        assertEquals("DeviceModule.offerStateChange(7,0)", lastScript());
        // Clicking launches the game's package and reports state 5.
        button.performClick();
        assertEquals("com.example.game", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("DeviceModule.offerStateChange(7,5)", lastScript());

        // Without an offer_id key, openTaskWebView must start no activity at all.
        DeviceModule.openTaskWebView(OFFER.replace("\"offer_id\":\"7\"", "\"offer\":\"7\""));
        assertNull(shadowOf(appActivity).getNextStartedActivity());
    }
}
