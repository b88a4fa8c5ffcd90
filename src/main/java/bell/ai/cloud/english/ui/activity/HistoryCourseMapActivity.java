/*
 * Shows a horizontal list of second-level lesson catalogs the learner has reached, alongside a
 * navigator view of their top-level course catalogs. refreshData builds both lists from catalog
 * data cached in CourseDownloadManager, filters them by the finished-lesson map, and hands them to
 * the navigator and the adapter. The list and the navigator are kept in step three ways: a settled
 * scroll focuses the navigator on the visible lesson's parent, a navigator command scrolls the
 * list, and the location button jumps to the next lesson's catalog. showNoDataView shows the
 * location button only when the settled position differs from that next lesson. Data loads in
 * initData and again one second after onRestart.
 */
package bell.ai.cloud.english.ui.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.http.task.GetFinishSessionTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.ui.activity.adapter.HistoryCourseAdapter;
import bell.ai.cloud.english.utils.LivePageUtils;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.MainHandler;
import bell.ai.cloud.english.utils.ScreenUtil;
import bell.ai.cloud.english.utils.listener.AnimTouchListener;
import bell.ai.cloud.english.utils.manager.CourseDownloadManager;
import bell.ai.cloud.english.utils.manager.LoopTaskManager;
import bell.ai.cloud.english.view.HistoryNavigatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.internal.CustomAdapt;

public class HistoryCourseMapActivity extends MainBaseActivity implements CustomAdapt {

