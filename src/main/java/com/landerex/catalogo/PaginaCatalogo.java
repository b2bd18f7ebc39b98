/*
 * Layout container for one catalogue page that stores its page number in numPage.
 */
package com.landerex.catalogo;

import android.content.Context;
import android.widget.RelativeLayout;

public class PaginaCatalogo extends RelativeLayout {

	int numPage;
	
	public PaginaCatalogo(Context context, int numPage) {
		super(context);
		this.numPage = numPage;
	}

}
