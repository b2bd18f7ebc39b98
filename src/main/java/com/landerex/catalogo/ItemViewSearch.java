/*
 * Highlights a search hit on a page by painting a translucent yellow rectangle with a red 3 px
 * outline, sized by the ancho and alto it is given.
 */
package com.landerex.catalogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Marca sobre la página la zona del resultado de una búsqueda.
 */
public class ItemViewSearch extends View {
	private final int ancho;
	private final int alto;
	private final Paint relleno = new Paint();
	private final Paint borde = new Paint();

	public ItemViewSearch(Context context, int ancho, int alto) {
		super(context);
		this.ancho = ancho;
		this.alto = alto;
		relleno.setColor(Color.argb(90, 255, 235, 59));
		borde.setColor(Color.rgb(206, 71, 62));
		borde.setStyle(Paint.Style.STROKE);
		borde.setStrokeWidth(3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, ancho, alto, relleno);
		// Inset by one pixel because the stroke is centred on the rectangle's edge, so most of it
		// stays inside the view.
		canvas.drawRect(1, 1, ancho - 1, alto - 1, borde);
	}
}
