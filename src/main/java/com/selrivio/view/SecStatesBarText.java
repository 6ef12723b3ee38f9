/*
 * Selects one image in a row and shows the caption at the same index in a text view, hiding the
 * view when that caption is null or empty.
 */
package com.selrivio.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SecStatesBarText {

	private String[] infos;

	private ImageView[] imgs;

	private TextView text;
	
	public  SecStatesBarText(TextView text, ImageView[] imgs,String[] infos){
		this.text=text;
		this.infos=infos;
		this.imgs=imgs;
	}

	
	public void setSelected(int selected) {
		for (int i = 0; i < imgs.length; i++) {
			imgs[i].setSelected(false);
		}
		imgs[selected].setSelected(true);
		// infos needs an entry for every selectable index; null is tested first so length() is
		// never called on null.
		if (infos[selected]==null||infos[selected].length()==0)
			text.setVisibility(View.GONE);
		else {
		text.setVisibility(View.VISIBLE);
		text.setText(infos[selected]);
		}
	}
}
