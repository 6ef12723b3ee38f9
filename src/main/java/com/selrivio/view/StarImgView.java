/*
 * A star image that swaps its drawable whenever its selected state changes, a full star when
 * selected and an empty one otherwise. The app-wide night mode flag is read on each call and
 * splits each case into two branches.
 */
package com.selrivio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;

public class StarImgView extends ImageView {

	public StarImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StarImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StarImgView(Context context) {
		super(context);
	}

	@Override
	public void setSelected(boolean selected) {
		// The base view's state is set first so the framework state and the drawable stay in step.
		super.setSelected(selected);
		boolean night = IxlazaAPP.getNightMode();
		if (selected) {
			if (night) {
				setImageResource(R.drawable.star_big_full_out);
			} else {
				setImageResource(R.drawable.star_big_full_out);
			}
		} else {
			if (night) {
				setImageResource(R.drawable.star_big_empty_day);
			} else {
				setImageResource(R.drawable.star_big_empty_day);
			}
		}
	}

}
