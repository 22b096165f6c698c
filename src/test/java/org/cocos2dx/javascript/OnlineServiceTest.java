/*
 * Robolectric tests for the online service: the loading dialog shown while a conversation opens,
 * and the chat user's text form.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import io.norrozo.users.KMUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OnlineServiceTest {

    @Test
    public void loadingDialogClosesOnceTheConversationIsLaunched() {
        AppActivityTest.start();
        DeviceModule.openOnlineService("help");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The dialog shows "Loading" and cannot be cancelled while the conversation is opened.
        assertTrue(dialog.isShowing());
        assertEquals("Loading", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // Idling the main looper runs the queued work, after which the dialog must be closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void chatUserShowsItsId() {
        KMUser user = new KMUser();
        user.assignUserName("ann");
        // toString includes the assigned user name after "userId : ".
        assertTrue(user.toString(), user.toString().contains("userId : ann"));
    }
}
