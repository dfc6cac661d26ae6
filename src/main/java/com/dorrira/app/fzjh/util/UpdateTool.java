/*
 * Downloads an update APK with FileDownloader and shows its progress in a dialog. It then checks
 * the file's MD5 against the expected hash and, on a match, records the version and hands the file
 * to the system installer. download() picks a directory with enough space, opens the progress
 * dialog and starts the task. The listener sends progress and the final outcome back on the UI
 * thread into onPostExecute, which either installs or shows a blocking error dialog through
 * processError. status follows AsyncTask's PENDING, RUNNING and FINISHED states for callers
 * polling getStatus(), and each dialog and finish() uses whichever activity is held at that
 * moment.
 */
package com.dorrira.app.fzjh.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.dorrira.app.fzjh.FzjhApplication;
import com.dorrira.app.fzjh.FzjhPreference;
import com.dorrira.app.fzjh.LocalFileProvider;
import com.dorrira.app.fzjh.activity.LauncherActivity;
import com.dorrira.app.fzjh.base.R;

import java.io.File;

public class UpdateTool {

    static final String TAG = "UpdateTool";

    /**
     * Starts PENDING, becomes RUNNING once download starts the task, and becomes FINISHED on
     * completion, pause or error; the early no-space and directory-error returns leave it at
     * PENDING.
     */
    private AsyncTask.Status status;
    private final String versionName;
    /**
     * Expected hash, compared as is against the lowercased MD5 of the downloaded file, so it must
     * be lowercase hex to ever match.
     */
    private final String md5;
    /**
     * Version code saved to preferences together with the file path, only after the hash check
     * passes.
     */
    private final int code;
    private Activity launcherActivity;
    private ProgressDialog progressDialog;
    /**
     * Required space, compared directly against free-space figures reported in KB.
     */
    private final int size;
    private BaseDownloadTask task;
    /**
     * Set by download and read later by onPostExecute to hash, delete or install the file.
     */
    private String filePath;

    public UpdateTool(Activity activity, String versionName, String md5,
                      int code, int size) {
        this.launcherActivity = activity;
        this.versionName = versionName;
        this.md5 = md5;
        this.code = code;
        this.size = size;
        this.status = AsyncTask.Status.PENDING;
    }

    /**
     * Swaps the activity that all later dialogs, UI-thread posts, installs and finish() calls use,
     * including those from a download already running.
     */
    public void setActivity(Activity launcherActivity) {
        this.launcherActivity = launcherActivity;
    }

