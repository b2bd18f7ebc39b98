/*
 * Horizontal pager that snaps to whole pages when a touch ends and reports the new page to its
 * parent, which must be a CatalogoView. While hayZoom or hayThumb is set, it neither scrolls nor
 * intercepts touches, leaving them to child views.
 */
package com.landerex.catalogo;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MiScroll extends HorizontalScrollView {
	
	public boolean hayZoom = false;
	public boolean hayThumb = false;
	public int actualPage = 0;
	
	public Boolean isPortrait;
	public int numPaginas = 0;

	public MiScroll(Context context) {
		super(context);
	}

	
	class RunScroll implements Runnable {
		int scroll_x = 0;
		
		@Override
		public void run() {
			smoothScrollTo(scroll_x, 0);
		}
		
	}
	
	
	
	/**
	 * In portrait the page is capped at numPaginas-1; in landscape it is capped at
	 * (numPaginas/2)+1. Either way it is floored at 0. Example: with 10 pages, landscape caps at
	 * 6.
	 */
	private void checkActualPage() {
		if ( isPortrait ) {
			if ( actualPage >= numPaginas ) 
				actualPage = numPaginas-1;
		}
		else {
			if ( actualPage >= ((numPaginas/2)+1) )
				actualPage = (numPaginas/2)+1;
		}
		
		if ( actualPage<0 ) 
			actualPage = 0;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// With no pages, every touch is consumed and nothing scrolls.
		if (numPaginas == 0) {
			return true;
		}
		
		if ( !hayZoom && !hayThumb  ) {
			
			if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
				int scroll_x = this.getScrollX();
				// A drag of more than 20 px past the current page's left edge moves one page
				// forward or back; smaller drags snap back. Example: width 480 on page 2 with
				// scrollX 1000 (more than 980) goes to page 3.
				if ( scroll_x > this.getMeasuredWidth()*actualPage+20 ) {
					actualPage++;
				} else if ( scroll_x < this.getMeasuredWidth()*actualPage-20 ) {
					actualPage--;
				}
				checkActualPage();
				
				((CatalogoView)getParent()).checkSearch();
				((CatalogoView)getParent()).updateTextPages();
				smoothScrollTo(actualPage*this.getMeasuredWidth(),0);
				
				((CatalogoView)getParent()).checkPage(actualPage);
				return true;
			}
			
			
			return super.onTouchEvent(ev);
		}
		else {

			return true;
		}
		
		
	}
	
	

	@Override
	public boolean onInterceptTouchEvent (MotionEvent ev) {
		if ( hayZoom || hayThumb ) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
}
