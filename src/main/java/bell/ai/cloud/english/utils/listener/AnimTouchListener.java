/*
 * Gives a view a press effect. Touch down grows it to 110% in 100 ms, and lifting the finger
 * shrinks it back over 60 ms and only then calls the subclass's onAnimClick. A cancelled gesture
 * shrinks it back without a click.
 */
package bell.ai.cloud.english.utils.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

public abstract class AnimTouchListener implements View.OnTouchListener {

    public final String TAG = this.getClass().getSimpleName();

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100).start();
                break;

            case MotionEvent.ACTION_UP:
                // The listener is cleared in onAnimationEnd because a view reuses one animator for
                // animate(); a leftover listener would call onAnimClick again when the next
                // press-down animation ends.
                final ViewPropertyAnimator animator = v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(60);
                animator.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animator.setListener(null);
                        //对动画监听
                        onAnimClick(v);
                    }
                });
                animator.start();
                break;

            case MotionEvent.ACTION_CANCEL:
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(60).start();
                break;
        }


        // Consuming every event keeps this view receiving the rest of the gesture, including the
        // UP that leads to the click.
        return true;
    }

    public abstract void onAnimClick(View v);


}
