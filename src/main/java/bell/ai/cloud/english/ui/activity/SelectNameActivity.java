/*
 * Lets the user pick an English name from a two-column grid of names grouped by type, fetched for
 * the gender given in the launch intent. The presenter's list arrives in getEnglishNameList, which
 * flattens the groups into one list of type rows and name rows, preselects a random name and hands
 * the list to the adapter. The current choice is kept in mEnglishNameItem; grid taps, the refresh
 * button and the initial load each update it together with the name label. Tapping the name area
 * plays that name's audio, and this activity is the playback callback that restores the speaker
 * icon. Confirming returns the chosen name to the caller as an activity result.
 */
package bell.ai.cloud.english.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.entity.EnglishNameItem;
import bell.ai.cloud.english.entity.EnglishNameSectionItem;
import bell.ai.cloud.english.http.contract.SelectNameContract;
import bell.ai.cloud.english.http.presenter.SelectNamePresenter;
import bell.ai.cloud.english.http.task.GetEnglishNameTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.ui.activity.adapter.EnglishNameAdapter;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.ScreenUtil;
import bell.ai.cloud.english.utils.SpaceItemDecoration;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.VoicePlayerUtils;
import bell.ai.cloud.english.utils.listener.ResultCallback;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.List;

public class SelectNameActivity extends MainBaseActivity implements SelectNameContract.View, ResultCallback<Void> {

    private RecyclerView mRecycler;
    private Button btn_yes;
    private SelectNamePresenter selectNamePresenter;
    private EnglishNameAdapter englishNameAdapter;
    /**
     * A flat list shared with the adapter, in which each group adds one type row followed by its
     * name rows. After initRecyclerView creates it, the list is cleared and refilled but never
     * replaced.
     */
    private List<EnglishNameSectionItem> englishNameList;
    private GridLayoutManager gridLayoutManager;
    public final String TAG = getClass().getSimpleName();
    private LinearLayout refreshContainer;
    private TextView tv_selectName;
    /**
     * The current choice, read by both confirm and voice playback. It stays null until a list with
     * at least one name arrives or the user taps a name.
     */
    private EnglishNameItem mEnglishNameItem;
    private ConstraintLayout selectNameContainer;
    private ImageView img_selectNameVoice;

