/*
 * Image view whose background is the item drawable, set once when it is built.
 */
package com.landerex.catalogo;

import android.content.Context;
import android.widget.ImageView;

import com.landerex.R;

public class ItemViewPuntual extends ImageView {

	public ItemViewPuntual(Context context) {
		super(context);
		this.setBackgroundResource(R.drawable.item);
	
	}
}
