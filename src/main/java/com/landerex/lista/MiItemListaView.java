/*
 * Builds one row of the saved list: a text label, a delete icon pinned to the right edge and a buy
 * icon placed just left of it, all inside an inner RelativeLayout. Tapping the buy icon opens
 * OpenWeb for the row's current URL. The adapter reuses rows by calling setText and setUrl, and
 * finds the delete icon through TAG_ELIMINAR_ITEM to attach its own click listener.
 */
package com.landerex.lista;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landerex.OpenWeb;
import com.landerex.R;
import com.landerex.globales.Auxiliar;

public class MiItemListaView extends RelativeLayout {

	private TextView mText;

	protected static final int ACTIVITY_WEB = 1;

	/**
	 * Read only when the buy icon is tapped, so setUrl on a reused row changes the target without
	 * a new listener.
	 */
	private String mUrl;

	/**
	 * Public so the adapter can locate the delete icon with findViewWithTag.
	 */
	public static final String TAG_ELIMINAR_ITEM = "DropItem";

	public MiItemListaView(Context context, MiItemLista aItem) {
		super(context);
		RelativeLayout mainLayout = new RelativeLayout(context);
		mainLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mainLayout);

		mText = new TextView(context);
		mText.setText(aItem.getText());
		mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mText.setTypeface(Auxiliar.getFont(getContext()));
		mText.setTextColor(Color.parseColor("#151515"));
		mText.setPadding(10, 10, 30, 10);
		
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mainLayout.addView(mText, layoutParams);

		ImageView ivEliminar = new ImageView(context);
		// The fixed id lets the buy icon be placed LEFT_OF this icon further down.
		ivEliminar.setId(10101);
		ivEliminar.setTag(TAG_ELIMINAR_ITEM);

		ivEliminar.setImageResource(R.drawable.milista_eliminar);
		LayoutParams layoutParams2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, the value for rules that take no anchor view.
		layoutParams2.addRule(ALIGN_PARENT_RIGHT, -1);
		layoutParams2.addRule(CENTER_VERTICAL, -1);
		mainLayout.addView(ivEliminar, layoutParams2);

		ImageView ivComprar = new ImageView(context);
		ivComprar.setImageResource(R.drawable.milista_comprar);

		mUrl = aItem.getUrl();
		LayoutParams layoutParams3 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams3.addRule(LEFT_OF, 10101);
		layoutParams3.addRule(CENTER_VERTICAL, -1);

		ivComprar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast below needs the row to be built with an Activity context, otherwise
				// tapping throws ClassCastException; the result comes back under request code
				// ACTIVITY_WEB.
				Intent intent = new Intent(getContext(), OpenWeb.class);
				intent.putExtra("url", mUrl);
				intent.putExtra("abrirNavegador", false);
				((Activity) getContext()).startActivityForResult(intent, ACTIVITY_WEB);
			}
		});

		mainLayout.addView(ivComprar, layoutParams3);
	}

	public void setText(String aString) {
		mText.setText(aString);
	}

	public void setUrl(String aUrl) {
		mUrl = aUrl;
	}
}
