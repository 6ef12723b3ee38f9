/*
 * Backs a photo-picking grid. Each cell is a square frame showing one PhotoInfo's image, taken
 * from ThumbnailsUtil by image id and file URI, plus a tick badge when the photo is chosen.
 * getView recycles cells and reloads the image only when a cell's URI changes. refreshView updates
 * only the badge of one visible cell. The list and each item's choose flag are state the page
 * changes and then hands back here to redraw.
 */
package com.selrivio.upload.localphoto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivio.upload.localphoto.bean.PhotoInfo;
import com.selrivio.upload.localphoto.util.ThumbnailsUtil;
import com.selrivio.upload.localphoto.util.UniversalImageLoadTool;

import java.util.List;

/**
 * 选图网格：每格显示一张图片的缩略图（有媒体库缩略图时用缩略图），选中的图片右上角显示对勾。
 * lvImgs 是页面的已选图片栏，由页面赋值。
 */
public class PhotoAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Held by reference, so the page's edits to the list and to each item's choose flag show up on
	 * the next getView or refreshView.
	 */
	private final List<PhotoInfo> list;
	private final GridView gridView;
	public LinearLayout lvImgs;

	public PhotoAdapter(Context context, List<PhotoInfo> list, GridView gridView) {
		this.context = context;
		this.list = list;
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cell cell;
		// Only cells created here are reused; any other convertView is replaced by a new Cell.
		if (convertView instanceof Cell) {
			cell = (Cell) convertView;
		} else {
			cell = new Cell(context);
		}
		PhotoInfo photo = list.get(position);
		String uri = ThumbnailsUtil.MapgetHashValue(photo.getImage_id(), photo.getPath_file());
		// Cell.uri remembers what the cell last loaded. Rebinding the same photo, as
		// notifyDataSetChanged does for every visible cell, therefore does not restart the load
		// and flicker, while a recycled cell showing another photo does reload.
		if (!uri.equals(cell.uri)) {
			cell.uri = uri;
			UniversalImageLoadTool.disPlay(uri, cell.image, 0);
		}
		cell.check.setVisibility(photo.isChoose() ? View.VISIBLE : View.GONE);
		return cell;
	}

	/** 点击后只刷新这一格的选中标记 */
	public void refreshView(int position) {
		// Grid children exist only for visible items and are indexed from the first visible
		// position: position 20 with first visible 18 is child 2. An off-screen position yields a
		// null child and nothing changes; getView draws the right state when it scrolls in.
		int index = position - gridView.getFirstVisiblePosition();
		View child = gridView.getChildAt(index);
		if (child instanceof Cell && position >= 0 && position < getCount()) {
			((Cell) child).check.setVisibility(list.get(position).isChoose() ? View.VISIBLE : View.GONE);
		}
	}

	/** 正方形的格子：图片铺满，右上角是对勾 */
	private static class Cell extends FrameLayout {
		final ImageView image;
		final TextView check;
		String uri;

		Cell(Context context) {
			super(context);
			float density = context.getResources().getDisplayMetrics().density;
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setBackgroundColor(0xFFEEEEEE);
			addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			check = new TextView(context);
			check.setText("✓");
			check.setTextColor(Color.WHITE);
			check.setGravity(Gravity.CENTER);
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(0xFF2196F3);
			check.setBackground(circle);
			int size = (int) (22 * density);
			// The badge is 22 dp square, pinned top-right with a 4 dp inset. The dp values are
			// multiplied by density, so 22 dp at density 3 is 66 px.
			LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
			lp.setMargins(0, (int) (4 * density), (int) (4 * density), 0);
			addView(check, lp);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Passing the width spec for both dimensions makes every cell as tall as it is wide,
			// so the grid's column width sets the row height.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
