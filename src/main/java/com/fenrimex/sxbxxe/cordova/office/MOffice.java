/*
 * Cordova plugin that answers document requests from JavaScript: it checks storage, checks whether
 * a named file exists, downloads a file, and opens a file in an external app. Every file name
 * passes through resolvePath, which prepends the document directory and rejects names whose
 * canonical form falls outside it. At most one download runs at a time. Its callback shows and
 * hides a shared, non-cancelable progress dialog and reports the saved path or an error back to
 * JavaScript. initialize must run before execute, because it sets the directory and creates the
 * dialog.
 */
package com.fenrimex.sxbxxe.cordova.office;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import belletec.frame.http.async.BelletecHttpAsyncCallback;
import belletec.frame.http.async.BelletecHttpAsyncMode;
import belletec.frame.http.async.BelletecHttpTask;
import belletec.opener.BelletecOpener;
import belletec.plugins.Plugins;

import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;

public class MOffice extends CordovaPlugin {
    /**
     * Overwritten on every execute call. The asynchronous paths capture that call's own
     * callbackContext parameter instead, so a later call cannot redirect an earlier download's
     * result.
     */
    private CallbackContext mCallbackContext = null;
    /**
     * Names are appended to this directory directly, so it must end with a separator for a plain
     * name to resolve inside it. For example, "/base" plus "a.pdf" gives "/basea.pdf", which
     * resolvePath rejects.
     */
    private String DIR;
    /**
     * execute refuses a new download only while this task's status is RUNNING. A pending or
     * finished task is simply replaced.
     */
    private BelletecHttpTask downloadAsync = null;
    /**
     * Shown by onPreHttp and closed only by onPostHttp or onCancelHttp, since it is not cancelable
     * by the user.
     */
    private ProgressDialog pgd = null;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.DIR = Plugins.getDocPath();
        this.pgd = new ProgressDialog(cordova.getActivity());
        this.pgd.setMessage("正在下载...");
        this.pgd.setCancelable(false);
    }

    /**
     * Returns true for each of the five recognised actions, even when the outcome was an error
     * sent through the callback. Any other action returns false, so Cordova reports it as invalid.
     * A missing argument makes getString throw JSONException out of this method.
     */
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        this.mCallbackContext = callbackContext;
        boolean result;
        if ("getExternalStorageEnable".equals(action)) {
            if (Plugins.isSdcardExist()) {
                this.mCallbackContext.success();
            } else {
                this.mCallbackContext.error("NO");
            }

            result = true;
        } else if ("existsFile".equals(action)) {
            String name = args.getString(0);
            String path = this.resolvePath(name);
            // A name that escapes the directory and a file that does not exist both get the same
            // "NO" error.
            if (path != null && new File(path).exists()) {
                this.mCallbackContext.success();
            } else {
                this.mCallbackContext.error("NO");
            }

            result = true;
        } else if ("downloadFile".equals(action)) {
            String name = args.getString(0);
            final String path = this.resolvePath(name);
            String url = args.getString(1);
            if (path == null) {
                this.mCallbackContext.error("INVALID PATH");
            } else if (this.downloadAsync != null && this.downloadAsync.getStatus() == AsyncTask.Status.RUNNING) {
                this.mCallbackContext.error("IN DOWNLOADING");
            } else {
                this.downloadAsync = null;
                // Builds a GET request whose response body is written to the resolved path.
                this.downloadAsync = BelletecHttpTask.create(BelletecHttpAsyncMode.GET).url(url).download(path);
                this.downloadAsync.responseProgress(null);
                this.downloadAsync.setCallback(new BelletecHttpAsyncCallback() {
                    public void onPreHttp() {
                        if (MOffice.this.pgd != null) {
                            MOffice.this.pgd.show();
                        }

                    }

                    public void onPostHttp() {
                        if (MOffice.this.pgd != null) {
                            MOffice.this.pgd.dismiss();
                        }

                    }

                    public void onCancelHttp() {
                        if (MOffice.this.pgd != null) {
                            MOffice.this.pgd.dismiss();
                        }

                    }

                    // On code 200, JavaScript receives the saved file's absolute path. Otherwise
                    // it receives msg, or "unknow" when msg is null.
                    public void onCallback(int code, String msg, String content, File file) {
                        if (code == 200) {
                            callbackContext.success(file.getAbsolutePath());
                        } else {
                            if (msg == null) {
                                msg = "unknow";
                            }

                            // The toast wording depends on whether an active network is available,
                            // so the user can tell a server failure from missing connectivity.
                            if (MOffice.this.isNetworkConnected()) {
                                Toast.makeText(MOffice.this.cordova.getActivity(), "下载失败 ,请重试！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MOffice.this.cordova.getActivity(), "网络连接失败,请检查网络设置!", Toast.LENGTH_SHORT).show();
                            }

                            callbackContext.error(msg);
                        }

                    }
                });
                BelletecHttpTask task = this.downloadAsync;
                // The task is already configured with its URL and target, so it starts with no
                // parameters.
                Object[] params = new Object[0];
                // Start the download through the monitoring agent when possible
                if (task instanceof AsyncTask) {
                    AsyncTaskInstrumentation.execute((AsyncTask) task, params);
                } else {
                    task.execute(params);
                }
            }

            result = true;
        } else if ("openFile".equals(action)) {
            String name = args.getString(0);
            final String path = this.resolvePath(name);
            if (path == null) {
                this.mCallbackContext.error("INVALID PATH");
                return true;
            }
            // Success is reported before the opener runs, so a failure to open the file never
            // reaches JavaScript.
            this.mCallbackContext.success();
            // The opener runs on Cordova's thread pool rather than on the thread that called
            // execute.
            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    BelletecOpener.with(MOffice.this.cordova.getActivity()).packageName("cn.wps.moffice_eng").open(path);
                }
            });
            result = true;
        } else if ("openPdfInSystem".equals(action)) {
            String name = args.getString(0);
            final String software = args.getString(1);
            final String path = this.resolvePath(name);
            if (path == null) {
                this.mCallbackContext.error("INVALID PATH");
                return true;
            }
            // The callback's success is sent from the worker thread before the app is chosen. A
            // software value other than the two matched names opens nothing but still reports
            // success.
            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    callbackContext.success();
                    // The comparison is case-sensitive, so "wps" matches neither branch.
                    if (software.equals("Wps")) {
                        BelletecOpener.with(MOffice.this.cordova.getActivity()).packageName("cn.wps.moffice_eng").open(path);
                    } else if (software.equals("Adobe")) {
                        String packageName = "com.adobe.reader";
                        MOffice.this.turnToApp(packageName, path);
                    }

                }
            });
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns the joined path, not its canonical form, when the canonical form stays under DIR.
     * Otherwise, or on IOException, it returns null. For example, with DIR "/base/", "a.pdf" gives
     * "/base/a.pdf", while "../x" canonicalises to "/x" and gives null.
     */
    private String resolvePath(String name) {
        String path = this.DIR + name;
        try {
            String basePath = new File(this.DIR).getCanonicalPath();
            // The trailing separator keeps a sibling such as "/base2/f" from matching the prefix
            // "/base".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (new File(path).getCanonicalPath().startsWith(prefix)) {
                return path;
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Reports false when there is no active network or when any step throws.
     */
    private boolean isNetworkConnected() {
        boolean result = false;

        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) this.cordova.getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                result = mNetworkInfo.isAvailable();
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Views the file as application/pdf in the fixed reader package. If building or starting the
     * intent throws, for example because the app is not installed, it opens that package's store
     * page instead.
     */
    private void turnToApp(String packageName, String path) {
        try {
            Intent intent = new Intent();
            intent.setPackage("com.adobe.reader");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String target = "application/pdf";
            Uri uri = Uri.fromFile(new File(path));
            intent.setDataAndType(uri, target);
            this.cordova.getActivity().startActivity(intent);
        } catch (Exception e) {
            this.toMarket("com.adobe.reader");
        }

    }

    /**
     * A null or empty name opens a store search; any other name opens that package's details page.
     */
    public void toMarket(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (packageName == null || packageName.equals("")) {
                uri = Uri.parse("market://search");
            } else {
                uri = Uri.parse("market://details?id=" + packageName);
            }

            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.cordova.getActivity().startActivity(intent);
        } catch (Exception e) {
            // This method can be reached from a thread-pool worker through turnToApp, so the toast
            // is posted to the UI thread.
            this.cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MOffice.this.cordova.getActivity().getApplicationContext(), "无法打开应用市场！请手动下载Adobe Reader软件！", Toast.LENGTH_LONG).show();
                }
            });
        }

    }
}
