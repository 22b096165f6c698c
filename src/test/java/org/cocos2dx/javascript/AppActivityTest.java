/*
 * Robolectric tests that start AppActivity and check what it passes on: script calls are read back
 * from ShadowLog under the tag Cocos2dxJavascriptJavaBridge, and Firebase calls under the tag
 * FirebaseAnalytics. start launches through the package's launcher intent, so the activity comes
 * up with no extras, and the other test classes reuse both start and script.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** The lines the script received through the engine stand-in. */
    static List<String> script() {
        List<String> lines = new java.util.ArrayList<>();
        // Lines keep the order in which they were logged, so index 0 is the first call after
        // launch and the last index the most recent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            lines.add(item.msg);
        }
        return lines;
    }

    static AppActivity start() {
        // The launcher intent comes from the app's own package, so the launch carries no extras.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.hlnt.ludo");
        return Robolectric.buildActivity(AppActivity.class, launch).setup().get();
    }

    private static ImageView splash(AppActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // The splash is found as the ImageView child of the content frame; null means it has
            // been removed.
            if (child instanceof ImageView) {
                return (ImageView) child;
            }
        }
        return null;
    }

    @Test
    public void launchSendsExtrasShowsSplashAndHidesIt() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .setAction(Intent.ACTION_MAIN).putExtra("invite", "abc").putExtra("level", 3);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();

        assertSame(activity, AppActivity.appActivity);
        String line = script().get(0);
        assertTrue(line, line.startsWith("DeviceModule.getStartApplicationParams(\""));
        // The argument sits between the first and last double quote and is Base64 of the JSON
        // extras; level, put as an int, comes back as the number 3.
        String base64 = line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
        JSONObject params = new JSONObject(new String(android.util.Base64.decode(base64, 0), "UTF-8"));
        assertEquals("abc", params.getString("invite"));
        assertEquals(3, params.getInt("level"));

        assertNotNull(splash(activity));
        // Called on the main thread, runOnUiThread runs the removal at once, so the check right
        // after it sees the result.
        DeviceModule.hideSplash();
        assertNull(splash(activity));
    }

    @Test
    public void launchWithoutExtrasSendsEmptyObject() {
        start();
        // With no extras the argument never changes, so the whole line is compared.
        assertEquals("DeviceModule.getStartApplicationParams(\"e30=\")", script().get(0));
    }

    @Test
    public void backKeySendsBackKeyEvent() {
        AppActivity activity = start();
        activity.onBackPressed();
        // The last line is checked because the launch already logged the start parameters.
        assertEquals("DeviceModule.backKeyEvent()", script().get(script().size() - 1));
    }

    @Test
    public void analyticsReachFirebase() {
        start();
        DeviceModule.logEvent("level_up");
        DeviceModule.tagFireBase("vip");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // Only the start of the event message is fixed, since more text follows the event name.
        assertTrue(logs.get(0).msg.startsWith("logEvent level_up"));
        assertEquals("setUserProperty tag=vip", logs.get(1).msg);
    }
}
