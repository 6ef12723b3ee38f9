/*
 * A two-layer container: the menu view is drawn first, and the content view on top is shifted
 * right by mOffset, from 0 (closed) to getMenuWidth() (open). Every change of position goes
 * through setOffset, which clamps the value and calls applyOffset to move both children. The menu
 * trails the content by mBehindScrollScale and is dimmed by mFadeDegree the more closed it is.
 * onInterceptTouchEvent decides whether a gesture belongs to the menu, and onTouchEvent drags it.
 * On release or cancel, moveTo animates to the open or closed end and calls onSettled when it gets
 * there.
 */
package com.ixlaza.downloader.sliding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 左侧滑菜单。内容（above）盖在菜单（behind）上，菜单打开时内容向右移开，只留下 behindOffset 宽。
 * <ul>
 * <li>触摸：setSlidingEnabled(false) 时不响应拖动；TOUCHMODE_FULLSCREEN 时在内容任意位置向右拖可打开，
 * TOUCHMODE_MARGIN 只在左边缘，TOUCHMODE_NONE 不能拖开。菜单打开时向左拖或点击露出的内容会关闭菜单。
 * 从 addIgnoredView 加入的视图上开始的拖动不处理（例如横向翻页的 ViewPager）。</li>
 * <li>松手时打开超过一半（或快速滑动）则打开，否则关闭；完全打开/关闭后回调 OnOpenListener/OnCloseListener。</li>
 * <li>isMenuShowing() 返回目标状态：showMenu/showContent 调用后立即改变。</li>
 * </ul>
 */
public class SlidingMenu extends ViewGroup {

	/** 只能从左边缘拖开菜单 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** 在内容任意位置都可以拖开菜单 */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** 不能拖开菜单 */
	public static final int TOUCHMODE_NONE = 2;

	/**
	 * Width of the edge zone for TOUCHMODE_MARGIN; at density 2 it is 96 px.
	 */
	private static final int MARGIN_DP = 48;
	/**
	 * Fling threshold in dp per second; at density 2, a release faster than 800 px/s decides by
	 * direction rather than position.
	 */
	private static final int FLING_DP = 400;
	private static final long ANIM_DURATION = 250;

	private View mContent;
	private View mMenu;

	/**
	 * Width of the content left visible when the menu is open; it also sets the menu's measured
	 * width.
	 */
	private int mBehindOffset = 0;
	private float mBehindScrollScale = 0.33f;
	private boolean mFadeEnabled = true;
	private float mFadeDegree = 0.33f;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mSlidingEnabled = true;
	private CanvasTransformer mAboveCanvasTransformer;
	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;
	private final List<View> mIgnoredViews = new ArrayList<View>();

