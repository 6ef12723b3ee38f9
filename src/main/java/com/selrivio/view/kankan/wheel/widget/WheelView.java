/*
 * Draws a list of text items around currentItem and turns vertical drags into item changes. A drag
 * adds to scrollingOffset; each time it passes half an item height, scrollBy moves currentItem by
 * one, takes off a whole item height and notifies the listeners at once, so they fire during the
 * drag and not only on release. On release or cancel, settle() animates the leftover offset back
 * to zero. A tap without a drag jumps by the number of rows between the tap and the centre.
 */
package com.selrivio.view.kankan.wheel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.selrivio.view.kankan.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示 visibleItems 项，中间一项是当前项。
 * <ul>
 * <li>setCurrentItem 越界（或没有数据）时不改变；当前项改变时通知所有 OnWheelChangedListener（旧值、新值）。</li>
 * <li>换 adapter 不改变当前项，调用者随后用 setCurrentItem 选定。</li>
 * <li>上下拖动时每经过半项高度切换一次当前项（同样通知监听）；点击中间以外的项选中该项。</li>
 * </ul>
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	/**
	 * Duration in milliseconds of the snap-back after release.
	 */
	private static final long SETTLE_DURATION = 150;

	private ArrayWheelAdapter<?> viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/**
	 * 40 dp per row, fixed at construction; the measured height is this times visibleItems.
	 */
	private final int itemHeight;
	private final int touchSlop;

	/** 拖动中当前项相对中间位置的偏移（像素） */
	private float scrollingOffset = 0;
	private float downY, lastY;
	private boolean dragging;
	private ValueAnimator settleAnimator;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16 * density);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(density);
		itemHeight = (int) (40 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.viewAdapter = adapter;
		// The offset is zeroed but currentItem is kept, even if it lies past the new adapter's
		// end; onDraw then skips rows that are out of range.
		scrollingOffset = 0;
		invalidate();
	}

	/** 可见的项数 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 选定第 index 项；越界或没有数据时不改变 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0 || index < 0 || index >= count) {
			return;
		}
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		// Iterates over a copy, so a listener may add listeners during the callback without
		// breaking the loop.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At least one row high, even if visibleItems is zero or negative.
		int height = itemHeight * Math.max(1, visibleItems);
		int width = getSuggestedMinimumWidth();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		int count = getItemsCount();
		// One row beyond each visible edge is drawn, e.g. 5 visible rows give half 3 and rows
		// −3..3, so items slide in smoothly during a drag.
		int half = visibleItems / 2 + 1;
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2f;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			CharSequence text = viewAdapter.getItemText(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			// Fades with distance from the centre: with 5 rows of 40 px, a row 80 px away gets 1 −
			// 80/140 ≈ 0.43, alpha 109; the floor is 0.15.
			float distance = Math.abs(y - centerY) / (itemHeight * (half + 0.5f));
			int alpha = (int) (255 * Math.max(0.15f, 1f - distance));
			// The dark colour marks the row whose index is currentItem, even while a drag has
			// moved it off centre.
			textPaint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
			textPaint.setAlpha(alpha);
			canvas.drawText(text.toString(), centerX, y - textOffset, textPaint);
		}
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when there are no items lets the touch pass on to other views.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running snap-back and leaves the offset where it was, so the
			// drag continues from there.
			if (settleAnimator != null) {
				settleAnimator.cancel();
				settleAnimator = null;
			}
			downY = lastY = event.getY();
			dragging = false;
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// A move that stays within touchSlop of the down point still counts as a tap on
			// release.
			if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				scrollBy(event.getY() - lastY);
				lastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				// 点击：选中被点的那一项
				int steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
				if (steps != 0) {
					setCurrentItem(Math.max(0, Math.min(getItemsCount() - 1, currentItem + steps)));
				}
			}
			settle();
			return true;
		case MotionEvent.ACTION_CANCEL:
			settle();
			return true;
		default:
			return true;
		}
	}

	/** 拖动 dy 像素：向下拖显示前面的项，每超过半项高度当前项前移一项 */
	private void scrollBy(float dy) {
		scrollingOffset += dy;
		int count = getItemsCount();
		// E.g. an offset of 25 with 40 px rows: 25 > 20, so it becomes −15 and the previous item
		// becomes current.
		while (scrollingOffset > itemHeight / 2f && currentItem > 0) {
			scrollingOffset -= itemHeight;
			changeBy(-1);
		}
		while (scrollingOffset < -itemHeight / 2f && currentItem < count - 1) {
			scrollingOffset += itemHeight;
			changeBy(1);
		}
		// 到头后不能再拖出太远
		if (currentItem == 0) {
			scrollingOffset = Math.min(scrollingOffset, itemHeight / 2f);
		}
		if (currentItem == count - 1) {
			scrollingOffset = Math.max(scrollingOffset, -itemHeight / 2f);
		}
		invalidate();
	}

	private void changeBy(int step) {
		int old = currentItem;
		currentItem += step;
		// Unlike setCurrentItem this does no range check; the loop conditions in scrollBy keep it
		// in bounds.
		notifyChangingListeners(old, currentItem);
	}

	/** 松手后当前项回到中间 */
	private void settle() {
		dragging = false;
		if (scrollingOffset == 0) {
			return;
		}
		// Only the offset animates; the current item already changed during the drag, so no
		// listener fires here.
		settleAnimator = ValueAnimator.ofFloat(scrollingOffset, 0f);
		settleAnimator.setDuration(SETTLE_DURATION);
		settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollingOffset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		settleAnimator.start();
	}
}
