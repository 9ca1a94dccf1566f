/*
 * Checks for a newer app version, asks the user whether to update, downloads the new APK and hands
 * it to the system installer. checkUpdate sends the request, and UpdateResponseListenerImpl posts
 * the reply to mGetVersionHandler. That handler parses the JSON into the mVersion_* fields,
 * compares the version codes and opens either the forced or the optional update dialog. Choosing
 * to update opens the download dialog, which starts a background thread that writes the file under
 * mSavePath. The thread reports mProgress through mUpdateProgressHandler, which calls installAPK
 * when the download ends. The mVersion_* fields must be set by the version handler before any
 * dialog, download or install step reads them.
 */
package com.rallevel.managermoney.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.rallevel.managermoney.R;
import com.rallevel.managermoney.model.VersionUpdateEntity;
import com.rallevel.managermoney.utils.ApiConfig;
import com.rallevel.managermoney.utils.DeviceUtil;
import com.rallevel.managermoney.utils.Logutil;
import com.rallevel.managermoney.utils.ToastUtils;
import com.rallevel.managermoney.utils.volley.ResponseListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 版本更新 1.解析json 2.下载apk，显示下载进度条 3.安装
 */
public class UpdateVersionManager {
    // 网络请求Handler
    private Handler mGetVersionHandler = new Handler() {
        // Runs on the thread that built this manager, since the Handler was created without an
        // explicit Looper; that is why dialogs and toasts can be shown from here.
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            Gson gson = new Gson();
           //  解析json数据并赋值
            versionUpdateEntity = gson.fromJson(obj.toString(),
                    VersionUpdateEntity.class);
            // A reply is used only when it parsed, reports successful == 1 and carries a version
            // code, so isUpdate never sees a null code.
            if (versionUpdateEntity != null&&versionUpdateEntity.getSuccessful() == 1
                    && versionUpdateEntity.getVersionCode() != null) {
                mVersion_code = versionUpdateEntity.getVersionCode();
                mVersion_name = versionUpdateEntity.getVersion();
                mVersion_desc = versionUpdateEntity.getSummary();
                mVersion_path = versionUpdateEntity.getDownload_url();
                isForceUpdate = versionUpdateEntity.getIsForceUpdate();

                // Logs each parsed value at error level so it shows up in logcat whatever filter
                // is set.
                Logutil.e("版本号", mVersion_code);
                Logutil.e("版本名称", mVersion_name);
                Logutil.e("版本描述", mVersion_desc);
                Logutil.e("版本下载路径", mVersion_path);
                Logutil.e("版本强制更新", isForceUpdate+"");
            } else {
                // On a bad reply, stops here so no dialog is shown and the mVersion_* fields keep
                // their earlier values.
                ToastUtils.showToast(mContext, "解析数据出错");
                return;
            }
            // Only shows a dialog when the server code is strictly higher than the installed one.
            if (isUpdate()) {
                // 显示提示对话框
                Toast.makeText(mContext, "需要更新", Toast.LENGTH_SHORT).show();
                // An isForceUpdate of 0 opens the dialog that cannot be dismissed; any other value
                // opens the dialog with a "later" button.
                if(isForceUpdate == 0){
                    showForceDialog();
                }else{
                    showNoticeDialog();
                }

            } else {
                ToastUtils.showToast(mContext, "当前已是最新版本");
            }
        }
    };
    /**
     * Static value read once, when the class loads.
     */
    private static final String PATH = ApiConfig.getAppUrlUpdate();
    // 下载中
    private static final int DOWNLOADING = 1;
    // 下载完毕
    private static final int DOWNLOAD_FINISH = 2;

    // 进度
    private int mProgress;
    // 是否取消更新
    private boolean mIsCancel = false;
    // 进行条
    private ProgressBar mProgressBar;
    // 下载对话框
    private Dialog mDownloadDialog;
    // 上下文对象
    private Context mContext;
    // 文件保存路径
    private String mSavePath;

    /**
     * Parsed reply, kept together with the copies of its fields below, which the dialogs, the
     * download and getApkFile read later.
     */
    private VersionUpdateEntity versionUpdateEntity;
    private String mVersion_code;
    private String mVersion_name;
    private String mVersion_desc;
    private String mVersion_path;
    /**
     * Same flag that chooses between the two dialogs; showDownloadDialog also reads it to decide
     * whether downloads can be cancelled.
     */
    private int isForceUpdate;

    /**
     * The dialogs are built from this context and installAPK starts the installer with it, so it
     * must be able to show dialogs and start activities.
     */
    public UpdateVersionManager(Context context) {
        this.mContext = context;
    }

    /**
     * 联网获取版本数据
     * */
    public void checkUpdate() {
        // 获取服务器端版本信息
        UpdateManager.updateVersionReq(mContext,new UpdateResponseListenerImpl(),null);
    }
    // 版本更新联网回调
    protected class UpdateResponseListenerImpl implements ResponseListener{
        /**
         * Network errors are ignored: no message is posted, so the user sees nothing.
         */
        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }

        @Override
        public void onResponse(Object o) {
            // Takes a pooled Message so the reply can travel to the handler's thread.
            Message msg = Message.obtain();
            msg.obj = o;
            // Parsing and all UI work happen in mGetVersionHandler rather than in this callback.
            mGetVersionHandler.sendMessage(msg);
            Logutil.e("请求数据", o.toString());
        }
    }
    /**
     * 判断服务器端版本是否比客户端版本高
     * */
    protected boolean isUpdate() {
        // Throws NumberFormatException if the server code is not a plain integer; for example,
        // "12" against an installed code of 11 returns true.
        int serverVersion = Integer.parseInt(mVersion_code);
        return serverVersion > DeviceUtil.getAppVersionCode();
    }

    /**
     * 显示强制更新对话框
     *
     * 强制更新 不能不更新：true
     *
     * */
    protected void showForceDialog() {
        // Forced update: the builder gets a positive button only, so the user can only choose to
        // update.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("更新提示");
        String message = "软件有更新，要下载安装吗？" + "\n" + mVersion_desc;
        builder.setMessage(message);
        // 更新
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 显示下载对话框
                showDownloadDialog();
            }
        });
        // Turning off both outside-touch and back-key cancel means the dialog can only be closed
        // through the update button.
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 显示更新对话框
     *
     * 非强制更新
     *
     * */
    protected void showNoticeDialog() {
        // 构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Same title and message as the forced dialog, with the server's summary text on the
        // second line.
        builder.setTitle("更新提示");
        String message = "软件有更新，要下载安装吗？" + "\n" + mVersion_desc;
        builder.setMessage(message);
        // 更新
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 显示下载对话框
                showDownloadDialog();
            }
        });
        // 稍后更新
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // This dialog stays cancelable by default, unlike the forced one.
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * 显示下载对话框
     * */
    protected void showDownloadDialog() {
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The progress view must be inflated and mProgressBar set before downloadAPK starts,
        // because progress messages write to mProgressBar.
        builder.setTitle("下载中......");
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.dialog_progress, null);
        // The layout must contain a ProgressBar with id id_progress.
        mProgressBar = (ProgressBar) v.findViewById(R.id.id_progress);
        builder.setView(v);
        // Only the optional update gets a cancel button; for the forced one the download cannot be
        // stopped from this dialog.
        if(isForceUpdate !=0){
            // 取消更新
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // 设置取消状态
                    mIsCancel = true;
                }
            });
        }
        // mDownloadDialog is assigned before the download thread starts, so the finish and failure
        // paths can dismiss it.
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        // 下载文件
        downloadAPK();
    }

    /**
     * 下载apk文件
     * */
    private void downloadAPK() {
        // 启动新线程下载软件
        new Thread(new Runnable() {
            // Network and file I/O run on this background thread; results reach the UI only
            // through mUpdateProgressHandler.
            public void run() {
                // Any exception from directory creation, connecting, reading or writing falls
                // through to the catch at the end.
                try {
                    // 判断SD卡是否存在
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // 获得存储卡的路径
                        String sdpath = Environment.getExternalStorageDirectory()+"/";
                        // Downloads go into a fixed folder at the root of external storage;
                        // getApkFile later rebuilds the same path from mSavePath.
                        mSavePath =sdpath+"guanqianDownload";
                        File dir = new File(mSavePath);
                        if (!dir.exists()) {
                            // mkdir creates only one level and its result is not checked; if it
                            // fails, opening the output stream throws.
                            dir.mkdir();
                        }
                        // The server's download_url is treated as a path relative to the home-page
                        // API base.
                        String downloadPath = ApiConfig.getApiUrlHomePage()+mVersion_path;
                        URL url = new URL(downloadPath);
                        // 创建连接
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        /**
                         * 设置HttpUrlConnection的参数
                         * */
                        conn.setRequestMethod("GET");
                        // This 3000 ms limit applies to connecting only; reads have no timeout set
                        // here.
                        conn.setConnectTimeout(3000);
                        // 连接
                        conn.connect();
                        // 判断是否连接成功
                        if(HttpURLConnection.HTTP_OK == conn.getResponseCode()){
                            // 获取文件大小
                            InputStream is = conn.getInputStream();
                            // getContentLength returns -1 when the server sends no length.
                            int length = conn.getContentLength();
                            // The file name comes from the version name, so the same name must
                            // still be in mVersion_name when installAPK runs.
                            File apkFile = getApkFile();
                            FileOutputStream fos = new FileOutputStream(apkFile);
                            // Running byte total used for the percentage.
                            int count = 0;
                            // 缓存
                            byte[] buf = new byte[1024];
                            // 写入到文件中
                            while (!mIsCancel) {
                                // read returns -1 at end of stream, which the check below turns
                                // into the finish message.
                                int numread = is.read(buf);
                                count = count + numread;
                                // 计算进度条位置
                                mProgress = (int) (((float) count / length) * 100);
                                // 更新进度
                                mUpdateProgressHandler.sendEmptyMessage(DOWNLOADING);
                                // End of stream: posts DOWNLOAD_FINISH and leaves before write,
                                // which would throw on a length of -1.
                                if (numread < 0) {
                                    // 下载完成
                                    mUpdateProgressHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                                    break;
                                }
                                // 写入文件
                                fos.write(buf, 0, numread);
                             }
                            // Reached both at the end of the stream and when mIsCancel was set by
                            // the cancel button, which leaves a partial file behind.
                            fos.close();
                            is.close();
                        }
                    }
                } catch (Exception e) {
                    // On any failure the trace is printed and the download dialog is closed; no
                    // install is attempted.
                    e.printStackTrace();
                    mDownloadDialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * 更新进度条
     *
     * */
    private Handler mUpdateProgressHandler = new Handler() {
        // Gets its messages from the download thread and runs on the thread that built this
        // manager.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    // Reads the shared mProgress field, which the download thread may already have
                    // changed by the time this runs.
                    mProgressBar.setProgress(mProgress);
                    break;
                // Closes the dialog first, then starts installing the completed file.
                case DOWNLOAD_FINISH:
                    // 取消下载对话框显示
                    mDownloadDialog.dismiss();
                    // 安装apk
                    installAPK();
                    break;
                // Other message codes are ignored.
                default:
                    break;
            }
        }
    };
    /**
     * 安装apk
     * */
    protected void installAPK() {
        // Rebuilds the same path the download wrote to from mSavePath and mVersion_name.
        File apkFile = getApkFile();
        // The installer is started only if the file exists and isSignedLikeThisApp accepts it;
        // otherwise nothing happens and no message is shown.
        if (apkFile.exists() && isSignedLikeThisApp(apkFile)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("file://" + apkFile.toString());
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Hands the APK to whatever activity handles the package-archive MIME type, normally
            // the system installer.
            mContext.startActivity(intent);
        }
    }

    /**
     * apk文件保存位置（只取版本名称的文件名部分）
     * */
    private File getApkFile() {
        // getName keeps only the last path segment, so a version name of "a/b/2.0.apk" gives
        // "2.0.apk" inside mSavePath and cannot point outside it.
        return new File(mSavePath, new File(mVersion_name).getName());
    }

    /**
     * 判断apk的包名和签名是否与当前应用一致
     * */
    private boolean isSignedLikeThisApp(File apkFile) {
        // Reads the archive's package name and signatures, then compares them with the installed
        // app's.
        PackageManager pm = mContext.getPackageManager();
        // Returns null when the file cannot be parsed as an APK, for example a partial download.
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !mContext.getPackageName().equals(archive.packageName)) {
            // Rejects unreadable archives, archives without signatures and archives whose package
            // name differs from this app's.
            return false;
        }
        try {
            // Looks up this app's own installed signatures for the comparison.
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals requires the same signatures in the same order.
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Treated as a mismatch if this app's own package info cannot be found.
            return false;
        }
    }
}
