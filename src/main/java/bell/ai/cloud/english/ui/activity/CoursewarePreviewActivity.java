/*
 * Browses courseware in two panes: a left list of sub-catalogs and a right list of coursewares
 * grouped into sections of their versions, with a history navigator of top-level catalogs.
 * initData fetches everything through GetCoursewareInfoTask, keeps the response in
 * mResponseParams, fills the navigator and opens the first catalog through refreshLeft. Commands
 * from the lists and the navigator then arrive in onChildMessageEvent: choosing a catalog calls
 * refreshLeft, choosing a left item calls refreshRight, and choosing a version builds a lesson
 * object that LivePageUtils checks and opens. refreshLeft and refreshRight clear and refill the
 * same field lists rather than creating new ones.
 */
package bell.ai.cloud.english.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.entity.CoursewareInfoItem;
import bell.ai.cloud.english.entity.CoursewareInfoSectionItem;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.http.task.GetCoursewareInfoTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.ui.activity.adapter.CoursewarePreviewLeftAdapter;
import bell.ai.cloud.english.ui.activity.adapter.CoursewarePreviewRightAdapter;
import bell.ai.cloud.english.utils.LivePageUtils;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.view.HistoryNavigatorView;

import com.chad.library.adapter.base.entity.node.BaseNode;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.internal.CustomAdapt;

@SuppressWarnings("all")
public class CoursewarePreviewActivity extends MainBaseActivity implements CustomAdapt {

    public final String TAG = this.getClass().getSimpleName();

    private ImageView img_back;

    private RecyclerView leftRecycler;
    private RecyclerView rightRecycler;

    /**
     * Created once in initData and cancelled and released in onDestroy.
     */
    private GetCoursewareInfoTask getCoursewareInfoTask;
    /**
     * Whole response from the fetch; refreshLeft reads catalogs from it and does nothing while it
     * is null.
     */
    private GetCoursewareInfoTask.ResponseParams mResponseParams;

    private CoursewarePreviewLeftAdapter mLeftAdapter;
    private LinearLayoutManager mLeftLinearLayoutManager;

    //左侧章节目录列表
    private List<GetCoursewareInfoTask.ResponseParams.CatalogsBean.ChildrenBean> mLeftCatalogs;

    private CoursewarePreviewRightAdapter mRightAdapter;
    private LinearLayoutManager mRightLinearLayoutManager;
    /**
     * Right-pane sections, one per courseware; refreshRight clears and refills this list.
     */
    private List<CoursewareInfoSectionItem> sectionItems;
    /**
     * Version nodes keyed by the courseware's position in the current list, as a string such as
     * "0".
     */
    private Map<String, List<BaseNode>> baseNodeMap;

    private HistoryNavigatorView historyNavigatorView;

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_courseware_preview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        img_back = findViewById(R.id.activity_course_preview_img_back);
        leftRecycler = findViewById(R.id.activity_course_preview_leftRecycler);
        rightRecycler = findViewById(R.id.activity_course_preview_rightRecycler);
        historyNavigatorView = findViewById(R.id.activity_course_preview_navigatorView);
        img_back.setOnClickListener(view -> {
            finish();
        });

        //初始化章节目录列表
        mLeftCatalogs = new ArrayList<>();
        mLeftLinearLayoutManager = new LinearLayoutManager(this);
        // The adapter gets mLeftCatalogs at construction, and refreshLeft later refills that same
        // list.
        mLeftAdapter = new CoursewarePreviewLeftAdapter(mLeftCatalogs);
        leftRecycler.setLayoutManager(mLeftLinearLayoutManager);
        leftRecycler.setAdapter(mLeftAdapter);

