/*
 * Base for grid and list adapters backed by a list of items. getView asks the subclass for a row
 * through getConvertView, then has the subclass fill that row through bindData with the item at
 * the same position.
 */
package com.ixlaza.downloader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixlaza.downloader.ac.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class GridBaseAdapter<T> extends BaseAdapter {
	protected BaseActivity baseActivity;
	protected LayoutInflater inflater;

	public GridBaseAdapter(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
		inflater = LayoutInflater.from(this.baseActivity);
	}

	/**
	 * Starts as an empty list, so getCount is 0 until setItems is called.
	 */
	private List<T> items = new ArrayList<T>(0);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = getConvertView(position, convertView, parent);
		bindData(position, convertView, getItem(position));
		return convertView;
	}

	public abstract View getConvertView(int position, View convertView,
			ViewGroup parent);

	public abstract void bindData(int position, View convertView, T item);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getItems() {
		return items;
	}

	/**
	 * Keeps the given list itself, not a copy; changes made through it or through getItems appear
	 * only after notifyDataSetChanged.
	 */
	public void setItems(List<T> items) {
		this.items = items;
	}

}
