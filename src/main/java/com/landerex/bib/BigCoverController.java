/*
 * Lays out three catalogue covers as a carousel sized to the screen, with invisible click areas to
 * turn it either way or open the catalogue in the middle. calculaPosiciones turns fixed unscaled
 * offsets into pixel slots using the scale mult, and setPortadasFrame places each cover in its
 * slot. posicion_portadas (0 to 2) picks which cover sits in which slot. A turn runs in two legs:
 * the first, 140 ms per cover, counts its finishes in contIzq or contDer, and the third finish
 * starts the 360 ms leg to the new slots. Each cover reports its finished image load through
 * endImageProcess.
 */
package com.landerex.bib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.landerex.InicioActivity;
import com.landerex.globales.Auxiliar;
import com.landerex.globales.Constantes;

public class BigCoverController extends RelativeLayout implements BigCoverCaller {
	
	
	// Tag de identificación de controles:
	private static final String TAG_PORTADA_1_Portadas = 		"PORTADA_1";
	private static final String TAG_PORTADA_2_Portadas = 		"PORTADA_2";
	private static final String TAG_PORTADA_3_Portadas =		"PORTADA_3";
	private static final String TAG_BOTON_GIRAR_DER =  			"BOTON_GIRAR_IZQ";
	private static final Object TAG_BOTON_GIRAR_IZQ =			"BOTON_GIRAR_DER";
	private static final Object TAG_BOTON_ABRIR =				"BOTON_ABRIR";

	// Saber si está online o no
	private boolean online = false;
	
	// Origen portadas (vertical):
	static final int CON_x_portadaIzquierda_ver = 	0;
	static final int CON_y_portadaIzquierda_ver = 	38;
	static final int CON_x_portadaCentro_ver = 		99;
	static final int CON_y_portadaCentro_ver =		107;
	static final int CON_x_portadaDerecha_ver =		207;
	static final int CON_y_portadaDerecha_ver = 	0;
	
	/**
	 * Unscaled cover size; every pixel size comes from multiplying these by mult.
	 */
	static final int CON_anchoPortada = 	545;
	static final int CON_altoPortada = 		530;

	/**
	 * Shadow width is trimmed off both sides of each click area; the margin is applied unscaled on
	 * every side of the block.
	 */
	static final int CON_ancho_sombra = 	82;
	static final int CON_MARGEN = 			20;
	
	// X e Y -- horizontal
	static final int CON_x_portadaIzquierda_hor = 	0;
	static final int CON_y_portadaIzquierda_hor = 	0;
	static final int CON_x_portadaCentro_hor = 		295;  
	static final int CON_y_portadaCentro_hor = 		16;  
	static final int CON_x_portadaDerecha_hor = 	665; 
	static final int CON_y_portadaDerecha_hor = 	3;  
	
	// Etiquetas de control de arrastre finalizados: 
	private static final String CON_GIRAR_IZQ = 		"GIRAR_IZQ";
	private static final String CON_GIRAR_DER =			"GIRAR_DER";
	


	// Variables  -------------------------------------------
	
	// Posición de las portadas  
	int x_portadaIzquierda;
	int y_portadaIzquierda;
	int x_portadaCentro;
	int y_portadaCentro;
	int x_portadaDerecha;
	int y_portadaDerecha;		
	
	int altoPortada;
	int anchoPortada;
	int anchoSombra;

	/**
	 * Covers now in the left, centre and right slots, refreshed by obtenerPortadas; the finGirar
	 * methods rely on the references captured when the turn started.
	 */
	BigCover portadaIzq;
	BigCover portadaCen;
	BigCover portadaDer;
	

	// Contadores de animaciones terminadas
	private int contIzq = 0;
	private int contDer = 0;

	// Posición actual de las portadas
	int posicion_portadas = 0;

	// Fin de carga
	public Boolean finCarga;
	
	Boolean finCargaPortada1 = false;
	Boolean finCargaPortada2 = false;
	Boolean finCargaPortada3 = false;
	
	/**
	 * Count of covers that have finished loading their image; free resets it.
	 */
	int countImageProcess = 0;
	
	
	/**
	 * Current scale factor from calculaPosiciones, capped at 2.
	 */
	private float mult = 0;
	
