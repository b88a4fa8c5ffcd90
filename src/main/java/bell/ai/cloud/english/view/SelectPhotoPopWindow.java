/*
 * Shows a bottom-anchored popup with take-photo, pick-picture and cancel rows, and dims the host
 * activity while it is open. The caller wires the first two rows through setChildClickListener and
 * opens the popup with show, which stores the activity. Every dismiss, including one from the
 * cancel row, runs release. Release restores the activity's alpha, drops the stored activity and
 * clears the row listeners, so the listener must be set again before the popup is reused.
 */
package bell.ai.cloud.english.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.utils.DeviceUtil;

/**
 * 选择照片弹窗
 */
public class SelectPhotoPopWindow extends PopupWindow {
    private TextView tv_takePhoto;
    private TextView tv_selectToPicture;
    private TextView tv_cancel;

    /**
     * Held only between show and dismiss, so that release can undo the dimming on the same
     * activity.
     */
    private Activity mActivity;

    public SelectPhotoPopWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        initPopupWindow();
    }


    private void initPopupWindow(){
        // Translucent black backdrop behind the content view.
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        // Taps outside the popup don't dismiss it.
        setOutsideTouchable(false);
        setAnimationStyle(R.style.popupwindow_anim_style);
        tv_takePhoto = getContentView().findViewById(R.id.view_popupwindwo_selectimage_tv_takephoto);
        tv_selectToPicture = getContentView().findViewById(R.id.view_popupwindwo_selectimage_tv_selectToPicture);
        tv_cancel = getContentView().findViewById(R.id.view_popupwindwo_selectimage_tv_cancel);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                release();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 设置事件回调
     */
    public void setChildClickListener(View.OnClickListener onClickListener){
        tv_takePhoto.setOnClickListener(onClickListener);
        tv_selectToPicture.setOnClickListener(onClickListener);
    }

    /**
     * Use this rather than showAtLocation directly, because release restores alpha on the activity
     * stored here.
     */
    public void show(Activity activity, View anchor){
        mActivity = activity;
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        // Makes the activity window half transparent while the popup is up; release sets it back
        // to 1.0.
        DeviceUtil.setWindowAlpha(activity, 0.5f);
    }

    /**
     * Runs from the dismiss listener.
     */
    private void release(){
        DeviceUtil.setWindowAlpha(mActivity, 1.0f);
        mActivity = null;
        setChildClickListener(null);
    }
}
