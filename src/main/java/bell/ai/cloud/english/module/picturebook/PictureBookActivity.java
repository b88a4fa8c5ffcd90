/*
 * Shows a camera preview and runs recognition on either a picture book (recognizeType 0) or a word
 * card (any other value), then displays the recognized item. Recognition starts only when two
 * conditions hold: the preview surface exists (mSurfaceCreateFlag, driven by VTCameraPreview's
 * callbacks) and mInitFlag from the base class is set. openCamera checks both, and
 * onSurfaceCreated calls it. onResume initializes a license for the current mode, taken from the
 * user's config or from fixed fallback strings. When the surface is destroyed, the holder is
 * cleared and the SDK camera is closed.
 */
package bell.ai.cloud.english.module.picturebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.module.picturebook.view.VTCameraCtrl;
import bell.ai.cloud.english.module.picturebook.view.VTCameraPreview;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ToolbarUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dravaren.basesdk.api.mode.VTBRBookDataModel;
import com.dravaren.vtbrsdk.VTBRConfigure;

public class PictureBookActivity extends PictureBookBaseActivity implements
        VTCameraPreview.SurfaceStateCallback {


    private TextView tv_bookName;
    private ImageView img_bookImage;
    private TextView tv_bookAuthor;
    private TextView tv_bookDesc;
    private TextView tv_previewPrompt;

    private TextView tv_cardName;
    private TextView tv_cardEnglishName;
    private TextView tv_networdPrompt;

    private VTCameraPreview previewCamera;
    private CardView bookContainer;
    private CardView cardContainer;
    private boolean mSurfaceCreateFlag = false;
    private VTCameraCtrl mCameraCtrl;



    /**
     * recognizeType is read back in initView; 0 selects picture-book mode and any other value
     * selects word-card mode.
     */
    public static void gotoPage(Context context, int recognizeType) {
        Intent intent = new Intent(context, PictureBookActivity.class);
        intent.putExtra("recognizeType", recognizeType);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_book;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // 0: picture book, 1: word card
        recognizeType = getIntent().getIntExtra("recognizeType", 0);
        // Only 0 means picture book, so a missing extra, which defaults to 0, also gives the
        // picture-book title and prompt.
        if (recognizeType == 0){
            setToolbarTitle("绘本伴读");
        }else{
            setToolbarTitle("单词伴读");
        }
        setToolbarBackButton();
        ToolbarUtil.setToolbarTitleColor(getToolbar(), ContextCompat.getColor(MainApplication.getContext(), R.color.white));
        ToolbarUtil.setToolbarNavigationLeftImg(getToolbar(), R.mipmap.icon_back_nobg);

        bookContainer = findViewById(R.id.activity_picture_bookContainer);
        cardContainer = findViewById(R.id.activity_picture_cardContainer);
        tv_bookName = findViewById(R.id.activity_picture_book_tv_bookName);
        img_bookImage = findViewById(R.id.activity_picture_book_img_bookImage);
        tv_bookAuthor = findViewById(R.id.activity_picture_book_tv_bookAuthor);
        tv_bookDesc = findViewById(R.id.activity_picture_book_tv_bookDesc);
        tv_cardName = findViewById(R.id.activity_picture_book_tv_cardName);
        tv_cardEnglishName = findViewById(R.id.activity_picture_book_tv_cardEnglishName);
        tv_previewPrompt = findViewById(R.id.activity_picture_book_tv_previewPrompt);
        tv_networdPrompt = findViewById(R.id.activity_picture_book_tv_networkPrompt);
        if (recognizeType == 0){
            tv_previewPrompt.setText("请把绘本放在摄像头下的桌面");
        }else{
            tv_previewPrompt.setText("请把单词卡放在摄像头下的桌面");
        }
        previewCamera = findViewById(R.id.activity_picture_book_previewCamera);
        previewCamera.setSurfaceStateCallback(this);
        // preWidth and preHeight come from the base class. The controller must exist before
        // onSurfaceCreated passes it a holder and openCamera hands it to the SDK.
        mCameraCtrl = new VTCameraCtrl(this, preWidth, preHeight);

    }

    /**
     * The license is initialized again on every resume, not only on first start. If userInfo or
     * its config is null, a fixed string for the current mode is used instead of the per-user
     * picture or word license.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(userInfo == null || userInfo.getWantongConfig() == null){
            Logger.e(TAG, "Userinfo is null, use origin license!!!");
            if(recognizeType == 0) {
                initializeLicense("YOUR_PICTUREBOOK_LICENSE");
            }else {
                initializeLicense("YOUR_WORDCARD_LICENSE");
            }
        }else{
            if(recognizeType == 0) {
                initializeLicense(userInfo.getWantongConfig().getPicLic());
            }else {
                initializeLicense(userInfo.getWantongConfig().getWordLic());
            }
        }
    }


    /**
     * Only onNetworkStatus commands are handled here: an arg2 of -1 shows the network prompt, and
     * any other value hides it.
     */
    @Override
    protected void onChildMessageEvent(BaseCommand baseCommand) {
        super.onChildMessageEvent(baseCommand);
        if (baseCommand.getType().equals(BaseCommand.CommandType.onNetworkStatus.getValue())){
            if (baseCommand.getArg2() == -1){
                tv_networdPrompt.setVisibility(View.VISIBLE);
            } else{
                tv_networdPrompt.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected  void openCamera(){
        // Both flags must be true, so whichever of surface creation or SDK initialization finishes
        // last is the one that starts recognition.
        if (mSurfaceCreateFlag && mInitFlag) {
            // Logs the SDK's card-mode state, including the card group serialized to JSON by Gson,
            // for diagnosis only.
            Logger.d(TAG, "isCardRecognize:" + VTBRConfigure.isCardRecognize() + " getCardGroup:" +
                    new Gson().toJson(VTBRConfigure.getCardGroup()) + " getCurCardId:" +
                    VTBRConfigure.getCurCardId());
            // The camera controller is handed to the SDK before recognition starts.
            mVTBRSDKManager.openCamera(mCameraCtrl);
            Logger.d(TAG, "开始识别.");
            mVTBRSDKManager.startRecognize();
        }
    }

    /**
     * The placeholder prompt is hidden even when bookInfo is null, and in that case no container
     * is shown. In book mode the title is wrapped in 《》, so a book named "Frog" shows as 《Frog》.
     */
    @Override
    protected void setCurBookInfo(VTBRBookDataModel book) {
        super.setCurBookInfo(book);
        tv_previewPrompt.setVisibility(View.GONE);
        if(recognizeType==0 && book.bookInfo != null) {
            bookContainer.setVisibility(View.VISIBLE);
            Glide.with(this).load(book.bookInfo.getThumbnailCoverImage()).into(img_bookImage);
            tv_bookName.setText("《"+ book.bookInfo.getBookName()+"》");
            tv_bookAuthor.setText(book.bookInfo.getAuthor());
            tv_bookDesc.setText(book.bookInfo.getDescription());
        } else if(recognizeType==1 && book.bookInfo!=null){
            cardContainer.setVisibility(View.VISIBLE);
            // The card name view is made visible only for a non-empty name. tv_cardEnglishName is
            // never filled in here.
            if (!StringUtils.isEmpty(book.bookInfo.getBookName())) {
                tv_cardName.setVisibility(View.VISIBLE);
                tv_cardName.setText(book.bookInfo.getBookName());
            }

        }
    }

    private void closeCamera() {
        // mVTBRSDKManager can be null here, so closing is skipped when it does not exist yet.
        if(mVTBRSDKManager != null){
            mVTBRSDKManager.closeCamera();
        }
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        Logger.d(TAG, "onSurfaceCreated, holder:" + (holder != null));
        // The flag is set and the holder is given to the controller before openCamera runs,
        // because openCamera checks the flag and the SDK uses the controller's surface.
        mSurfaceCreateFlag = true;
        mCameraCtrl.setSurfaceHolder(holder);
        openCamera();
    }

    @Override
    public void onSurfaceChanged() {

    }

    @Override
    public void onSurfaceDestroyed() {
        Logger.d(TAG, "onSurfaceDestroyed.");
        // Clearing the flag first means a later openCamera call from the base class will not start
        // the camera while no surface exists.
        mSurfaceCreateFlag = false;
        mCameraCtrl.setSurfaceHolder(null);
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (previewCamera != null) {
            // Detaching the callback stops the preview view from calling back into this destroyed
            // activity; the camera controller is then dropped.
            previewCamera.setSurfaceStateCallback(null);
        }

        mCameraCtrl = null;
    }

}
