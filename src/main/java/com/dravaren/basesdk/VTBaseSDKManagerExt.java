/*
 * Singleton that uploads reading data as JSON text through the shared IBaseCloudService from
 * VTServiceManager. The two upload methods share a name; the callback type chooses the endpoint.
 * The context stored by initialize is not read by either upload.
 */
package com.dravaren.basesdk;

import android.content.Context;

import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.UploadReadRecordCallback;
import com.dravaren.basesdk.service.basecloud.callback.UploadReportCallback;

/**
 * 基础SDK扩展: reading-record uploads (record/book and report/trajectory).
 */
public class VTBaseSDKManagerExt {
    private static final VTBaseSDKManagerExt INSTANCE = new VTBaseSDKManagerExt();

    private Context mContext;

    public static VTBaseSDKManagerExt getInstance() {
        return INSTANCE;
    }

    private VTBaseSDKManagerExt() {
    }

    public void initialize(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 上传阅读记录 (record/book)
     */
    public void uploadReadRecord(String json, UploadReadRecordCallback callback) {
        // getService creates the cloud service on first use and returns the same instance
        // afterwards.
        VTServiceManager.getService(IBaseCloudService.class).uploadReadRecord(json, callback);
    }

    /**
     * 上传阅读轨迹 (report/trajectory); the callback gets the trajectory id.
     */
    public void uploadReadRecord(String json, UploadReportCallback callback) {
        // The overload is chosen at compile time by the callback's static type. Passing a bare
        // null callback would be ambiguous and does not compile.
        VTServiceManager.getService(IBaseCloudService.class).uploadReport(json, callback);
    }
}
