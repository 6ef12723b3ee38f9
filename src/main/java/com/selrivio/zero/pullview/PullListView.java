/*
 * Turns a ListView into a pull-to-refresh and load-more list by adding its own header view at
 * position 0 and its own footer after the caller's footers. onTouchEvent turns finger movement
 * into a header height or an upward pull distance; on release it starts a refresh or a load once
 * either passes the threshold. onScroll and footer clicks can also start a load. Every start
 * checks the mPullRefreshing and mPullLoading flags and the listener, and the caller ends each
 * phase with stopRefresh or stopLoadMore. Subclasses tune the list through preloadCount,
 * autoLoadMore, the text arrays and setHeaderImage.
 */
package com.selrivio.zero.pullview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selrivio.zero.listener.YlOnListViewListener;

/**
 * 下拉刷新、加载更多的列表。
 * <ul>
 * <li>下拉刷新、加载更多都只在 setAbOnListViewListener 设置了回调之后才起作用（没有回调时就是普通列表）。</li>
 * <li>列表第 0 项是自带的下拉头：在列表顶部下拉超过 60dp 后松手，进入刷新状态并回调 onRefresh()；
 * 刷新中不会再次回调，stopRefresh() 结束刷新并收起下拉头。setPullRefreshEnable(false) 关闭下拉。</li>
 * <li>列表最后一项是自带的"加载更多"：setPullLoadEnable(true) 时显示。列表滚到末尾（最后一项进入屏幕，
 * 或还剩 preloadCount 项时）自动回调 onLoadMore()；点击它或在底部上拉超过 60dp 松手也会加载。
 * 加载中、刷新中不会回调，stopLoadMore() 之后才能再次加载。setPullLoadEnable(false) 隐藏它并停止加载更多。</li>
 * <li>onScroll 是公开的：调用者用 setOnScrollListener 换掉列表自己的监听后，要把 onScroll 转发回来，
 * 否则滚到末尾不会自动加载。</li>
 * </ul>
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

	/** 手指移动距离与下拉距离之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 下拉/上拉超过这个距离（dp）松手才刷新/加载 */
	private static final int PULL_DP = 60;
	/**
	 * Footer height while shown; Footer's constructor converts it to pixels.
	 */
	private static final int FOOTER_DP = 48;
	private static final long RESET_DURATION = 200;

	/**
	 * Header and footer share one state scale, and each value indexes headerTexts and footerTexts,
	 * so both arrays need three entries.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_WORKING = 2;

	/** 自动加载更多：还剩几项数据没进入屏幕时就开始加载（0 表示滚到最后一项才加载） */
	protected int preloadCount = 0;
	/** 滚到末尾是否自动加载更多；为 false 时只能点击"加载更多"或在底部上拉 */
	protected boolean autoLoadMore = true;
	/** 下拉头在普通、可松手、刷新中三种状态的文字 */
	protected String[] headerTexts = { "下拉刷新", "松开刷新", "正在刷新..." };
	/** "加载更多"在普通、可松手、加载中三种状态的文字 */
	protected String[] footerTexts = { "加载更多", "松开加载更多", "正在加载..." };

	private final Header mHeader;
	private final Footer mFooter;
	/**
	 * Keeps the footer from being added a second time when setAdapter is called again.
	 */
	private boolean mFooterAdded = false;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	/**
	 * A load never starts while a refresh runs. Only stopRefresh clears mPullRefreshing;
	 * mPullLoading is cleared by stopLoadMore or setPullLoadEnable(true).
	 */
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private YlOnListViewListener mListViewListener;

	/**
	 * In pixels, e.g. 60 dp at density 2 is 120 px. It sets the ready state for both header and
	 * footer and the height a refreshing header settles at.
	 */
	private final int mPullThreshold;
	/**
	 * Raw Y of the previous event, −1 between gestures; raw screen coordinates keep the deltas
	 * independent of where the list sits.
	 */
	private float mLastY = -1;
	/**
	 * Upward pull past the end, already divided by OFFSET_RADIO; it is only a number, and the
	 * footer does not grow with it.
	 */
	private float mPullUp = 0;
	private ValueAnimator mResetAnimator;

	public PullListView(Context context) {
		this(context, null);
	}

	public PullListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		mPullThreshold = (int) (PULL_DP * density);
		mHeader = new Header(context, density);
		// Added as a non-selectable header, so it is always position 0 and getHeaderViewsCount
		// counts it.
		addHeaderView(mHeader, null, false);
		mFooter = new Footer(context, density);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hidden at first, because no listener is set yet.
		updateFooter();
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// "加载更多"放在调用者自己的脚之后，只加一次（setAdapter 可能被多次调用）
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooter, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 是否可以下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// While a refresh runs the header is left open; stopRefresh collapses it later.
		if (!enable && !mPullRefreshing) {
			mHeader.setVisibleHeight(0);
		}
	}

	/** 是否可以加载更多（没有更多数据时传 false） */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Re-enabling also clears a running load, so reaching the end can load again even without
		// a stopLoadMore call.
		if (enable) {
			mPullLoading = false;
			mFooter.setState(STATE_NORMAL);
		}
		updateFooter();
	}

	/** 可以加载更多、并且有人接收回调时才显示"加载更多" */
	private void updateFooter() {
		mFooter.setShown(mEnablePullLoad && mListViewListener != null);
	}

	/** 结束刷新，收起下拉头 */
	public void stopRefresh() {
		// The flag must be cleared first, so that resetHeaderHeight animates to 0 instead of to
		// the refreshing height.
		mPullRefreshing = false;
		mHeader.setState(STATE_NORMAL);
		resetHeaderHeight();
	}

	/** 结束加载更多 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooter.setState(STATE_NORMAL);
	}

	public void setAbOnListViewListener(YlOnListViewListener listener) {
		mListViewListener = listener;
		updateFooter();
	}

	public YlOnListViewListener getListViewListener() {
		return mListViewListener;
	}

	/** 下拉头显示图片（图片高度 = 列表宽度 × heightRatio），下拉时图片被拉长；bitmap 为 null 时显示灰色底 */
	protected void setHeaderImage(Bitmap bitmap, float heightRatio) {
		mHeader.image = bitmap;
		mHeader.imageRatio = heightRatio;
		// The header's measured height depends on imageRatio, so a new layout pass is needed.
		mHeader.requestLayout();
		mHeader.invalidate();
	}

	private void startRefresh() {
		// A second pull while a refresh runs does nothing, so onRefresh fires once per refresh.
		if (mPullRefreshing || mListViewListener == null) {
			return;
		}
		mPullRefreshing = true;
		mHeader.setState(STATE_WORKING);
		mListViewListener.onRefresh();
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing || mListViewListener == null) {
			return;
		}
		// The flag is set before posting, so later onScroll calls in the same pass see it and
		// return.
		mPullLoading = true;
		mFooter.setState(STATE_WORKING);
		// 可能正处在列表布局过程中（onScroll），回调放到下一轮消息里
		post(new Runnable() {
			@Override
			public void run() {
				// Checked again when the post runs: a stopLoadMore or setPullLoadEnable(true) in
				// between drops the callback.
				if (mPullLoading && mListViewListener != null) {
					mListViewListener.onLoadMore();
				}
			}
		});
	}

	/** 列表是否停在最顶端（下拉头完整可见） */
	private boolean isAtTop() {
		// With no children the list counts as being at the top; otherwise the first child must
		// start at or below the top padding.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no down event was seen, the first event becomes the reference, so its delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// An open header also shrinks on upward moves, but opening it needs a downward move.
			// Example at density 2: a 270 px finger drag adds 270 / 1.8 = 150 px of header, which
			// passes 120 and shows READY.
			if (mEnablePullRefresh && !mPullRefreshing && mListViewListener != null && isAtTop()
					&& (mHeader.visibleHeight > 0 || deltaY > 0)) {
				// A running collapse animation is stopped so it does not fight the finger.
				cancelReset();
				mHeader.setVisibleHeight((int) (mHeader.visibleHeight + deltaY / OFFSET_RADIO));
				mHeader.setState(mHeader.visibleHeight > mPullThreshold ? STATE_READY : STATE_NORMAL);
			} else if (mEnablePullLoad && !mPullLoading && mListViewListener != null && getCount() > 0
					&& getLastVisiblePosition() == getCount() - 1 && (mPullUp > 0 || deltaY < 0)) {
				// This branch runs only when the header branch does not, so an open header shrinks
				// before an upward pull counts. deltaY is negative going up, so subtracting it
				// grows mPullUp; going back down shrinks it, but not below 0.
				mPullUp = Math.max(0, mPullUp - deltaY / OFFSET_RADIO);
				mFooter.setState(mPullUp > mPullThreshold ? STATE_READY : STATE_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// startRefresh runs before resetHeaderHeight, so the header settles at the threshold
			// height instead of collapsing.
			if (mHeader.visibleHeight > 0 && !mPullRefreshing) {
				if (mEnablePullRefresh && mHeader.visibleHeight > mPullThreshold) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (mPullUp > 0) {
				// Read before mPullUp is cleared.
				boolean ready = mPullUp > mPullThreshold;
				mPullUp = 0;
				// A load that is already running keeps its WORKING text.
				if (!mPullLoading) {
					mFooter.setState(STATE_NORMAL);
				}
				if (ready) {
					startLoadMore();
				}
			}
			break;
		default:
			break;
		}
		// Every event also goes to ListView, so normal scrolling and clicks keep working during a
		// pull.
		return super.onTouchEvent(ev);
	}

	/** 下拉头回到应有的高度：刷新中停在 60dp，否则收起 */
	private void resetHeaderHeight() {
		int from = mHeader.visibleHeight;
		// Examples with a 120 px threshold while refreshing: released at 200 it animates to 120,
		// released at 90 it stays at 90; when not refreshing it always goes to 0.
		int to = mPullRefreshing ? Math.min(from, mPullThreshold) : 0;
		// Cancelled even when no new animation follows, so an old animation cannot keep changing
		// the height.
		cancelReset();
		if (from == to) {
			return;
		}
		mResetAnimator = ValueAnimator.ofInt(from, to);
		mResetAnimator.setDuration(RESET_DURATION);
		mResetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mHeader.setVisibleHeight((Integer) animation.getAnimatedValue());
			}
		});
		mResetAnimator.start();
	}

	private void cancelReset() {
		if (mResetAnimator != null) {
			mResetAnimator.cancel();
			mResetAnimator = null;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!autoLoadMore || !mEnablePullLoad || mPullLoading || mPullRefreshing || mListViewListener == null) {
			return;
		}
		// Example: 1 header, 20 rows and 1 footer make 22 in total. With preloadCount 3, a load
		// starts once firstVisibleItem + visibleItemCount reaches 19; with 0, it waits until it
		// reaches 22.
		int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		// dataCount > 0 keeps an empty list, whose header and footer are both on screen, from
		// loading at once.
		if (dataCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - preloadCount) {
			startLoadMore();
		}
	}

	private static void drawCenteredText(Canvas canvas, Paint paint, String text, float cx, float cy) {
		// Subtracting half of ascent + descent puts the middle of the text on cy.
		canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2f, paint);
	}

	/** 下拉头：高度 = 图片高度（有图片时）+ 下拉距离，下拉区域里显示状态文字 */
	private class Header extends View {
		/**
		 * Extra height from pulling, added on top of the image height; setVisibleHeight keeps it
		 * at 0 or more.
		 */
		int visibleHeight = 0;
		int state = STATE_NORMAL;
		Bitmap image;
		float imageRatio = 0;
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Rect src = new Rect();
		private final Rect dst = new Rect();

		Header(Context context, float density) {
			super(context);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTextSize(14 * density);
			textPaint.setColor(0xFF888888);
		}

		void setVisibleHeight(int height) {
			height = Math.max(0, height);
			if (height != visibleHeight) {
				visibleHeight = height;
				requestLayout();
				invalidate();
			}
		}

		void setState(int newState) {
			if (state != newState) {
				state = newState;
				invalidate();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Example: width 720 at ratio 0.625 gives 450 px, and with visibleHeight 100 the
			// header measures 550.
			int base = imageRatio > 0 ? (int) (width * imageRatio) : 0;
			setMeasuredDimension(width, base + visibleHeight);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (imageRatio > 0) {
				dst.set(0, 0, getWidth(), getHeight());
				if (image != null && !image.isRecycled() && getHeight() > 0) {
					// 按视图比例居中裁剪图片，下拉时图片随视图拉高
					float viewRatio = getHeight() / (float) getWidth();
					int bw = image.getWidth();
					int bh = image.getHeight();
					// A bitmap that is taller than the view's ratio gives a centred full-width
					// band, otherwise a centred full-height column. Example: a 1000×1000 bitmap in
					// a 720×450 view has viewRatio 0.625, so rows 187 to 812 are drawn.
					if (bh / (float) bw > viewRatio) {
						int h = (int) (bw * viewRatio);
						src.set(0, (bh - h) / 2, bw, (bh - h) / 2 + h);
					} else {
						int w = (int) (bh / viewRatio);
						src.set((bw - w) / 2, 0, (bw - w) / 2 + w, bh);
					}
					canvas.drawBitmap(image, src, dst, bitmapPaint);
				} else {
					canvas.drawColor(0xFFCCCCCC);
				}
			}
			if (visibleHeight > 0) {
				// The text is centred in a bottom band at most one threshold tall, so it follows
				// the bottom edge as the pull grows.
				float band = Math.min(visibleHeight, mPullThreshold);
				drawCenteredText(canvas, textPaint, headerTexts[state], getWidth() / 2f, visibleHeight - band / 2f);
			}
		}
	}

	/** "加载更多"：显示时固定高度，隐藏时高度为 0 */
	private class Footer extends View {
		boolean shown = true;
		int state = STATE_NORMAL;
		private final int height;
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Footer(Context context, float density) {
			super(context);
			height = (int) (FOOTER_DP * density);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTextSize(14 * density);
			textPaint.setColor(0xFF888888);
		}

		void setShown(boolean show) {
			if (shown != show) {
				shown = show;
				setClickable(show);
				requestLayout();
				invalidate();
			}
		}

		void setState(int newState) {
			if (state != newState) {
				state = newState;
				invalidate();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Hiding means zero height rather than removal, so the footer count and every position
			// stay the same.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), shown ? height : 0);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (shown) {
				drawCenteredText(canvas, textPaint, footerTexts[state], getWidth() / 2f, getHeight() / 2f);
			}
		}
	}
}
