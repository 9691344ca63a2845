package com.galteto;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/***
 * BaseAdapter 的简化基类<br>
 * 子类只需给出 getCount，通常再覆写 getView
 * 
 */
public abstract class SimpleBaseAdapter extends BaseAdapter {

	/**
	 * Rows read their data from the subclass's own list, so there is no item object to return.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * An empty row (the recycled one when given), for subclasses that do not draw their own.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(parent.getContext());
	}
}
