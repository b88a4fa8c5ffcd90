/*
 * Checks the server for a newer app version, offers it in an update dialog, then downloads and
 * installs the APK, all through one shared singleton. checkUpgrade stores the context and
 * home-page flag and runs CheckUpdateTask. Its success consumer hands the response to
 * handleCheckResult, which compares the latest version with the installed one and either reports
 * that no update exists or opens the dialog. Tapping yes calls download, which either reuses a
 * finished download of the same version or starts a new one. The new download's listener feeds
 * progress to the dialog and installs the file when it finishes.
 */
package bell.ai.cloud.english.utils.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.http.task.CheckUpdateTask;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.OkDownloadUtils;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.UserConfigInfoUtils;
import bell.ai.cloud.english.view.dialog.AppUpdateDialogView;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import io.reactivex.functions.Consumer;

import java.io.File;

public class AppUpgradeManager {

    public final String TAG = this.getClass().getSimpleName();

    private CheckUpdateTask checkUpdateTask;
    private DownloadTask downloadTask;
    private APKDownloadListener apkDownloadListener;
    private AppUpdateDialogView updateDialogView;
    private String curVersionName;
    /**
     * Replaced on every checkUpgrade call and cleared by reset. It is later cast to Activity and
     * MainBaseActivity, so callers must pass an activity of that type.
     */
    private Context mContext;
    /**
     * When true, the no-update result is only logged instead of shown as a toast, and a version
     * already offered once is not offered again unless its upgrade type is 2.
     */
    private boolean isHome;

    /**
     * Class-holder idiom: the JVM creates the instance once, on the first getInstance call,
     * without explicit locking.
     */
    private static class SingletonHolder {
        private static AppUpgradeManager instance = new AppUpgradeManager();
    }

    public static AppUpgradeManager getInstance() {
        return SingletonHolder.instance;
    }

