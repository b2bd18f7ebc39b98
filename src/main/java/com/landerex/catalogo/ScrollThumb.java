/*
 * Horizontal strip of thumbnails that starts loading each image only when it scrolls into view.
 * Children are looked up by view id from delta to numPaginas-1, each placed anchoImagenes pixels
 * after the previous one. checkImagenes runs on every scroll change, touch, gesture scroll and
 * Scroller step. free releases the images and removes them.
 */
package com.landerex.catalogo;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import com.landerex.bib.Cover;
import com.landerex.globales.ImageDownloaderView;

public class ScrollThumb extends HorizontalScrollView {
	/**
	 * Width in pixels of each thumbnail slot, used with numPaginas to find which ids are on
	 * screen.
	 */
	public int anchoImagenes;
	public int numPaginas;
	public int delta = 0;
	
	Scroller mScroller;
	GestureDetector miGestureDetector;

	public ScrollThumb(Context context) {
		super(context);
		setOverScrollMode(OVER_SCROLL_NEVER);
		mScroller = new Scroller(getContext());
		MiGestureListener mlg = new MiGestureListener();
		miGestureDetector = new GestureDetector(context, mlg);
		
	}
	
	class MiGestureListener implements GestureDetector.OnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops any Scroller motion still running.
			if ( !mScroller.isFinished() ) {
				mScroller.forceFinished(true);
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return true;
		}
	
		@Override
		public void onLongPress(MotionEvent e) {}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			checkImagenes();
			return false;
		}
	
		@Override
		public void onShowPress(MotionEvent e) {}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}
	
	
	
	/**
	 * A thumbnail's on-screen left edge is (i-delta)*anchoImagenes - scrollX. Those wholly off the
	 * left are skipped; those starting within the screen width begin loading while estado is 0.
	 * The first one past the right edge, or a missing view in range, ends the loop. Example: width
	 * 100, scrollX 250, screen 480: delta+2 sits at -50 and loads, delta+8 sits at 550 and stops
	 * the loop.
	 */
	public void checkImagenes() {
		int scroll_x = this.getScrollX();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// The display's full width is used as the visible width, not this view's own width.
		int anchoPantalla = wm.getDefaultDisplay().getWidth();

		

		for (int i=delta; i<numPaginas; i++) {
			int desplazamiento = (i-delta)*anchoImagenes - scroll_x;

			ImageDownloaderView  img = ((ImageDownloaderView) findViewById(i));
		
			if ( ( desplazamiento + anchoImagenes) >= 0 ) {
				if ( desplazamiento <= anchoPantalla && img != null) {
					if ( img.estado == 0 ) 
						img.getImage();
				}
				else
				{
					return;
				}
			}
		}
	}
	
	public void free() {
		// Cover children get their own free. Other children are freed only while estado is 0, but
		// are removed whatever their state.
		for (int i=delta; i<numPaginas; i++) {
			View img = findViewById(i);
			if (img instanceof Cover ) {
				((Cover)img).free();
				
			}
			else {
		
				ImageDownloaderView v = ((ImageDownloaderView) findViewById(i));
				if ( v != null ) {
					if ( v.estado == 0 ) {
						v.free(); 
					} 
					removeView(v);
				}
				
			}
		}
	}
	
	@Override 
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		checkImagenes();
	}
	
	
	@Override
	public boolean onTouchEvent (MotionEvent ev) {
		checkImagenes();
		return super.onTouchEvent(ev);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// While the Scroller is running, each draw moves to its next position and checks which
		// thumbnails are now visible.
		if(mScroller.computeScrollOffset()){			
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			checkImagenes();
		}
	}
}