	private int anchoPantalla;
	private int altoPantalla;

	public BigCoverController(Context context, int anchoPantalla, int altoPantalla) {
		super(context);	
		this.anchoPantalla = anchoPantalla;
		this.altoPantalla = altoPantalla;
	}
	
	
	/**
	 * Each cover calls this through its caller field; the activity is notified once, on the third
	 * call, and later calls do not reach 3 again until free resets the count.
	 */
	public void endImageProcess(){
		countImageProcess++;
		
		if (countImageProcess == 3){
			finCarga = true;
			((InicioActivity)getContext()).finishCargaPortadas();
		}
	}
	
	/**
	 * True when the scaled cover height exceeds the 193 dip that getMult also reserves below the
	 * block.
	 */
	public static boolean checkSize(int anchoPantalla, int altoPantalla){
		if (getMult(anchoPantalla, altoPantalla)*CON_altoPortada > Auxiliar.getDip(193))
			return true;
		
		return false;
	}
	
	/**
	 * Fits the block into the screen minus margins, two bar heights and 193 dip, first by width
	 * and then by height if the height overflows. In portrait, a width of 792 gives 752/752 = 1.0
	 * and a block height of 637; if only 500 px of height is free, mult becomes 500/637 ≈ 0.785.
	 */
	public static float getMult(int anchoPantalla, int altoPantalla){		
		float mult = 0;
		
		if (anchoPantalla < altoPantalla){
			int anchoPantallaDes = anchoPantalla - CON_MARGEN*2;
			int altoPantallaDes = altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2) - Auxiliar.getDip(193) - CON_MARGEN*2;

			int nuevoAlto = anchoPantallaDes*(CON_altoPortada+ CON_y_portadaCentro_ver)/(CON_anchoPortada + CON_x_portadaDerecha_ver);
			
			mult = anchoPantallaDes*1f / (CON_anchoPortada + CON_x_portadaDerecha_ver) * 1f;
			
			if (nuevoAlto>altoPantallaDes){
				mult = altoPantallaDes*1f / (CON_altoPortada + CON_y_portadaCentro_ver) * 1f;				
			}			
		} else {
			// The landscape branch narrows the parameter itself; it is a local copy, so the
			// caller's value is unchanged.
			anchoPantalla = anchoPantalla - CON_MARGEN*2;
			int altoPantallaDes = altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2) - Auxiliar.getDip(193) - CON_MARGEN*2;
		
			int nuevoAlto = anchoPantalla*(CON_altoPortada+ CON_y_portadaCentro_hor)/(CON_anchoPortada + CON_x_portadaDerecha_hor);
			
			mult = anchoPantalla*1f / (CON_anchoPortada + CON_x_portadaDerecha_hor) * 1f;
			
