/*
 * Shows a web page for an offer and, when a download link is supplied, drives a single button
 * through download, install and launch of a companion APK. The button click, the system
 * DownloadManager and the resume check all share the flags isLoading, apkDownloaded and
 * appInstalled. A ContentObserver posts to a Handler, and the Handler re-queries the download row
 * to update the button and progress bar. Each step is reported to the script layer through
 * offerStateChange, using state codes 0 to 5. The Handler must be created before the observer, and
 * the observer is registered in onResume and unregistered in onPause and onDestroy.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hlnt.ludo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.tools.AppUtils;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The APK is always saved as appName plus ".apk" in the public Downloads folder, and that name is
 * rebuilt wherever the file is deleted, downloaded or installed.
 */
public class TaskInfoActivity extends AppCompatActivity {
    private static final String TAG = "TaskInfoActivity";
    private DownloadManager mDownloadManager;
    /**
     * Id returned by enqueue, used to filter the status query and to remove the entry on failure;
     * it stays 0 until the first download starts.
     */
    private long downloadId;
    private static final int REQ_PERMISSION_CODE = 0x1000;
    private Button _btn;
    private WebView _webView;
    private ProgressBar _progressBar;
    private String appName = "";
    private String url = "";
    private String package_name = "";
    private String offer_id = "";
    /**
     * Set when a download is enqueued and cleared only when the download fails, so repeated clicks
     * cannot enqueue a second copy.
     */
    private boolean isLoading = false;
    /**
     * True only after the query reports STATUS_SUCCESSFUL; it makes the next click install instead
     * of download.
     */
    private boolean apkDownloaded = false;
    /**
     * Set by onResume from the installed-package check; when true, a click launches the app.
     */
    private boolean appInstalled = false;
    private Uri downLoadUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_info);
        _btn = findViewById(R.id.downLoadBtn);
        _progressBar = findViewById(R.id.progressBar);
        Intent params = getIntent();
        Bundle bundle = params.getExtras();
        // The page URL is loaded even when there is no download link, so the page alone can be
        // shown.
        String web_url = bundle.getString("web_url");
        initView(web_url);
        this.url = bundle.getString("download_url");

        View btn_layout = findViewById(R.id.btn_layout);
        // Without a download URL the button row is hidden and the method returns before the
        // handler, manager and observer are created, which leaves downloadObserver null for the
        // lifecycle methods below.
        if (this.url == null || this.url.length() == 0) {
            btn_layout.setVisibility(View.GONE);
            return;
        } else {
            btn_layout.setVisibility(View.VISIBLE);
        }

        this.offer_id = bundle.getString("offer_id");
        this.package_name = bundle.getString("package_name");
        this.appName = bundle.getString("app_name");
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File apkFile = new File(directory, appName + ".apk");
        // Any file left from an earlier visit is removed, so apkDownloaded, which starts false,
        // matches what is on disk.
        if (apkFile.exists()) {
            apkFile.delete();
        }

        _btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Click priority is launch if installed, then install if the download finished,
                // otherwise start the download.
                if (appInstalled) {
                    AppUtils.startApp(TaskInfoActivity.this, package_name);
                    // An empty offer_id skips reporting, while a null offer_id still reports.
                    if (offer_id != null && offer_id.length() <= 0) return;
                    offerStateChange(5);
                } else {
                    if (!apkDownloaded) {
                        downLoadApk();
                        _btn.setText("Downloading...");
                    } else {
                        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        File apkFile = new File(directory, appName + ".apk");
                        AppUtils.installApp(TaskInfoActivity.this, apkFile);
                        if (offer_id != null && offer_id.length() <= 0) return;
                        offerStateChange(4);
                    }
                }
            }
        });

        // Must come before the observer, whose constructor passes this handler to ContentObserver;
        // reversing them would hand it null.
        handler = new DownloadStateHandler();

        mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadObserver = new DownloadChangeObserver();

    }

    /**
     * On Android M and above, a missing storage permission triggers a request and returns; the
     * grant callback calls this method again.
     */
    private void downLoadApk() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[0]),
                        REQ_PERMISSION_CODE);
                return;
            }
        }
        // The guard sits after the permission check, so a denied request never sets isLoading.
        if (isLoading) return;
        isLoading = true;
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File apkFile = new File(directory, appName + ".apk");
        if (apkFile.exists()) {
            if (apkFile.delete()) System.out.print("delete");
        }

        Uri resource = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        // Allows both mobile data and Wi-Fi, and the notification stays after completion.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(appName);
        // Uses the same folder and name that the install step and the deletion in onCreate
        // rebuild.
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                appName + ".apk");
        /* 将下载任务加入下载队列，否则不会进行下载 */
        downloadId = mDownloadManager.enqueue(request);

        // 注册 Content Observer 监听下载进度
        getContentResolver().registerContentObserver(Uri.parse("Content://com.hlnt.ludo.fileprovider"), true, downloadObserver);
        // State 2 marks the download as started; it is skipped only when offer_id is empty.
        if (offer_id == null || offer_id.length() > 0) offerStateChange(2);

    }

    /**
     * The request counts as granted only if every result is granted, so an empty result array also
     * counts as granted and retries the download. Permissions whose rationale is no longer shown
     * are treated as refused for good, and the dialog then sends the user to this app's settings
     * page.
     */
    public void requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean granted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            downLoadApk();
        } else {
            List<String> permissionList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                if (!showRationale) {
                    permissionList.add(permissions[i]);
                }
            }
            if (permissionList.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("These permissions are required for download apk");
                builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this activity's own request code is handled; other codes are ignored.
        switch (requestCode) {
            case REQ_PERMISSION_CODE: {
                requestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            default:
                break;
        }
    }

    private DownloadChangeObserver downloadObserver;
    private DownloadStateHandler handler;

    private void initView(String webUrl) {

        this._webView = findViewById(R.id.webView);
        WebSettings webSettings = this._webView.getSettings();
        webSettings.setDomStorageEnabled(true); // 设置开启DOM存储
        webSettings.setJavaScriptEnabled(true); // 设置开启JavaScript
        webSettings.setBlockNetworkImage(false);// 设置开启加载图片

        this._webView.setWebViewClient(new WebViewClient() {

            //重写WebViewClient类的shouldOverrideUrlLoading()方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "url: " + url);
                view.loadUrl(url);
                return true;
            }
        });
        this._webView.loadUrl(webUrl);


    }

    /**
     * The message content is ignored, and every message runs a full query of the download row.
     */
    private class DownloadStateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            queryState();
        }
    }

    class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver() {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The observer does no work on its own; it defers to the handler, which was passed to
            // the super constructor.
            handler.sendMessage(handler.obtainMessage(0, 0));
        }
    }

    /**
     * Reads the single row for downloadId and maps its status onto the button, the progress bar
     * and the flags. A missing row or an empty cursor leaves the UI unchanged.
     */
    private void queryState() {
        /* DownloadManager.Query负责查询下载信息 */
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        /* 执行查询，并返回一个Cursor */
        Cursor cursor = mDownloadManager.query(query);
        if (cursor != null && cursor.moveToFirst()) {
            int state = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
            int byteTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            int downLoaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
            Log.d(TAG, title + "\n" + "Downloaded " + byteTotal + " / " + downLoaded);

            int progress = 0;

            // PAUSED and PENDING have no break, so they fall through to the RUNNING branch and
            // update progress the same way.
            switch (state) {
                case DownloadManager.STATUS_PAUSED:
                    Log.v(TAG, "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Log.v(TAG, "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    Log.v(TAG, "STATUS_RUNNING");
                    apkDownloaded = false;
                    // The percentage stays 0 until both sizes are known. It is capped at 100 if
                    // more bytes are counted than the total. For example, 2,500,000 of 10,000,000
                    // bytes gives 0.25 × 100 = 25, shown as "25%".
                    if (downLoaded > 0 && byteTotal > 0) {
                        if (downLoaded > byteTotal) {
                            progress = 100;
                        } else {
                            progress = (int) (((double) downLoaded / byteTotal) * 100);
                        }
                    }
                    _btn.setText(progress + "%");
                    // The bar is scaled in raw bytes here but set to 100 of 100 on success.
                    _progressBar.setMax(byteTotal);
                    _progressBar.setProgress(downLoaded);
                    Log.i(TAG, downLoaded + "/" + byteTotal + "  " + progress + "%");
                    break;
                // On success the installer is opened right away and state 3 is reported, with no
                // check on offer_id.
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    Log.v(TAG, "下载完成");
                    apkDownloaded = true;
                    _progressBar.setMax(100);
                    _progressBar.setProgress(100);
                    _btn.setText("Install");
                    File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File apkFile = new File(directory, appName + ".apk");
                    AppUtils.installApp(this, apkFile);
                    offerStateChange(3);
                    break;
                // The failed entry is removed and isLoading is cleared, so the next click enqueues
                // a new download; apkDownloaded stays false.
                case DownloadManager.STATUS_FAILED:
                    //清除已下载的内容
                    Log.v(TAG, "STATUS_FAILED");
                    mDownloadManager.remove(downloadId);
                    isLoading = false;
                    _btn.setText(this.getString(R.string.app_status_download_fail));
                    break;
            }
        }
        // The cursor is closed on every path, including when it has no row.
        if (cursor != null) cursor.close();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returns when the package name is null or 7 characters or shorter; this also covers the
        // case where onCreate returned early, since package_name is then still the empty string.
        if (this.package_name == null || this.package_name.length() <= 7) return;

        // This registration is paired with the unregister in onPause, so progress is only tracked
        // while the activity is in front.
        getContentResolver().registerContentObserver(
                Uri.parse("content://downloads/my_downloads"), true,
                downloadObserver);

        // Sets the button and reports state 0 (installed), 3 (downloaded) or 1 (not yet
        // downloaded), each time the activity resumes.
        boolean isInstalled = AppUtils.isAppInstalled(this, this.package_name);
        if (isInstalled) {
            _btn.setText("Start Application");
            appInstalled = true;
            if (offer_id == null || offer_id.length() > 0) offerStateChange(0);
        } else {
            appInstalled = false;
            if (apkDownloaded) {
                _btn.setText("Install");
                if (offer_id == null || offer_id.length() > 0) offerStateChange(3);
            } else {
                _btn.setText("Download");
                if (offer_id == null || offer_id.length() > 0) offerStateChange(1);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null when onCreate returned early because there was no download URL.
        if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
    }

    @Override
    protected void onDestroy() {
        if (this._webView != null) {
            // Loads an empty page and clears history before destroy, then drops the reference so
            // onKeyDown cannot reach a destroyed view.
            this._webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this._webView.setTag(null);
            this._webView.clearHistory();
            this._webView.destroy();
            this._webView = null;
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        // Unregisters again in case the activity is destroyed without a matching pause.
        if (this.downloadObserver != null) {
            this.getContentResolver().unregisterContentObserver(downloadObserver);
        }
    }

    // 捕获返回键按下事件
    //当要返回时，查看网页浏览历史发现还有上一个网页，
    // 就返回上一个网页，而不退出当前程序，反之退出当前程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through WebView history first and leaves the activity only when there is no
        // earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && _webView.canGoBack()) {

            _webView.goBack(); //返回上个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The call is posted to the GL thread, where the script engine runs. offer_id is inserted into
     * the script text without quotes, so a null value becomes the literal null. For example,
     * offer_id "12" with state 3 evaluates DeviceModule.offerStateChange(12,3).
     */
    private void offerStateChange(final int state) {

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("DeviceModule.offerStateChange(" + offer_id + "," + state + ")");
            }
        });

    }
}
