package bell.ai.cloud.english.module.unity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import bell.ai.cloud.english.base.MainBaseActivity;

import com.unity3d.player.UnityPlayer;

/**
 * Unity 宿主页: creates the UnityPlayer view in initView and forwards the activity life cycle to
 * it. The subclass places the view into its own layout (getUnityPlayer()).
 */
public abstract class UnityPlayerActivity extends MainBaseActivity {

    // Created in initView; HomeActivity adds it to its layout and gives it focus.
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void initView(Bundle savedInstanceState) {
        mUnityPlayer = new UnityPlayer(this);
    }

    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unity reads the new intent through getIntent()
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        mUnityPlayer.trimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
}
