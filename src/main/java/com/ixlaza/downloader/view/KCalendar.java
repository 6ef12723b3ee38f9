/*
 * Month-grid view for sign-in days: a header row of weekday names sits over six rows of square
 * cells, with days placed by the weekday of the month's first day. The caller fills signs, and
 * setCalendarDate then copies the in-range days into the marked array and redraws. Changing month
 * clears signs and all marks before the listener is told the new year and month, so the listener
 * can supply fresh signs and call setCalendarDate.
 */
package com.ixlaza.downloader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;
import java.util.List;

/**
 * 签到日历：显示一个月的日期，signs 中的日期（当月第几天）画成已签到标记。
 * 初始为当前月份；lastMonth/nextMonth 切换月份并通知 OnCalendarDateChangedListener。
 */
public class KCalendar extends View {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 6;

	/** 已签到的日期（当月第几天），由调用者赋值后调用 setCalendarDate() 刷新 */
	public List<Integer> signs;

	private int calendarYear;
	/** 1~12 */
	private int calendarMonth;
	/** 下标为日期，true 表示已签到 */
	private final boolean[] marked = new boolean[32];

	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	public KCalendar(Context context) {
		this(context, null);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar c = Calendar.getInstance();
		calendarYear = c.get(Calendar.YEAR);
		calendarMonth = c.get(Calendar.MONTH) + 1;
		float density = getResources().getDisplayMetrics().density;
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * density);
		markPaint.setColor(0xFFFF8A00);
		linePaint.setColor(0xFFE0E0E0);
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	/** 当前显示的月份，1~12 */
	public int getCalendarMonth() {
		return calendarMonth;
	}

	/** 显示上一个月 */
	public void lastMonth() {
		// January steps back to December of the previous year; nextMonth mirrors this at December.
		if (calendarMonth == 1) {
			calendarMonth = 12;
			calendarYear--;
		} else {
			calendarMonth--;
		}
		monthChanged();
	}

	/** 显示下一个月 */
	public void nextMonth() {
		if (calendarMonth == 12) {
			calendarMonth = 1;
			calendarYear++;
		} else {
			calendarMonth++;
		}
		monthChanged();
	}

	private void monthChanged() {
		// 签到数据属于原来的月份，切换后清空，等待新月份的数据
		signs = null;
		setCalendarDate();
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(calendarYear, calendarMonth);
		}
	}

	/** 按 signs 重新标记当前月份的签到日期并重绘；超出当月天数的日期忽略 */
	public void setCalendarDate() {
		// Clearing every slot first drops marks left over from an earlier call or another month.
		for (int i = 0; i < marked.length; i++) {
			marked[i] = false;
		}
		if (signs != null) {
			int max = getDateNum(calendarYear, calendarMonth);
			for (Integer day : signs) {
				if (day != null && day >= 1 && day <= max) {
					marked[day] = true;
				}
			}
		}
		invalidate();
	}

	/** 当前月份的某一天是否已标记签到 */
	public boolean isMarked(int day) {
		return day >= 1 && day < marked.length && marked[day];
	}

	/** 某年某月（1~12）的天数 */
	public int getDateNum(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields, and using day 1 keeps set() from rolling into the
		// next month; February of a leap year gives 29.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		this.onCalendarDateChangedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		// 一行星期 + 六行日期，格子为正方形
		int height = width / 7 * (ROWS + 1);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / (float) (ROWS + 1);
		if (cellW <= 0 || cellH <= 0) {
			return;
		}
		// Subtracting half of ascent plus descent from the cell centre places the baseline so the
		// text is vertically centred.
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2f;
		textPaint.setColor(0xFF999999);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellW * i + cellW / 2f, cellH / 2f - textOffset, textPaint);
		}
		canvas.drawLine(0, cellH, getWidth(), cellH, linePaint);

		Calendar c = Calendar.getInstance();
		int todayYear = c.get(Calendar.YEAR);
		int todayMonth = c.get(Calendar.MONTH) + 1;
		int today = c.get(Calendar.DAY_OF_MONTH);
		c.clear();
		c.set(calendarYear, calendarMonth - 1, 1);
		// Gives 0 for Sunday through 6 for Saturday, matching the WEEK columns.
		int firstColumn = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = getDateNum(calendarYear, calendarMonth);
		float radius = Math.min(cellW, cellH) * 0.38f;
		for (int day = 1; day <= days; day++) {
			// Row 0 holds the weekday names, so dates start at row 1. A month starting on a
			// Wednesday has firstColumn 3, which puts day 5 at index 7, in column 0 of row 2; the
			// largest possible index, 6 + 31 - 1 = 36, lands in row 6.
			int index = firstColumn + day - 1;
			float cx = cellW * (index % 7) + cellW / 2f;
			float cy = cellH * (index / 7 + 1) + cellH / 2f;
			// A marked day is drawn as a filled circle with its number recoloured, and this takes
			// precedence over the today highlight.
			if (marked[day]) {
				canvas.drawCircle(cx, cy, radius, markPaint);
				textPaint.setColor(0xFFFFFFFF);
			} else if (calendarYear == todayYear && calendarMonth == todayMonth && day == today) {
				textPaint.setColor(0xFFFF8A00);
			} else {
				textPaint.setColor(0xFF333333);
			}
			canvas.drawText(String.valueOf(day), cx, cy - textOffset, textPaint);
		}
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}
}
