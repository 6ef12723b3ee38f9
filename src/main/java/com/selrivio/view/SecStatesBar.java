/*
 * Marks one image in a row as selected by clearing the selected state on every image, then setting
 * it on the chosen index.
 */
package com.selrivio.view;

import android.widget.ImageView;
import android.widget.TextView;

public class SecStatesBar {

	private String[] infos;

	private ImageView[] imgs;

	private TextView text;

	public SecStatesBar(TextView text, ImageView[] imgs) {
		this.text = text;
		this.imgs = imgs;
	}

	public void setSelected(int selected) {
		for (int i = 0; i < imgs.length; i++) {
			imgs[i].setSelected(false);
		}
		// selected must be a valid index into imgs.
		imgs[selected].setSelected(true);
	}
}
