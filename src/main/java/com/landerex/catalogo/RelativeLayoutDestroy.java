/*
 * RelativeLayout with a destroy method that does nothing, letting it go wherever a
 * DestroyInterface is expected.
 */
package com.landerex.catalogo;

import android.content.Context;
import android.widget.RelativeLayout;

import com.landerex.globales.DestroyInterface;

public class RelativeLayoutDestroy extends RelativeLayout implements DestroyInterface{
	
	public RelativeLayoutDestroy(Context context) {
		super(context);
	}
 


	@Override
	public void destroy() {

		
	}

}
