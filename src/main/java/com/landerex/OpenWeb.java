/*
 * Displays a web page full screen below a tiled top bar, taking its settings from the launching
 * intent. url is the page to load, abrirNavegador (default true) adds a button that hands the URL
 * to an external viewer, and borrarCookies (default false) clears all WebView cookies before
 * loading. The bar holds a back button that finishes the activity and, in landscape only, a
 * centered logo. MiWebViewClient keeps every followed link inside the same WebView.
 */
package com.landerex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landerex.globales.Auxiliar;
import com.landerex.globales.Constantes;

public class OpenWeb extends Activity {

	  /**
	   * These lifecycle overrides only delegate to the superclass.
	   */
	  @Override
	  protected void onPause() {
	    super.onPause();
	  }
	  
	  @Override
	  protected void onResume() {
	    super.onResume();
	  }
	  
	  @Override
	  protected void onRestart() {
	    super.onRestart();
	  }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The title and fullscreen requests come before setContentView, because window features
	    // must be set before content is added.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		final Intent intent = getIntent();
		final String url = intent.getStringExtra("url");
		
		final boolean abrirNavegador = intent.getBooleanExtra("abrirNavegador", true);
		
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(mainLayout);

		RelativeLayout barra = new RelativeLayout(this);
		// The bar height comes from the same constant that CreditosView subtracts twice when
		// fitting its artwork.
		barra.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)));
	    Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.fondo_barra);
 
		BitmapDrawable bd = new BitmapDrawable(getResources(), b);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT); 
		barra.setBackgroundDrawable(bd);

		mainLayout.addView(barra);
		
		// Width at least equal to height counts as landscape, so a square screen also shows the
		// logo.
		if (getResources().getDisplayMetrics().widthPixels >= getResources().getDisplayMetrics().heightPixels) {
		    ImageView logoEci = new ImageView(this);
	        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_eci);
	        logoEci.setImageBitmap(bitmap);
	        RelativeLayout.LayoutParams paramLogo = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        paramLogo.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
	        barra.addView(logoEci, paramLogo);
		}
        
     	Button botonAtras = new Button(this);
     	botonAtras.setBackgroundResource(R.drawable.boton_volver);
        RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(Auxiliar.getDip(44), Auxiliar.getDip(44));
        // The button is pinned to the bar's left edge and centered vertically; -1 is the anchor
        // value RelativeLayout uses for verb-only rules like these.
        parm.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        parm.addRule(RelativeLayout.CENTER_VERTICAL, -1);
     	barra.addView(botonAtras, parm);
	    botonAtras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
	    });
	    
	    if (abrirNavegador) {
		    Button abrirBrow = new Button(this);
		    abrirBrow.setText("Abrir en navegador");
	        abrirBrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	        abrirBrow.setTextColor(Color.WHITE);
	        abrirBrow.setBackgroundColor(Color.BLACK);
	        RelativeLayout.LayoutParams paramAB = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        paramAB.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
	        paramAB.addRule(RelativeLayout.CENTER_VERTICAL, -1);
	        paramAB.setMargins(2, 2, 2, 2);
	        barra.addView(abrirBrow, paramAB);
	        abrirBrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The url captured from the intent is opened with ACTION_VIEW, which lets the
					// system choose an app for it.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
	        });
	    }
	    
		// JavaScript, DOM storage, zoom and wide-viewport overview mode are enabled so that wide
		// pages render scaled to fit.
		WebView myWebView = new WebView(this);
		myWebView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		myWebView.setBackgroundColor(Color.WHITE);
	    myWebView.setWebViewClient(new MiWebViewClient());
	    myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setLoadWithOverviewMode(true);
		myWebView.getSettings().setUseWideViewPort(true);
	    myWebView.getSettings().setJavaScriptEnabled(true);
	    myWebView.getSettings().setDomStorageEnabled(true);

	    final Boolean borrarCookies = intent.getBooleanExtra("borrarCookies", false);
	    // Cookies are cleared before loadUrl, so the first request goes out without earlier
	    // cookies.
	    if (borrarCookies) {
			CookieManager coockieManager = CookieManager.getInstance();
			coockieManager.removeAllCookie();
	    }
	    
	    myWebView.loadUrl(url);
	    // The WebView is added last so it sits under the bar in the vertical layout.
	    mainLayout.addView(myWebView);
	}

	/**
	 * Loading the URL in the same view and returning true keeps navigation inside this WebView
	 * instead of handing it to another app.
	 */
	private class MiWebViewClient extends WebViewClient {
	    @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true; 
	    }
	}
}
