package com.landerex.catalogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Zona de un item que lleva a otra página: un rectángulo cuyo alpha anima ItemAnimation.
 */
public class ItemViewRectangle extends View {
	private final int ancho;
	private final int alto;
	private final Paint paint = new Paint();

	public ItemViewRectangle(Context context, int ancho, int alto) {
		super(context);
		this.ancho = ancho;
		this.alto = alto;
		paint.setColor(Color.rgb(30, 136, 229));
	}

	public void setMyAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, ancho, alto, paint);
	}
}
