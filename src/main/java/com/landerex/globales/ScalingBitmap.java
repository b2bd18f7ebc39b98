package com.landerex.globales;

import android.graphics.Bitmap;

public class ScalingBitmap {

	/**
	 * Escala la imagen entera dentro de ancho x alto manteniendo su proporción; el único modo que
	 * se usa es "FIT".
	 */
	public static Bitmap createScaledBitmap(Bitmap origen, int ancho, int alto, String modo) {
		float escalaX = (float) ancho / origen.getWidth();
		float escalaY = (float) alto / origen.getHeight();
		float escala = Math.min(escalaX, escalaY);
		int nuevoAncho = Math.max(1, Math.round(origen.getWidth() * escala));
		int nuevoAlto = Math.max(1, Math.round(origen.getHeight() * escala));
		return Bitmap.createScaledBitmap(origen, nuevoAncho, nuevoAlto, true);
	}
}
