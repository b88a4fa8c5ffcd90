/*
 * Builds a horizontally scrolling row of catalog titles separated by thin vertical dividers, and
 * keeps one title highlighted as the current selection. addItem turns either of two response bean
 * types into NavigatorItem objects and hands them to addChildItem, which rebuilds the row and
 * preselects the first entry. A tap goes through clickItem, which moves the highlight and posts a
 * historyCourseNavigator command on the default EventBus. focusItemToPosition moves the highlight
 * the same way but posts nothing. lastClickTV, currentCatalogBeanId and viewMap are shared by
 * these paths, and destroy clears all three.
 */
package bell.ai.cloud.english.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.entity.NavigatorItem;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.http.task.GetCoursewareInfoTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.ScreenUtil;
import bell.ai.cloud.english.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 历史课程目录的水平滑动导航栏
 */
public class HistoryNavigatorView extends HorizontalScrollView {
    public final String TAG = getClass().getSimpleName();

    private LinearLayout childContainer;
    /**
     * Title currently drawn as selected; clickItem restores its normal style before highlighting
     * the new one.
     */
    private TextView lastClickTV;
    /**
     * Catalog id of the selected title, 0 until items are added; clickItem returns early when
     * asked to select this id again, so a repeated tap posts no second event.
     */
    private int currentCatalogBeanId;
    /**
     * Catalog id to title view, so focusItemToPosition can find a title by id; if two items share
     * an id, only the last view put stays reachable.
     */
    private ConcurrentHashMap<Integer, View> viewMap;

    public HistoryNavigatorView(Context context) {
        this(context, null);
    }

