/*
 * Sectioned list for choosing an English name. Headers show a section title, and items show a
 * name, with the entry equal to mLastName drawn bold on the selected background. clickChangeView
 * receives the tapped container and moves the selection by hand: it restyles the previous view,
 * remembers the new view and name, then plays the name's voice URL while an animated speaker GIF
 * shows. isPlay stops the same name from replaying until soundFinish resets the flag and the icon.
 * The adapter's context must be a SelectNameActivity, because it is cast and passed to
 * VoicePlayerUtils.playSound.
 */
package bell.ai.cloud.english.ui.activity.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.entity.EnglishNameSectionItem;
import bell.ai.cloud.english.ui.activity.SelectNameActivity;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.VoicePlayerUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnglishNameAdapter extends BaseSectionQuickAdapter<EnglishNameSectionItem, BaseViewHolder> {
    /**
     * Name of the current selection; items are compared with equals, so a null value matches no
     * item.
     */
    private String mLastName;
    /**
     * View currently drawn as selected, kept so its style can be cleared directly without a
     * rebind.
     */
    private View lastClickView;
    /**
     * True while a clip is playing for the selected name; repeat taps on that name are ignored
     * until soundFinish clears it.
     */
    private boolean isPlay = false;
    private ImageView voiceImg;

    public EnglishNameAdapter(@Nullable List<EnglishNameSectionItem> data) {
        super(R.layout.recycler_sectionitem_english_name, R.layout.recycler_item_english_name, data);
        // Taps on the item container arrive as child clicks, not as item clicks.
        addChildClickViewIds(R.id.recycler_item_english_name_container);
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    @Override
    protected void convertHeader(@NotNull BaseViewHolder baseViewHolder, @NotNull EnglishNameSectionItem englishNameSectionItem) {
        baseViewHolder.setText(R.id.recycler_sectionitem_english_name_tv_sectionName, englishNameSectionItem.getHeaderTitle());
    }

    @Override
    protected void convert(@NotNull BaseViewHolder baseViewHolder, EnglishNameSectionItem englishNameSectionItem) {
        TextView nameTv = baseViewHolder.getView(R.id.recycler_item_english_name_tv_name);
        nameTv.setText(englishNameSectionItem.getEnglishNameItem().getName());
        if (englishNameSectionItem.getEnglishNameItem().getName().equals(mLastName)) {
            // Rebinding the selected name updates lastClickView, so a later restyle reaches the
            // view that currently shows it.
            lastClickView = baseViewHolder.itemView;
            nameTv.setTypeface(Typeface.DEFAULT_BOLD);
            baseViewHolder.itemView.setBackgroundResource(R.drawable.shape_english_name_bg_select);
        } else {
            nameTv.setTypeface(Typeface.DEFAULT);
            baseViewHolder.itemView.setBackgroundResource(R.drawable.shape_english_name_bg);
        }
    }

    public void clickChangeView(View view, EnglishNameSectionItem englishNameSectionItem) {
        // A different name unstyles the previous view, selects the new one and resets isPlay, so
        // the new name plays even while the old clip sounds; tapping the same name skips straight
        // to the play check.
        if (!englishNameSectionItem.getEnglishNameItem().getName().equals(mLastName)) {
            if (lastClickView != null) {
                lastClickView.setBackgroundResource(R.drawable.shape_english_name_bg);
                // The old row's static speaker icon is restored as well, in case its GIF was still
                // running.
                ImageView img = lastClickView.findViewById(R.id.recycler_item_english_name_img_speaker);
                img.setImageResource(R.mipmap.icon_speaker);
                TextView nameTv = lastClickView.findViewById(R.id.recycler_item_english_name_tv_name);
                nameTv.setTypeface(Typeface.DEFAULT);
                lastClickView = null;
            }
            lastClickView = view;
            mLastName = englishNameSectionItem.getEnglishNameItem().getName();
            view.setBackgroundResource(R.drawable.shape_english_name_bg_select);
            TextView nameTv = lastClickView.findViewById(R.id.recycler_item_english_name_tv_name);
            nameTv.setTypeface(Typeface.DEFAULT_BOLD);
            isPlay = false;
        }
        if (isPlay) {     //正在播放声音，不再重复播放
            return;
        }
        String url = englishNameSectionItem.getEnglishNameItem().getVoiceUrl();
        // With an empty URL the selection still changes, but nothing plays and isPlay stays false.
        if (!StringUtils.isEmpty(url)) {     //播放声音
            voiceImg = view.findViewById(R.id.recycler_item_english_name_img_speaker);
            Glide.with(getContext())
                    .asGif()
                    .load(R.mipmap.icon_speaker_select)
                    .into(voiceImg);
            isPlay = true;
            VoicePlayerUtils.playSound(MainApplication.getContext(), url, ((SelectNameActivity) getContext()));
        }
    }

    public void soundFinish() {
        isPlay = false;
        // voiceImg stays null until the first playback.
        if (voiceImg != null) {
            voiceImg.setImageResource(R.mipmap.icon_speaker);
        }
    }
}