    /**
     * Non-cancelable horizontal dialog starting at 0, so the user cannot dismiss it mid-download;
     * only onPostExecute dismisses it.
     */
    protected void preExe() {
        progressDialog = new ProgressDialog(launcherActivity, R.style.UpdateTheme);
        progressDialog.setMessage("正在下载放置江湖" + versionName);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void installApk(Activity activity, File file) {
        if (file != null) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);

            Uri apkUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // 参数二:fileprovider authorities
                apkUri = LocalFileProvider.getUriForFile(activity, FzjhApplication.getChannel() + ".fzjh.files.provider", file);
            } else {
                apkUri = Uri.fromFile(file);
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

            activity.startActivity(intent);
        }
    }

    /**
     * Posts a notification whose tap reopens LauncherActivity through a PendingIntent with request
     * code 100.
     */
    public static void noticeDownloadError(Context context) {
        Intent intent = new Intent(context, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        PendingIntent pendingIntent = PendingIntent.getActivity(FzjhApplication.sContext, 100, intent, 0);
        LocalUtil.notification(context, "放置江湖应用已下载失败", 100, pendingIntent, 0);
    }

    public String download(String strurl) {
        String rootPath;
        // External downloads directory first, then the app's own directory, each only if its free
        // KB exceed size; e.g. size 80000 with 50000 KB free externally and 120000 KB in the app
        // directory picks the app directory.
        if (StorageUtil.getSDCardFreeMemoryByKB() > size) {
            File dir = launcherActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (!dir.exists()) dir.mkdirs();
            rootPath = dir.getAbsolutePath();
        } else if (StorageUtil.getApplicationDirFreeMemoryByKB(launcherActivity) > size) {
            rootPath = StorageUtil.getApplicationPath(launcherActivity);
        } else {
            // Reported synchronously before preExe, so no progress dialog from this call exists
            // yet and only the error dialog appears.
            onPostExecute("noSpace");
            return "noSpace";
        }
        android.util.Log.e(TAG, "rootPath = " + rootPath);
        File downLoadDir = new File(rootPath);
        if (!downLoadDir.exists()) {
            try {
                downLoadDir.mkdirs();
            } catch (Exception e) {
                android.util.Log.e(TAG, e.getMessage(), e);
                onPostExecute("error");
                return "error";
            }
        }
        // The file is named after the last path segment of the URL, e.g. one ending in
        // /files/game.apk is saved as game.apk in the chosen directory.
        String[] splits = strurl.split("/");
        String name = splits[splits.length-1];
        final File file = new File(downLoadDir, name);
        filePath = file.getAbsolutePath();
        android.util.Log.d(TAG, "update filePath = " + filePath);
        // The dialog is created before the task starts so progress callbacks have one to update.
        preExe();
        status = AsyncTask.Status.RUNNING;
        task = FileDownloader.getImpl().create(strurl);
        task.setPath(file.getAbsolutePath());
        // Only progress, completed, paused and error act; the other callbacks are left empty.
        task.setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {}
            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {}
            @Override
            protected void progress(BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
                android.util.Log.w(TAG, "progress");
                if (progressDialog != null) {
                    // runOnUiThread makes sure the dialog is touched on the UI thread whichever
                    // thread the listener runs on.
                    launcherActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Percent from byte counts: 3,000,000 of 12,000,000 bytes gives 0.25 *
                            // 100 = 25; the float cast avoids integer division, which would stay 0
                            // until the very end.
                            int progress = (int)((float)soFarBytes / totalBytes * 100f);
                            progressDialog.setProgress(progress);
                        }
                    });
                }
            }
            @Override
            protected void blockComplete(BaseDownloadTask task) {}
            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {}
            @Override
            protected void completed(BaseDownloadTask task) {
                android.util.Log.w(TAG, "completed");
                launcherActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute("success");
                    }
                });
                // Set right after posting, so it can read FINISHED before the MD5 check and
                // install have run.
                status = AsyncTask.Status.FINISHED;
            }
            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                android.util.Log.w(TAG, "paused");
                // A pause, as cancel() triggers, marks the task finished but reports no result
                // through onPostExecute.
                status = AsyncTask.Status.FINISHED;
            }
            @Override
            protected void error(BaseDownloadTask task, final Throwable e) {
                android.util.Log.e(TAG, e.getMessage(), e);
                launcherActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute("error");
                    }
                });
                status = AsyncTask.Status.FINISHED;
            }
            @Override
            protected void warn(BaseDownloadTask task) {}
        });
        task.start();
        // Only means the task was started; the real outcome arrives later through the listener.
        return "success";
    }

    /**
     * Closes the progress dialog, then on "success" hashes the file: a match installs it and
     * finishes the activity, while a mismatch or any other result ends in processError's blocking
     * dialog.
     */
    protected void onPostExecute(String result) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (result.equals("success")) {
            String fileMd5 = Md5.md5sum(filePath).toLowerCase();
            android.util.Log.w(TAG, "fileMd5:" + fileMd5);
            if (!md5.equals(fileMd5)) {
                // A mismatch is passed on as "success", which processError shows with the generic
                // failure text; the file is then deleted so the bad download is not kept.
                processError(result);
                File file = new File(filePath);
                if (file.exists())
                    file.delete();
            } else {
                // Code and path are saved before the installer starts, then the activity finishes
                // so the installer takes over.
                FzjhPreference.setCurrentApkCodeAndPath(launcherActivity, code, filePath);
                installApk(launcherActivity, new File(filePath));
                launcherActivity.finish();
            }
        } else {
            processError(result);
        }
    }

    /**
     * task is assigned only once download gets past its space checks, so this must not be called
     * before that; the argument is ignored and the download is paused, not removed.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        task.pause();
    }

    /**
     * Any result other than "noSpace" gets the generic update-failure text; back and outside taps
     * cannot close the dialog, and its single button closes the activity.
     */
    private void processError(String error) {
        String noticeStr = "新版本《放置江湖》更新失败，请稍后再试";
        if (error.equals("noSpace")) {
            noticeStr = "存储空间不足";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(launcherActivity, R.style.UpdateTheme);
        builder.setMessage(noticeStr);
        builder.setCancelable(false);
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                launcherActivity.finish();
            }
        });
        builder.create().show();
    }

    public AsyncTask.Status getStatus() {
        return status;
    }
}
