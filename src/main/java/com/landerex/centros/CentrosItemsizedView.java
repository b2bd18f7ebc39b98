/*
 * Builds a semi-transparent callout for a title and a subtitle. The top row has three pieces: a
 * left edge image, a padded center panel holding the two white texts, and a right edge image.
 * Below it, a full-width row holds an arrow image. The edge images take their height from the row,
 * so they stretch to match the center panel. All four drawable backgrounds get alpha 150 of 255,
 * roughly 59% opaque, and the arrow carries id ID_FLECHA so it can be looked up later.
 */
package com.landerex.centros;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landerex.R;

public class CentrosItemsizedView extends LinearLayout {
	/**
	 * View id set on the foot arrow, so findViewById(ID_FLECHA) on this view returns it.
	 */
	final static int ID_FLECHA=101;

	public CentrosItemsizedView(Context context, final String titulo,
			final String subtitulo) {
		super(context);
		// Vertical, so the callout row stacks above the arrow row.
		setOrientation(LinearLayout.VERTICAL);

		// Default horizontal orientation places left edge, panel and right edge side by side in
		// the order they are added.
		LinearLayout superLinearLayout = new LinearLayout(context);
		addView(superLinearLayout);

		ImageView imageView1 = new ImageView(context);
		// Wrap width and match height: the edge piece is as tall as the row, whose height the
		// center panel sets.
		RelativeLayout.LayoutParams layoutParamsImage = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		imageView1.setBackgroundResource(R.drawable.izq);
		imageView1.getBackground().setAlpha(150);
		superLinearLayout.addView(imageView1, layoutParamsImage);

		LinearLayout linearLayaydo = new LinearLayout(context);
		linearLayaydo.setOrientation(LinearLayout.VERTICAL);
		linearLayaydo.setBackgroundResource(R.drawable.cen);
		linearLayaydo.getBackground().setAlpha(150);

		RelativeLayout.LayoutParams layoutParamsPopup = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Padding is in raw pixels; the larger bottom value leaves room under the subtitle.
		linearLayaydo.setPadding(15, 15, 15, 30);
		superLinearLayout.addView(linearLayaydo, layoutParamsPopup);

		TextView textViewTitulo = new TextView(context);
		textViewTitulo.setText(titulo);
		// Sizes are in sp, so they follow the user's font scale.
		textViewTitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textViewTitulo.setTypeface(Typeface.DEFAULT_BOLD);
		textViewTitulo.setTextColor(Color.WHITE);
		linearLayaydo.addView(textViewTitulo);

		TextView textViewSubtitulo = new TextView(context);
		textViewSubtitulo.setText(subtitulo);
		textViewSubtitulo.setTextColor(Color.WHITE);
		textViewSubtitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		linearLayaydo.addView(textViewSubtitulo);

		ImageView imageView2 = new ImageView(context);
		// A fresh params object for the right piece, with the same wrap/match sizing as the left.
		layoutParamsImage = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		imageView2.setBackgroundResource(R.drawable.der);
		imageView2.getBackground().setAlpha(150);
		superLinearLayout.addView(imageView2, layoutParamsImage);
		
		LinearLayout linearLayoutFlecha = new LinearLayout(context);
		// Full-width row; with no gravity set, the arrow sits at its start edge.
		linearLayoutFlecha.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(linearLayoutFlecha);

		//flecha del pie.
		imageView1 = new ImageView(context);
		imageView1.setId(ID_FLECHA);
		imageView1.setBackgroundResource(R.drawable.fle);
		imageView1.getBackground().setAlpha(150);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		linearLayoutFlecha.addView(imageView1, layoutParams);
	}

}
