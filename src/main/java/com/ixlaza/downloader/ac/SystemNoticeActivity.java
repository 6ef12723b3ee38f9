/*
 * Hosts two fragment pages, notices and messages, in a ViewPager under a header with two tab
 * labels and an underline view. onCreate builds the views first, then wires clicks, then the page
 * listener, and the last two depend on the fields initView fills. Tapping a label switches the
 * pager page. Page changes and drags update which label is selected and slide the underline
 * between the two label positions.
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
import com.ixlaza.downloader.fragment.FragmentPageMessage;
import com.ixlaza.downloader.fragment.FragmentPageNotice;
import com.ixlaza.downloader.util.SystemStatus;

import java.util.ArrayList;
import java.util.List;

public class SystemNoticeActivity extends BaseActivity implements View.OnClickListener {
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.system_notice_activity);
		SystemStatus.setStatus(SystemNoticeActivity.this, findViewById(R.id.status));
		initView();
		setViewOnClickListener();
		setOnPageChangeListener();
	}

	private TextView txt_notice_top;
	private TextView txt_message_top;
	private LinearLayout top;
	private View line;
	private ImageButton back;
	private ViewPager viewpager;
	private MyPagerAdapter adapter;
	/**
	 * Fragments shown by the pager, in page order: index 0 is the notice page and index 1 the
	 * message page. The adapter serves these same instances.
	 */
	private List<Fragment> views;
	
	@SuppressLint("InlinedApi")
	private void initView() {
		views = new ArrayList<Fragment>();
		txt_notice_top = (TextView) findViewById(R.id.txt_notice_top);
		txt_message_top = (TextView) findViewById(R.id.txt_message_top);
		top = (LinearLayout) findViewById(R.id.top);
		line = (View) findViewById(R.id.line);
		back = (ImageButton) findViewById(R.id.back);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		views.add(new FragmentPageNotice());
		views.add(new FragmentPageMessage());
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		
		// The pager starts on page 0, so the notice label starts selected to match it.
		txt_notice_top.setSelected(true);
	}
	
	private void setViewOnClickListener() {
		back.setOnClickListener(this);
		txt_notice_top.setOnClickListener(this);
		txt_message_top.setOnClickListener(this);
	}
	
	private void setOnPageChangeListener() {
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					txt_notice_top.setSelected(true);
					txt_message_top.setSelected(false);
					ViewHelper.setTranslationX(line, 0);
					break;
				case 1:
					txt_notice_top.setSelected(false);
					txt_message_top.setSelected(true);
					// Moves the underline under the second label: half the space left after two
					// underline widths, plus one underline width. With a 400px header and a 100px
					// line: (400-200)/2+100 = 200. These are measured widths, so the result is
					// only right after layout has run.
					ViewHelper.setTranslationX(line, (top.getMeasuredWidth()-2*line.getMeasuredWidth())/2+line.getMeasuredWidth());
					break;
					
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Only drags starting from page 0 move the line, scaled by the same distance as
				// above. An offset of 0.5 puts it halfway, e.g. 100 of 200px. An offset of exactly
				// 1 is skipped and left to onPageSelected.
				if(position == 0 && positionOffset!=1) {
					ViewHelper.setTranslationX(line, ((top.getMeasuredWidth()-2*line.getMeasuredWidth())/2+line.getMeasuredWidth())*positionOffset);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		// The selection is set here as well as in onPageSelected, so the labels change as soon as
		// the tap is handled.
		case R.id.txt_notice_top:
			txt_notice_top.setSelected(true);
			txt_message_top.setSelected(false);
			viewpager.setCurrentItem(0);
			break;
		case R.id.txt_message_top:
			txt_notice_top.setSelected(false);
			txt_message_top.setSelected(true);
			viewpager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}
	
	private class MyPagerAdapter extends FragmentPagerAdapter{

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragment for the position. The pager asks only for positions
			// 0..size-1, as reported by getCount.
			return views.get(position);
		}
		
		@Override
		public int getCount() {
			return views.size();
		}
		
	}

}
