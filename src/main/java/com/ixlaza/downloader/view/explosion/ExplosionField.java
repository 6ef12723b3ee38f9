/*
 * A transparent overlay view that draws particle explosions over an activity. attach2Window adds
 * one that fills the activity's content area. explode(View) then takes a bitmap snapshot of the
 * target view, shrinks and fades the view, and starts an ExplosionAnimator placed over the view's
 * old position. Running animators live in mExplosions, which onDraw walks to draw each one. Each
 * animator removes itself from that list when it ends and asks for a redraw.
 */
package com.ixlaza.downloader.view.explosion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * 覆盖在 Activity 内容之上的透明视图，负责画爆炸粒子。
 * explode(View) 让视图缩小并变透明，同时在原位置播放粒子爆炸；视图的缩放和透明度由调用者在
 * ExplosionAnimator.DEFAULT_DURATION 之后恢复。
 */
public class ExplosionField extends View {

	/**
	 * Animators that are currently playing; each is added just before it starts and removed by its
	 * own end listener.
	 */
	private final List<ExplosionAnimator> mExplosions = new ArrayList<ExplosionAnimator>();
	/**
	 * Reused buffer for this overlay's screen position, refilled on every explode call.
	 */
	private final int[] mLocation = new int[2];

	public ExplosionField(Context context) {
		super(context);
	}

	public ExplosionField(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 创建一个铺满 Activity 内容区的爆炸层并加到窗口上 */
	public static ExplosionField attach2Window(Activity activity) {
		ViewGroup root = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
		ExplosionField field = new ExplosionField(activity);
		root.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return field;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (ExplosionAnimator explosion : mExplosions) {
			explosion.draw(canvas);
		}
	}

	/** 视图炸开：视图缩小并消失，原位置播放粒子动画 */
	public void explode(final View view) {
		Rect bound = new Rect();
		// A view with no visible part on screen is skipped entirely: no snapshot, no shrink and no
		// particles.
		if (!view.getGlobalVisibleRect(bound)) {
			return;
		}
		getLocationOnScreen(mLocation);
		int[] viewLocation = new int[2];
		view.getLocationOnScreen(viewLocation);
		// Moves the visible rect into overlay coordinates by subtracting the overlay's screen
		// position from the view's, keeping its size. For example, a view at screen (100, 300)
		// under an overlay at (0, 75) gives a bound starting at (100, 225).
		bound.offsetTo(viewLocation[0] - mLocation[0], viewLocation[1] - mLocation[1]);
		Bitmap bitmap = createBitmapFromView(view);
		// The shrink and fade wait the same 100 ms as the particles below, then run for 150 ms.
		view.animate().setDuration(150).setStartDelay(100).scaleX(0f).scaleY(0f).alpha(0f).start();
		if (bitmap != null) {
			explode(bitmap, bound, 100);
		}
	}

	private void explode(Bitmap bitmap, Rect bound, long startDelay) {
		final ExplosionAnimator explosion = new ExplosionAnimator(this, bitmap, bound);
		explosion.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The animation passed in is the ExplosionAnimator itself, so this removes its own
				// entry; invalidate then redraws the overlay without it.
				mExplosions.remove(animation);
				invalidate();
			}
		});
		explosion.setStartDelay(startDelay);
		mExplosions.add(explosion);
		explosion.start();
	}

	/** 截取视图当前的画面 */
	private static Bitmap createBitmapFromView(View view) {
		// Bitmap.createBitmap rejects zero dimensions, so a zero-sized view yields null and
		// explode plays the shrink without particles.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
}
