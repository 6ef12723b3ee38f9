/*
 * Turns an array of buttons into a single-choice group. It registers itself as click listener on
 * each button, sends a click to one of three abstract callbacks by matching the view id against
 * the first three ids, then moves the selected state to the clicked button.
 */
package com.selrivio.view;

import android.view.View;
import android.widget.Button;

/**
 * 单选组
 * 
 * 
 */
public abstract class SelectButton3 implements View.OnClickListener {
	private Button[] btns;

	private int id1, id2, id3;

	private int[] ids;

	/**
	 * 构造
	 * 
	 * @param btns
	 *            按钮组
	 * @param ids
	 *            需要点击触发事件的按钮ID
	 */
	public SelectButton3(Button[] btns, int[] ids, int select) {
		// The initial choice is set directly, without a callback; ids needs at least three
		// entries.
		btns[select].setSelected(true);
		this.id1 = ids[0];
		this.id2 = ids[1];
		this.id3 = ids[2];
		this.ids = ids;
		this.btns = btns;
		for (Button button : btns) {
			button.setOnClickListener(this);
		}
	}

	/**
	 * 设置指定按钮为选中状态(不触发Click)
	 * 
	 * @param buttonId
	 *            需要设置选中状态的按钮下标
	 */
	public void setSelected(int buttonId) {
		// The index becomes that button's view id, so any button sharing the id is also selected.
		// Only the first three buttons are updated, so btns needs at least three.
		buttonId = btns[buttonId].getId();
		for (int i = 0; i < 3; i++) {
			if (btns[i].getId() == buttonId) {
				btns[i].setSelected(true);
			} else {
				btns[i].setSelected(false);
			}
		}
	}

	/**
	 * 设置指定按钮为选中状态
	 * 
	 * @param v
	 *            需要设置选中状态的按钮
	 */
	public void setSelected(View v) {
		int buttonId = v.getId();
		for (int i = 0; i < 3; i++) {
			if (btns[i].getId() == buttonId) {
				btns[i].setSelected(true);
			} else {
				btns[i].setSelected(false);
			}
		}
	}

	public abstract void btn1Click();

	public abstract void btn2Click();

	public abstract void btn3Click();

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == id1) {
			btn1Click();
		} else if (id == id2) {
			btn2Click();
		} else if (id == id3) {
			btn3Click();
		}

		// Selection moves after the callback runs, so a callback still sees the previous choice; a
		// click whose id matches none of the three still moves the selection.
		setSelected(v);
	}
}
