/*
 * Click listener that turns off the view's system click sound, calls the playAudio hook (empty
 * here and open to override), then calls the subclass's click.
 */
package bell.ai.cloud.english.module.picturebook.audiotips;

import android.view.View;

public abstract class ClickAudioListener implements View.OnClickListener{
    @Override
    public void onClick(View v) {
        v.setSoundEffectsEnabled(false);
        playAudio();
        handleMobClickEvent(v);
        click(v);
    }

    /**
     * 播放点击声音
     */
    public void playAudio(){

    }

    private void handleMobClickEvent(View v) {
    }

    public abstract void click(View v);
}
