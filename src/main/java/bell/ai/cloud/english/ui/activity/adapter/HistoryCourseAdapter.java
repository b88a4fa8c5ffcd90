/*
 * Draws each course catalog as one map row: a cover image, the English name, a background chosen
 * by whether the row is last, and up to six lesson markers placed in a ConstraintLayout. Marker
 * positions come from a fixed table in AppConstants that maps a slot index to margins. Lessons
 * with origin 1 are not drawn, and once one has been seen, each later lesson uses the slot one
 * below its index. The container is emptied on every bind because a recycled holder still holds
 * the markers of its previous row.
 */
package bell.ai.cloud.english.ui.activity.adapter;

import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.utils.AppConstants;
import bell.ai.cloud.english.utils.ScreenUtil;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.view.CourseItemView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HistoryCourseAdapter extends BaseQuickAdapter<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean, BaseViewHolder> {
    /**
     * course item 的布局填充
     */
    private Map<Integer, AppConstants.CourseItemLocation.Location> locationMaps = AppConstants.CourseItemLocation.getHistoryCourseLocation();

    public HistoryCourseAdapter(@Nullable List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> data) {
        super(R.layout.recycler_item_history_course_map, data);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder baseViewHolder, GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean courseModule) {
        //设置国家图标
        ImageView countryImg = baseViewHolder.getView(R.id.recycler_item_history_course_map_countryContainer_img_country);
        if (!StringUtils.isEmpty(courseModule.getCoverImage())) {
            Glide.with(getContext()).load(courseModule.getCoverImage()).into(countryImg);
        } else {
            // Clearing through Glide, not just dropping the drawable, cancels any pending load
            // from the row this holder showed before.
            Glide.with(getContext()).clear(countryImg);
            countryImg.setImageDrawable(null);
        }
        //设置国家名字
        baseViewHolder.setText(R.id.recycler_item_history_course_map_countryTitleContainer_tv_title, courseModule.getCatalogEnglishName());
        int index = baseViewHolder.getAdapterPosition();

        // The last row uses a different background from the others; the choice depends on
        // position, so the old last row has to be rebound when rows are appended.
        if (index == getData().size() - 1) {      //如果是最后一行数据，则
            baseViewHolder.setBackgroundResource(R.id.recycler_item_history_course_map_img_background, R.mipmap.bg_recycler_map);
        } else {
            baseViewHolder.setBackgroundResource(R.id.recycler_item_history_course_map_img_background, R.mipmap.bg_recycler_map_connect);
        }
        //设置map上的数据
        List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean> catalogs = courseModule.getLessons();
        ConstraintLayout containerView = baseViewHolder.getView(R.id.recycler_item_history_course_mapContainer);
        containerView.removeAllViews();
        // A null or empty lesson list ends binding here, after the container is cleared.
        if (catalogs == null || catalogs.isEmpty()) {
            return;
        }
        // Once true it stays true, so later lessons are offset by exactly one however many origin
        // lessons exist. Example: origin lessons at 0 and 2 leave lessons 1 and 3 in slots 0 and
        // 2.
        boolean hasOrigin = false;
        for (int i = 0; i < catalogs.size(); i++) {
            GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean = catalogs.get(i);
            if (lessonsBean.getOrigin() == 1) {
                hasOrigin = true;
            } else {
                // The cap counts markers actually added, so origin lessons use none of the six,
                // and any lesson past the sixth drawn one is skipped.
                if (containerView.getChildCount() < 6) {
                    //创建如同图片一样的课程单元测试
                    CourseItemView courseItemView = new CourseItemView(getContext());

                    // A marker size of 61 by 72 dp, converted to pixels.
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                            ScreenUtil.dip2px(MainApplication.getContext(), 61),
                            ScreenUtil.dip2px(MainApplication.getContext(), 72));

                    // The marker is anchored to the container's left and bottom edges, so the
                    // table margins are measured from its bottom-left corner.
                    layoutParams.leftToLeft = R.id.recycler_item_history_course_mapContainer;
                    layoutParams.bottomToBottom = R.id.recycler_item_history_course_mapContainer;
                    layoutParams.leftMargin = locationMaps.get(hasOrigin ? i - 1 : i).marginLeft;
                    layoutParams.bottomMargin = locationMaps.get(hasOrigin ? i - 1 : i).marginBottom;
                    courseItemView.setLayoutParams(layoutParams);
                    courseItemView.initData(true, lessonsBean);
                    containerView.addView(courseItemView);
                }
            }
        }
    }
}
