/*
 * Wraps the platform Base64: encode emits no line breaks, while decode with DEFAULT also accepts
 * text that contains them.
 */
package org.cocos2dx.javascript.tools;

import java.io.UnsupportedEncodingException;

/**
 * Standard Base64 on one line, so the text can stand inside a script string literal.
 */
public class Base64 {

    public static String encode(byte[] data) throws UnsupportedEncodingException {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) throws UnsupportedEncodingException {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
