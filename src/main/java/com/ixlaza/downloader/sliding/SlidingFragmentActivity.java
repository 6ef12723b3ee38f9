/*
 * An activity whose content view is wrapped in a SlidingMenu after creation. The menu is created
 * before the base onCreate, so subclasses can call setBehindContentView in their own onCreate. In
 * onPostCreate, once setContentView has run, the first child of the content frame is moved into
 * the SlidingMenu, and the SlidingMenu takes its place. findViewById also searches the menu, so
 * views in the menu can be found before they are attached to the window.
 */
package com.ixlaza.downloader.sliding;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.ixlaza.downloader.ac.BaseActivity;

/**
 * 带左侧滑菜单的页面。setBehindContentView 设置菜单的内容；onPostCreate 时把页面内容放进 SlidingMenu，
 * 菜单在内容下面。菜单里的视图在此之前也能用 findViewById 找到（Fragment 可以放进菜单里的容器）。
 */
public class SlidingFragmentActivity extends BaseActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mAttached = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate so it exists for setBehindContentView and for findViewById
		// calls made during base or subclass onCreate.
		mSlidingMenu = new SlidingMenu(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after every onCreate, so the content set by setContentView is already in the frame.
		attachSlidingMenu();
	}

	/** 把内容区（android.R.id.content）里的页面移进 SlidingMenu，再把 SlidingMenu 放回内容区 */
	private void attachSlidingMenu() {
		// Guards against wrapping the content twice.
		if (mAttached) {
			return;
		}
		ViewGroup contentParent = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
		if (contentParent == null || contentParent.getChildCount() == 0) {
			// With no content yet, nothing is wrapped and mAttached stays false, so a later call
			// can still attach.
			return;
		}
		mAttached = true;
		View content = contentParent.getChildAt(0);
		// A view can have only one parent, so it is detached before being handed to the menu.
		contentParent.removeView(content);
		mSlidingMenu.setContent(content);
		// The SlidingMenu now fills the content frame, with the page inside it above the menu.
		contentParent.addView(mSlidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 菜单内容（布局资源） */
	public void setBehindContentView(int layoutResID) {
		// Inflated with a null root, so the root's layout params are dropped; setMenu gives it
		// MATCH_PARENT params.
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	/** 菜单内容 */
	public void setBehindContentView(View view) {
		mSlidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
		View v = super.findViewById(id);
		// The null check covers calls made before onCreate has created the menu.
		if (v == null && mSlidingMenu != null) {
			// 还没放进窗口的菜单里的视图
			v = mSlidingMenu.findViewById(id);
		}
		return (T) v;
	}
}
