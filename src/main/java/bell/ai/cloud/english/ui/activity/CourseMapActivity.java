/*
 * Shows one catalog of lessons as a map screen: scene pictures, up to six lesson markers on fixed
 * slots, and an animated logo marking the current lesson. initData shows a loading dialog and asks
 * CourseDownloadManager for the user's finished-lesson progress. The map is built only when a
 * reportShellCountSuccess command reaches onChildMessageEvent, which calls refreshData and closes
 * the dialog. refreshData reads the current catalog and the progress response from
 * CourseDownloadManager and empties both containers before adding views, so repeated calls,
 * including the delayed one queued by onRestart, do not stack views. A leading lesson whose origin
 * is 1 switches the layout to its alternate tables and background, and it is opened from the
 * thumbnail instead of from a marker.
 */
package bell.ai.cloud.english.ui.activity;

import android.os.Bundle;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.http.task.GetFinishSessionTask;
import bell.ai.cloud.english.http.task.GetUserInfoTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.utils.AppConstants;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.LivePageUtils;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.MainHandler;
import bell.ai.cloud.english.utils.PermissionsUtils;
import bell.ai.cloud.english.utils.ScreenUtil;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.manager.CourseDownloadManager;
import bell.ai.cloud.english.utils.manager.DialogManager;
import bell.ai.cloud.english.utils.manager.LoopTaskManager;
import bell.ai.cloud.english.utils.manager.UserInfoManager;
import bell.ai.cloud.english.view.CourseItemView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

import me.jessyan.autosize.internal.CustomAdapt;

@SuppressWarnings("all")
public class CourseMapActivity extends MainBaseActivity implements CustomAdapt {

    public final String TAG = this.getClass().getSimpleName();

    /**
     * imagesContainer holds the scene pictures and container holds the lesson markers; refreshData
     * empties both before adding views.
     */
    private FrameLayout imagesContainer, container;
    private LinearLayout downloadContainer;
    private ImageView img_country, img_logo_header, img_thumb, img_bg, img_back;
    private TextView tv_country_name;
    /**
     * Maps a slot index to its margins; refreshData picks the table by whether the first lesson is
     * an origin lesson, and markers look it up by slot.
     */
    private Map<Integer, AppConstants.CourseItemLocation.Location> locationMaps;
    /**
     * Catalog last read by refreshData; the download button passes it on, so it is null until the
     * first refresh has run.
     */
    private GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean catalogsBean;

    //最后一次点击的Lesson对象,用于定位logo位置
    private GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lastClickLessonsBean;

    //初始课程项(origin == 1)
    private GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean originLesson;
    /**
     * Kept as a single instance so onDestroy can remove exactly the callback that onRestart
     * posted.
     */
    private final Runnable refreshRunnable = () -> refreshData();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_map;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        //窗口宽高铺满全屏.
        getWindow().setLayout(-1, -1);

