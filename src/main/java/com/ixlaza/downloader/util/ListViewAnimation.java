/*
 * Builds a layout animation for list children: each one fades from transparent to opaque while
 * sliding down from one of its own heights above its place, both over 300 ms.
 */
package com.ixlaza.downloader.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

/**
 * 列表项依次淡入并从上方滑入的布局动画。
 */
public class ListViewAnimation {

	public static LayoutAnimationController getListAnim() {
		AnimationSet set = new AnimationSet(true);
		Animation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(300);
		set.addAnimation(alpha);
		Animation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		translate.setDuration(300);
		set.addAnimation(translate);
		// A delay of 0.5 starts each child half an animation later than the previous one, which is
		// 150 ms for a 300 ms animation.
		return new LayoutAnimationController(set, 0.5f);
	}
}
