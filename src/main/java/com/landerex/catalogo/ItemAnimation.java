/*
 * Fades a group of item rectangles together in two stages: a quick rise to half opacity, then a
 * slow fall to nearly transparent. A listener on the first stage starts the second. Items go into
 * listaItems before startAnimation; free drops both animations and empties the list.
 */
package com.landerex.catalogo;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.ArrayList;

public class ItemAnimation {
	public ArrayList<ItemViewRectangle> listaItems = new ArrayList<ItemViewRectangle>();
	private AlphaAnimation animationInicial;
	private AlphaAnimation animationFinal;
	
	public  ItemAnimation() {
		// Stage one goes from 0 to 0.5 alpha over 100 ms, after a 50 ms delay.
		animationInicial = new AlphaAnimation(0f, 0.5f);
		animationInicial.setDuration(100);
		animationInicial.setStartOffset(50);
		
		animationFinal = new AlphaAnimation(0.5f, 0.1f); 
		animationFinal.setDuration(2400); 
		
		animationInicial.setAnimationListener(new Animation.AnimationListener()
        { 
            public void onAnimationEnd(Animation arg0) { 
            	// This is the chain: when stage one ends, stage two starts on every item.
            	startAnimationFinal();
            } 
            public void onAnimationRepeat(Animation arg0) {} 
            public void onAnimationStart(Animation arg0) {
            	for (int i=0; i<listaItems.size(); i++) {
            		// Each item's own alpha is set to full before the fade, so the animation works
            		// on a fully opaque drawing.
            		listaItems.get(i).setMyAlpha(255);
                }
            } 
        });
		
		animationFinal.setAnimationListener(new Animation.AnimationListener()
	        { 
	            public void onAnimationEnd(Animation arg0) { 
	            	for (int i=0; i<listaItems.size(); i++) {
	            		// After the slow fade, each item keeps a low alpha of 5 and is redrawn, so
	            		// it stays faint once the animation no longer applies.
	            		listaItems.get(i).setMyAlpha(5);
	            		listaItems.get(i).invalidate();
	                }
	            } 
	            public void onAnimationRepeat(Animation arg0) {} 
	            public void onAnimationStart(Animation arg0) {}
	        });
		
		
	}
	
	public void startAnimation() {
		for (int i=0; i<listaItems.size(); i++) {
    		// The same animation instance is passed to every item, so the whole group runs on one
    		// timeline.
    		listaItems.get(i).startAnimation(animationInicial);
        }
	}
	
	public void startAnimationFinal() {
    	for (int i=0; i<listaItems.size(); i++) {
    		listaItems.get(i).startAnimation(animationFinal);
        }
    }

	 
	 
	public void free() {
		 animationFinal = null;
		 animationInicial = null;
		 listaItems.clear();
    }
}
