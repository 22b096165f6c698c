/*
 * Stand-in for the support-chat SDK's conversation builder (renamed and obfuscated, not served,
 * and its service can't be had here): u(...) logs the launch of the support conversation and
 * answers the callback's a(...) on the main thread.
 */
package io.norrozo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.norrozo.callbacks.KmCallback;

public class KmConversationBuilder {
    private static final String TAG = "KmConversationBuilder";
    private final Context context;
    private boolean singleConversation;

    public KmConversationBuilder(Context context) {
        this.context = context;
    }

    public KmConversationBuilder x(boolean singleConversation) {
        this.singleConversation = singleConversation;
        return this;
    }

    public void u(final KmCallback callback) {
        Log.i(TAG, "launch support conversation from " + context + " single=" + singleConversation);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a("conversation launched");
            }
        });
    }
}
