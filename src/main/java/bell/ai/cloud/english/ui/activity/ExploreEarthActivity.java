/*
 * Menu screen with two cards that both open PictureBookActivity, with mode 0 or 1. Each card first
 * checks the network and the permission grant. A guide dialog is shown automatically when the user
 * config's book-guide flag is false, and also on demand from the toolbar subtitle. One lazily
 * created dialog instance serves both.
 */
package bell.ai.cloud.english.ui.activity;

import android.os.Bundle;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.module.picturebook.PictureBookActivity;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.PermissionsUtils;
import bell.ai.cloud.english.utils.ToolbarUtil;
import bell.ai.cloud.english.utils.UserConfigInfoUtils;
import bell.ai.cloud.english.view.PictureBookGuideDialogView;

public class ExploreEarthActivity extends MainBaseActivity {

    private CardView pictureBook;
    private CardView pictureCard;

    private PictureBookGuideDialogView dialogView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_explore_earth;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarTitle("探索发现");
        // The dialog is created on first use and kept, so the toolbar and initData share one
        // instance.
        setToolbarSubTitle("操作指引", view -> {
            if (dialogView == null) {
                dialogView = new PictureBookGuideDialogView(this);
            }
            dialogView.show();
        });

        setToolbarBackButton();
        // Styles the toolbar with a white title and the no-background back icon.
        ToolbarUtil.setToolbarTitleColor(getToolbar(), ContextCompat.getColor(MainApplication.getContext(), R.color.white));
        ToolbarUtil.setToolbarNavigationLeftImg(getToolbar(), R.mipmap.icon_back_nobg);

        pictureBook = findViewById(R.id.activity_explore_pictureBook);
        pictureCard = findViewById(R.id.activity_explore_pictureCard);

        // The picture book opens only with network access and a granted permission, using mode 0.
        pictureBook.setOnClickListener(v -> {
            if (!DeviceUtil.checkNetwork()) {
                return;
            }
            PermissionsUtils.requestBookPagePermission(result -> {
                if (!result) return;
                PictureBookActivity.gotoPage(ExploreEarthActivity.this, 0);
            },ExploreEarthActivity.this);
        });

        pictureCard.setOnClickListener(v -> {
            if (!DeviceUtil.checkNetwork()) {
                return;
            }
            PermissionsUtils.requestBookPagePermission(result -> {
                if (!result) return;
                // Same path as the picture book card, but with mode 1.
                PictureBookActivity.gotoPage(ExploreEarthActivity.this, 1);
            },ExploreEarthActivity.this);
        });
    }

    @Override
    protected void initData() {
        // A false book-guide flag makes the guide appear as soon as the screen loads.
        boolean guide = UserConfigInfoUtils.getInstance().getUserInfoConfig().isBookGuide();
        if (!guide) {
            if (dialogView == null) {
                dialogView = new PictureBookGuideDialogView(this);
            }
            dialogView.show();
        }
    }
}
