/*
 * Lists finished course downloads grouped by catalog, with each group's total size, and lets the
 * user clear them. initView binds the RecyclerView to the sectionItems list, and initData requests
 * download permissions with code 3. A granted request leads to refresh, which groups the download
 * task map into baseNodeMap (catalog id to lesson nodes) and builds one section per catalog from
 * it. Deletions arrive as deleteAllFileFinish commands in onChildMessageEvent: a command carrying
 * a CacheInfoItem removes just that lesson, and a command with no data triggers a full refresh.
 */
package bell.ai.cloud.english.ui.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.entity.CacheInfoItem;
import bell.ai.cloud.english.entity.CacheInfoSectionItem;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.ui.activity.adapter.CacheInfoAdapter;
import bell.ai.cloud.english.utils.OkDownloadUtils;
import bell.ai.cloud.english.utils.PermissionsUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.manager.CourseDownloadManager;
import bell.ai.cloud.english.utils.manager.DialogManager;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @description: 缓存的课件列表
 */
public class CacheInfoListActivity extends MainBaseActivity {
    public final String TAG = this.getClass().getSimpleName();

    /**
     * 展示列表
     */
    private RecyclerView mRecyclerView;
    /**
     * 线性管理者
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * 适配器
     */
    private CacheInfoAdapter cacheInfoAdapter;
    /**
     * 课件列表
     */
    private Map<Integer, List<BaseNode>> baseNodeMap;
    /**
     * 课程列表
     */
    private List<CacheInfoSectionItem> sectionItems;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cache_info_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarBackButton();
        setToolbarTitle("缓存课程");
        setToolbarSubTitle("全部清空", view -> {
            // The adapter data holds both section and lesson nodes, so this check only tells
            // whether anything is listed at all.
            if (cacheInfoAdapter == null || cacheInfoAdapter.getData().isEmpty()) {
                ToastUtil.showToast(MainApplication.getContext(), "无缓存数据");
            } else {
                // Confirming removes this member's lessons; the list is rebuilt when the
                // deleteAllFileFinish command with no data that this posts arrives.
                DialogManager.getInstance().showTextDialog(this, "确认清除全部缓存的课程吗？", mView -> CourseDownloadManager.getInstance().deleteAllDownloadFile(UserInfoManager.getInstance().getUserInfo().getMemberId()), null);
            }
        });
        mRecyclerView = findViewById(R.id.activity_cache_info_list_recyclerView);
        linearLayoutManager = new LinearLayoutManager(this);
        cacheInfoAdapter = new CacheInfoAdapter();
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(cacheInfoAdapter);
        sectionItems = new ArrayList<>();
        // The adapter starts with the same sectionItems list that refresh and the event handler
        // later change and pass back through setList.
        cacheInfoAdapter.setList(sectionItems);
        // The no-data layout appears whenever the list is empty, including before permission is
        // granted.
        cacheInfoAdapter.setEmptyView(R.layout.view_no_data);
        mRecyclerView.scheduleLayoutAnimation();
    }

    @Override
    protected void initData() {
        // Here refresh is reached only through requestPermissionSuccess, so the list is filled
        // only after this request with code 3 succeeds.
        requestPermission(3, PermissionsUtils.DOWNLOAD_PAGE_PERMISSIONS);
    }

    @Override
    protected void onChildMessageEvent(BaseCommand baseCommand) {
        // Commands of any other type are ignored.
        if (baseCommand.getType().equals(BaseCommand.CommandType.deleteAllFileFinish.getValue())) {
            if (baseCommand.getData() != null) {
                //单个删除
                CacheInfoItem cacheInfoItem = (CacheInfoItem) baseCommand.getData();
                CacheInfoSectionItem checkSectionItem = null;
                //判断是否属于本组
                for (int i = 0; i < sectionItems.size(); i++) {
                    // Only the section list is searched, since the adapter data also holds lesson rows.
                    CacheInfoSectionItem cacheInfoSectionItem = sectionItems.get(i);
                    // The lesson is matched to its section by catalog id. The first section with
                    // that id wins, and if none matches, nothing is removed.
                    if (cacheInfoSectionItem.getCatalogId() == cacheInfoItem.getLessonsBean().getCatalogId()) {
                        checkSectionItem = cacheInfoSectionItem;
                        break;
                    }
                }
                if (checkSectionItem != null) {
                    // Only the lesson node is removed. A section left with no children is then
                    // dropped from sectionItems, and the list is handed back to the adapter so
                    // that the empty group header disappears too.
                    cacheInfoAdapter.nodeRemoveData(checkSectionItem, cacheInfoItem);
                    if (checkSectionItem.getChildNode().isEmpty()) {
                        sectionItems.remove(checkSectionItem);
                        cacheInfoAdapter.setList(sectionItems);
                    }
                }
            } else {
                //全部删除
                refresh();
            }
        }
    }

    @Override
    protected void requestPermissionSuccess(int permissionCode) {
        super.requestPermissionSuccess(permissionCode);
        refresh();
    }

    /**
     * 刷新页面
     */
    private void refresh() {
        // The map of download tasks is re-read on every refresh, so the list always reflects the
        // current task state rather than earlier results.
        Map<String, DownloadTask> downloadTaskMap = OkDownloadUtils.getInstance().getUserTaskMap();
        // A null map and an empty map are treated the same way and take the no-data branch.
        if (downloadTaskMap != null && downloadTaskMap.size() > 0) {
            //有数据
            if (baseNodeMap == null) {
                baseNodeMap = new HashMap<>();
            } else {
                baseNodeMap.clear();
            }
            //循环处理数据 分组
            for (DownloadTask downloadTask : downloadTaskMap.values()) {
                //只取已下载完成的课件
                if (downloadTask.progress.extra1 != null && downloadTask.progress.status == Progress.FINISH
                        && downloadTask.progress.extra1 instanceof GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean) {
                    GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean =
                            (GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean) downloadTask.progress.extra1;
                    // Lessons are grouped by catalog id. For example, three finished lessons with
                    // catalog ids 7, 7 and 9 give {7: [a, b], 9: [c]}.
                    if (baseNodeMap.containsKey(lessonsBean.getCatalogId())) {
                        baseNodeMap.get(lessonsBean.getCatalogId()).add(new CacheInfoItem(lessonsBean, downloadTask.progress.totalSize));
                    } else {
                        List<BaseNode> items = new ArrayList<>();
                        items.add(new CacheInfoItem(lessonsBean, downloadTask.progress.totalSize));
                        baseNodeMap.put(lessonsBean.getCatalogId(), items);
                    }
                }
            }

        } else {
            //无数据
            baseNodeMap = null;
            // In the no-data branch the adapter is reset only if it currently shows something,
            // which avoids a needless setList on an already empty list.
            if (cacheInfoAdapter.getData() != null && cacheInfoAdapter.getData().size() > 0) {
                sectionItems.clear();
                cacheInfoAdapter.setList(sectionItems);
            }
        }
        if (baseNodeMap != null && baseNodeMap.size() > 0) {
            //数据整理
            Iterator<Integer> integerIterator = baseNodeMap.keySet().iterator();
            if (sectionItems == null) {
                sectionItems = new ArrayList<>();
            } else {
                sectionItems.clear();
            }
            while (integerIterator.hasNext()) {
                Integer keyValue = integerIterator.next();
                String name = CourseDownloadManager.getInstance().getCatalogName(keyValue);
                List<BaseNode> baseNodes = baseNodeMap.get(keyValue);
                // A section's size is the sum of its lessons' getLessonSize values. For example,
                // lessons of 1000 and 2500 bytes give 3500.
                long totalSize = 0;
                for (BaseNode baseNode : baseNodes) {
                    CacheInfoItem cacheInfoItem = (CacheInfoItem) baseNode;
                    totalSize += cacheInfoItem.getLessonSize();
                }

                // Each section gets its catalog id, its lesson list from the map, the catalog name
                // from CourseDownloadManager and the summed size.
                sectionItems.add(new CacheInfoSectionItem(keyValue, baseNodeMap.get(keyValue), name, totalSize));
            }
            if (!sectionItems.isEmpty()) {
                cacheInfoAdapter.setList(sectionItems);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both collections are emptied and then set to null when the activity is destroyed.
        super.onDestroy();
        if (sectionItems != null) {
            sectionItems.clear();
            sectionItems = null;
        }

        if (baseNodeMap != null) {
            baseNodeMap.clear();
            baseNodeMap = null;
        }
    }
}
