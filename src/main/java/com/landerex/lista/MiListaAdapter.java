/*
 * Supplies MiItemListaView rows for the saved entries: it creates or reuses a row, stripes the
 * background by position, and wires the delete icon to remove that entry. Every
 * notifyDataSetChanged call also rewrites the whole list into the "CatalogosECI" preferences,
 * which MiListaView reads back when it is built. isEnabled returns false for every position, so
 * only the icons respond to taps.
 */
package com.landerex.lista;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class MiListaAdapter extends BaseAdapter {

	private List<MiItemLista> mItems;

	private Context mContext;

	public MiListaAdapter(Context context) {
		mItems = new ArrayList<MiItemLista>();
		mContext = context;
	}

	public void addItem(MiItemLista aItem) {
		mItems.add(aItem);
	}

	/**
	 * Keeps the caller's list itself, so later changes through either reference affect both.
	 */
	public void setListItems(List<MiItemLista> list) {
		mItems = list;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	public boolean isSelectable(int position) {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MiItemListaView itemView;
		// A reused row already has the same layout, so only its text and URL need resetting.
		if (convertView == null) {
			itemView = new MiItemListaView(mContext, mItems.get(position));
		} else {
			itemView = (MiItemListaView) convertView;
			itemView.setText(mItems.get(position).getText());
			itemView.setUrl(mItems.get(position).getUrl());
		}

		// Even positions are light grey and odd ones white, e.g. 0 and 2 grey, 1 white.
		if (position % 2 == 0) {
			itemView.setBackgroundColor(Color.parseColor("#e5e5e5"));
		} else {
			itemView.setBackgroundColor(Color.WHITE);
		}

		ImageView iv = (ImageView) itemView
				.findViewWithTag(MiItemListaView.TAG_ELIMINAR_ITEM);

		// A fresh listener on each bind keeps the stored position matching the entry this row now
		// shows.
		DropClickListener listener = new DropClickListener();
		listener.location = position;
		iv.setOnClickListener(listener);

		return itemView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Guardar los datos de la nueva lista en SharedPreferences
		SharedPreferences preferences = mContext.getSharedPreferences(
				"CatalogosECI", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Clearing first drops stale keys: shrinking from 3 to 2 entries would otherwise leave
		// articulo2 and url2 behind.
		editor.clear();
		
		for (int i = 0; i < mItems.size(); i++) {
			editor.putString("articulo" + i,
					mItems.get(i).getText());
			editor.putString("url" + i,
					mItems.get(i).getUrl());
		}
		editor.putInt("total_lista", mItems
				.size());
		// commit writes synchronously, so the stored list is complete when this returns.
		editor.commit();
	}

	class DropClickListener implements View.OnClickListener {
		int location;

		@Override
		public void onClick(View view) {
			// Removing shifts later entries down by one; the notify call below rebinds rows with
			// new positions and saves the list.
			mItems.remove(location);
			notifyDataSetChanged();
		}
	}
}