			if (nuevoAlto>altoPantallaDes){
				mult = altoPantallaDes*1f / (CON_altoPortada + CON_y_portadaCentro_hor) * 1f;				
			}			
		}
		
		// The cap stops covers from being drawn at more than twice their unscaled size on large
		// screens.
		if (mult>2)
			mult = 2;
		
		return mult;
	}
	
	

	/**
	 * Same fitting as getMult, but it also keeps the fitted block size so the leftover space can
	 * be split evenly to centre the block.
	 */
	private void calculaPosiciones(){
		int altoPantallaDes = 0;
		int anchoPantallaDes=0;
		int nuevoAlto = 0;
		
		if (anchoPantalla < altoPantalla){
			anchoPantallaDes = anchoPantalla - CON_MARGEN*2;
			altoPantallaDes = altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2) - Auxiliar.getDip(193) - CON_MARGEN*2;

			nuevoAlto = anchoPantallaDes*(CON_altoPortada+ CON_y_portadaCentro_ver)/(CON_anchoPortada + CON_x_portadaDerecha_ver);
			
			mult = anchoPantallaDes*1f / (CON_anchoPortada + CON_x_portadaDerecha_ver) * 1f;			
			if (nuevoAlto>altoPantallaDes){
				// When height is the limit, the width is derived back from it so the horizontal
				// centring uses the block's real width.
				anchoPantallaDes = altoPantallaDes*(CON_anchoPortada + CON_x_portadaDerecha_ver)/(CON_altoPortada+ CON_y_portadaCentro_ver);
				nuevoAlto = altoPantallaDes;
				mult = altoPantallaDes*1f / (CON_altoPortada + CON_y_portadaCentro_ver) * 1f;				
			}
			
			// With the cap in force, the block size is reset to twice the unscaled size so the
			// extra space gets centred.
			if (mult>2) {
				mult = 2;
				anchoPantallaDes = 2*(CON_anchoPortada + CON_x_portadaDerecha_ver);
				nuevoAlto = 2*(CON_altoPortada + CON_y_portadaCentro_ver);
			}
			
			x_portadaIzquierda = 	Math.round(mult * CON_x_portadaIzquierda_ver);
			y_portadaIzquierda = 	Math.round(mult * CON_y_portadaIzquierda_ver);	
			x_portadaCentro = 		Math.round(mult * CON_x_portadaCentro_ver);		
			y_portadaCentro = 		Math.round(mult * CON_y_portadaCentro_ver);			
			x_portadaDerecha = 		Math.round(mult * CON_x_portadaDerecha_ver);		
			y_portadaDerecha =		Math.round(mult * CON_y_portadaDerecha_ver);	
			
			anchoPortada = 	Math.round(mult * CON_anchoPortada);
			altoPortada = 	Math.round(mult * CON_altoPortada);
			
			anchoSombra = 	Math.round(mult * CON_ancho_sombra);
		} else {
			anchoPantallaDes = anchoPantalla - CON_MARGEN*2;
			altoPantallaDes = altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2) - Auxiliar.getDip(193) - CON_MARGEN*2;
		
			nuevoAlto = anchoPantallaDes*(CON_altoPortada+ CON_y_portadaCentro_hor)/(CON_anchoPortada + CON_x_portadaDerecha_hor);
			
			mult = anchoPantallaDes*1f / (CON_anchoPortada + CON_x_portadaDerecha_hor) * 1f;						
			if (nuevoAlto>altoPantallaDes){
				anchoPantallaDes = altoPantallaDes*(CON_anchoPortada + CON_x_portadaDerecha_hor)/(CON_altoPortada+ CON_y_portadaCentro_hor);
				nuevoAlto = altoPantallaDes;
				mult = altoPantallaDes*1f / (CON_altoPortada + CON_y_portadaCentro_hor) * 1f;				
			}
			
			if (mult>2) {
				mult = 2;
				anchoPantallaDes = 2*(CON_anchoPortada + CON_x_portadaDerecha_hor);
				nuevoAlto = 2*(CON_altoPortada + CON_y_portadaCentro_hor);
			}
			
			x_portadaIzquierda = 	Math.round(mult * CON_x_portadaIzquierda_hor);
			y_portadaIzquierda = 	Math.round(mult * CON_y_portadaIzquierda_hor);	
			x_portadaCentro = 		Math.round(mult * CON_x_portadaCentro_hor);		
			y_portadaCentro = 		Math.round(mult * CON_y_portadaCentro_hor);			
			x_portadaDerecha = 		Math.round(mult * CON_x_portadaDerecha_hor);		
			y_portadaDerecha =		Math.round(mult * CON_y_portadaDerecha_hor);	

			anchoPortada = 	Math.round(mult * CON_anchoPortada);
			altoPortada = 	Math.round(mult * CON_altoPortada);
			
			anchoSombra = 	Math.round(mult * CON_ancho_sombra);
		}
		
		// Obtenemos sobrante
		int sobranteX = (anchoPantalla-CON_MARGEN*2-anchoPantallaDes)/2;
		int sobranteY = (altoPantalla-CON_MARGEN*2-nuevoAlto - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS*2) - Auxiliar.getDip(193))/2;

		// Recolocamos elementos:
		x_portadaIzquierda += CON_MARGEN + sobranteX;
		// Only one bar height is added to y, placing the block below the top bar, while the
		// fitting reserved two bars plus 193 dip.
		y_portadaIzquierda += CON_MARGEN + sobranteY + Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
		x_portadaCentro += CON_MARGEN + sobranteX;
		y_portadaCentro += CON_MARGEN + sobranteY + Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
		x_portadaDerecha += CON_MARGEN + sobranteX;
		y_portadaDerecha += CON_MARGEN + sobranteY + Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
	}
	
	
	/**
	 * Builds the three covers and the three click areas, then starts loading the images; it sets
	 * no slot positions, so setPortadasFrame must follow before the views are placed.
	 */
	public void makeCoverWithCatalog(CatalogoBiblioteca catalogo1, CatalogoBiblioteca catalogo2, CatalogoBiblioteca catalogo3, boolean online){
		// Guardamos si estamos online o no
		this.online = online;
		
		calculaPosiciones();

		// Tamaño máximo de las imágenes en cualquier orientación
		float multMax = Math.max(getMult(anchoPantalla, altoPantalla), getMult(altoPantalla, anchoPantalla));
		
		int anchoMaxImagenes = 	Math.round(multMax * CON_anchoPortada);
		int altoMaxImagenes = Math.round(multMax * CON_altoPortada);
		
		// Creamos portada 1 a la izquierda:
		BigCover portada1 = new BigCover(getContext(), "", anchoPortada, altoPortada, online, mult);
		
		portada1.anchoMaxImagenes = anchoMaxImagenes;  
		portada1.altoMaxImagenes = altoMaxImagenes;  
		
		portada1.setTag( TAG_PORTADA_1_Portadas );
				
		
		// The caller link is how each cover reports back to endImageProcess.
		portada1.caller = this;
		portada1.catalogo = catalogo1;
		
		portada1.setClipToPadding(false);
		portada1.setClipChildren(false);
		this.addView(portada1);
		
		BigCover portada2 = new BigCover(getContext(), "", anchoPortada, altoPortada, online, mult);
		portada2.anchoMaxImagenes = anchoMaxImagenes;  
		portada2.altoMaxImagenes = altoMaxImagenes;  
		
		portada2.setTag( TAG_PORTADA_2_Portadas );
		
		portada2.caller = this;
		portada2.catalogo = catalogo2;

		portada2.setClipChildren(false);
		portada2.setClipToPadding(false);
		this.addView(portada2);		
		
				
		BigCover portada3 = new BigCover(getContext(), "", anchoPortada, altoPortada, online, mult);
		portada3.anchoMaxImagenes = anchoMaxImagenes;  
		portada3.altoMaxImagenes = altoMaxImagenes;  
		
		portada3.setTag( TAG_PORTADA_3_Portadas );
		
		portada3.caller = this;
		portada3.catalogo = catalogo3;
	
		portada3.setClipChildren(false);
		portada3.setClipToPadding(false);
		this.addView(portada3);
		
		// Vistas para el control de girar las portadas:
		
		View vistaGirarDer = new View(getContext());
		vistaGirarDer.setTag( TAG_BOTON_GIRAR_DER );
		vistaGirarDer.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				girarDer();
			}
		});
		// Each area is the cover minus a shadow width on each side; at mult 1 that is 545 − 164 =
		// 381 px wide.
		addView(vistaGirarDer, new RelativeLayout.LayoutParams(anchoPortada-anchoSombra*2, altoPortada));
		
		View vistaGirarIzq = new View(getContext());
		vistaGirarIzq.setTag( TAG_BOTON_GIRAR_IZQ );
		vistaGirarIzq.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				girarIzq();
			}
		});
		addView(vistaGirarIzq, new RelativeLayout.LayoutParams(anchoPortada-anchoSombra*2, altoPortada));
		
		
		
		View vistaAbrir = new View(getContext());
		vistaAbrir.setTag( TAG_BOTON_ABRIR );
		vistaAbrir.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Abrimos catalogo:
				abrirCatalogo();
			}
		});
		addView(vistaAbrir, new RelativeLayout.LayoutParams(anchoPortada-anchoSombra*2, altoPortada));
		
		
		// Online, each cover fetches its image; offline, it uses the copy already stored. Either
		// way, the three completions go to endImageProcess.
		if (online){
			portada1.startDownloadImage();
			portada2.startDownloadImage();
			portada3.startDownloadImage();
		}else{
			portada1.getDownloadedImage();
			portada2.getDownloadedImage();
			portada3.getDownloadedImage();
		}
	}
	
	
	/**
	 * Maps the index to slots: at 0, left, centre and right are covers 1, 3 and 2; at 1 they are
	 * 2, 1 and 3; at 2 they are 3, 2 and 1.
	 */
	private void obtenerPortadas(){
		if (posicion_portadas==0){
			portadaIzq = (BigCover)findViewWithTag(TAG_PORTADA_1_Portadas);
			portadaCen = (BigCover)findViewWithTag(TAG_PORTADA_3_Portadas);
			portadaDer = (BigCover)findViewWithTag(TAG_PORTADA_2_Portadas);			
		}
		if (posicion_portadas==1){
			portadaIzq = (BigCover)findViewWithTag(TAG_PORTADA_2_Portadas);
			portadaCen = (BigCover)findViewWithTag(TAG_PORTADA_1_Portadas);
			portadaDer = (BigCover)findViewWithTag(TAG_PORTADA_3_Portadas);			
		}
		if (posicion_portadas==2){
			portadaIzq = (BigCover)findViewWithTag(TAG_PORTADA_3_Portadas);
			portadaCen = (BigCover)findViewWithTag(TAG_PORTADA_2_Portadas);
			portadaDer = (BigCover)findViewWithTag(TAG_PORTADA_1_Portadas);			
		}
	}
	
	/**
	 * Needs the views created by makeCoverWithCatalog, since every lookup and cast below expects
	 * them. It writes the slot positions and sizes into each layout params object.
	 */
	public void setPortadasFrame(){
		// Obtenemos portadas: 
		obtenerPortadas();
				
		portadaIzq.ancho = anchoPortada;
		portadaIzq.alto = altoPortada;
		RelativeLayout.LayoutParams paramsPortadaIzquierda = (RelativeLayout.LayoutParams)portadaIzq.getLayoutParams();
		paramsPortadaIzquierda.leftMargin = x_portadaIzquierda;
		paramsPortadaIzquierda.topMargin = y_portadaIzquierda;
		paramsPortadaIzquierda.width = anchoPortada;
		paramsPortadaIzquierda.height = altoPortada;		
		portadaIzq.setMult(mult);
		
		portadaCen.ancho = anchoPortada;
		portadaCen.alto = altoPortada;
		
		RelativeLayout.LayoutParams paramsPortadaCentro = (RelativeLayout.LayoutParams)portadaCen.getLayoutParams();
		paramsPortadaCentro.leftMargin = x_portadaCentro;
		paramsPortadaCentro.topMargin = y_portadaCentro;
		paramsPortadaCentro.width = anchoPortada;
		paramsPortadaCentro.height = altoPortada;
		portadaCen.setMult(mult);
		
		portadaDer.ancho = anchoPortada;
		portadaDer.alto = altoPortada;
		
		RelativeLayout.LayoutParams paramsPortadaDerecha = (RelativeLayout.LayoutParams)portadaDer.getLayoutParams();
		paramsPortadaDerecha.leftMargin = x_portadaDerecha;
		paramsPortadaDerecha.topMargin = y_portadaDerecha;			
		paramsPortadaDerecha.width = anchoPortada;
		paramsPortadaDerecha.height = altoPortada;
		portadaDer.setMult(mult);
	
		
		// Control girar Der
		View vistaDer = findViewWithTag(TAG_BOTON_GIRAR_DER);
		RelativeLayout.LayoutParams paramsPortadaDerGir = (RelativeLayout.LayoutParams)vistaDer.getLayoutParams();
		paramsPortadaDerGir.leftMargin = x_portadaDerecha + anchoSombra;
		paramsPortadaDerGir.topMargin = y_portadaDerecha;
		paramsPortadaDerGir.width = anchoPortada-anchoSombra*2;
		paramsPortadaDerGir.height = altoPortada;
		
		// Control girar Izq
		View vistaIzq = findViewWithTag(TAG_BOTON_GIRAR_IZQ);
		RelativeLayout.LayoutParams paramsPortadaIzqGir = (RelativeLayout.LayoutParams)vistaIzq.getLayoutParams();
		paramsPortadaIzqGir.leftMargin = x_portadaIzquierda + anchoSombra;
		paramsPortadaIzqGir.topMargin = y_portadaIzquierda;
		paramsPortadaIzqGir.width = anchoPortada-anchoSombra*2;
		paramsPortadaIzqGir.height = altoPortada;
		
		
		// Control abrir
		View vistaAbr = findViewWithTag(TAG_BOTON_ABRIR);
		RelativeLayout.LayoutParams paramsPortadaAbrGir = (RelativeLayout.LayoutParams)vistaAbr.getLayoutParams();
		paramsPortadaAbrGir.leftMargin = x_portadaCentro + anchoSombra;
		paramsPortadaAbrGir.topMargin = y_portadaCentro;
		paramsPortadaAbrGir.width = anchoPortada-anchoSombra*2;
		paramsPortadaAbrGir.height = altoPortada;
	}
	

	/**
	 * Passing the rotation index sends the catalogue id of the cover in the centre slot.
	 */
	private void abrirCatalogo(){
		((InicioActivity)getContext()).muestaInfoCatalogo(posicion_portadas);
	}
	
	
	/**
	 * Runs once per cover at the end of the first leg; the last of the three moves left to right,
	 * centre to left and right to centre, matching the index girarDer already lowered.
	 */
	protected void finGirarDer(){
		// Hemos terminado la animación:
		contDer++;
		
		if (contDer==3){
			invalidate();
			
			
			ViewGroup.MarginLayoutParams params3D = (ViewGroup.MarginLayoutParams) portadaDer.getLayoutParams();
			params3D.rightMargin = -1000;
			portadaDer.invalidate();
			portadaDer.bringToFront();
			
			// These legs pass an empty tipo, so their end triggers no further callback.
			animate(portadaIzq, x_portadaDerecha, y_portadaDerecha, "", 360);
			animate(portadaCen, x_portadaIzquierda, y_portadaIzquierda, "", 360);
			animate(portadaDer, x_portadaCentro, y_portadaCentro, "", 360);			
			
			// Resetting the count here lets the next turn count from zero.
			contDer = 0;
		}		
	}
	
	/**
	 * First leg: each cover moves a quarter of the way toward its next slot. For the right cover,
	 * the target is placed one cover width right of the left cover's target.
	 */
	private void girarDer(){
		// Recoger posiciones de las portadas:
		obtenerPortadas();
		
		// Obtenemos puntos:
		int portadaIzqX = x_portadaIzquierda+(x_portadaDerecha-x_portadaIzquierda)/4;
		int portadaCenX = x_portadaCentro+(x_portadaIzquierda-x_portadaCentro)/4;
		
		int portadaDerX = portadaIzqX+anchoPortada;		

		animate(portadaIzq, portadaIzqX, y_portadaIzquierda+(y_portadaDerecha-y_portadaIzquierda)/4, CON_GIRAR_DER, 140);
		animate(portadaCen, portadaCenX, y_portadaCentro+(y_portadaIzquierda-y_portadaCentro)/4, 	CON_GIRAR_DER, 140);		
		animate(portadaDer, portadaDerX, y_portadaDerecha+(y_portadaCentro-y_portadaDerecha)/4, 	CON_GIRAR_DER, 140);
		
		// The index wraps from 0 to 2, so after this turn the centre holds the cover that was on
		// the right.
		posicion_portadas -= 1;
		if (posicion_portadas<0)
			posicion_portadas = 2;
	}
	
	
	/**
	 * Mirror of girarDer: the left cover is aimed one cover width left of the centre cover's
	 * target, and the index goes up and wraps from 2 to 0.
	 */
	private void girarIzq(){
		// Recoger posiciones de las portadas:
		obtenerPortadas();
		

		// Obtenemos puntos:
		int portadaCenX = x_portadaCentro-(x_portadaCentro-x_portadaDerecha)/4;
		int portadaDerX = x_portadaDerecha-(x_portadaDerecha-x_portadaIzquierda)/4;
		
		int portadaIzqX = portadaCenX-anchoPortada;
		
		animate(portadaIzq, portadaIzqX, y_portadaIzquierda+(y_portadaCentro-y_portadaIzquierda)/4, CON_GIRAR_IZQ, 140);
		animate(portadaCen, portadaCenX, y_portadaCentro+(y_portadaDerecha-y_portadaCentro)/4, 		CON_GIRAR_IZQ, 140);		
		animate(portadaDer, portadaDerX, y_portadaDerecha+(y_portadaIzquierda-y_portadaDerecha)/4, 	CON_GIRAR_IZQ, 140);
		
		posicion_portadas += 1;
		if (posicion_portadas==3)
			posicion_portadas = 0;
	}
	
	/**
	 * Once all three first legs end, it moves left to centre, centre to right and right to left,
	 * with the incoming centre cover brought to the front.
	 */
	protected void finGirarIzq(){
		// Hemos terminado la animación:
		contIzq++;
		
		if (contIzq==3){
			
			// Cambiamos el orden los eventos cuando han terminado:
			portadaIzq.bringToFront();

			animate(portadaIzq, x_portadaCentro, y_portadaCentro, "", 360);
			animate(portadaCen, x_portadaDerecha, y_portadaDerecha, "", 360);
			animate(portadaDer, x_portadaIzquierda, y_portadaIzquierda, "", 360);	
			
			contIzq = 0;
		}
	}
	
	/**
	 * Returns the cover whose centre position has the given id: 0 gives cover 3, 1 gives cover 1,
	 * 2 gives cover 2; any other id gives null.
	 */
	public BigCover getCoverWithIdCatalog(int idCatalogo){
		BigCover result = null;
		if (idCatalogo==0)
			result = (BigCover)findViewWithTag(TAG_PORTADA_3_Portadas);
		if (idCatalogo==1)
			result = (BigCover)findViewWithTag(TAG_PORTADA_1_Portadas);
		if (idCatalogo==2)
			result = (BigCover)findViewWithTag(TAG_PORTADA_2_Portadas);
				
		return result;
	}
		 
	
	/**
	 * Moves a view from its current margins to (x, y). The view's layout params must be margin
	 * params, and tipo decides which turn callback runs at the end.
	 */
	public void animate(final View view, final int x, final int y , final String tipo, int durBase) {
		
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		final int desplazo_x = x - params.leftMargin;
		final int desplazo_y = y - params.topMargin;
		
		
		// The deltas are relative to the view's current margins, so the move is computed from
		// where it was last laid out, not from where it is drawn now.
		TranslateAnimation anim = new TranslateAnimation(0, desplazo_x, 0, desplazo_y);
		
		
        anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// At the end the offset is cleared and the same delta is added to the margins, so
				// the new layout position takes over where the animation stopped.
				view.clearAnimation();
				
				// Fijamos la posición final en los márgenes
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
				params.topMargin += desplazo_y;
				params.leftMargin += desplazo_x;
									
				view.requestLayout();
				view.invalidate();
				
				// A reference comparison: only the constant objects passed in by girarIzq and
				// girarDer match, and an empty tipo matches neither.
				if (tipo == CON_GIRAR_IZQ)					
					finGirarIzq();
				if (tipo == CON_GIRAR_DER)					
					finGirarDer();				
			}
		
		
        });

		anim.setDuration(durBase);
        // Fill-after keeps the view at its end position until the margin change takes effect.
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        view.startAnimation(anim);
        
	}
	
	/**
	 * Stores the new screen size, then recomputes the slots and re-places the covers at the
	 * current rotation index.
	 */
	public void rotate(int anchoPantalla, int altoPantalla){
		this.anchoPantalla = anchoPantalla;
		this.altoPantalla = altoPantalla;
		
		calculaPosiciones();
		setPortadasFrame();
	}
	
	
	/**
	 * Resets the load count and flags so that a later load can notify the activity again; it frees
	 * each cover through its slot reference.
	 */
	public void free(){
		countImageProcess = 0;
		finCarga = false;
		
		obtenerPortadas();
		
		portadaIzq.free();
		portadaDer.free();
		portadaCen.free();		
	}
	
	
}