    public final String TAG = getClass().getSimpleName();
    private ImageView img_back;
    private FrameLayout topContainer;
    private FrameLayout locationContainer;
    private RecyclerView mRecyclerView;
    private HistoryNavigatorView historyNavigatorView;
    /**
     * Top-level catalogs shown in the navigator; rebuilt by refreshData and set to null in
     * onDestroy.
     */
    private List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> courseModules;
    /**
     * Second-level catalogs, one per list item. The adapter is constructed with this same list
     * instance, and refreshData clears and refills it in place.
     */
    private List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> lessonModules;
    private LinearLayoutManager linearLayoutManager;
    private HistoryCourseAdapter historyCourseAdapter;
    /**
     * Finished-lesson map from the last non-null finish response, keyed by lesson id as a string.
     * It keeps its old value when a later response is null, and that old value is then used to
     * filter lessons.
     */
    private Map<String, Boolean> unlockLessons;
    /**
     * Held as a field so onDestroy can remove exactly the instance that onRestart posted. Passing
     * false means a restart refresh never triggers the automatic jump to the next lesson.
     */
    private final Runnable refreshRunnable = () -> refreshData(false);

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_course_map;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        img_back = findViewById(R.id.activity_history_course_map_img_back);
        mRecyclerView = findViewById(R.id.activity_history_course_map_recyclerView);
        historyNavigatorView = findViewById(R.id.activity_history_course_map_historyNavigatorView);
        locationContainer = findViewById(R.id.activity_history_course_map_location);
        topContainer = findViewById(R.id.activity_history_course_map_topContainer);
        img_back.setOnTouchListener(new AnimTouchListener() {
            @Override
            public void onAnimClick(View view) {
                finish();
            }
        });
        courseModules = new ArrayList<>();
        lessonModules = new ArrayList<>();
        // Horizontal layout; every scroll and offset calculation below uses the horizontal axis.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        historyCourseAdapter = new HistoryCourseAdapter(lessonModules);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(historyCourseAdapter);
        // The empty view is inflated with the RecyclerView as parent only so its layout params
        // resolve; false keeps it unattached until the adapter places it.
        View view = getLayoutInflater().inflate(R.layout.view_no_data, mRecyclerView, false);
        TextView textView = view.findViewById(R.id.view_no_data_tv_message);
        textView.setText("你还没有上过课哦，快去上课吧");
        textView.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.white));
        historyCourseAdapter.setEmptyView(view);
        // The location button scrolls to the catalog containing the finish response's next lesson,
        // focuses that catalog's parent in the navigator, and then hides itself.
        locationContainer.setOnClickListener(clickView -> {
            // Stops any fling first, so a running scroll does not carry on past the jump below.
            forceStopRecyclerViewScroll(mRecyclerView);
            GetFinishSessionTask.ResponseParams finishResponse = CourseDownloadManager.getInstance().getFinishLessonInfoResponse();
            if(finishResponse != null){
                int lastFinishLessonPosition = 0;
                int courseModuleId = -1;
                // The first match wins. If no catalog matches, the position stays 0 and
                // courseModuleId stays -1, so the list jumps to the start and the navigator is
                // left unchanged.
                for (int i = 0; i < lessonModules.size(); i++) {
                    GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean catalogsBean = lessonModules.get(i);
                    if(catalogsBean.getCatalogId() == finishResponse.getNextLesson().getCatalogId()){
                        lastFinishLessonPosition = i;
                        courseModuleId = catalogsBean.getParentCatalogId();
                        break;
                    }
                }
                // The 73dp offset is converted to pixels, leaving that gap before the target
                // item's leading edge.
                linearLayoutManager.scrollToPositionWithOffset(lastFinishLessonPosition, ScreenUtil.dip2px(this,73));
                if(historyNavigatorView != null && courseModuleId != -1){
                    historyNavigatorView.focusItemToPosition(courseModuleId);
                }
                locationContainer.setVisibility(View.GONE);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
               // The settle position is worked out only when scrolling has stopped and there are
               // at least two items. The code below is the same calculation as getDestPosition.
               if(newState == RecyclerView.SCROLL_STATE_IDLE && historyCourseAdapter.getData().size() >1){
                   int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                   int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                   int lastPosition = 0;
                   if(Math.abs(lastVisibleItem - firstVisibleItem) >= 2){
                       lastPosition = lastVisibleItem -1;
                   }else{
                       //已经offset
                       int offset = mRecyclerView.computeHorizontalScrollOffset();
                       //一帧的布局宽度
                       int itemWidth = ScreenUtil.dip2px(MainApplication.getContext(), 488);
                       //当前帧滑动的比例
                       float percentage = (float)Math.abs((firstVisibleItem +1)*itemWidth - offset)/itemWidth;
                       if(percentage >= 0.7){
                           lastPosition = firstVisibleItem;
                       }else{
                           lastPosition = lastVisibleItem;
                       }
                   }
                   showNoDataView(lastPosition);
                   // The visible-position lookups return -1 when nothing is laid out, so this
                   // bounds check keeps lessonModules.get from failing.
                   if(lastPosition >= 0 && lastPosition <= historyCourseAdapter.getData().size() -1){
                       GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean directoryBean = lessonModules.get(lastPosition);
                       if(historyNavigatorView != null){
                           historyNavigatorView.focusItemToPosition(directoryBean.getParentCatalogId());
                       }
                   }
               }
            }
        });
    }

    /**
     * Picks the item treated as current after a scroll. If three or more items are visible, it
     * takes the one before the last. For example, first=2 and last=4 give 3. Otherwise it
     * estimates how much of the first item still shows, treating every item as 488dp wide. With
     * first=3 and an offset of 3.2 widths, |4W−3.2W|/W = 0.8, which is at least 0.7, so 3 is
     * chosen. With an offset of 3.5 widths the value is 0.5, so the last visible item is chosen.
     */
    protected int getDestPosition(){
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastPosition = 0;
        if(Math.abs(lastVisibleItem - firstVisibleItem) >= 2){
            lastPosition = lastVisibleItem -1;
        }else{
            //已经offset
            int offset = mRecyclerView.computeHorizontalScrollOffset();
            //一帧的布局宽度
            int itemWidth = ScreenUtil.dip2px(MainApplication.getContext(), 488);
            //当前帧滑动的比例
            float percentage = (float)Math.abs((firstVisibleItem +1)*itemWidth - offset)/itemWidth;
            if(percentage >= 0.7){
                lastPosition = firstVisibleItem;
            }else{
                lastPosition = lastVisibleItem;
            }
        }
        return lastPosition;
    }

    @Override
    protected void initData() {
        refreshData(true);
    }

    @Override
    protected void onChildMessageEvent(BaseCommand baseCommand) {
        super.onChildMessageEvent(baseCommand);
        // A navigator command carries a course catalog id in arg2. The list smooth-scrolls to the
        // first lesson whose parent has that id, and nothing happens if there is none. Every other
        // command type goes to LivePageUtils.
        if(baseCommand.getType().equals(BaseCommand.CommandType.historyCourseNavigator.getValue())){
            int tempCourseId = baseCommand.getArg2();
            List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> tempLessonsBean = historyCourseAdapter.getData();
            if(tempLessonsBean != null && !tempLessonsBean.isEmpty()){
                int currentLessonPosition = -1;
                for (int i = 0; i < tempLessonsBean.size(); i++) {
                    GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean bean = tempLessonsBean.get(i);
                    if(tempCourseId == bean.getParentCatalogId()){
                        currentLessonPosition = i;
                        break;
                    }
                }
                if(currentLessonPosition != -1){
                    linearLayoutManager.smoothScrollToPosition(mRecyclerView, null, currentLessonPosition);
                }
            }
        }else{
            LivePageUtils.getInstance().handleUpdateResult(baseCommand);
        }
    }


    /**
     * 刷新数据
     */
    private void refreshData(boolean hasCorrect) {
        Logger.d(TAG, "refreshData");
        LoopTaskManager.getInstance().putLoopTask(null, "refreshTask");
        //刷新数据
        List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> primaryCatalogBeanList = CourseDownloadManager.getInstance().getPrimaryCatalogsBeanList();
        // With no cached catalogs, the lists keep their previous contents and only visibility is
        // refreshed.
        if(primaryCatalogBeanList == null || primaryCatalogBeanList.isEmpty()){
            showNoDataView(-1);
            return;
        }
        courseModules.clear();
        GetFinishSessionTask.ResponseParams responseParams = CourseDownloadManager.getInstance().getFinishLessonInfoResponse();
        if(responseParams != null){
            unlockLessons = responseParams.getFinishLessons();
            // A top-level catalog is kept when its first child's first lesson id is in the
            // finished map. A first lesson with origin 1 is skipped for the second lesson when one
            // exists. A null response or an empty map keeps every top-level catalog.
            if(unlockLessons != null && !unlockLessons.isEmpty()){
                for (GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean bean : primaryCatalogBeanList) {
                    List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> tempBeanList = bean.getChildren();
                    if(tempBeanList != null && !tempBeanList.isEmpty()){
                        GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean countreBean = tempBeanList.get(0);
                        if(countreBean != null && countreBean.getLessons() != null && !countreBean.getLessons().isEmpty()){
                            GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean firstLessonFirstCommunity = countreBean.getLessons().get(0);
                            if(firstLessonFirstCommunity.getOrigin() == 1 && countreBean.getLessons().size() > 1){
                                firstLessonFirstCommunity = countreBean.getLessons().get(1);
                            }
                            // The ids are compared as strings because the map's keys are strings
                            // built from the numeric lesson id.
                            if(unlockLessons != null && unlockLessons.containsKey("" + firstLessonFirstCommunity.getLessonId())){
                                courseModules.add(bean);
                            }
                        }
                    }
                }
            }else{
                courseModules.addAll(primaryCatalogBeanList);
            }
        }else{
            courseModules.addAll(primaryCatalogBeanList);
        }
        lessonModules.clear();
        if(courseModules != null && !courseModules.isEmpty()){
            // Second-level catalogs of the kept course catalogs go through the same first-lesson
            // test. Unlike the step above, a null unlockLessons admits none of them.
            List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> secondaryCatalogBeanList = CourseDownloadManager.getInstance().getAllSecondaryCatalogsBeanList(courseModules);
            if(secondaryCatalogBeanList != null && secondaryCatalogBeanList.size() > 0){
                for (GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean bean : secondaryCatalogBeanList) {
                    List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean> tempBeanList = bean.getLessons();
                    if(tempBeanList != null && !tempBeanList.isEmpty()){
                        GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean firstLessonFirstCommunity = tempBeanList.get(0);
                        if(firstLessonFirstCommunity.getOrigin() == 1 && tempBeanList.size() > 1){
                            firstLessonFirstCommunity = tempBeanList.get(1);
                        }
                        if(unlockLessons != null && unlockLessons.containsKey("" + firstLessonFirstCommunity.getLessonId())){
                            lessonModules.add(bean);
                        }
                    }
                }
            }
        }
        // The navigator and adapter are both handed the new lists before showNoDataView runs,
        // because the visibility checks read the rebuilt lists.
        historyNavigatorView.addItem(courseModules);

        historyCourseAdapter.setList(lessonModules);
        showNoDataView(-1);
        //定位，移动到上次学习的位置
        if(hasCorrect && locationContainer.getVisibility() == View.VISIBLE) {
            locationContainer.callOnClick();
        }
    }

    /**
     * The top bar is shown only when there are course catalogs, and is INVISIBLE rather than GONE
     * otherwise, so it keeps its space. The location button is shown only with at least two
     * lessons and a finish response, and only when destScrollPosition differs from the next
     * lesson's index. Passing -1 makes it use getDestPosition for the current scroll state.
     */
    private void showNoDataView(int destScrollPosition) {
        if(courseModules != null && !courseModules.isEmpty()){
            topContainer.setVisibility(View.VISIBLE);
        }else{
            topContainer.setVisibility(View.INVISIBLE);
        }
        if(lessonModules != null && !lessonModules.isEmpty() && lessonModules.size() > 1){
            GetFinishSessionTask.ResponseParams response = CourseDownloadManager.getInstance().getFinishLessonInfoResponse();
            if(response != null){
                //找到下标
                int lastFinishLessonPosition = 0;
                //需要先找到索引
                for (int i = 0; i < lessonModules.size(); i++) {
                    GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean catalogsBean = lessonModules.get(i);
                    if(catalogsBean.getCatalogId() == response.getNextLesson().getCatalogId()){
                        lastFinishLessonPosition = i;
                        break;
                    }
                }
                if(destScrollPosition == -1){
                    destScrollPosition = getDestPosition();
                }
                if(destScrollPosition == lastFinishLessonPosition){
                    locationContainer.setVisibility(View.GONE);
                }else{
                    locationContainer.setVisibility(View.VISIBLE);
                }
            }else{
                locationContainer.setVisibility(View.GONE);
            }
        }else{
           locationContainer.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.d(TAG, "onRestart.");
        // The refresh runs one second after the activity comes back.
        MainHandler.getInstance().postDelayed(refreshRunnable, 1000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed refresh on the shared handler, so
        // refreshData does not run against cleared lists.
        MainHandler.getInstance().removeCallbacks(refreshRunnable);
        if (lessonModules != null) {
            lessonModules.clear();
            lessonModules = null;
        }
        if (courseModules != null) {
            courseModules.clear();
            courseModules = null;
        }
        // Listeners are removed so the scroll callback, which reads the now-null lists, cannot run
        // after destroy.
        mRecyclerView.clearOnScrollListeners();
        historyNavigatorView.destroy();
    }

    /**
     * 强制停止RecyclerView的滚动
     */
    public void forceStopRecyclerViewScroll(RecyclerView mRecyclerView) {
        // A synthetic ACTION_CANCEL at 0,0 is sent through dispatchTouchEvent. RecyclerView
        // handles a cancel by resetting its touch and scroll state. The event is recycled right
        // after and must not be used again.
        MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL, 0, 0, 0);
        mRecyclerView.dispatchTouchEvent(motionEvent);
        motionEvent.recycle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //停止RecyclerView的滚动
        forceStopRecyclerViewScroll(mRecyclerView);
    }

    @Override
    public boolean isBaseOnWidth() {
        // For AndroidAutoSize, false makes sizes scale from screen height, with the design height
        // given by getSizeInDp.
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 360;
    }
}
