/*
 * Downloadable thumbnail that adds a bold page-number label at its bottom centre. The URL, size,
 * online flag and path go straight to ImageDownloaderView.
 */
package com.landerex.catalogo;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landerex.globales.Auxiliar;
import com.landerex.globales.ImageDownloaderView;

public class PageThumb extends ImageDownloaderView {

	public PageThumb(Context context, int numeroMiniatura, String url, int ancho, int alto, Boolean online, String[] ruta) {
		super(context, url, ancho, alto, online, ruta);
		
		// A negative numeroMiniatura skips the label. The label sits in a 30×30 dip box aligned to
		// the bottom and centred horizontally.
		if( numeroMiniatura > -1 ) {
			TextView etiqueta = new TextView(getContext());
			SpannableString contenido = new SpannableString(""+(numeroMiniatura));
			contenido.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, contenido.length(), 0);
			etiqueta.setText(contenido);
			etiqueta.setTextSize(12);
			etiqueta.setTextColor(Color.parseColor("#6F6F6F"));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( Auxiliar.getDip(30), Auxiliar.getDip(30));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			addView(etiqueta, params);
		}
	}

}