    public void checkUpgrade(android.content.Context context, boolean isHomePage) {
        isHome = isHomePage;
        mContext = context;
        // One CheckUpdateTask is kept and reused; each call only swaps in new request parameters
        // and consumers.
        if (this.checkUpdateTask == null) {
            checkUpdateTask = new CheckUpdateTask();
        }
        String version = DeviceUtil.getVersionName(MainApplication.getContext());
        // Without a logged-in user no request is sent, so neither consumer runs.
        if (UserInfoManager.getInstance().getUserInfo() == null) {
            Logger.e(TAG, "UserInfo is null.");
            return;
        }
        String account = UserInfoManager.getInstance().getUserInfo().getAccount();
        Logger.d(TAG, "checkUpgrade version:"+version+" account:"+account);
        this.checkUpdateTask.setRequestParams(new CheckUpdateTask.RequestParams(version, account))
                .setConsumer(new Consumer<CheckUpdateTask.ResponseParams>() {
                    @Override
                    public void accept(CheckUpdateTask.ResponseParams responseParams) throws Exception {
                        // The loading dialog is closed before the liveness check, so it also
                        // closes when the screen has gone away.
                        DialogManager.getInstance().dismissLoadDialog();
                        // A finishing activity, or a null context after reset, cannot host the
                        // update dialog, so the result is dropped.
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        handleCheckResult(responseParams);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, "checkUpdate##error:" + throwable.getMessage(), throwable);
                        DialogManager.getInstance().dismissLoadDialog();
                    }
                }).run();
    }


    private void handleCheckResult(CheckUpdateTask.ResponseParams params) {
        // Picks up any earlier download task stored under the install-APK tag, which may be null.
        downloadTask = OkDownload.getInstance().getTask(OkDownloadUtils.getInstallApkTag());
        curVersionName = DeviceUtil.getVersionName(MainApplication.getContext());
        Logger.d(TAG, "handleCheckResult downloadTask:"+(downloadTask != null));
        // A missing latest entry or an empty URL counts as no update, and any stored download is
        // discarded.
        if(params == null || params.getLatest() == null || StringUtils.isEmpty(params.getLatest().getUrl())) {
            if(!isHome) {
                ToastUtil.showToast(MainApplication.getContext(), "已经是最新版本");
            } else {
                Logger.d(TAG, "已经是最新版本");
            }
            OkDownloadUtils.getInstance().remove(downloadTask, true);
            downloadTask = null;
            return;
        }
        // A finished download whose saved version equals the installed version has already been
        // installed, so its file is dropped. For example, a saved 2.1.0 with 2.1.0 installed is
        // removed, while a saved 2.2.0 is kept for reuse.
        if(downloadTask != null && downloadTask.progress.status == Progress.FINISH && downloadTask.progress.extra1 != null) {
            CheckUpdateTask.ResponseParams saveParams = (CheckUpdateTask.ResponseParams) downloadTask.progress.extra1;
            if(saveParams.getLatest().getVersion().equals(curVersionName)) {
                Logger.d(TAG, "already install, delete apk file.");
                OkDownloadUtils.getInstance().remove(downloadTask, true);
                downloadTask = null;
            }
        }
        // Versions are compared as strings for equality only, so any version name that differs
        // from the installed one is offered as an update.
        if (params.getLatest().getVersion().equals(curVersionName)) {
            if(!isHome) {
                ToastUtil.showToast(MainApplication.getContext(), "已经是最新版本");
            } else {
                Logger.d(TAG, "已经是最新版本");
            }
            OkDownloadUtils.getInstance().remove(downloadTask, true);
            downloadTask = null;
            return;
        } else {
            String lastVersion = UserConfigInfoUtils.getInstance().getUserInfoConfig().getLastVersion();
            // Example: lastVersion 2.2.0 and latest 2.2.0 with upgrade type 1 returns silently on
            // the home page, while type 2 shows the dialog again. Non-home checks always show it.
            if(isHome && params.getLatest().getVersion().equals(lastVersion) && params.getLatest().getUpgradeType() != 2) {
                Logger.e(TAG, "the version:"+lastVersion+" already show.");
                return;
            }
            // The version is recorded before the dialog opens, so the next home-page check skips
            // it even if the user ignores the dialog.
            UserConfigInfoUtils.getInstance().getUserInfoConfig().setLastVersion(params.getLatest().getVersion()).save();
            DialogManager.getInstance().dismissBaseDialog();
            updateDialogView = new AppUpdateDialogView(mContext);
            updateDialogView.addClickListener(yesView -> {
                download(params);
            }, null);
            updateDialogView.showDialog(params.getLatest());
        }
    }


    /**
     * Called only from the dialog's yes button, with the params that opened the dialog.
     */
    private void download(CheckUpdateTask.ResponseParams params) {
        if (downloadTask != null) {
            if (downloadTask.progress.status == Progress.FINISH && downloadTask.progress.extra1 != null) {
                CheckUpdateTask.ResponseParams saveParams = (CheckUpdateTask.ResponseParams) downloadTask.progress.extra1;
                Logger.d(TAG, "exist apk file, install. save version:"+saveParams.getLatest().getVersion()+" current:"+params.getLatest().getVersion());
                // Only a finished download of exactly the offered version is installed directly.
                // Every other existing task is removed below and downloaded again.
                if(saveParams.getLatest().getVersion().equals(params.getLatest().getVersion())) {
                    if(updateDialogView != null) {
                        updateDialogView.dismiss();
                        updateDialogView = null;
                    }
                    File file = new File(downloadTask.progress.filePath);
                    if (file.exists()) {
                        // From Android O an app needs the install-unknown-apps permission. Without
                        // it the user is sent to settings instead of the installer.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            boolean installPermissions = mContext.getPackageManager().canRequestPackageInstalls();
                            Logger.d(TAG, "installPermissions##"+installPermissions);
                            if (!installPermissions) {
                                DialogManager.getInstance().showTextDialog(mContext, "安装更新应用需要打开未知来源权限？", "去设置",
                                        "取消", yesV -> {
                                            DeviceUtil.setApk_file_path(downloadTask.progress.filePath);
                                            DeviceUtil.jumpInstallPermission((MainBaseActivity) mContext);

                                        }, null);
                                return;
                            }
                        }
                        DeviceUtil.installAPK(mContext, file);
                    } else {
                        Logger.e(TAG, "安装包文件不存在.");
                    }
                    // Returns whether or not the file existed, so a missing file does not start a
                    // new download here.
                    return;
                }
            }
            OkDownloadUtils.getInstance().remove(downloadTask, true);
            downloadTask = null;
        }
        apkDownloadListener = new APKDownloadListener(OkDownloadUtils.getInstallApkTag());
        // The params are passed with the request. The checks above read a finished task's extra1
        // as these same ResponseParams to compare versions.
        downloadTask = OkDownloadUtils.request(params.getLatest().getUrl(), OkDownloadUtils.getInstallApkTag(), params);
        downloadTask.register(apkDownloadListener).start();
    }


    /**
     * A non-static inner class, so its callbacks read the manager's current dialog and context
     * fields rather than copies.
     */
    private class APKDownloadListener extends DownloadListener {

        public APKDownloadListener(Object tag) {
            super(tag);
        }

        @Override
        public void onStart(Progress progress) {
            if(updateDialogView != null) {
                updateDialogView.progress(progress);
            }
        }

        @Override
        public void onProgress(Progress progress) {
            if (updateDialogView != null) {
                updateDialogView.progress(progress);
            }
        }

        /**
         * Only a toast is shown. On the next download call, the unfinished task is removed and
         * started again.
         */
        @Override
        public void onError(Progress progress) {
            ToastUtil.showToast(mContext, "下载更新失败，请检查网络后重试");
        }

        @Override
        public void onFinish(File file, Progress progress) {
            Logger.d(TAG, "下载完成:" + file.getAbsolutePath() + ", tag:" + progress.tag+". 开始安装...");
            if (updateDialogView != null) {
                updateDialogView.dismiss();
                updateDialogView = null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean installPermissions = mContext.getPackageManager().canRequestPackageInstalls();
                if (!installPermissions) {
                    DialogManager.getInstance().showPromptDialog(mContext, "安装更新应用需要打开未知来源权限？",
                            "去设置", yesV -> {
                                DeviceUtil.setApk_file_path(file.getAbsolutePath());
                                DeviceUtil.jumpInstallPermission((MainBaseActivity) mContext);

                            }, false);
                    return;
                }
            }
            DeviceUtil.installAPK(mContext, file);
        }

        @Override
        public void onRemove(Progress progress) {
        }
    }

    /**
     * Unregisters the listener only when a task exists. Afterwards any pending check result sees a
     * null context and is ignored, while the download itself is left in place.
     */
    public void reset() {
        if(this.downloadTask != null) {
            this.downloadTask.unRegister(apkDownloadListener);
            this.apkDownloadListener = null;
            this.downloadTask = null;
        }
        this.updateDialogView = null;
        this.mContext = null;
    }


}