        baseNodeMap = new HashMap<>();
        sectionItems = new ArrayList<>();
        mRightLinearLayoutManager = new LinearLayoutManager(this);
        mRightAdapter = new CoursewarePreviewRightAdapter();
        rightRecycler.setLayoutManager(mRightLinearLayoutManager);
        rightRecycler.setAdapter(mRightAdapter);
        // The empty view is set before the first setList, so an empty section list shows the
        // no-data layout.
        mRightAdapter.setEmptyView(R.layout.view_no_data);
        mRightAdapter.setList(sectionItems);
    }

    @Override
    protected void initData() {
        // An existing task is reused, so calling initData again does not create a second one.
        if (getCoursewareInfoTask == null) {
            getCoursewareInfoTask = new GetCoursewareInfoTask();
        }
        // The loading dialog is closed in both the success and the error callback.
        showLoadingDialog();
        getCoursewareInfoTask.setConsumer(new Consumer<GetCoursewareInfoTask.ResponseParams>() {
            @Override
            public void accept(GetCoursewareInfoTask.ResponseParams responseParams) throws Exception {
                dismissLoadingDialog();
                mResponseParams = responseParams;
                // A null response leaves both panes as they are.
                if (mResponseParams == null) {
                    return;
                }
                // The navigator gets all top-level catalogs, and the first one is opened by
                // default.
                historyNavigatorView.addItem(mResponseParams.getCatalogs());
                if (mResponseParams.getCatalogs() != null && mResponseParams.getCatalogs().size() > 0) {
                    Logger.d(TAG, "refreshLeft:" + mResponseParams.getCatalogs().size());
                    refreshLeft(mResponseParams.getCatalogs().get(0).getCatalogId());
                }
            }
        }, throwable -> {
            // Errors only close the dialog; the panes keep their current content, which is empty
            // at first.
            dismissLoadingDialog();
        }).run();
    }

    @Override
    protected void onChildMessageEvent(BaseCommand command) {
        // A left-item click carries the chosen child catalog, whose coursewares replace the right
        // pane.
        if (command.getType().equals(BaseCommand.CommandType.coursewarePreview_clickLeftItem.getValue())
                && command.getData() != null) {
            GetCoursewareInfoTask.ResponseParams.CatalogsBean.ChildrenBean mLeftCatalog = (GetCoursewareInfoTask.ResponseParams.CatalogsBean.ChildrenBean) command.getData();
            refreshRight(mLeftCatalog.getCourseware());
        } else if (command.getType().equals(BaseCommand.CommandType.historyCourseNavigator.getValue())) {
            // The navigator passes the chosen catalog id in arg2.
            refreshLeft(command.getArg2());
        } else if (command.getType().equals(BaseCommand.CommandType.clickPreviewItem.getValue())) {
            // A version click becomes a lesson with id 0 that goes through
            // LivePageUtils.checkUpdate like a course lesson, with false as the third argument.
            CoursewareInfoItem entity = (CoursewareInfoItem) command.getData();
            //拼接资源路径
            String newResourcePath = "resource_" + entity.getVersionBean().getCoursewareId() + "_" + entity.getVersionBean().getVersionId() + "/";

            //构建课件预览对象
            GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean = new GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean();
            // The path follows resource_<coursewareId>_<versionId>/, so courseware 12, version 3
            // gives resource_12_3/; the zip URL, size and resource version come from the same
            // version.
            lessonsBean.setLessonId(0);
            lessonsBean.setResourcePath(newResourcePath);
            lessonsBean.setResourceVersion(entity.getVersionBean().getResourceVersion());

            lessonsBean.setVersionId(entity.getVersionBean().getVersionId());
            lessonsBean.setCoursewareId(entity.getVersionBean().getCoursewareId());
            lessonsBean.setZipDownloadUrl(entity.getVersionBean().getZipUrl());
            lessonsBean.setZipSize(entity.getVersionBean().getZipSize());

            //构建完毕后检查资源更新
            LivePageUtils.getInstance().checkUpdate(CoursewarePreviewActivity.this, lessonsBean, false);
        } else {
            // Other commands go to LivePageUtils as update results, such as those following the
            // checkUpdate above.
            LivePageUtils.getInstance().handleUpdateResult(command);
        }
    }

    /**
     * Shows the children of the first catalog whose id matches; an unknown id empties the left
     * list and, through refreshRight(null), the right pane.
     */
    private void refreshLeft(int mLeftCatalogId) {
        if (mResponseParams == null) {
            return;
        }
        List<GetCoursewareInfoTask.ResponseParams.CatalogsBean> catalogsBeans = mResponseParams.getCatalogs();
        if (catalogsBeans == null || catalogsBeans.isEmpty()) {
            return;
        }
        List<GetCoursewareInfoTask.ResponseParams.CatalogsBean.ChildrenBean> newLeftCatalogs = null;
        for (GetCoursewareInfoTask.ResponseParams.CatalogsBean catalogsBean : catalogsBeans) {
            if (catalogsBean.getCatalogId() == mLeftCatalogId) {
                newLeftCatalogs = catalogsBean.getChildren();
                break;
            }
        }
        mLeftCatalogs.clear();
        if (newLeftCatalogs != null && !newLeftCatalogs.isEmpty()) {
            mLeftCatalogs.addAll(newLeftCatalogs);
        }
        // Selection goes back to the first row, matching the item whose coursewares are shown on
        // the right below.
        mLeftAdapter.setClickItemIndex(0);
        mLeftAdapter.setList(mLeftCatalogs);

        //默认选择第1项
        if (!mLeftCatalogs.isEmpty()) {
            GetCoursewareInfoTask.ResponseParams.CatalogsBean.ChildrenBean mLeftCatalog = mLeftCatalogs.get(0);
            refreshRight(mLeftCatalog.getCourseware());
        } else {
            refreshRight(null);
        }
    }

    /**
     * Each courseware becomes one section titled with its name and holding one CoursewareInfoItem
     * per version; null or empty input leaves no sections.
     */
    private void refreshRight(List<GetCoursewareInfoTask.ResponseParams.CatalogsBean.ChildrenBean.CoursewareBean> coursewares) {
        sectionItems.clear();
        if (coursewares != null && !coursewares.isEmpty()) {
            for (GetCoursewareInfoTask.ResponseParams.CatalogsBean.ChildrenBean.CoursewareBean courseware : coursewares) {
                List<GetCoursewareInfoTask.ResponseParams.CatalogsBean.ChildrenBean.CoursewareBean.VersionBean> versions = courseware.getVersion();
                List<BaseNode> baseNodes = new ArrayList<>();
                if (versions != null && !versions.isEmpty()) {
                    for (GetCoursewareInfoTask.ResponseParams.CatalogsBean.ChildrenBean.CoursewareBean.VersionBean version : versions) {
                        //子条目
                        baseNodes.add(new CoursewareInfoItem(version));
                    }
                    // Sections are keyed by the courseware's position in the list, so coursewares
                    // that share a name keep their own versions.
                    baseNodeMap.put(String.valueOf(coursewares.indexOf(courseware)), baseNodes);
                } else {
                    // A courseware without versions still gets an empty list, so it appears as a
                    // section with no items.
                    baseNodeMap.put(String.valueOf(coursewares.indexOf(courseware)), baseNodes);
                }
            }
            // The second pass keeps the section order equal to the courseware order. The map is
            // never cleared between refreshes, but only positions in the current list are read.
            for (GetCoursewareInfoTask.ResponseParams.CatalogsBean.ChildrenBean.CoursewareBean courseware : coursewares) {
                //分组
                sectionItems.add(new CoursewareInfoSectionItem(baseNodeMap.get(String.valueOf(coursewares.indexOf(courseware))), courseware.getCoursewareName()));
            }
        }
        Logger.d(TAG, "refreshRight:" + sectionItems.size());
        mRightAdapter.setList(sectionItems);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task is cancelled before the lists are dropped, because its success callback writes
        // mResponseParams and refills these lists through refreshLeft.
        if (getCoursewareInfoTask != null) {
            getCoursewareInfoTask.cancelUseCase();
            getCoursewareInfoTask = null;
        }
        if (sectionItems != null) {
            sectionItems.clear();
            sectionItems = null;
        }
        if (baseNodeMap != null) {
            baseNodeMap.clear();
            baseNodeMap = null;
        }
        if (mLeftCatalogs != null) {
            mLeftCatalogs.clear();
            mLeftCatalogs = null;
        }
        // The back listener is a lambda that calls finish on this activity, so it is removed here.
        img_back.setOnClickListener(null);
    }

    /**
     * Same AutoSize setup as the course map: scaled against a 360 dp design height.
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
