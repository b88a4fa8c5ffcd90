/*
 * Shows a profile form (avatar, English name, birthday, gender) in one of two modes chosen by the
 * "isEditPage" extra: editing an existing profile, or filling one in after login. The form values
 * live in a ViewVerifyUtils instance that is created in requestPermissionSuccess, so the click,
 * date and result handlers rely on it existing by then. On save, a locally picked avatar is first
 * uploaded through the presenter and OSSUploadManager, and then finishEdit sends an update or a
 * create request. A successful request is followed by getUserInfo, whose result is cached in
 * UserInfoManager before the screen closes. Photos come from the camera or the album, pass through
 * UploadImageActivity for cropping, and come back as a bitmap and a path held by DeviceUtil.
 */
package bell.ai.cloud.english.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import bell.ai.cloud.english.HomeActivity;
import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.entity.CreateUserInfo;
import bell.ai.cloud.english.http.contract.UserInfoContract;
import bell.ai.cloud.english.http.presenter.UserInfoPresenter;
import bell.ai.cloud.english.http.task.CreateUserInfoTask;
import bell.ai.cloud.english.http.task.GetUserInfoTask;
import bell.ai.cloud.english.http.task.LoginTask;
import bell.ai.cloud.english.http.task.OSSUploadTask;
import bell.ai.cloud.english.http.task.UpdateUserInfoTask;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.PermissionsUtils;
import bell.ai.cloud.english.utils.ScreenUtil;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.ViewVerifyUtils;
import bell.ai.cloud.english.utils.manager.OSSUploadManager;
import bell.ai.cloud.english.utils.manager.UserInfoManager;
import bell.ai.cloud.english.view.NiceImageView;
import bell.ai.cloud.english.view.SelectPhotoPopWindow;
import bell.ai.cloud.english.view.datepicker.CustomDatePicker;
import bell.ai.cloud.english.view.datepicker.DateFormatUtils;

import com.bumptech.glide.Glide;

/**
 * Description:
 * <p>
 * 编辑资料
 */
public class EditInfoActivity extends MainBaseActivity implements View.OnClickListener, UserInfoContract.View {

    /**
     * Log tag for the Logger calls below; getSimpleName gives the runtime class name.
     */
    public final String TAG = this.getClass().getSimpleName();

    private ConstraintLayout mContainer;//容器

    private NiceImageView img_header;//头像

    private ConstraintLayout nameContainer;
    private TextView tv_englishName;//英文名

    private ConstraintLayout birthdayContainer;
    private TextView tv_birthday;

    private LinearLayout genderMaleContainer;//男
    private TextView genderMaleContainer_title;

    private LinearLayout genderFemaleContainer;//女
    private TextView genderFemaleContainer_title;


    private ImageView img_camera;//头像

    private Button btn_save;

    private CustomDatePicker mDatePicker;
    /**
     * Camera and gallery codes serve two roles: they are request codes, and they are also passed
     * to UploadImageActivity as the source type. That type is read back when the crop page returns
     * result code 1, so the same source can be reopened.
     */
    private static final int CAMERA_CODE = 1;//相机拍照
    private static final int GALLERY_CODE = 2;//相册选择
    private static final int CROP_CODE = 3;//裁剪

    private static final int SELECT_NAME = 4;//选择名字

    /**
     * True means editing an existing profile. False means a first fill-in after login, which
     * changes back navigation, the button text, and whether finishEdit creates or updates.
     */
    private boolean isEditPage;

    /**
     * Holds the values that finishEdit sends; it is replaced on every permission success and reset
     * in onDestroy.
     */
    private ViewVerifyUtils viewVerifyUtils;//验证View的数据

    private UserInfoPresenter mPresenter;

    /**
     * Built anew on each avatar click; clicks on its children come back through onClick.
     */
    private SelectPhotoPopWindow mPopwindow;


