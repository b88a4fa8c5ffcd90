/*
 * Shows a non-cancelable dialog with four permission rows (camera, microphone, storage and phone
 * state) plus a close control. Each row takes either an allowed look and is not clickable, or a
 * denied look and is clickable. initPermission asks the system about each permission in
 * PermissionsUtils.ALL_PERMISSIONS and sets the matching row. Tapping a denied row requests
 * nothing here: it posts a BaseCommand on the default EventBus, and the rows change only when
 * initPermission is called again.
 */
package bell.ai.cloud.english.view.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.PermissionsUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Clicks on all five views come back to this class's onClick, which dispatches on the view id.
 */
public class PermissionDialogView extends Dialog implements View.OnClickListener{

    public final String TAG = getClass().getSimpleName();

    private ConstraintLayout recordLayout;
    private ImageView recordLayout_img;
    private TextView tv_recordLayout_text;

    private ConstraintLayout cameraLayout;
    private ImageView cameraLayout_img;
    private TextView tv_cameraLayout_text;

    private ConstraintLayout fileLayout;
    private ImageView fileLayout_img;
    private TextView tv_fileLayout_text;

    private ConstraintLayout statusLayout;
    private ImageView statusLayout_img;
    private TextView tv_statusLayout_text;

    private FrameLayout closeLayout;

    /**
     * The views are built in the constructor, so initPermission and destroy work before the dialog
     * is first shown.
     */
    public PermissionDialogView(@NonNull Context context) {
        super(context,R.style.Dialog);
        initView();
    }

    private void initView(){
        View container = LayoutInflater.from(getContext()).inflate(R.layout.view_check_permisson,null);

        closeLayout = container.findViewById(R.id.dialog_check_permission_closeLayout);

        cameraLayout = container.findViewById(R.id.dialog_check_permission_cameraLayout);
        tv_cameraLayout_text = container.findViewById(R.id.dialog_check_permission_cameraLayout_text);
        cameraLayout_img = container.findViewById(R.id.dialog_check_permission_cameraLayout_image);

        recordLayout = container.findViewById(R.id.dialog_check_permission_recordLayout);
        tv_recordLayout_text = container.findViewById(R.id.dialog_check_permission_recordLayout_text);
        recordLayout_img = container.findViewById(R.id.dialog_check_permission_recordLayout_image);

        fileLayout = container.findViewById(R.id.dialog_check_permission_fileLayout);
        tv_fileLayout_text = container.findViewById(R.id.dialog_check_permission_fileLayout_text);
        fileLayout_img = container.findViewById(R.id.dialog_check_permission_fileLayout_image);

        statusLayout = container.findViewById(R.id.dialog_check_permission_statusLayout);
        tv_statusLayout_text = container.findViewById(R.id.dialog_check_permission_statusLayout_text);
        statusLayout_img = container.findViewById(R.id.dialog_check_permission_statusLayout_image);


        // View.setOnClickListener makes a view clickable. The changeXxxLayout(true) calls below
        // must therefore come after these registrations, or the rows would start out clickable.
        closeLayout.setOnClickListener(this);

        cameraLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        fileLayout.setOnClickListener(this);
        statusLayout.setOnClickListener(this);

        // Every row starts out allowed until initPermission checks the real grants.
        changeCameraLayout(true);
        changeRecordLayout(true);
        changeFileLayout(true);
        changeStatusLayout(true);


        // Back presses do not close the dialog; only the close control or code does.
        setCancelable(false);
        setContentView(container);
    }