    /**
     * Starts the picker for a result under the given request code. initData reads gender back and
     * uses 1 when the extra is missing; on confirm, the result carries the chosen name under
     * "name".
     */
    public static void goPage(Activity activity, int request, int gender) {
        Intent intent = new Intent(activity, SelectNameActivity.class);
        intent.putExtra("gender", gender);
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_name;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarBackButton();

        mRecycler = findViewById(R.id.activity_select_name_recyclerView);
        btn_yes = findViewById(R.id.activity_select_name_btn_yes);
        refreshContainer = findViewById(R.id.activity_select_name_refreshContainer);
        tv_selectName = findViewById(R.id.activity_select_name_tv_selectName);
        selectNameContainer = findViewById(R.id.activity_select_name_nameContainer);
        img_selectNameVoice = findViewById(R.id.activity_select_name_img_selectNameSpeaker);

        // The null guard keeps an existing presenter instead of binding a second one.
        if (selectNamePresenter == null) {
            selectNamePresenter = new SelectNamePresenter();
            selectNamePresenter.setView(this);
        }
        initRecyclerView();
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming needs a network; with no chosen name the user gets a toast and the
                // screen stays open.
                if (!DeviceUtil.checkNetwork()) {
                    return;
                }
                if (mEnglishNameItem != null) {
                    ToastUtil.showToast(MainApplication.getContext(), "英文名填写成功");
                    setResult(Activity.RESULT_OK, new Intent().putExtra("name", mEnglishNameItem.getName()));
                    finish();
                } else {
                    ToastUtil.showToast(MainApplication.getContext(), "英文名未选取成功");
                }
            }
        });
        refreshContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!DeviceUtil.checkNetwork()) {
                    return;
                }

                // A successful random pick replaces the choice and the adapter's last name; if no
                // name exists, any earlier choice is kept.
                EnglishNameItem englishNameItem = getRandomName();
                if (englishNameItem != null) {
                    mEnglishNameItem = englishNameItem;
                    tv_selectName.setText(mEnglishNameItem.getName());
                    englishNameAdapter.setLastName(mEnglishNameItem.getName());
                    englishNameAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(MainApplication.getContext(), "暂无名字数据");
                }
                // Simulates a tap on the name area so the new name's audio plays. If the pick
                // failed, this plays the earlier choice instead, or nothing if there is none.
                selectNameContainer.callOnClick();
            }
        });

        selectNameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DeviceUtil.checkNetwork()) {
                    return;
                }

                // Playback needs both a chosen name and a non-empty voice URL; the speaker shows
                // an animated GIF until callback switches it back.
                if (mEnglishNameItem != null) {
                    String url = mEnglishNameItem.getVoiceUrl();
                    if (!StringUtils.isEmpty(url)) {
                        Glide.with(SelectNameActivity.this)
                                .asGif()
                                .load(R.mipmap.icon_speaker_select)
                                .into(img_selectNameVoice);
                        VoicePlayerUtils.playSound(MainApplication.getContext(), url, SelectNameActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Returns null when the list is missing, empty or holds only headers. Header rows carry no name item, so hitting
     * one triggers a fresh random pick through another recursive call.
     */
    private EnglishNameItem getRandomName() {
        EnglishNameItem englishNameItem = null;
        if (englishNameList != null && englishNameList.size() > 0) {
            // The result is used directly as an index, so it must lie in 0..size-1. Example: the
            // list [type A, Alice, Amy, type B] has size 4; index 1 or 2 returns a name, while
            // index 0 or 3 lands on a type row.
            int index = DeviceUtil.getRandomInt(englishNameList.size());
            EnglishNameSectionItem item = englishNameList.get(index);
            if (item.getEnglishNameItem() != null) {
                englishNameItem = item.getEnglishNameItem();
            } else {
                // a header was picked, try again if any name exists
                for (EnglishNameSectionItem section : englishNameList) {
                    if (section.getEnglishNameItem() != null) {
                        englishNameItem = getRandomName();
                        break;
                    }
                }
            }
        }
        return englishNameItem;
    }

    private void initRecyclerView() {
        englishNameList = new ArrayList<>();
        englishNameAdapter = new EnglishNameAdapter(englishNameList);
        // Two columns per row; the item spacing is 8dp converted to pixels through ScreenUtil.
        gridLayoutManager = new GridLayoutManager(this, 2);
        mRecycler.addItemDecoration(new SpaceItemDecoration(0, 0, ScreenUtil.dip2px(MainApplication.getContext(), 8), ScreenUtil.dip2px(MainApplication.getContext(), 8)));
        mRecycler.setLayoutManager(gridLayoutManager);
        mRecycler.setAdapter(englishNameAdapter);
        englishNameAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (!DeviceUtil.checkNetwork()) {
                    return;
                }

                // Looks the row up in the adapter's own data, lets the adapter restyle the tapped
                // view, and then moves the choice and the label to that row.
                EnglishNameSectionItem englishNameSectionItem = (EnglishNameSectionItem) adapter.getData().get(position);
                englishNameAdapter.clickChangeView(view, englishNameSectionItem);
                mEnglishNameItem = englishNameSectionItem.getEnglishNameItem();
                tv_selectName.setText(mEnglishNameItem.getName());
            }
        });
    }

    @Override
    protected void initData() {
        // Without a network the list is never requested, and nothing else here requests it later,
        // so the grid stays empty.
        if (!DeviceUtil.checkNetwork()) {
            return;
        }
        if (selectNamePresenter != null) {
            int gender = getIntent().getIntExtra("gender", 1);
            Logger.d(TAG, "initData gender:" + gender);
            selectNamePresenter.getEnglishNameList(gender);
        }

    }

    @Override
    protected void onChildMessageEvent(BaseCommand event) {
        // On a sideBar_turnToPage event, scrolls the grid so the header row whose title equals
        // arg1 sits at the top. The first match wins, and an unknown title leaves the grid where
        // it is.
        if (event.getType().equals(BaseCommand.CommandType.sideBar_turnToPage.getValue())) {
            String nameType = event.getArg1();
            Log.d(TAG, "onMessageEvent: " + nameType);
            List<EnglishNameSectionItem> items = englishNameAdapter.getData();
            for (int i = 0; i < items.size(); i++) {
                EnglishNameSectionItem item = items.get(i);
                if (item.isHeader() && item.getHeaderTitle().equals(nameType)) {
                    gridLayoutManager.scrollToPositionWithOffset(i, 0);
                    return;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after the base teardown and the field cleared, so a repeated
        // call skips this block.
        if (selectNamePresenter != null) {
            selectNamePresenter.destroy();
            selectNamePresenter = null;
        }
    }

    @Override
    public void getEnglishNameList(GetEnglishNameTask.ResponseParams responseParams) {
        if (responseParams != null) {
            if (englishNameList != null) {
                // Cleared first so a later response replaces the rows instead of appending to
                // them.
                englishNameList.clear();
            }
            for (int i = 0; i < responseParams.getNames().size(); i++) {
                GetEnglishNameTask.ResponseParams.NamesBean namesBean = responseParams.getNames().get(i);
                // Each group adds its type row even when it has no names. Example: groups {A:
                // Alice, Amy} and {B: none} give [A, Alice, Amy, B].
                EnglishNameSectionItem englishNameSectionItem = new EnglishNameSectionItem(false, namesBean.getType());
                englishNameList.add(englishNameSectionItem);
                if (namesBean.getItems() != null && namesBean.getItems().size() > 0) {
                    for (int j = 0; j < namesBean.getItems().size(); j++) {
                        GetEnglishNameTask.ResponseParams.NamesBean.ItemsBean itemsBean = namesBean.getItems().get(j);
                        EnglishNameItem englishNameItem = new EnglishNameItem(itemsBean.getUsername(), itemsBean.getAudioUrl());
                        englishNameList.add(new EnglishNameSectionItem(englishNameItem));
                    }
                }
            }
            // The random preselection happens before setList, so the adapter already knows the
            // last name when it receives the rebuilt rows.
            mEnglishNameItem = getRandomName();
            if (mEnglishNameItem != null) {
                englishNameAdapter.setLastName(mEnglishNameItem.getName());
                tv_selectName.setText(mEnglishNameItem.getName());
            }
            // The adapter receives the rebuilt list even when no name was picked; in that case the
            // label keeps its previous text.
            englishNameAdapter.setList(englishNameList);
        }
    }

    @Override
    public void showDialog(String msg) {
        // Unlike the parent center screen, the message is passed on to the loading dialog.
        showLoadingDialog(msg);
    }

    @Override
    public void hideDialog() {
        dismissLoadingDialog();
    }

    @Override
    public void callback(Void v) {
        // Runs when the ResultCallback passed to playSound fires: it swaps the animated speaker
        // back to the static icon and notifies the adapter through soundFinish.
        img_selectNameVoice.setImageResource(R.mipmap.icon_speaker);
        if (englishNameAdapter != null) {
            englishNameAdapter.soundFinish();
        }
    }
}
