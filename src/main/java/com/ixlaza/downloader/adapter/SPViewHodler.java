/*
 * Caches child views in a SparseArray kept as the parent view's tag, so each id is looked up with
 * findViewById only once per parent; the parent's tag must be empty or already hold such an array.
 */
package com.ixlaza.downloader.adapter;

import android.util.SparseArray;
import android.view.View;

public class SPViewHodler {
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
