package com.obralix.ringtone.forphone;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation hook that swaps the settings icon when the animation starts and hides settingsLayout
 * when it ends.
 */
class ImageAnimationListener implements Animation.AnimationListener {
    final DetailActivity activity;

    ImageAnimationListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.settingsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.activity.settingIcon.setImageResource(R.drawable.img_setting);
    }
}
