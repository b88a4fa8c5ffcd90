/*
 * Shows a non-cancelable, three-step setup guide for the picture-book reading stand in a dialog.
 * The guides list supplies each step's page number, image and text, and curIndex picks the step
 * that showDetail renders. Each button press moves curIndex forward. On the last step, a press
 * saves the book-guide flag in the user config, rewinds to the first step and dismisses, so
 * showing the same dialog again starts over.
 */
package bell.ai.cloud.english.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.entity.PictureBookGuide;
import bell.ai.cloud.english.utils.UserConfigInfoUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 绘本页面引导
 */
@SuppressLint("NonConstantResourceId")
public class PictureBookGuideDialogView extends Dialog implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_subContent;
    private ImageView imageView;
    private Button button;

    /**
     * Fixed order of steps; curIndex indexes this list, so its size (3) sets the last-step test in
     * both showDetail and onClick.
     */
    private List<PictureBookGuide> guides = Arrays.asList(new PictureBookGuide(1, R.mipmap.icon_book_guide_one, "翻转星桥阅读支架，从背面拉出反光镜"),
            new PictureBookGuide(2, R.mipmap.icon_book_guide_two, "把反光镜扣在手机/iPad前摄像头位置进行调试，确保能看到手机/iPad前方桌面"),
            new PictureBookGuide(3, R.mipmap.icon_book_guide_three, "将绘本或单词卡放置在手机/iPad前方桌面，星桥阅读将自动识别并发音，开始跟读吧"));

    /**
     * Stays between 0 and guides.size() - 1; starting at 0 makes the constructor render step one.
     */
    private int curIndex = 0;

    public PictureBookGuideDialogView(@NonNull Context context) {
        super(context, R.style.Dialog);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_picture_book_guide, null);
        tv_title = view.findViewById(R.id.view_picture_book_guide_tv_title);
        tv_content = view.findViewById(R.id.view_picture_book_guide_tv_content);
        tv_subContent = view.findViewById(R.id.view_picture_book_guide_tv_subContent);
        imageView = view.findViewById(R.id.view_picture_book_guide_image);
        button = view.findViewById(R.id.view_picture_book_guide_button);
        button.setOnClickListener(this);
        // The back key can't close the dialog, so the only way out is the button on the last step.
        setCancelable(false);
        setContentView(view);
        // Renders step one before the dialog is first shown.
        showDetail(guides.get(curIndex));
    }

    /**
     * Takes title, text and image from the guide, but sets the subtitle and button label from
     * curIndex, so curIndex must already point at this guide.
     */
    private void showDetail(PictureBookGuide guide) {
        try {
            // The denominator is written as 3 rather than read from guides; page 2 shows
            // "操作指引（2/3)".
            tv_title.setText("操作指引" + "（" + guide.getPageIndex() + "/3)");
            tv_content.setText(guide.getContent());
            imageView.setBackgroundResource(guide.getImageId());

            // The sub-content line appears only on the first step.
            if (curIndex != 0) {
                tv_subContent.setVisibility(View.GONE);
            }else {
                tv_subContent.setVisibility(View.VISIBLE);
            }

            // With three guides, index 2 labels the button "完成" and indexes 0 and 1 label it
            // "下一步".
            if (curIndex == guides.size() - 1) {
                button.setText("完成");
            } else {
                button.setText("下一步");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_picture_book_guide_button:
                // Keeps a press from indexing past the end of the list.
                if (curIndex > guides.size() - 1) {
                    return;
                }
                if (curIndex == guides.size() - 1) {
                    //点击完成需要缓存状态
                    UserConfigInfoUtils.getInstance().getUserInfoConfig().setBookGuide(true).save();
                    // Rewinding before dismiss leaves step one ready for the next show of this
                    // same dialog.
                    curIndex = 0;
                    showDetail(guides.get(curIndex));
                    dismiss();
                } else {
                    curIndex++;
                    showDetail(guides.get(curIndex));
                }
                break;
        }
    }


}