        imagesContainer = findViewById(R.id.activity_course_map_imagesContainer);
        container = findViewById(R.id.activity_course_map_Container);
        img_back = findViewById(R.id.activity_course_map_img_close);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        downloadContainer = findViewById(R.id.activity_course_map_download);
        img_country = findViewById(R.id.activity_course_map_img_country);
        tv_country_name = findViewById(R.id.activity_course_map_tv_country_name);
        img_logo_header = findViewById(R.id.activity_course_map_img_logo);
        // The header logo is loaded as an animated GIF; refreshData only moves it and shows or
        // hides it.
        Glide.with(this).asGif().load(R.mipmap.icon_logo_header).into(img_logo_header);
        img_thumb = findViewById(R.id.activity_course_map_img_thumb);
        img_bg = findViewById(R.id.activity_course_map_img_bg);
        downloadContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download page opens only after the permission request reports success; a
                // refusal leaves the screen unchanged.
                PermissionsUtils.requestDownloadPagePermission(isSuccess -> {
                    if (!isSuccess) {
                        return;
                    }
                    DownloadDetailActivity.gotoPage(CourseMapActivity.this, catalogsBean);
                }, CourseMapActivity.this);
            }
        });

        // The thumbnail starts the origin lesson: without one it only logs, while the lesson has
        // no zip download URL it shows a toast, and otherwise it hands the lesson to
        // LivePageUtils.checkUpdate with true.
        img_thumb.setOnClickListener(view -> {
            if (originLesson == null) {
                Logger.e(TAG, "originLesson is null.");
                return;
            }
            if (null != originLesson && StringUtils.isEmpty(originLesson.getZipDownloadUrl())) {
                ToastUtil.showToast(this, "课程内容正在制作中，请耐心等待");
                return;
            }
            LivePageUtils.getInstance().checkUpdate(view.getContext(), originLesson, true);
        });
    }

    @Override
    protected void initData() {
        // Without a network nothing is requested and no dialog is shown, so the map stays empty
        // unless onRestart later triggers refreshData.
        if (!DeviceUtil.checkNetwork()) {
            return;
        }
        // The dialog is closed only in onChildMessageEvent on reportShellCountSuccess; nothing
        // here closes it when user info is missing and no request is made.
        DialogManager.getInstance().showLoadDialog(this);
        GetUserInfoTask.ResponseParams userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo != null) {
            //获取进度数据
            CourseDownloadManager.getInstance().getFinishLessonsInfo(userInfo.getCourseId());
        } else {
            Logger.e(TAG, "initData##userInfo is null. pid:" + Process.myPid());
        }
    }

    @Override
    protected void onChildMessageEvent(BaseCommand command) {
        super.onChildMessageEvent(command);
        // reportShellCountSuccess triggers the rebuild from CourseDownloadManager's data and
        // closes the loading dialog opened in initData.
        if (command.getType().equals(BaseCommand.CommandType.reportShellCountSuccess.getValue())) {
            refreshData();
            DialogManager.getInstance().dismissLoadDialog();
        } else if (command.getType().equals(BaseCommand.CommandType.clickCourseItem.getValue())) {
            // The clicked marker's lesson is remembered so the next refreshData puts the logo on
            // it instead of on the lesson chosen from progress data.
            if (command.getData() != null) {
                lastClickLessonsBean = (GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean) command.getData();
            }
        } else {
            // Any other command is treated as a result of LivePageUtils.checkUpdate, such as the
            // one started by the thumbnail click.
            LivePageUtils.getInstance().handleUpdateResult(command);
        }
    }

    /**
     * Rebuilds the whole map from CourseDownloadManager's current catalog; with no catalog the
     * activity finishes.
     */
    private void refreshData() {
        // Reset first so an origin lesson from an earlier build cannot carry over into this one.
        originLesson = null;
        catalogsBean = CourseDownloadManager.getInstance().getCurrentCatalogBean();
        if (catalogsBean == null) {
            Logger.e(TAG, "catalogsBean is null.");
            finish();
            return;
        }

        final List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean> catalogs = catalogsBean.getLessons();
        if (catalogs != null && catalogs.size() > 0) {
            GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean tempBean = catalogs.get(0);
            // Only the first lesson decides the layout mode here: with origin 1 the thumbnail is
            // shown, the origin background is used and the origin slot tables are chosen.
            if (tempBean.getOrigin() == 1) {
                originLesson = tempBean;
            }
        }
        img_thumb.setVisibility(originLesson == null ? View.GONE : View.VISIBLE);
        img_bg.setBackgroundResource(originLesson == null ? R.mipmap.bg_activity_course_map : R.mipmap.bg_activity_course_map_origin);
        LoopTaskManager.getInstance().putLoopTask(null, "refreshTask");
        locationMaps = AppConstants.CourseItemLocation.getCourseLocation(originLesson != null);

        if (!StringUtils.isEmpty(catalogsBean.getCoverImage())) {
            Glide.with(this).load(catalogsBean.getCoverImage()).into(img_country);
        }
        tv_country_name.setText(catalogsBean.getCatalogEnglishName());

        //处理6个现场图片.
        final List<String> six_images = catalogsBean.getCatalogImages();
        if (imagesContainer.getChildCount() > 0) {
            imagesContainer.removeAllViews();
        }
        if (null != six_images && !six_images.isEmpty()) {
            for (int i = 0; i < six_images.size(); i++) {
                // With an origin lesson at most five pictures are placed (indexes 0 to 4); without
                // one every entry in the list is tried.
                if (originLesson != null && i > 4) {
                    break;
                }
                String source = six_images.get(i);
                // Empty URLs are skipped but still use up their index, so later pictures keep
                // their own slots.
                if (StringUtils.isEmpty(source))
                    continue;
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                AppConstants.CourseItemLocation.Location location = AppConstants.CourseItemLocation.getImageLocation(originLesson != null, i);
                int width, height;
                // In origin mode the fifth picture (index 4) is portrait, 63x95 dp; every other
                // picture is landscape, 95x64 dp.
                if (originLesson != null && i == 4) {
                    width = ScreenUtil.dip2px(MainApplication.getContext(), 63);
                    height = ScreenUtil.dip2px(MainApplication.getContext(), 95);
                } else {
                    width = ScreenUtil.dip2px(MainApplication.getContext(), 95);
                    height = ScreenUtil.dip2px(MainApplication.getContext(), 64);
                }
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                // Slot margins are measured from the container's bottom-left corner.
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                layoutParams.leftMargin = location.marginLeft;
                layoutParams.bottomMargin = location.marginBottom;
                imageView.setLayoutParams(layoutParams);
                //使用glide
                Glide.with(this).load(source).into(imageView);
                imagesContainer.addView(imageView);
            }
        }

        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // Markers are built only when there are lessons and a slot table; otherwise the logo keeps
        // its previous position and visibility.
        if (catalogs != null && !catalogs.isEmpty() && locationMaps != null) {
            // Progress from the request made in initData; when it is null and no lesson was
            // clicked, the logo stays at position 0.
            GetFinishSessionTask.ResponseParams finishRsp = CourseDownloadManager.getInstance().getFinishLessonInfoResponse();
            boolean isSelect;
            int count = catalogs.size();
            //用于控制logo位置.
            int logoPosition = 0;
            boolean isHaveOriginLesson = false;
            for (int i = 0; i < count; i++) {
                GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean = catalogs.get(i);
                // Origin lessons get no marker, and every lesson after one moves down a slot. For
                // example, [origin, A, B] puts A in slot 0 and B in slot 1.
                if (lessonsBean.getOrigin() == 1) {
                    originLesson = lessonsBean;
                    Logger.d(TAG, "have origin lesson.");
                    isHaveOriginLesson = true;
                    continue;
                }
                // Once six markers exist, any further lessons are logged and dropped.
                if (container.getChildCount() >= 6) {
                    //超过6个为非法数据
                    Logger.e(CourseItemView.class.getSimpleName(), "course size > 6!!!");
                    continue;
                }
                CourseItemView courseItemView = new CourseItemView(this);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtil.dip2px(MainApplication.getContext(), 61), ScreenUtil.dip2px(MainApplication.getContext(), 72));
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                // locationMaps needs an entry for every slot used here, because the margins are
                // read straight from the lookup.
                layoutParams.leftMargin = locationMaps.get(isHaveOriginLesson ? i - 1 : i).marginLeft;
                layoutParams.bottomMargin = locationMaps.get(isHaveOriginLesson ? i -1 : i).marginBottom;
                courseItemView.setLayoutParams(layoutParams);
                courseItemView.initData(lessonsBean);
                container.addView(courseItemView);
                if (finishRsp != null) {
                    Map<String, Boolean> finishMap = finishRsp.getUnlockLessons();
                    // A clicked lesson takes priority and the logo goes to its loop index.
                    // Otherwise it goes to the last lesson whose id, as a string key, maps to
                    // true. For example, unlocked ids 11 and 12 at indexes 0 and 1 give position
                    // 1.
                    if (lastClickLessonsBean != null) {
                        if (lastClickLessonsBean.getLessonId() == lessonsBean.getLessonId()) {
                            logoPosition = i;
                        }
                    } else {
                        if (finishMap != null && finishMap.containsKey(lessonsBean.getLessonId() + "")) {
                            isSelect = finishMap.get(lessonsBean.getLessonId() + "");
                            if (isSelect) {
                                logoPosition = i;
                            }
                        }
                    }

                }
            }
            // The loop can find an origin lesson that is not first, so thumbnail visibility is set
            // again; the slot tables chosen earlier still follow the first lesson only.
            if (originLesson == null) {
                img_thumb.setVisibility(View.GONE);
            } else {
                img_thumb.setVisibility(View.VISIBLE);
            }

            // The logo index is the raw loop index i, not the shifted slot index; when no location
            // is returned, the logo is hidden.
            AppConstants.CourseItemLocation.Location location = AppConstants.CourseItemLocation.getLogoLocation(originLesson != null, logoPosition);
            if (location != null) {
                // The header sits in a ConstraintLayout, so its existing params are cast, changed
                // and set back.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) img_logo_header.getLayoutParams();
                layoutParams.leftMargin = location.marginLeft;
                layoutParams.bottomMargin = location.marginBottom;
                img_logo_header.setLayoutParams(layoutParams);
                img_logo_header.setVisibility(View.VISIBLE);
            } else {
                img_logo_header.setVisibility(View.GONE);
            }
        } else {
            Logger.e(TAG, "initData error.");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The rebuild uses whatever catalog and progress CourseDownloadManager holds when the
        // delayed runnable fires.
        Logger.d(TAG, "onRestart.");
        //延时0.5秒刷新数据.
        MainHandler.getInstance().postDelayed(refreshRunnable, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lastClickLessonsBean = null;
        // Drops the pending delayed refresh from onRestart on the shared handler, so it cannot run
        // after destroy.
        MainHandler.getInstance().removeCallbacks(refreshRunnable);
    }

    /**
     * With AutoSize, this screen is scaled against a 360 dp design height rather than width.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 360.0F;
    }
}