    /**
     * The extra key must match the one read in initView, which falls back to true when the extra
     * is absent.
     */
    public static void goPage(Context mContext, boolean isEditPage) {
        Intent intent = new Intent(mContext, EditInfoActivity.class);
        intent.putExtra("isEditPage", isEditPage);
        mContext.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        // A missing extra means edit mode.
        isEditPage = getIntent().getBooleanExtra("isEditPage", true);
        if (isEditPage) {
            setToolbarBackButton();
            setToolbarTitle("编辑资料");
        } else {
            // In fill-in mode, back returns to login, passing the phone number from the cached
            // login info when there is one, and finishes this screen.
            setToolbarBackButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginTask.ResponseParams responseParams = UserInfoManager.getInstance().getLoginInfo();
                    if (responseParams != null) {
                        LoginActivity.gotoPage(EditInfoActivity.this, responseParams.getPhoneNumber());
                    } else {
                        LoginActivity.gotoPage(EditInfoActivity.this);
                    }
                    finish();
                }
            });
            setToolbarTitle("填写资料");
        }


        mContainer = findViewById(R.id.activity_edit_container);

        img_header = findViewById(R.id.activity_edit_img_header);

        nameContainer = findViewById(R.id.activity_edit_nameContainer);
        tv_englishName = findViewById(R.id.activity_edit_tv_englishName);

        birthdayContainer = findViewById(R.id.activity_edit_birthdayContainer);
        tv_birthday = findViewById(R.id.activity_edit_tv_birthday);

        genderMaleContainer_title = findViewById(R.id.activity_edit_gender_maleContainer_tv_title);
        genderFemaleContainer_title = findViewById(R.id.activity_edit_gender_femaleContainer_tv_title);

        img_camera = findViewById(R.id.activity_edit_img_camera);
        btn_save = findViewById(R.id.activity_edit_btn_save);

        genderFemaleContainer = findViewById(R.id.activity_edit_gender_femaleContainer);
        genderMaleContainer = findViewById(R.id.activity_edit_gender_maleContainer);


        nameContainer.setOnClickListener(this);
        birthdayContainer.setOnClickListener(this);
        genderFemaleContainer.setOnClickListener(this);
        genderMaleContainer.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        img_header.setOnClickListener(this);
        img_camera.setOnClickListener(this);

        // The date picker callback writes into viewVerifyUtils, so a date can only be stored once
        // that object exists.
        initDatePicker();

        // Registering this activity as the view routes the presenter's results to the callback
        // methods below.
        mPresenter = new UserInfoPresenter();
        mPresenter.setView(this);
    }


    @Override
    protected void initData() {
        // The form is filled only when this request succeeds, in requestPermissionSuccess.
        requestPermission(1, PermissionsUtils.EDIT_PAGE_PERMISSIONS);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only fill-in mode intercepts back, and only on the key-down event. It returns true so
        // the default back handling does not also run. Unlike the toolbar back button, it goes to
        // login without a phone number.
        if (!isEditPage && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            LoginActivity.gotoPage(EditInfoActivity.this);
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void requestPermissionSuccess(int requestCode) {
        super.requestPermissionSuccess(requestCode);

        // Account resolution: the cached user info's account if present, otherwise the login phone
        // number, otherwise null.
        String account = null;
        if (UserInfoManager.getInstance().getUserInfo() == null) {
            if (UserInfoManager.getInstance().getLoginInfo() != null) {
                account = UserInfoManager.getInstance().getLoginInfo().getPhoneNumber();
            }
        } else {
            account = UserInfoManager.getInstance().getUserInfo().getAccount();
        }
        if (isEditPage) {
            GetUserInfoTask.ResponseParams responseParams = UserInfoManager.getInstance().getUserInfo();
            if (responseParams != null) {
                // An avatar containing "http" is treated as a remote URL and loaded with Glide;
                // anything else shows the default header for the gender.
                if (responseParams.getAvatar().contains("http")) {
                    Glide.with(EditInfoActivity.this).load(responseParams.getAvatar()).into(img_header);
                } else {
                    img_header.setImageResource(DeviceUtil.getDefaultHeader(responseParams.getGender()));
                }
                tv_englishName.setText(responseParams.getUsername());
                tv_birthday.setText(responseParams.getBirthday());
                //Gender
                changeGenderView(responseParams.getGender());

                // Seeding with the current profile means fields the user leaves untouched are sent
                // back unchanged on save.
                viewVerifyUtils = new ViewVerifyUtils(btn_save, new CreateUserInfo(responseParams.getUsername(), responseParams.getGender(), responseParams.getBirthday(), responseParams.getAvatar(), account));
                viewVerifyUtils.setEditPage(isEditPage);
            }
        } else {
            // Fill-in mode shows the camera hint and starts with gender 1, set both in the view
            // and in the stored values so they agree.
            btn_save.setText("完成");
            img_camera.setVisibility(View.VISIBLE);
            changeGenderView(1);

            viewVerifyUtils = new ViewVerifyUtils(btn_save);
            viewVerifyUtils.setEditPage(isEditPage);
            viewVerifyUtils.setAccount(account);
            viewVerifyUtils.setGender(1);
        }


    }

    private void initDatePicker() {

        // The picker range runs from 1990-01-01 up to the current moment. It uses the same false
        // flag as long2Str in the callback, so both sides work with date-only strings.
        long beginTimestamp = DateFormatUtils.str2Long("1990-01-01", false);
        long endTimestamp = System.currentTimeMillis();

        mDatePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {

            @Override
            public void onTimeSelected(long timestamp) {
                // The picked timestamp is formatted once, and the same string is both displayed
                // and stored for saving.
                String date = DateFormatUtils.long2Str(timestamp, false);
                tv_birthday.setText(date);//会显示出来
                viewVerifyUtils.setBirthday(date);
            }

        }, beginTimestamp, endTimestamp);

        // 不显示时和分
        mDatePicker.setCanShowPreciseTime(false);
        // 不允许循环滚动
        mDatePicker.setScrollLoop(false);
        // 不允许滚动动画
        mDatePicker.setCanShowAnim(false);
    }

    /**
     * Gender 1 highlights the male container and 2 the female one; any other value leaves both
     * backgrounds and colors as they were.
     */
    private void changeGenderView(int gender) {
        if (gender == 1) {
            genderFemaleContainer.setBackgroundResource(R.drawable.shape_gender_frame);
            genderMaleContainer.setBackgroundResource(R.drawable.shape_gender_frame_male);
            genderMaleContainer_title.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.text_selected_color));
            genderFemaleContainer_title.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.text_color));
        } else if (gender == 2) {
            genderFemaleContainer.setBackgroundResource(R.drawable.shape_gender_frame_female);
            genderMaleContainer.setBackgroundResource(R.drawable.shape_gender_frame);
            genderFemaleContainer_title.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.text_selected_color));
            genderMaleContainer_title.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.text_color));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_edit_nameContainer://选择名字
                // The current gender is passed to the name picker; its result returns to
                // onActivityResult under SELECT_NAME.
                SelectNameActivity.goPage(this, SELECT_NAME, viewVerifyUtils.getGender());
                break;
            case R.id.activity_edit_birthdayContainer://选择时间
                if (mDatePicker != null) {
                    String showTime;
                    // Edit mode opens the picker on the stored birthday; fill-in mode opens it on
                    // today's date.
                    if (isEditPage) {
                        showTime = viewVerifyUtils.getBirthday();
                    } else {
                        showTime = DateFormatUtils.long2Str(System.currentTimeMillis(), false);
                    }
                    mDatePicker.show(mContainer, showTime);
                }
                break;
            case R.id.activity_edit_gender_maleContainer:
                changeGenderView(1);
                viewVerifyUtils.setGender(1);
                break;
            case R.id.activity_edit_gender_femaleContainer:
                changeGenderView(2);
                viewVerifyUtils.setGender(2);
                break;
            case R.id.activity_edit_btn_save:
                if (!DeviceUtil.checkNetwork()) {
                    return;
                }
                // A non-empty avatar without "http" is a local crop path not yet uploaded. It is
                // uploaded first, and OSSUploadImageCallback then calls finishEdit with the
                // returned URL. An empty or remote avatar is saved directly.
                if (!StringUtils.isEmpty(viewVerifyUtils.getAvatar()) && !viewVerifyUtils.getAvatar().contains("http")) {//代表有头像，  但是这个头像没上传
                    showDialog("上传中...");
                    if (mPresenter != null) {
                        mPresenter.OSSUploadImage();
                    }
                } else {
                    finishEdit(viewVerifyUtils.getAvatar());
                }
                break;
            // These ids belong to the popup's children, which only exist after the avatar case
            // below has created mPopwindow.
            case R.id.view_popupwindwo_selectimage_tv_takephoto://拍照
                mPopwindow.dismiss();
                DeviceUtil.openSystemCamera(this, CAMERA_CODE);
                break;
            case R.id.view_popupwindwo_selectimage_tv_selectToPicture://从相册选择
                mPopwindow.dismiss();
                DeviceUtil.openAlbum(this, GALLERY_CODE);
                break;
            case R.id.activity_edit_img_header:
            case R.id.activity_edit_img_camera:
                // The popup is full width, and its 142 dp height is converted to pixels for the
                // current screen density.
                View menuView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.view_popupwindow_selectimage, null, false);
                mPopwindow = new SelectPhotoPopWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(MainApplication.getContext(), 142), true);
                mPopwindow.setChildClickListener(this);
                mPopwindow.show(this, mContainer);
                break;
            default:
                break;
        }
    }

    /**
     * 完成编辑
     *
     * @param imgUrl 头像url地址
     */
    private void finishEdit(String imgUrl) {
        // Edit mode sends an update without an account, while fill-in mode sends a create that
        // includes the account. Both replies arrive in callbacks that chain to getUserInfo.
        if (isEditPage) {
            if (mPresenter != null) {
                mPresenter.updateUserInfo(new UpdateUserInfoTask.RequestParams(viewVerifyUtils.getUsername(),
                        viewVerifyUtils.getGender(),
                        viewVerifyUtils.getBirthday(),
                        imgUrl));
            }
        } else {
            if (mPresenter != null) {
                mPresenter.createUserInfo(new CreateUserInfoTask.RequestParams(viewVerifyUtils.getUsername(),
                        viewVerifyUtils.getGender(),
                        viewVerifyUtils.getBirthday(),
                        imgUrl,
                        viewVerifyUtils.getAccount()));
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The name, camera, album and crop results are handled only on RESULT_OK; other result
        // codes fall through to the retake branch below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_NAME:
                    String name = data.getStringExtra("name");
                    if (!StringUtils.isEmpty(name)) {
                        tv_englishName.setText(name);
                    }
                    // The username is stored even when empty, but the label changes only for a
                    // non-empty name, so the old text can stay on screen.
                    viewVerifyUtils.setUsername(name);
                    break;
                case CAMERA_CODE://相机拍照
                    // The camera writes to a path that DeviceUtil keeps. That path goes to the
                    // crop page, tagged with CAMERA_CODE as its source.
                    String camera_image_path = DeviceUtil.getCamera_image_path();
                    if (StringUtils.isEmpty(camera_image_path)) {
                        Logger.e(TAG, "camera_image_path error.");
                        return;
                    }
                    UploadImageActivity.goPage(this, CROP_CODE, CAMERA_CODE, camera_image_path);
                    break;
                case GALLERY_CODE://相册选择
                    Uri uri = data.getData();
                    // The album Uri is resolved to a file path through the DATA column; the cursor
                    // is closed on each exit after it opens.
                    Cursor cursor = this.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    if (cursor == null) {
                        Logger.e(TAG, "gallery image path error.");
                        return;
                    }
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        Logger.e(TAG, "gallery image path error.");
                        return;
                    }
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    Logger.d(TAG, "path:" + picturePath);
                    UploadImageActivity.goPage(this, CROP_CODE, GALLERY_CODE, picturePath);
                    break;
                case CROP_CODE://裁剪页面回来
                    // The crop result is read from DeviceUtil, not from the intent. Storing the
                    // local crop path as the avatar makes the next save upload it.
                    Bitmap bitmap = DeviceUtil.getCamera_crop_bitmap();
                    if (bitmap != null) {
                        img_header.setImageBitmap(bitmap);
                        img_camera.setVisibility(View.GONE);
                        viewVerifyUtils.setAvatar(DeviceUtil.getCamera_crop_path());
                    } else {
                        Logger.e(TAG, "crop camera image error.");
                    }
                    break;
                default:
                    break;
            }

        } else if (resultCode == 1 && requestCode == CROP_CODE) {
            int type = data.getIntExtra("type", -1);
            if (type == CAMERA_CODE) {//点击重拍
                DeviceUtil.openSystemCamera(this, CAMERA_CODE);
            } else if (type == GALLERY_CODE) {//重新选择
                DeviceUtil.openAlbum(this, GALLERY_CODE);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each helper is released and nulled so nothing keeps a reference to this activity.
        if (mDatePicker != null) {//资源释放
            mDatePicker.onDestroy();
            mDatePicker = null;
        }
        if (mPresenter != null) {
            mPresenter.destroy();
            mPresenter = null;
        }
        if (viewVerifyUtils != null) {
            viewVerifyUtils.reset();
            viewVerifyUtils = null;
        }
        if (mPopwindow != null) {
            mPopwindow.dismiss();
            mPopwindow = null;
        }
    }

    /**
     * After a successful update the profile is fetched again; closing happens in
     * getUserInfoCallback.
     */
    @Override
    public void updateUserInfoCallback(boolean isSuccess) {
        if (isSuccess) {
            mPresenter.getUserInfo();
        } else {
            ToastUtil.showToast(MainApplication.getContext(), "保存失败");
        }
    }

    @Override
    public void getUserInfoCallback(GetUserInfoTask.ResponseParams responseParams) {
        if (responseParams != null) {
            // The fresh profile is cached for other screens. Fill-in mode then goes to home, while
            // edit mode simply closes.
            UserInfoManager.getInstance().setUserInfo(responseParams);//缓存getuserinfo
            if (!isEditPage) {
                HomeActivity.gotoPage(EditInfoActivity.this);
                ToastUtil.showToast(MainApplication.getContext(), "登录成功");
                finish();//关闭EditInfoActivity
                return;
            }
            ToastUtil.showToast(MainApplication.getContext(), "保存成功");
            finish();
        } else {
            ToastUtil.showToast(MainApplication.getContext(), "保存失败");
        }
    }

    @Override
    public void createUserInfoCallback(boolean isSuccess) {
        // A successful create follows the same refetch-then-close path as an update.
        Logger.d(TAG,"createUserInfoCallback:" + isSuccess);
        if (isSuccess) {
            mPresenter.getUserInfo();
        } else {
            ToastUtil.showToast(MainApplication.getContext(), "保存失败");
        }
    }

    @Override
    public void OSSUploadImageCallback(OSSUploadTask.ResponseParams responseParams) {
        // This is a two-step upload: initParams first applies the returned parameters, and only in
        // its callback does asyncUpload send the local avatar. The upload result is moved to the
        // UI thread for the dialog and toasts. An empty URL counts as failure, and the dialog is
        // hidden in every outcome.
        if (responseParams != null) {
            //初始化参数
            OSSUploadManager.getInstance().initParams(responseParams, result -> {
                //之后，  再去上传
                OSSUploadManager.getInstance().asyncUpload(viewVerifyUtils.getAvatar(), imgUrl -> runOnUiThread(() -> {
                    hideDialog();
                    if (!StringUtils.isEmpty(imgUrl)) {
                        finishEdit(imgUrl);
                    } else {
                        ToastUtil.showToast(MainApplication.getContext(), "保存失败");
                    }
                }));
            });
        } else {
            hideDialog();
            ToastUtil.showToast(MainApplication.getContext(), "保存失败");
        }
    }


    /**
     * Maps the presenter contract's dialog calls onto the base activity's loading dialog.
     */
    @Override
    public void showDialog(String msg) {
        showLoadingDialog(msg);
    }

    @Override
    public void hideDialog() {
        dismissLoadingDialog();
    }
}
