/*
 * Shows a two-page screen: a ViewPager holding a task list fragment and a sign-in calendar
 * fragment. Two header texts and an underline view follow the pager. Header clicks set the
 * selection and switch pages, while page callbacks update the selection and slide the underline.
 * initView must fill the fragment list before the adapter is attached, because the adapter reads
 * that list by position.
 */
package com.ixlaza.downloader.ac;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.fragment.MyTaskFragment;
import com.ixlaza.downloader.fragment.SignCanlendarFragment;
import com.ixlaza.downloader.util.SystemStatus;

import java.util.ArrayList;
import java.util.List;

/** 我的任务活动页 */
public class MyTaskActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout top;
	private View line;
	private ImageButton back;
	private TextView txt_task_top, txt_sign_top;
	private ViewPager viewpager;
	/**
	 * Filled once in initView; its order sets the pages, with 0 for tasks and 1 for the sign-in
	 * calendar.
	 */
	private List<Fragment> views;
	private MyPagerAdapter adapter;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.mytask_activity);
		SystemStatus.setStatus(this, findViewById(R.id.status));
		initView();

		setViewOnClickListener();
		setOnPageChangeListener();
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		views = new ArrayList<Fragment>();
		txt_task_top = (TextView) findViewById(R.id.txt_task_top);
		txt_sign_top = (TextView) findViewById(R.id.txt_sign_top);
		top = (LinearLayout) findViewById(R.id.top);
		line = findViewById(R.id.line);
		back = (ImageButton) findViewById(R.id.back);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		views.add(new MyTaskFragment());
		views.add(new SignCanlendarFragment());
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		// Page 0 is shown first, so its header starts selected.
		txt_task_top.setSelected(true);
	}

	private void setViewOnClickListener() {
		back.setOnClickListener(this);
		txt_task_top.setOnClickListener(this);
		txt_sign_top.setOnClickListener(this);
	}

	private void setOnPageChangeListener() {
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					txt_task_top.setSelected(true);
					txt_sign_top.setSelected(false);
					ViewHelper.setTranslationX(line, 0);
					break;
				case 1:
					txt_task_top.setSelected(false);
					txt_sign_top.setSelected(true);
					ViewHelper
							.setTranslationX(line, (top.getMeasuredWidth()
									- line.getMeasuredWidth() * 2)
									/ 2
									+ line.getMeasuredWidth());
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (position == 0 && positionOffset != 1) {
					ViewHelper
							.setTranslationX(line, (positionOffset)
									* ((top.getMeasuredWidth() - line
											.getMeasuredWidth() * 2)
											/ 2 + line
											.getMeasuredWidth()));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.txt_task_top:
			// The selection is set at once here, and onPageSelected sets it again when the page
			// actually changes.
			this.txt_task_top.setSelected(true);
			this.txt_sign_top.setSelected(false);
			viewpager.setCurrentItem(0);
			break;
		case R.id.txt_sign_top:
			this.txt_task_top.setSelected(false);
			this.txt_sign_top.setSelected(true);
			viewpager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragment instances created in initView rather than new ones.
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views.size();
		}

	}
}
