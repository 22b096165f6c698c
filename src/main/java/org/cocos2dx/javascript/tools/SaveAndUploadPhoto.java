/*
 * Uploads form fields and picture files to a URL as one multipart/form-data POST on a new
 * background thread. uploadMany writes the parts straight to the connection stream and uses pathOf
 * to pick which file of each LocalMedia to send. The outcome is only logged; callers get no result
 * or callback.
 */
package org.cocos2dx.javascript.tools;

import android.util.Log;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SaveAndUploadPhoto {
    private static final String TAG = "SaveAndUploadPhoto";
    private static final String CRLF = "\r\n";

    /**
     * Sends one multipart/form-data POST off the UI thread: each param as a form field, each
     * picture's file as a file part named pictureKey.
     */
    public static void uploadMany(final String url, final Map<String, Object> params, final List<LocalMedia> pictures, final String pictureKey) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A random UUID makes it unlikely that the boundary text shows up inside a file's
                // bytes.
                String boundary = "----" + UUID.randomUUID().toString();
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        // Each field part is "--boundary", a Content-Disposition header, a blank
                        // line, then the value's string form and CRLF; a value of 5 is sent as the
                        // text 5.
                        out.write(("--" + boundary + CRLF
                                + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF + CRLF
                                + entry.getValue() + CRLF).getBytes("UTF-8"));
                    }
                    for (LocalMedia media : pictures) {
                        File file = new File(pathOf(media));
                        out.write(("--" + boundary + CRLF
                                + "Content-Disposition: form-data; name=\"" + pictureKey + "\"; filename=\"" + file.getName() + "\"" + CRLF
                                + "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes("UTF-8"));
                        // A file that cannot be opened throws IOException, which ends the whole
                        // upload and is only logged.
                        InputStream in = new FileInputStream(file);
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                        out.write(CRLF.getBytes("UTF-8"));
                    }
                    // The closing delimiter adds two dashes after the boundary; without it the
                    // server sees an unfinished body.
                    out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
                    out.close();
                    // Reading the status code waits for the server's reply; the code is logged and
                    // not otherwise used.
                    Log.i(TAG, "upload " + url + " status " + connection.getResponseCode());
                } catch (IOException e) {
                    Log.e(TAG, "upload " + url, e);
                } finally {
                    if (connection != null) {
                        // Runs on success and failure alike, freeing the connection.
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /** The compressed file, else the cut one, else the original, as getPhotoBase64Data picks. */
    private static String pathOf(LocalMedia media) {
        if (media.isCompressed()) {
            return media.getCompressPath();
        }
        return media.isCut() ? media.getCutPath() : media.getPath();
    }
}