    /**
     * Call this after construction and again after each permission result, because nothing in this
     * dialog refreshes the rows by itself. A row whose permission is not in ALL_PERMISSIONS keeps
     * its current state, which is allowed right after construction.
     */
    public void initPermission(){
        Logger.d(TAG,"initPermission.");

        for (String permission : PermissionsUtils.ALL_PERMISSIONS) {
            changePermissionStatus(permission
                    ,ContextCompat.checkSelfPermission(getContext(),permission)==PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * The string is compared with each of the four constants, so any other permission leaves every
     * row unchanged.
     */
    private void changePermissionStatus(String permission,boolean allowStatus){
        if(permission.equals(Manifest.permission.CAMERA)){
            changeCameraLayout(allowStatus);
        }

        if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            changeFileLayout(allowStatus);
        }

        if(permission.equals(Manifest.permission.RECORD_AUDIO)){
            changeRecordLayout(allowStatus);
        }

        if(permission.equals(Manifest.permission.READ_PHONE_STATE)){
            changeStatusLayout(allowStatus);
        }
    }

    /**
     * The clickable flag decides whether a tap reaches onClick and posts a request. Background,
     * icon, text and color only change the look.
     */
    private void changeCameraLayout(boolean allow){
        if(allow){
            cameraLayout.setClickable(false);
            cameraLayout.setBackgroundResource(R.drawable.shape_permission_btn_pass);
            cameraLayout_img.setBackgroundResource(R.mipmap.icon_permission_allow);
            tv_cameraLayout_text.setText("已允许访问相机");
            tv_cameraLayout_text.setTextColor(ContextCompat.getColor(MainApplication.getContext(),R.color.dialog_permission_btn_text_pass));
        }else{
            cameraLayout.setClickable(true);
            cameraLayout.setBackgroundResource(R.drawable.shape_permission_btn_nopass);
            cameraLayout_img.setBackgroundResource(R.mipmap.icon_permission_camera);
            tv_cameraLayout_text.setText("允许访问相机");
            tv_cameraLayout_text.setTextColor(ContextCompat.getColor(MainApplication.getContext(),R.color.dialog_permission_btn_text_nopass));
        }
    }


    /**
     * Follows the same pattern as changeCameraLayout, for the microphone row.
     */
    private void changeRecordLayout(boolean allow){
        if(allow){
            recordLayout.setClickable(false);
            recordLayout.setBackgroundResource(R.drawable.shape_permission_btn_pass);
            recordLayout_img.setBackgroundResource(R.mipmap.icon_permission_allow);
            tv_recordLayout_text.setText("已允许访问麦克风");
            tv_recordLayout_text.setTextColor(ContextCompat.getColor(MainApplication.getContext(),R.color.dialog_permission_btn_text_pass));
        }else{
            recordLayout.setClickable(true);
            recordLayout.setBackgroundResource(R.drawable.shape_permission_btn_nopass);
            recordLayout_img.setBackgroundResource(R.mipmap.icon_permission_micro);
            tv_recordLayout_text.setText("允许访问麦克风");
            tv_recordLayout_text.setTextColor(ContextCompat.getColor(MainApplication.getContext(),R.color.dialog_permission_btn_text_nopass));
        }
    }


    /**
     * Follows the same pattern as changeCameraLayout, for the storage row, which onClick ties to
     * WRITE_EXTERNAL_STORAGE.
     */
    private void changeFileLayout(boolean allow){
        if(allow){
            fileLayout.setClickable(false);
            fileLayout.setBackgroundResource(R.drawable.shape_permission_btn_pass);
            fileLayout_img.setBackgroundResource(R.mipmap.icon_permission_allow);
            tv_fileLayout_text.setText("已允许存储文件");
            tv_fileLayout_text.setTextColor(ContextCompat.getColor(MainApplication.getContext(),R.color.dialog_permission_btn_text_pass));
        }else{
            fileLayout.setClickable(true);
            fileLayout.setBackgroundResource(R.drawable.shape_permission_btn_nopass);
            fileLayout_img.setBackgroundResource(R.mipmap.icon_permission_file);
            tv_fileLayout_text.setText("允许存储文件");
            tv_fileLayout_text.setTextColor(ContextCompat.getColor(MainApplication.getContext(),R.color.dialog_permission_btn_text_nopass));
        }

    }

    /**
     * Follows the same pattern as changeCameraLayout, for the row tied to READ_PHONE_STATE.
     */
    private void changeStatusLayout(boolean allow){
        if(allow){
            statusLayout.setClickable(false);
            statusLayout.setBackgroundResource(R.drawable.shape_permission_btn_pass);
            statusLayout_img.setBackgroundResource(R.mipmap.icon_permission_allow);
            tv_statusLayout_text.setText("已允许访问手机通话状态");
            tv_statusLayout_text.setTextColor(ContextCompat.getColor(MainApplication.getContext(),R.color.dialog_permission_btn_text_pass));
        }else{
            statusLayout.setClickable(true);
            statusLayout.setBackgroundResource(R.drawable.shape_permission_btn_nopass);
            statusLayout_img.setBackgroundResource(R.mipmap.icon_permission_file);
            tv_statusLayout_text.setText("允许访问手机通话状态");
            tv_statusLayout_text.setTextColor(ContextCompat.getColor(MainApplication.getContext(),R.color.dialog_permission_btn_text_nopass));
        }


    }

    @Override
    public void onClick(View v) {
        // Ids other than these five are ignored.
        switch (v.getId()){
            case R.id.dialog_check_permission_closeLayout:
                // Closing only dismisses and does not call destroy, so the listeners stay attached
                // and the dialog can be shown again.
                this.dismiss();
                break;
            case R.id.dialog_check_permission_cameraLayout:
                // The command carries the requestPermission type value and the permission string.
                // Whichever EventBus subscriber handles that type does the actual request.
                EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.requestPermission.getValue(),Manifest.permission.CAMERA));
                break;
            case R.id.dialog_check_permission_recordLayout:
                EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.requestPermission.getValue(),Manifest.permission.RECORD_AUDIO));
                break;
            case R.id.dialog_check_permission_fileLayout:
                EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.requestPermission.getValue(),Manifest.permission.WRITE_EXTERNAL_STORAGE));
                break;
            case R.id.dialog_check_permission_statusLayout:
                EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.requestPermission.getValue(),Manifest.permission.READ_PHONE_STATE));
                break;

        }
    }

    /**
     * This only detaches the listeners and does not dismiss. Afterwards, taps on the close control
     * and the rows do nothing.
     */
    public void destroy(){
        closeLayout.setOnClickListener(null);

        cameraLayout.setOnClickListener(null);
        recordLayout.setOnClickListener(null);
        fileLayout.setOnClickListener(null);
        statusLayout.setOnClickListener(null);
    }
}
