/*
 * Draws a page thumbnail and, when borde is positive, a frame of four lines on top of the normal
 * drawing. The frame comes from imagenWidth and imagenHeight fitted into the static maxWidth by
 * maxHeight box, so callers set those fields before the view draws.
 */
package com.landerex.catalogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

public class ImageViewPageThumb extends ImageView {
	/**
	 * Static, so the box size is shared by every instance.
	 */
	public static int maxHeight = 200;
	public static int maxWidth = 150;
	public int imagenWidth = 0;
	public int imagenHeight = 0;
	public int borde = 0;

	public ImageViewPageThumb(Context context) {
		super(context);
		
	}
	
	
	@Override 
	public void onDraw (Canvas canvas) {		
		super.onDraw(canvas);
		
		if ( borde > 0 ) {
			int newWidth = imagenWidth;
			int newHeight = imagenHeight;
			// Only the width is scaled down, keeping the aspect ratio. Example: a 300×400 image
			// with maxWidth 150 gives 150×200.
			if (imagenWidth>maxWidth) {
				newWidth = maxWidth;
				newHeight = (newWidth*imagenHeight)/imagenWidth;
			}
			
			
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#363636"));
			paint.setStrokeWidth(borde);
		
			// Centres the image in the box, then clamps each edge half a stroke inside so the
			// lines are not cut off at the view's border.
			int x1 = (maxWidth-newWidth)/2;
			int x2 = (maxWidth-newWidth)/2 + newWidth;
			int y1 = (maxHeight-newHeight)/2;
			int y2 = (maxHeight-newHeight)/2 + newHeight;
			if ( x1<borde/2 ) x1 = borde/2;
			if ( y1<borde/2 ) y1=borde/2;
			if ( x2>maxWidth-borde/2 ) x2=maxWidth-borde/2;
			if ( y2>maxHeight-borde/2 ) y2=maxHeight-borde/2;
	
			if ( imagenWidth>0 && imagenHeight>0 ) {
				// A full-height image gets vertical lines spanning the whole box height; otherwise
				// the horizontal lines span the whole box width.
				if ( newHeight>=maxHeight ) {
					canvas.drawLine(x1, y1, x2, y1, paint);   //horizontal de Arriba
					canvas.drawLine(x2, 0f, x2, maxHeight, paint);  //derecha
					canvas.drawLine(x2, y2, x1, y2, paint); //horizontal Abajo
					canvas.drawLine(x1, maxHeight, x1, 0, paint); //izquierda

				}
				else {
					canvas.drawLine(0f, y1, maxWidth, y1, paint);   //horizontal de Arriba
					canvas.drawLine(x2, y1, x2, y2, paint);  //derecha
					canvas.drawLine(maxWidth, y2, 0f, y2, paint); //horizontal Abajo
					canvas.drawLine(x1, y2, x1, y1, paint); //izquierda
				}
			}
		}
	}


}