    public HistoryNavigatorView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HistoryNavigatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns the root, which is this view, so the container
        // is looked up among the newly inflated children.
        HorizontalScrollView view = (HorizontalScrollView) inflater.inflate(R.layout.view_history_navigator, this, true);
        childContainer = view.findViewById(R.id.view_history_navigator_childContainer);
        viewMap = new ConcurrentHashMap<>();
    }

    /**
     * Clears the old row and map, then lays out divider, title, divider, title, divider and so on:
     * 3 items give 7 children, and n items give 2n+1.
     */
    private void addChildItem(List<NavigatorItem> navigatorItems) {
        if (childContainer.getChildCount() > 0) {
            childContainer.removeAllViews();
        }
        if (viewMap != null && viewMap.size() > 0) {
            viewMap.clear();
        }
        for (int i = 0; i < navigatorItems.size(); i++) {
            NavigatorItem courseModule = navigatorItems.get(i);
            // A leading divider is added only before the first title; every title is followed by
            // its own divider at the end of the loop.
            if (i == 0) {
                childContainer.addView(createLine());
            }
            String title;
            // Shows the English name when it is non-empty, otherwise the catalog name; courseware
            // catalogs are built with an empty English name, so they always show the catalog name.
            if (StringUtils.isEmpty(courseModule.getCatalogEnglishName())) {
                title = courseModule.getCatalogName();
            } else {
                title = courseModule.getCatalogEnglishName();
            }
            TextView textView = createTextView(title);
            textView.setTag(courseModule.getCatalogId());
            // The first item is highlighted without posting an event, and its id is stored, so
            // tapping it later does nothing.
            if (i == 0) {
                textView.setBackgroundResource(R.mipmap.icon_country_title_select);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                lastClickTV = textView;
                currentCatalogBeanId = courseModule.getCatalogId();
            }
            // Replaces the 3dp side padding from createTextView with 18dp sides and 3dp top, the
            // same values clickItem uses for both selected and unselected titles.
            textView.setPadding(ScreenUtil.dip2px(getContext(), 18), ScreenUtil.dip2px(getContext(), 3), ScreenUtil.dip2px(getContext(), 18), 0);
            // The lambda captures this item, so each title reports its own catalog id; true marks
            // a user tap, which posts the event.
            textView.setOnClickListener(clickView -> clickItem(clickView, courseModule.getCatalogId(), true));
            childContainer.addView(textView);
            viewMap.put(courseModule.getCatalogId(), textView);

            childContainer.addView(createLine());
        }
    }

    /**
     * Null or empty input is only logged, and the current row is left unchanged; only the two bean
     * types below are mapped to NavigatorItem.
     */
    public <T> void addItem(List<T> courseModules) {
        if (courseModules == null || courseModules.isEmpty()) {
            Logger.e(TAG, "addItem error.");
            return;
        }
        List<NavigatorItem> navigatorItems = new ArrayList<>();
        for (T bean : courseModules) {
            NavigatorItem navigatorItem = null;
            if (bean instanceof GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean) {
                GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean catalogsBean = (GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean) bean;
                navigatorItem = new NavigatorItem(catalogsBean.getCatalogId(),
                        catalogsBean.getParentCatalogId(),
                        catalogsBean.getCatalogName(),
                        catalogsBean.getCatalogEnglishName(),
                        catalogsBean.getCoverImage());
            } else if (bean instanceof GetCoursewareInfoTask.ResponseParams.CatalogsBean) {
                GetCoursewareInfoTask.ResponseParams.CatalogsBean catalogsBean = (GetCoursewareInfoTask.ResponseParams.CatalogsBean) bean;
                // Courseware catalogs carry no English name or cover image, so empty strings are
                // passed in their place.
                navigatorItem = new NavigatorItem(catalogsBean.getCatalogId(),
                        catalogsBean.getParentId(),
                        catalogsBean.getCatalogName(),
                        "",
                        "");
            }
            navigatorItems.add(navigatorItem);
        }

        addChildItem(navigatorItems);
    }

    /**
     * isClick separates a user tap (posts the command) from programmatic focus (highlight only);
     * selecting the current id again is a no-op in both cases.
     */
    private void clickItem(View v, int catalogsBeanId, boolean isClick) {
        if (catalogsBeanId == currentCatalogBeanId) {
            return;
        }
        if (lastClickTV != null) {
            lastClickTV.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            lastClickTV.setTextColor(ContextCompat.getColor(getContext(), R.color.history_navigator_text_color));
            // Padding is set again after the background changes, keeping 18dp sides and 3dp top on
            // every title.
            lastClickTV.setPadding(ScreenUtil.dip2px(getContext(), 18), ScreenUtil.dip2px(getContext(), 3), ScreenUtil.dip2px(getContext(), 18), 0);
        }
        TextView tv = (TextView) v;
        tv.setBackgroundResource(R.mipmap.icon_country_title_select);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        tv.setPadding(ScreenUtil.dip2px(getContext(), 18), ScreenUtil.dip2px(getContext(), 3), ScreenUtil.dip2px(getContext(), 18), 0);
        lastClickTV = tv;
        currentCatalogBeanId = catalogsBeanId;
        if (isClick) {
            // The command carries the historyCourseNavigator type value and the newly selected
            // catalog id.
            EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.historyCourseNavigator.getValue(), catalogsBeanId));
        }
    }

    /**
     * Changes only the highlight and posts no event, and it makes no scroll call; ids not in the
     * map, an empty map and the cleared state after destroy are all ignored.
     */
    public void focusItemToPosition(int catalogBeanId) {
        if (viewMap == null || viewMap.size() <= 0) {
            return;
        }
        if (viewMap.containsKey(catalogBeanId)) {
            clickItem(viewMap.get(catalogBeanId), catalogBeanId, false);
        }
    }

    /**
     * Divider is 1dp wide and 16dp tall in the divider color.
     */
    private View createLine() {
        View view = new View(getContext());
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.history_navigator_line_color));
        view.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.dip2px(getContext(), 1), ScreenUtil.dip2px(getContext(), 16)));
        return view;
    }

    /**
     * Unselected title style: 11sp bold-rendered text, 22dp tall, vertically centered, with 6dp
     * margins on each side.
     */
    private TextView createTextView(String title) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(11);
        textView.setText(title);
        textView.setPadding(ScreenUtil.dip2px(getContext(), 3), 0, ScreenUtil.dip2px(getContext(), 3), 0);
        textView.getPaint().setFakeBoldText(true);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.history_navigator_text_color));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(getContext(), 22));
        titleParams.gravity = Gravity.CENTER;
        titleParams.leftMargin = ScreenUtil.dip2px(getContext(), 6);
        titleParams.rightMargin = ScreenUtil.dip2px(getContext(), 6);
        textView.setLayoutParams(titleParams);
        return textView;
    }

    /**
     * Drops every title view, the id map and the highlighted reference; after this,
     * focusItemToPosition returns right away.
     */
    public void destroy() {
        if (viewMap != null) {
            viewMap.clear();
            viewMap = null;
        }
        lastClickTV = null;
        childContainer.removeAllViews();
    }
}
