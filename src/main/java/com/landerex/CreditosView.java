/*
 * Shows a credits panel over a tiled background: a centered artwork image plus a transparent hot
 * spot that opens a help page in OpenWeb. The constructor builds both child views and tags them.
 * posiciona finds them again by those tags, picks the artwork for the screen size and orientation,
 * and places the hot spot over the matching area of that artwork. rotate stores new screen
 * dimensions and reruns posiciona, so the caller must call it whenever the screen size changes.
 */
package com.landerex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landerex.globales.Auxiliar;
import com.landerex.globales.Constantes;

public class CreditosView extends RelativeLayout {
	private int anchoPantalla;
	private int altoPantalla;

	public CreditosView(Context context, int anchoPantalla, int altoPantalla) {
		super(context);
		this.anchoPantalla = anchoPantalla;
		this.altoPantalla = altoPantalla;
		
	    Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.fondo_trama);
   	 
		BitmapDrawable bd = new BitmapDrawable(getResources(), b);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT); 
		
		setBackgroundDrawable(bd);
		// Swallows clicks so they don't reach the views underneath
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The tag is how posiciona finds this view again, so it must match the string used there.
		ImageView imagen = new ImageView(getContext());
		imagen.setTag("IMAGEN_CREDITOS");
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		l.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(imagen, l);
		
		ImageView masInfo = new ImageView(getContext());
		masInfo.setTag("MAS_INFO_CREDITOS");
		// The cast requires the view to be created with an Activity context, and the caller gets
		// request code 1 back. Passing abrirNavegador as false hides the open-in-browser button in
		// OpenWeb.
		masInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), OpenWeb.class);
				i.putExtra("url", " https://www.tienda.example/ayuda/");
				i.putExtra("abrirNavegador", false);
				((Activity) getContext()).startActivityForResult(i, 1);
			}
		});
		addView(masInfo);
		
		// This must run after both tagged children are added, since posiciona looks them up by
		// tag.
		posiciona();
	}

	public void rotate(int anchoPantalla, int altoPantalla) {
		this.anchoPantalla = anchoPantalla;
		this.altoPantalla = altoPantalla;
		setLayoutParams(new RelativeLayout.LayoutParams(this.anchoPantalla, this.altoPantalla));
		posiciona();
	}

	private void posiciona() {
		int recurso=0, left=0, top=120, ancho=53, alto=18;
		int refAncho = 320, refAlto = 480;

		int layoutAncho, layoutAlto;
		
		// The checks run from widest to narrowest, and each later match overwrites the earlier
		// values, so the smallest threshold the width fits wins. Reordering them would pick the
		// wrong artwork. refAncho and refAlto are the artwork's reference size, and left, top,
		// ancho and alto place the hot spot in that reference space.
		if (anchoPantalla < altoPantalla) {
		 	// portrait
			if (anchoPantalla <= 480) {
				recurso = R.drawable.info_port_480;
				refAncho = 480;
				refAlto = 624;
				ancho = 120;
				alto = 28;
				left = 0;
				top = 474;
			}
			else {
				recurso = R.drawable.info_port_600;
				refAncho = 600;
				refAlto = 848;
				ancho = 161;
				alto = 32;
				left = 0;
				top = 670;
			}
			if (anchoPantalla <= 320) {
				recurso = R.drawable.info_port_320;
				refAncho = 320;
				refAlto = 348;
				ancho = 54;
				alto = 19;
				left = 97;
				top = 190;
			}
			if (anchoPantalla <= 240) {
				recurso = R.drawable.info_port_240;
				refAncho = 240;
				refAlto = 254;
				ancho = 53;
				alto = 18;
				left = 2;
				top = 183;
			}
		} else { // landscape
			if (anchoPantalla <= 800) {
				recurso = R.drawable.info_land_800;
				refAncho = 800;
				refAlto = 304;
				ancho = 108;
				alto = 41;
				left = 526;
				top = 202;
			}
			else {
				recurso = R.drawable.info_land_1024;
				refAncho = 1024;
				refAlto = 424;
				ancho = 158;
				alto = 65;
				left = 711;
				top = 279;
			}
			if (anchoPantalla <= 480) {
				recurso = R.drawable.info_land_480;
				refAncho = 480;
				refAlto = 188;
				ancho = 69;
				alto = 20;
				left = 337;
				top = 141;
			}
			if (anchoPantalla <= 320) {
				recurso = R.drawable.info_land_320;
				refAncho = 320;
				refAlto = 174;
				ancho = 53;
				alto = 18;
				left = 0;
				top = 120;
			}
		}
		
    	// The artwork keeps its reference aspect ratio within the screen minus two bars. For
    	// example, a 320x480 portrait screen uses the 320x348 reference, so anchoCalculado is
    	// 320*348/320 = 348. If the bars leave 380 px, 348 fits and the layout is 320x348.
    	int altoDisponible = altoPantalla - 2 * Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
    	int anchoDisponible = anchoPantalla;
    	
    	int anchoCalculado = anchoPantalla * refAlto / refAncho;
    	if ( anchoCalculado > altoDisponible ) {
    		layoutAlto = altoDisponible;
    		layoutAncho = layoutAlto * refAncho / refAlto;
    	}
    	else {
    		layoutAncho = anchoDisponible;
    		layoutAlto = anchoCalculado;
    	}

    	// Each value is multiplied before it is divided to keep integer precision, then offset by
    	// the centering margins. In the example, left stays 97 and top becomes 190 + (480-348)/2 =
    	// 256.
    	ancho = ancho * layoutAncho / refAncho;
    	alto = alto * layoutAlto / refAlto;
		left = left * layoutAncho / refAncho;
		top = top * layoutAlto / refAlto;
		left = left + (anchoPantalla - layoutAncho) / 2;
		top = top + (altoPantalla - layoutAlto) / 2;
		
		View imagen = findViewWithTag("IMAGEN_CREDITOS");
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(layoutAncho, layoutAlto);
		l.addRule(RelativeLayout.CENTER_IN_PARENT);
		imagen.setLayoutParams(l);
		imagen.setBackgroundResource(recurso);

		RelativeLayout.LayoutParams paramBoton = new RelativeLayout.LayoutParams(ancho, alto);
		paramBoton.topMargin = top;
		paramBoton.leftMargin = left;

		View masInfo = findViewWithTag("MAS_INFO_CREDITOS");
		masInfo.setLayoutParams(paramBoton);
	}
}
