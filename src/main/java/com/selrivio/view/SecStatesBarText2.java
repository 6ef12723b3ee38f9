/*
 * Combines a row of images, of which only the first max are shown, with a caption that follows the
 * selected index. Visibility is applied on each selection call, not in the constructor.
 */
package com.selrivio.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SecStatesBarText2 {

	private String[] infos;

	private ImageView[] imgs;

	private TextView text;

	private int max;

	public SecStatesBarText2(TextView text, ImageView[] imgs, String[] infos,
			int max) {
		this.text = text;
		this.infos = infos;
		this.imgs = imgs;
		this.max = max;
	}

	public void setSelected(int selected) {
		// Recomputed on each call, e.g. max 3 with 5 images shows indices 0 to 2 and hides 3 and
		// 4.
		for (int i = 0; i < imgs.length; i++) {
			if (i < max)
				imgs[i].setVisibility(View.VISIBLE);
			else
				imgs[i].setVisibility(View.GONE);
		}
		// Only visible images are cleared before the new one is marked.
		for (int i = 0; i < max; i++) {
			imgs[i].setSelected(false);
		}
		imgs[selected].setSelected(true);
		if (infos[selected] == null || infos[selected].length() == 0) {
			text.setVisibility(View.GONE);
		} else {
			text.setVisibility(View.VISIBLE);
			text.setText(infos[selected]);
		}
	}
}
