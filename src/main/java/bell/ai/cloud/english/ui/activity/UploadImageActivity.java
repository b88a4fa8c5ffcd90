/*
 * Crops an image into an avatar and reports the outcome through the activity result. The caller
 * starts this screen with goPage, passing a request code, an image address and a type. initData
 * loads that image into LikeQQCropView at the device's screen width. Confirming clips the bitmap
 * and stores it in DeviceUtil. After a background save, the file path is stored there too, and the
 * activity returns RESULT_OK with no result intent, so the image is only reachable through
 * DeviceUtil.
 */
package bell.ai.cloud.english.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.FileUtils;
import bell.ai.cloud.english.utils.ScreenUtil;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.view.LikeQQCropView;

public class UploadImageActivity extends MainBaseActivity {
    private TextView tv_cancel;
    private Button btn_yes;
    private LikeQQCropView likeQQCropView;

    /**
     * type plays no part in cropping; it rides in the intent only so the back button can hand it
     * back.
     */
    public static void goPage(Activity context, int requestCode, int type, String imageUrl) {
        Intent intent = new Intent(context, UploadImageActivity.class);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("type", type);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_image;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarBackButton(view -> {
            // Back returns code 1 (RESULT_FIRST_USER) with the original type, or -1 if none was
            // passed. This keeps it distinct from Cancel's RESULT_CANCELED and from confirm's
            // RESULT_OK.
            setResult(1, new Intent().putExtra("type", getIntent().getIntExtra("type", -1)));
            finish();
        });
        setToolbarTitle("上传头像");
        tv_cancel = findViewById(R.id.activity_upload_image_tv_cancel);
        btn_yes = findViewById(R.id.activity_upload_image_btn_yes);
        likeQQCropView = findViewById(R.id.activity_upload_image_likeQQCropView);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bitmap is stored before the save starts, so it is set even when writing the
                // file fails.
                Bitmap bitmap = likeQQCropView.clip();
                DeviceUtil.setCamera_crop_bitmap(bitmap);
                showLoadingDialog();
                DeviceUtil.EXECUTORS.execute(new Runnable() {
                    @Override
                    public void run() {
                        String filePath = FileUtils.saveBitmap(bitmap);
                        // An empty path counts as a failed save: the activity stays open with a
                        // toast, so the user can confirm again.
                        if (!StringUtils.isEmpty(filePath)) {
                            DeviceUtil.setCamera_crop_path(filePath);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    ToastUtil.showToast(MainApplication.getContext(), "图片保存失败");
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("imageUrl");
        // A missing address closes the screen at once without calling setResult, so the caller
        // gets the default RESULT_CANCELED.
        if (StringUtils.isEmpty(url)) {
            ToastUtil.showToast(MainApplication.getContext(), "图片地址错误");
            finish();
            return;
        }
        likeQQCropView.setBitmapForWidth(url, ScreenUtil.getDeviceWidthPixel(MainApplication.getContext()));
    }
}
