/*
 * Robolectric tests for the picture flow: the storage permission before the picker, picked files
 * reaching the script, Base64 of a picture's file, and the multipart upload. Pictures are small
 * text files in the cache dir, and media builds the LocalMedia JSON that the tests pass to
 * DeviceModule. The upload test runs a local HttpServer and waits on a queue for what it received,
 * because the upload happens on its own thread.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /**
     * The contents are short text, so each file's Base64 can be checked exactly.
     */
    private static File picture(Activity activity, String name, String content) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /**
     * Paths may be empty strings; the two flags pick which path getPhotoBase64Data and the upload
     * use.
     */
    private static String media(String path, String cutPath, String compressPath, boolean cut, boolean compressed) throws Exception {
        return new JSONObject().put("path", path).put("cutPath", cutPath).put("compressPath", compressPath)
                .put("isCut", cut).put("compressed", compressed).toString();
    }

    @Test
    public void storagePermissionComesBeforeThePicker() {
        AppActivity activity = AppActivityTest.start();
        // Without the storage permission choosePictures asks for it first, seen here as a started
        // ACTION_REQUEST_PERMISSIONS request with code 101, and does not open the picker.
        DeviceModule.choosePictures(3, "[]");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        assertEquals(101, request.requestCode);
        // No second request means the picker was not started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the grant in place chooseAvatar goes straight to the picker, for a single picture.
        DeviceModule.chooseAvatar();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertFalse(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
    }

    @Test
    public void chosenPicturesReachTheScript() throws Exception {
        AppActivity activity = AppActivityTest.start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceModule.choosePictures(2, "[]");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // The picker asks for images under PictureConfig.CHOOSE_REQUEST, the code
        // AppActivity.onActivityResult answers.
        assertEquals(PictureConfig.CHOOSE_REQUEST, picker.requestCode);

        File first = picture(activity, "a.png", "first");
        File second = picture(activity, "b.png", "second");
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(first));
        clip.addItem(new ClipData.Item(Uri.fromFile(second)));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture(activity, "c.png", "third"))));
        Intent result = new Intent();
        result.setClipData(clip);
        // Three files come back, but choosePictures was given 2, and the callback holds two.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);

        List<String> script = AppActivityTest.script();
        String line = script.get(script.size() - 1);
        assertTrue(line, line.startsWith("DeviceModule.choosePicturesCallback('"));
        // The callback argument sits in single quotes and is Base64 of a JSON array whose items
        // are LocalMedia JSON strings.
        JSONArray array = new JSONArray(new String(Base64.decode(line.substring(line.indexOf('\'') + 1, line.lastIndexOf('\'')), 0), "UTF-8"));
        assertEquals(2, array.length());
        assertEquals(first.getPath(), LocalMedia.creatByJESON(array.getString(0)).getPath());
        assertEquals(second.getPath(), LocalMedia.creatByJESON(array.getString(1)).getPath());
        // Flag 0 is DEFAULT, whose output ends in a newline, so getPhotoBase64Data is expected in
        // that form rather than the NO_WRAP form of tools.Base64.encode.
        assertEquals(Base64.encodeToString("first".getBytes("UTF-8"), 0), DeviceModule.getPhotoBase64Data(array.getString(0)));
    }

    @Test
    public void photoBase64TakesCompressedThenCutThenOriginal() throws Exception {
        AppActivity activity = AppActivityTest.start();
        String original = picture(activity, "o.png", "original").getPath();
        String cut = picture(activity, "c.png", "cut").getPath();
        String compressed = picture(activity, "z.png", "compressed").getPath();
        // The compressed file wins whenever compressed is true, the cut file when only isCut is
        // true, else the original; each expected string ends in a newline, as DEFAULT encoding
        // gives.
        assertEquals("Y29tcHJlc3NlZA==\n", DeviceModule.getPhotoBase64Data(media(original, cut, compressed, true, true)));
        assertEquals("Y3V0\n", DeviceModule.getPhotoBase64Data(media(original, cut, compressed, true, false)));
        assertEquals("b3JpZ2luYWw=\n", DeviceModule.getPhotoBase64Data(media(original, cut, compressed, false, false)));
        // With the original path empty and no flag set, no file can be read and the result is
        // null.
        assertNull(DeviceModule.getPhotoBase64Data(media("", cut, compressed, false, false)));
    }

    @Test
    public void uploadSendsOneMultipartPost() throws Exception {
        AppActivity activity = AppActivityTest.start();
        final BlockingQueue<String> requests = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body.toString("UTF-8"));
                // Status 200 with length -1 sends a reply with no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            String pictures = new JSONArray()
                    .put(media(picture(activity, "p1.png", "PIXELS-1").getPath(), "", "", false, false))
                    .put(media("", "", picture(activity, "p2.png", "PIXELS-2").getPath(), false, true)).toString();
            DeviceModule.uploadPhotoArr("http://127.0.0.1:" + server.getAddress().getPort() + "/upload",
                    "{\"room\":\"r1\",\"seat\":5,\"vip\":true,\"extra\":{\"a\":1}}", pictures, "photo");
            // The upload runs on another thread, so the test waits up to ten seconds for the
            // request.
            String request = requests.poll(10, TimeUnit.SECONDS);
            assertTrue(request, request.startsWith("POST multipart/form-data; boundary="));
            assertTrue(request.contains("name=\"room\"\r\n\r\nr1\r\n"));
            assertTrue(request.contains("name=\"seat\"\r\n\r\n5\r\n"));
            assertTrue(!request.contains("vip") && !request.contains("extra"));
            // The plain picture keeps its original file name; the compressed one is also sent
            // under the part name photo.
            assertTrue(request.contains("name=\"photo\"; filename=\"p1.png\""));
            assertTrue(request.contains("PIXELS-1") && request.contains("PIXELS-2"));
            // An empty queue after one more second shows that both pictures went in a single
            // request.
            assertNull(requests.poll(1, TimeUnit.SECONDS));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop(0);
        }
    }
}
