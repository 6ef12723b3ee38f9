/*
 * Shows a month calendar of the user's sign-ins and a row of five reward milestones that light up
 * as the month's sign-in count crosses fixed thresholds. The root view is inflated once and
 * cached, like the other fragments. Loading goes from initData (spinner, then an 800 ms delay)
 * through onRefresh to getData, which requests the sign-in days for the current year and month.
 * The reply fills calendar.signs, which setUI reads to set the count text, redraw the calendar and
 * mark the milestones. Changing the month through the calendar's listener updates year and month
 * and starts the same sequence again.
 */
package com.ixlaza.downloader.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.downloader.view.KCalendar;

import java.util.HashMap;
import java.util.Map;

public class SignCanlendarFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private View rootView = null;
    private LayoutInflater inflater;
    private boolean isFirstLoad = false;

	/**
	 * Month on screen and month requested; they change only in findView and in the calendar's
	 * date-changed listener.
	 */
	private int year, month;
	private ImageView last, next;
	private TextView title_calendar;
	private KCalendar calendar;
	private TextView sign_count;// 已签到多少天

	// 每个签到标识的图标、文字和线
	private ImageView iv_sign1, iv_sign2, iv_sign3, iv_sign4, iv_sign5;
	private TextView tv_sign1, tv_sign2, tv_sign3, tv_sign4, tv_sign5;
	/**
	 * Status images between the milestone icons; their layout drawables are saved in defaultStatus
	 * so resetMilestones can put them back.
	 */
	private ImageView img_sign1, img_sign2, img_sign3, img_sign4;
	private Drawable[] defaultStatus;


	private SwipeRefreshLayout swipeRefreshLayout;

	@Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // Setup, including the first data load, runs only when the view was just inflated; a
        // reused rootView keeps its state and does not reload here.
        if (checkViewState()) {
            findView();
            initData();
            calendarDateChangedListener();
            setOnClickListener();
            setTag();
        }
        return rootView;
    }

    /** 判断视图是否初始化 */
    private boolean checkViewState(){
        if (rootView != null){
            isFirstLoad = false;
        }
        if (rootView == null){
            isFirstLoad = true;
            rootView = inflater.inflate(R.layout.sign_calendar_activity, null);
        }
        // 缓存的rootView需要判断是否以及被add过
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A cached view may still belong to the previous container and has to be detached before
        // it is returned again.
        if (parent != null){
            parent.removeView(rootView);
        }
        return isFirstLoad;
    }

	private void findView() {
		last = (ImageView) rootView.findViewById(R.id.last);
		next = (ImageView) rootView.findViewById(R.id.next);
		title_calendar = (TextView) rootView.findViewById(R.id.title_calendar);
		calendar = (KCalendar) rootView.findViewById(R.id.calendar);
		sign_count = (TextView) rootView.findViewById(R.id.sign_count);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout
				.setColorSchemeResources(android.R.color.holo_blue_bright);

		// Starts from the month the calendar shows after inflation, so the first request matches
		// what is displayed.
		year = calendar.getCalendarYear();
		month = calendar.getCalendarMonth();

		iv_sign1 = (ImageView) rootView.findViewById(R.id.iv_sign1);
		iv_sign2 = (ImageView) rootView.findViewById(R.id.iv_sign2);
		iv_sign3 = (ImageView) rootView.findViewById(R.id.iv_sign3);
		iv_sign4 = (ImageView) rootView.findViewById(R.id.iv_sign4);
		iv_sign5 = (ImageView) rootView.findViewById(R.id.iv_sign5);

		tv_sign1 = (TextView) rootView.findViewById(R.id.tv_sign1);
		tv_sign2 = (TextView) rootView.findViewById(R.id.tv_sign2);
		tv_sign3 = (TextView) rootView.findViewById(R.id.tv_sign3);
		tv_sign4 = (TextView) rootView.findViewById(R.id.tv_sign4);
		tv_sign5 = (TextView) rootView.findViewById(R.id.tv_sign5);

		img_sign1 = (ImageView) rootView.findViewById(R.id.img_sign1_status);
		img_sign2 = (ImageView) rootView.findViewById(R.id.img_sign2_status);
		img_sign3 = (ImageView) rootView.findViewById(R.id.img_sign3_status);
		img_sign4 = (ImageView) rootView.findViewById(R.id.img_sign4_status);
		// Captured before any setImageResource call, so these are the layout's original images,
		// restored each time setUI runs.
		defaultStatus = new Drawable[] { img_sign1.getDrawable(),
				img_sign2.getDrawable(), img_sign3.getDrawable(),
				img_sign4.getDrawable() };

	}

	private void setTag() {
		iv_sign1.setTag(1);
		iv_sign2.setTag(2);
		iv_sign3.setTag(3);
		iv_sign4.setTag(4);
		// Tags are the points shown in the toast when an icon is tapped; the fifth milestone is
		// worth 6, not 5.
		iv_sign5.setTag(6);
	}

	private void setOnClickListener() {
		last.setOnClickListener(this);
		next.setOnClickListener(this);
		iv_sign1.setOnClickListener(this);
		iv_sign2.setOnClickListener(this);
		iv_sign3.setOnClickListener(this);
		iv_sign4.setOnClickListener(this);
		iv_sign5.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.last:
			// 上一个月
			calendar.lastMonth();
			break;
		case R.id.next:
			// 下一个月
			calendar.nextMonth();
			break;
		case R.id.iv_sign1:
		case R.id.iv_sign2:
		case R.id.iv_sign3:
		case R.id.iv_sign4:
		case R.id.iv_sign5:
			((BaseActivity) getActivity()).showToast("完成可获得" + view.getTag()
					+ "积分");
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		getData();
	}

	private void initData() {
		// Posting defers setRefreshing until the layout is attached, so the spinner is visible
		// before the delayed fetch starts.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onRefresh();// 重新获取数据
			}
		}, 800);
	}

	private void getData() {
		title_calendar.setText(year + "年" + month + "月");
		// The requested month is captured so a reply that arrives after the user has switched
		// months can be recognized and ignored.
		final int reqYear = year, reqMonth = month;
		// Cleared before the request so that a failed or empty reply leaves no sign-ins from the
		// previous month.
		calendar.signs = null;
		String uri = null;
		// The month is zero-padded to two digits: month 3 sends "-03", month 11 sends "-11".
		if (month < 10) {
			uri = IxlazaCst.HOST + "/user/login_info?date=" + year + "-0" + month;
		} else {
			uri = IxlazaCst.HOST + "/user/login_info?date=" + year + "-" + month;
		}
		Map<String, String> params = new HashMap<String, String>();
		HttpUtil.newIntance().get(getActivity(), uri, params,
				new RJsonReqHandler(params) {

					@Override
					public void ReqYes(Object tag, String body) {
						// A stale reply returns here before the finally block, so the spinner is
						// then left to the reply for the current month.
						if (reqYear != SignCanlendarFragment.this.year
								|| reqMonth != SignCanlendarFragment.this.month) {
							return;
						}
						try {
							ImbarJsonResp resp = Json.StringToObj(body,
									ImbarJsonResp.class);
							// Code 0 means success; the infos field is then parsed as a list of
							// integers, which setUI uses only for its size.
							if (resp.getCode() == 0) {
								 calendar.signs = Json.StringToList(
								 resp.getInfos(), Integer.class);
								if (calendar.signs != null) {
									setUI(false);
								} else {
									setUI(true);
								}
							} else {
								setUI(true);
								ToastUtils.showToast(resp.getMessage(),getActivity(), true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							setUI(true);
						} finally {
							// Runs on success, on a server error code and on a parse failure
							// alike, so the spinner is always stopped for the current month.
							swipeRefreshLayout.setRefreshing(false);
						}

					}

					@Override
					public void ReqNo(Object tag, SPException e) {
						ToastUtils.showToast(e.getMessage(), getActivity(), true);
						setUI(true);
						swipeRefreshLayout.setRefreshing(false);
					}
				});

	}

	/** 根据获取的签到数量更新UI */
	private void setUI(boolean isError) {
		// Milestones are cleared first because the same views show every month; without this, a
		// month with fewer sign-ins would keep icons lit from an earlier one.
		resetMilestones();
		// 出错显示0
		if (isError) {
			sign_count.setText("本月已签到0天");
			// Redraws the calendar even on error; calendar.signs is null at this point unless the
			// parse set it.
			calendar.setCalendarDate();

			tv_sign1.setText(getString(R.string.have_in_hand));
			tv_sign2.setText(getString(R.string.have_in_hand));
			tv_sign3.setText(getString(R.string.have_in_hand));
			tv_sign4.setText(getString(R.string.have_in_hand));
			tv_sign5.setText(getString(R.string.have_in_hand));
		} else {
			sign_count.setText("本月已签到" + calendar.signs.size() + "天");
			calendar.setCalendarDate();
			// The last milestone needs a sign-in on every day of the month, so the count is
			// compared with that month's day count.
			int maxDay = calendar.getDateNum(year, month);// 每月最大天数
			// Thresholds are 3, 7, 14 and 21 sign-ins, then the full month: 10 sign-ins in a
			// 30-day month light the first two icons and mark the third connector as in progress.
			if (calendar.signs.size() < 3) {
				tv_sign1.setText(getString(R.string.have_in_hand));
				tv_sign2.setText(getString(R.string.have_in_hand));
				tv_sign3.setText(getString(R.string.have_in_hand));
				tv_sign4.setText(getString(R.string.have_in_hand));
				tv_sign5.setText(getString(R.string.have_in_hand));
			} else if (3 <= calendar.signs.size() && calendar.signs.size() < 7) {
				iv_sign1.setSelected(true);
				img_sign1.setImageResource(R.drawable.sign_status1);
				// sign_status2 marks the connector leading to the next milestone; the ones before
				// it get sign_status1.
				img_sign2.setImageResource(R.drawable.sign_status2);

				tv_sign1.setText(getString(R.string.task_completed));
				tv_sign2.setText(getString(R.string.have_in_hand));
				tv_sign3.setText(getString(R.string.have_in_hand));
				tv_sign4.setText(getString(R.string.have_in_hand));
				tv_sign5.setText(getString(R.string.have_in_hand));
			} else if (7 <= calendar.signs.size() && calendar.signs.size() < 14) {
				iv_sign1.setSelected(true);
				iv_sign2.setSelected(true);
				img_sign1.setImageResource(R.drawable.sign_status1);
				img_sign2.setImageResource(R.drawable.sign_status1);
				img_sign3.setImageResource(R.drawable.sign_status2);

				tv_sign1.setText(getString(R.string.task_completed));
				tv_sign2.setText(getString(R.string.task_completed));
				tv_sign3.setText(getString(R.string.have_in_hand));
				tv_sign4.setText(getString(R.string.have_in_hand));
				tv_sign5.setText(getString(R.string.have_in_hand));
			} else if (14 <= calendar.signs.size()
					&& calendar.signs.size() < 21) {
				iv_sign1.setSelected(true);
				iv_sign2.setSelected(true);
				iv_sign3.setSelected(true);

				img_sign1.setImageResource(R.drawable.sign_status1);
				img_sign2.setImageResource(R.drawable.sign_status1);
				img_sign3.setImageResource(R.drawable.sign_status1);
				img_sign4.setImageResource(R.drawable.sign_status2);

				tv_sign1.setText(getString(R.string.task_completed));
				tv_sign2.setText(getString(R.string.task_completed));
				tv_sign3.setText(getString(R.string.task_completed));
				tv_sign4.setText(getString(R.string.have_in_hand));
				tv_sign5.setText(getString(R.string.have_in_hand));
			} else if (21 <= calendar.signs.size()
					&& calendar.signs.size() < maxDay) {
				iv_sign1.setSelected(true);
				iv_sign2.setSelected(true);
				iv_sign3.setSelected(true);
				iv_sign4.setSelected(true);

				img_sign1.setImageResource(R.drawable.sign_status1);
				img_sign2.setImageResource(R.drawable.sign_status1);
				img_sign3.setImageResource(R.drawable.sign_status1);
				img_sign4.setImageResource(R.drawable.sign_status1);

				tv_sign1.setText(getString(R.string.task_completed));
				tv_sign2.setText(getString(R.string.task_completed));
				tv_sign3.setText(getString(R.string.task_completed));
				tv_sign4.setText(getString(R.string.task_completed));
				tv_sign5.setText(getString(R.string.have_in_hand));
			} else {
				img_sign1.setImageResource(R.drawable.sign_status1);
				img_sign2.setImageResource(R.drawable.sign_status1);
				img_sign3.setImageResource(R.drawable.sign_status1);
				img_sign4.setImageResource(R.drawable.sign_status1);

				iv_sign1.setSelected(true);
				iv_sign2.setSelected(true);
				iv_sign3.setSelected(true);
				iv_sign4.setSelected(true);
				iv_sign5.setSelected(true);

				tv_sign1.setText(getString(R.string.task_completed));
				tv_sign2.setText(getString(R.string.task_completed));
				tv_sign3.setText(getString(R.string.task_completed));
				tv_sign4.setText(getString(R.string.task_completed));
				tv_sign5.setText(getString(R.string.task_completed));
			}
		}

	}

	private void resetMilestones() {
		ImageView[] icons = { iv_sign1, iv_sign2, iv_sign3, iv_sign4, iv_sign5 };
		for (ImageView icon : icons) {
			icon.setSelected(false);
		}
		img_sign1.setImageDrawable(defaultStatus[0]);
		img_sign2.setImageDrawable(defaultStatus[1]);
		img_sign3.setImageDrawable(defaultStatus[2]);
		img_sign4.setImageDrawable(defaultStatus[3]);
	}

	private void calendarDateChangedListener() {
		// The only place year and month change after setup, so each month change also starts a
		// reload.
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

			@Override
			public void onCalendarDateChanged(int year, int month) {

				SignCanlendarFragment.this.year = year;
				SignCanlendarFragment.this.month = month;

				// 切换月份后重新获取签到数据
				initData();

			}
		});
	}

}
