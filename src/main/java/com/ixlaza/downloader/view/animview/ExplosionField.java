/*
 * Adds nothing of its own: both constructors pass straight to the ExplosionField superclass in the
 * explosion package.
 */
package com.ixlaza.downloader.view.animview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页使用的爆炸层，与 view.explosion.ExplosionField 相同。
 */
public class ExplosionField extends com.ixlaza.downloader.view.explosion.ExplosionField {

	public ExplosionField(Context context) {
		super(context);
	}

	public ExplosionField(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