	/** 内容当前右移的距离，0 ~ getMenuWidth() */
	private int mOffset = 0;
	/**
	 * Target state, changed at the start of moveTo and not when the motion ends.
	 */
	private boolean mMenuShowing = false;
	/**
	 * The running open/close animation, or null; a drag or another moveTo cancels it.
	 */
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	private final int mMargin;
	private final int mFlingVelocity;
	private float mDownX, mDownY;
	/**
	 * mOffset at the down event; a drag moves the content relative to it.
	 */
	private int mDownOffset;
	private boolean mDragging;
	/**
	 * Set on the down event when the gesture started in an ignored view or cannot start a drag;
	 * the move handlers then leave it alone.
	 */
	private boolean mIgnoreGesture;
	private VelocityTracker mVelocityTracker;
	/**
	 * Reused for every hit test in isInIgnoredView so touch handling allocates nothing.
	 */
	private final Rect mTempRect = new Rect();
	private final int[] mTempLocation = new int[2];

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) (MARGIN_DP * density);
		mFlingVelocity = (int) (FLING_DP * density);
		// Clears the flag ViewGroup sets by default that marks it as drawing nothing of its own.
		setWillNotDraw(false);
	}

	/** 设置内容视图（盖在菜单上面） */
	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		// Added last, so it is drawn over the menu.
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Gives the new content the current shift at once.
		applyOffset();
	}

	/** 设置菜单视图（在内容下面） */
	public void setMenu(View view) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = view;
		// Index 0 keeps the menu under the content in drawing order.
		addView(mMenu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyOffset();
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	/** TOUCHMODE_MARGIN、TOUCHMODE_FULLSCREEN 或 TOUCHMODE_NONE */
	public void setTouchModeAbove(int mode) {
		if (mode != TOUCHMODE_MARGIN && mode != TOUCHMODE_FULLSCREEN && mode != TOUCHMODE_NONE) {
			throw new IllegalStateException("TouchMode must be set to either TOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN or TOUCHMODE_NONE.");
		}
		mTouchModeAbove = mode;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	/** 菜单的渐变程度，0 ~ 1 */
	public void setFadeDegree(float degree) {
		if (degree > 1.0f || degree < 0.0f) {
			throw new IllegalStateException("The FadeDegree must be between 0.0f and 1.0f");
		}
		mFadeDegree = degree;
	}

	/** 菜单随内容移动的比例：0 菜单不动，1 菜单与内容一起移动 */
	public void setBehindScrollScale(float scale) {
		if (scale < 0 || scale > 1) {
			throw new IllegalStateException("ScrollScale must be between 0 and 1");
		}
		mBehindScrollScale = scale;
		// Moves the menu at once to match the new scale.
		applyOffset();
	}

	/** 菜单打开后内容露出的宽度（像素） */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		// The measured menu width depends on this, so a new layout pass is requested.
		requestLayout();
	}

	/** 菜单打开后内容露出的宽度（dimen 资源） */
	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	/** 画内容之前对画布做变换（例如随打开程度缩放内容） */
	public void setAboveCanvasTransformer(CanvasTransformer transformer) {
		mAboveCanvasTransformer = transformer;
		invalidate();
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	/** 在这个视图上开始的触摸不会拖动菜单 */
	public void addIgnoredView(View view) {
		if (!mIgnoredViews.contains(view)) {
			mIgnoredViews.add(view);
		}
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu(boolean animate) {
		moveTo(getMenuWidth(), true, animate);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		moveTo(0, false, animate);
	}

	private int getMenuWidth() {
		// Before the first layout, the width is 0, so the screen width stands in. For example,
		// 1080 minus an offset of 200 gives 880.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - mBehindOffset);
	}

	/** 打开程度，0（关闭）~ 1（打开） */
	private float getPercentOpen() {
		int menuWidth = getMenuWidth();
		// Guards against division by zero when the offset covers the whole width. For example,
		// mOffset 440 of 880 gives 0.5.
		return menuWidth == 0 ? 0f : mOffset / (float) menuWidth;
	}

	private void moveTo(int target, boolean showing, boolean animate) {
		// Set first, so isMenuShowing reports the target during the animation.
		mMenuShowing = showing;
		if (mAnimator != null) {
			// Cancelling the earlier animation sets its canceled flag, so it cannot fire onSettled
			// for a target that has been replaced.
			mAnimator.cancel();
			mAnimator = null;
		}
		// Without a window the animation would not be seen, so the view jumps to the target; the
		// listener still fires even when it was already there.
		if (!animate || mOffset == target || getWindowToken() == null) {
			setOffset(target);
			onSettled();
			return;
		}
		mAnimator = ValueAnimator.ofInt(mOffset, target);
		mAnimator.setDuration(ANIM_DURATION);
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean canceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				// ValueAnimator still calls onAnimationEnd after a cancel, and this flag tells the
				// two cases apart.
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!canceled) {
					// Cleared only on a normal finish, so a cancelled run never nulls a newer
					// animator stored in mAnimator.
					mAnimator = null;
					onSettled();
				}
			}
		});
		mAnimator.start();
	}

	private void onSettled() {
		if (mMenuShowing) {
			if (mOpenListener != null) {
				mOpenListener.onOpen();
			}
		} else {
			if (mCloseListener != null) {
				mCloseListener.onClose();
			}
		}
	}

	private void setOffset(int offset) {
		// Clamped to 0 .. getMenuWidth(): with a menu width of 880, a drag to 1000 gives 880 and a
		// drag to -30 gives 0.
		mOffset = Math.max(0, Math.min(getMenuWidth(), offset));
		applyOffset();
	}

	/** 按当前打开程度摆放内容和菜单 */
	private void applyOffset() {
		if (mContent != null) {
			mContent.setTranslationX(mOffset);
		}
		if (mMenu != null) {
			// The menu moves by the part of the travel still closed, times the scale. With width
			// 880 and scale 0.33 it sits at about -290 px when closed and at 0 when fully open.
			mMenu.setTranslationX(-(getMenuWidth() - mOffset) * mBehindScrollScale);
			// Hidden when closed, so a fully covered menu is neither drawn nor touched.
			mMenu.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		if (mMenu != null) {
			// The menu is measured narrower than the container by mBehindOffset, matching the
			// width it has when open.
			mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (mContent != null) {
			mContent.layout(0, 0, width, height);
		}
		if (mMenu != null) {
			// Both children are laid out at x 0; only translationX in applyOffset moves them.
			mMenu.layout(0, 0, Math.max(0, width - mBehindOffset), height);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 尺寸变化后保持打开或关闭的位置
		if (mAnimator == null) {
			// Snaps to the open or closed end for the new width, since the old offset may fall
			// outside it. A running animation is left to finish on its own.
			setOffset(mMenuShowing ? getMenuWidth() : 0);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == mContent && mAboveCanvasTransformer != null && mOffset > 0) {
			int save = canvas.save();
			// 变换以内容的左边缘为原点
			canvas.translate(mOffset, 0);
			mAboveCanvasTransformer.transformCanvas(canvas, getPercentOpen());
			canvas.translate(-mOffset, 0);
			boolean result = super.drawChild(canvas, child, drawingTime);
			// Restores the canvas state so the transform does not reach later children.
			canvas.restoreToCount(save);
			return result;
		}
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (child == mMenu && mFadeEnabled && mOffset > 0) {
			// 菜单越接近关闭越暗
			int alpha = (int) (mFadeDegree * 255 * (1 - getPercentOpen()));
			if (alpha > 0) {
				// Fills the whole canvas; the content, drawn after the menu, covers the part
				// outside the menu.
				canvas.drawARGB(alpha, 0, 0, 0);
			}
		}
		return result;
	}

	private boolean isInIgnoredView(MotionEvent ev) {
		for (View v : mIgnoredViews) {
			// Detached or hidden views take no part in the test.
			if (v.getWindowToken() == null || !v.isShown()) {
				continue;
			}
			v.getLocationOnScreen(mTempLocation);
			mTempRect.set(mTempLocation[0], mTempLocation[1],
					mTempLocation[0] + v.getWidth(), mTempLocation[1] + v.getHeight());
			// Compared in screen coordinates because the ignored views can sit at any depth below
			// this view.
			if (mTempRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}

	/** 这次按下能否开始拖动 */
	private boolean canStartDrag(float downX) {
		if (mMenuShowing) {
			// With the menu open, a gesture may start anywhere, so the user can always drag it
			// shut.
			return true;
		}
		switch (mTouchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			// Compared with the down x in this view's coordinates.
			return downX <= mMargin;
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled || mContent == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mOffset;
			mDragging = false;
			// Recomputed on each down event; onTouchEvent reads it for the same gesture.
			mIgnoreGesture = isInIgnoredView(ev) || !canStartDrag(mDownX);
			if (mMenuShowing && mDownX >= mOffset) {
				// 菜单打开时按在露出的内容上：交给本视图处理（点击关闭或拖回）
				mIgnoreGesture = false;
				// Taking the down event here keeps the children under the exposed content from
				// receiving a tap while the menu is open.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIgnoreGesture) {
				return false;
			}
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// Only horizontal-dominant motion past the slop that would change the state is taken:
			// rightward while closed, leftward while open. Vertical scrolling stays with the
			// children.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
					&& ((dx > 0 && !mMenuShowing) || (dx < 0 && mMenuShowing))) {
				startDrag();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	private void startDrag() {
		mDragging = true;
		if (mAnimator != null) {
			// Stopping an animation in progress lets the finger take over the position.
			mAnimator.cancel();
			mAnimator = null;
		}
		if (getParent() != null) {
			// Keeps parent scroll containers from taking the rest of the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled || mContent == null) {
			return false;
		}
		if (mVelocityTracker == null) {
			// Obtained per gesture and recycled in endDrag.
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子视图接手的按下：能拖动时接下来，后续的移动才会交到这里
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mOffset;
			if (mMenuShowing) {
				return ev.getX() >= mOffset;
			}
			// Returning true claims the gesture, so the rest of its events arrive here.
			// mIgnoreGesture comes from onInterceptTouchEvent for this same down event.
			return !mIgnoreGesture && canStartDrag(ev.getX());
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				float dx = ev.getX() - mDownX;
				// Same direction rule as in onInterceptTouchEvent, used when no child took the
				// down event and this view owns the gesture from the start.
				if (!mIgnoreGesture && Math.abs(dx) > mTouchSlop && (dx < 0 ? mMenuShowing : !mMenuShowing)) {
					startDrag();
				}
			}
			if (mDragging) {
				// Position follows the finger from where it began. Starting at offset 0, moving
				// from x 100 to 400 gives 300, then setOffset clamps it.
				setOffset((int) (mDownOffset + ev.getX() - mDownX));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// Units of 1000 give pixels per second, the same unit as mFlingVelocity.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				boolean open;
				if (Math.abs(velocity) > mFlingVelocity) {
					// A fast fling decides by direction: 1200 px/s against a threshold of 800
					// opens, and -1200 closes.
					open = velocity > 0;
				} else {
					// A slow release decides by position, opening only when more than half open.
					open = getPercentOpen() > 0.5f;
				}
				if (open) {
					showMenu(true);
				} else {
					showContent(true);
				}
			} else if (mMenuShowing && ev.getX() >= mOffset) {
				// 点击露出的内容关闭菜单
				showContent(true);
			}
			endDrag();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// A cancel carries no velocity, so only the position decides.
				if (getPercentOpen() > 0.5f) {
					showMenu(true);
				} else {
					showContent(true);
				}
			}
			endDrag();
			return true;
		default:
			return true;
		}
	}

	private void endDrag() {
		mDragging = false;
		if (mVelocityTracker != null) {
			// The tracker is returned to its pool; the next touch event obtains a fresh one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/** 画内容之前对画布做变换 */
	public interface CanvasTransformer {
		/**
		 * percentOpen runs from 0 to 1; the canvas origin is at the content's left edge when this
		 * is called.
		 */
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	/** 菜单完全打开 */
	public interface OnOpenListener {
		/**
		 * Called when a move toward the open state finishes, or at once when it is not animated.
		 */
		void onOpen();
	}

	/** 菜单完全关闭 */
	public interface OnCloseListener {
		/**
		 * Called when a move toward the closed state finishes, or at once when it is not animated.
		 */
		void onClose();
	}
}
