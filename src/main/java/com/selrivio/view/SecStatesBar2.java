/*
 * Shows the first max images of a row, hides the rest with GONE, and moves the selected state
 * between them.
 */
package com.selrivio.view;

import android.view.View;
import android.widget.ImageView;

public class SecStatesBar2 {

	private ImageView[] imgs;

	private int max;

	public SecStatesBar2(ImageView[] imgs, int max) {
		this.imgs = imgs;
		this.max = max;
		for (int i = 0; i < imgs.length; i++) {
			if (i<max)
			imgs[i].setVisibility(View.VISIBLE);
			else
				imgs[i].setVisibility(View.GONE);
		}
		// Index 0 starts selected, so imgs must not be empty.
		imgs[0].setSelected(true);
	}

	public void setSelected(int selected) {
		// Only the first max images are cleared; later ones keep their state.
		for (int i = 0; i < max; i++) {
			imgs[i].setSelected(false);
		}
		imgs[selected].setSelected(true);
	}
}
