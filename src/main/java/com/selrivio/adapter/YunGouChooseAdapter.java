/*
 * Shows a list of Cloud numbers as a grid with three per row, built inside a plain list. Row
 * position p covers the list indices 3p, 3p+1 and 3p+2. Cells past the end of the list are hidden
 * but still take up their space. The cell whose cloud_num equals the number given at construction
 * is drawn as selected. Cell clicks go to the context, which must implement OnClickListener and
 * receives the Cloud as the view's tag.
 */
package com.selrivio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.selrivio.model.Cloud;

import java.util.List;

/**
 * 选号适配器，每行显示三个号码
 */
public class YunGouChooseAdapter extends BaseAdapter {
	// 数据
	private List<Cloud> data;
	// 上下文
	private Context context;
	// 当前选中的号码
	private int currentNum;

	/**
	 * currentNum is fixed here and compared with cloud_num on every bind to set the selected
	 * state.
	 */
	public YunGouChooseAdapter(List<Cloud> data, Context context, int currentNum) {
		super();
		this.data = data;
		this.context = context;
		this.currentNum = currentNum;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// Returns the number of rows, rounded up: 7 numbers give ceil(7 / 3) = 3 rows, with one
		// cell in the last row, and an empty list gives 0.
		return (int) Math.ceil((double) data.size() / 3);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Holds the three cells of one row, each made of a container and its text.
	 */
	static class ViewHolder {
		RelativeLayout rlLeft, rlMiddle, rlRight;
		TextView textLeft, textMiddle, textRight;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = new ViewHolder();
		// A recycled row already holds its ViewHolder as its tag, so only new rows look up their
		// views.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_yungou_choose, null);
			holder.textLeft = (TextView) view.findViewById(R.id.tv_left);
			holder.textMiddle = (TextView) view.findViewById(R.id.tv_middle);
			holder.textRight = (TextView) view.findViewById(R.id.tv_right);
			holder.rlLeft = (RelativeLayout) view.findViewById(R.id.rl_left);
			holder.rlMiddle = (RelativeLayout) view.findViewById(R.id.rl_middle);
			holder.rlRight = (RelativeLayout) view.findViewById(R.id.rl_right);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// 左
		int leftCurrent = position * 3;
		// Each cell checks its own index against the list size, because the last row may be only
		// partly filled.
		if (leftCurrent < data.size()) {
			holder.rlLeft.setVisibility(View.VISIBLE);
			// Status 1 and 2 use a longer label than the other statuses; the number itself is
			// always part of the text.
			if (data.get(leftCurrent).status == 1) {
				holder.textLeft.setText("\ufffd\ufffd" + data.get(leftCurrent).cloud_num
						+ "\ufffd\ufffd(\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd)");

			} else if (data.get(leftCurrent).status == 2) {
				holder.textLeft.setText("\ufffd\ufffd" + data.get(leftCurrent).cloud_num
						+ "\ufffd\ufffd(\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd)");
			} else {
				holder.textLeft.setText("\ufffd\ufffd" + data.get(leftCurrent).cloud_num
						+ "\ufffd\ufffd");
			}
			// Both the text and its container are marked selected, and the else branch clears them
			// so a recycled row does not keep an earlier selection.
			if (currentNum == data.get(leftCurrent).cloud_num) {
				holder.textLeft.setSelected(true);
				holder.rlLeft.setSelected(true);
			} else {
				holder.textLeft.setSelected(false);
				holder.rlLeft.setSelected(false);
			}
			// The tag is the Cloud itself, so the listener gets the chosen item straight from the
			// clicked view.
			holder.rlLeft.setOnClickListener((OnClickListener) context);
			holder.rlLeft.setTag(data.get(leftCurrent));
		} else {
			// INVISIBLE keeps the cell's space, so the cells that are shown stay in their columns.
			holder.rlLeft.setVisibility(View.INVISIBLE);
		}

		// 中
		int middleCurrent = leftCurrent + 1;
		// The middle cell follows the same steps as the left one at index 3p+1; for row 2 that is
		// index 7.
		if (middleCurrent < data.size()) {
			holder.rlMiddle.setVisibility(View.VISIBLE);
			if (data.get(middleCurrent).status == 1) {
				holder.textMiddle.setText("\ufffd\ufffd"
						+ data.get(middleCurrent).cloud_num + "\ufffd\ufffd(\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd)");

			} else if (data.get(middleCurrent).status == 2) {
				holder.textMiddle.setText("\ufffd\ufffd"
						+ data.get(middleCurrent).cloud_num + "\ufffd\ufffd(\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd)");
			} else {
				holder.textMiddle.setText("\ufffd\ufffd"
						+ data.get(middleCurrent).cloud_num + "\ufffd\ufffd");
			}
			if (currentNum == data.get(middleCurrent).cloud_num) {
				holder.textMiddle.setSelected(true);
				holder.rlMiddle.setSelected(true);
			} else {
				holder.textMiddle.setSelected(false);
				holder.rlMiddle.setSelected(false);
			}
			holder.rlMiddle.setOnClickListener((OnClickListener) context);
			holder.rlMiddle.setTag(data.get(middleCurrent));
		} else {
			holder.rlMiddle.setVisibility(View.INVISIBLE);
		}

		// 右
		int rightCurrent = leftCurrent + 2;
		// The right cell uses index 3p+2, which for 7 numbers in row 2 is 8, past the end, so it
		// is hidden.
		if (rightCurrent < data.size()) {
			holder.rlRight.setVisibility(View.VISIBLE);
			if (data.get(rightCurrent).status == 1) {
				holder.textRight.setText("\ufffd\ufffd"
						+ data.get(rightCurrent).cloud_num + "\ufffd\ufffd(\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd)");

			} else if (data.get(rightCurrent).status == 2) {
				holder.textRight.setText("\ufffd\ufffd"
						+ data.get(rightCurrent).cloud_num + "\ufffd\ufffd(\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd)");
			} else {
				holder.textRight.setText("\ufffd\ufffd"
						+ data.get(rightCurrent).cloud_num + "\ufffd\ufffd");
			}
			if (currentNum == data.get(rightCurrent).cloud_num) {
				holder.textRight.setSelected(true);
				holder.rlRight.setSelected(true);
			} else {
				holder.textRight.setSelected(false);
				holder.rlRight.setSelected(false);
			}
			holder.rlRight.setOnClickListener((OnClickListener) context);
			holder.rlRight.setTag(data.get(rightCurrent));
		} else {
			holder.rlRight.setVisibility(View.INVISIBLE);
		}

		return view;
	}

}
