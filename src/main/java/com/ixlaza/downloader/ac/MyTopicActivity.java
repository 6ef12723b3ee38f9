/*
 * A two-tab screen where a ViewPager holds two fragments, with two header TextViews and an
 * underline view showing which tab is active. Tapping a header sets the pager's page. Dragging
 * moves the underline in onPageScrolled, and onPageSelected sets it to its final place and updates
 * which header is selected. The fragment list is filled in initView before the adapter is
 * attached, because the adapter reads that list for its items and count.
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
import com.ixlaza.downloader.fragment.MyTopicFragment;
import com.ixlaza.downloader.fragment.TopicCollectFragment;
import com.ixlaza.downloader.util.SystemStatus;

import java.util.ArrayList;
import java.util.List;

public class MyTopicActivity extends BaseActivity implements View.OnClickListener{
	
	private ViewPager viewpager;
	
	/**
	 * Backs MyPagerAdapter. Index 0 is MyTopicFragment and index 1 is TopicCollectFragment, the
	 * same indexes used by the header clicks and by onPageSelected.
	 */
	private List<Fragment> views;
	
	private TextView txt_topic_top;//我的话题
	
	private TextView txt_collection_top;//我收藏的主题
	
	private MyPagerAdapter adapter;
	
	private ImageButton back;

	private View line;
	
	private LinearLayout top;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.my_topic_activity);
		SystemStatus.setStatus(this, findViewById(R.id.status));
		// Must run before the two listener setups, which use the views it assigns.
		initView();
		setViewOnClickListener();
		setOnPageChangeListener();
	}
	
	@SuppressLint("InlinedApi")
	private void initView(){
		views=new ArrayList<Fragment>();
		
		txt_topic_top=(TextView)findViewById(R.id.txt_topic_top);
		txt_collection_top=(TextView)findViewById(R.id.txt_collection_top);
		
		top=(LinearLayout)findViewById(R.id.top);
		
		line=(View)findViewById(R.id.line);
		
		back=(ImageButton)findViewById(R.id.back);
		
		viewpager=(ViewPager)findViewById(R.id.viewpager);
		
		views.add(new MyTopicFragment());
		views.add(new TopicCollectFragment());
		
		adapter=new MyPagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		// Page 0 shows first, so its header starts selected while the underline keeps translation
		// 0.
		txt_topic_top.setSelected(true);
	}
	
	private void setViewOnClickListener(){
		back.setOnClickListener(this);
		txt_topic_top.setOnClickListener(this);
		txt_collection_top.setOnClickListener(this);
	}
	
	private void setOnPageChangeListener(){
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				switch (index) {
				case 0:
					txt_topic_top.setSelected(true);
					txt_collection_top.setSelected(false);
					
					ViewHelper.setTranslationX(line, 0);
					break;
				case 1:
					txt_topic_top.setSelected(false);
					txt_collection_top.setSelected(true);
					ViewHelper.setTranslationX(line,(top.getMeasuredWidth()-line.getMeasuredWidth()*2)/2+line.getMeasuredWidth());
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int index, float percent, int arg2) {
				// Only the drag from page 0 toward page 1 moves the line, scaled by percent. With
				// the numbers above, percent 0.5 gives 180.
				if (index==0&&percent!=1.0) {
					ViewHelper.setTranslationX(line, percent*((top.getMeasuredWidth()-line.getMeasuredWidth()*2)/2+line.getMeasuredWidth()));
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.txt_topic_top:
			txt_topic_top.setSelected(true);
			txt_collection_top.setSelected(false);
			// setCurrentItem also fires onPageSelected, which moves the underline.
			viewpager.setCurrentItem(0);
			break;
		case R.id.txt_collection_top:
			txt_topic_top.setSelected(false);
			txt_collection_top.setSelected(true);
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
		public Fragment getItem(int index) {
			return views.get(index);
		}

		@Override
		public int getCount() {
			return views.size();
		}
	}

}
