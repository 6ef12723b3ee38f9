package com.selrivio.view.scan;

/**
 * 大图浏览 ViewPager 的适配器（与 support 库的 PagerAdapter 相同）。
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
