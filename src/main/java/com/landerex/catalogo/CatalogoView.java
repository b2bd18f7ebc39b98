package com.landerex.catalogo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landerex.InicioActivity;
import com.landerex.OpenWeb;
import com.landerex.R;
import com.landerex.catalogo.search.SearchView;
import com.landerex.globales.Auxiliar;
import com.landerex.globales.CompartirMensaje;
import com.landerex.globales.Constantes;
import com.landerex.globales.DestroyInterface;
import com.landerex.globales.EnvioCompartirMensaje;
import com.landerex.globales.ImageDownloadTask;
import com.landerex.globales.ImageDownloader;

import java.io.File;

// CATALOGO view: contiene todo lo necesario para mostrar el catalogo
// - toolbar superior con textos y botones
// - scroll horizontal con todas las paginas del catalogo (portrait) o medias paginas (landscape)
// - thumbs + scroll horizontal con todos los thumbnails del catalogo en miniatura
public class CatalogoView extends RelativeLayout implements DestroyInterface, ImageDownloadTask {

	// codigos de peticion de actividades
	static final int ACTIVITY_AYUDA = 102;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the screens apart by
	 * these values, so they must stay distinct.
	 */
	static final int ACTIVITY_SEARCH = 101;

	// tipos de tag de las View que vamos a utilizar
	private static final String TAG_DOWNLOADING = "DOWNLOADING_Catalogo";
	/**
	 * Every tag below is looked up with findViewWithTag, so each must be unique within the tree it
	 * is searched in.
	 */
	private static final String TAG_LOADING = "LOADING_Catalogo";
	public static final String TAG_HORIZONTAL_SCROLL = "TAG_HORIZONTAL_SCROLL_Catalogo";
	private static final String TAG_BARRA_SUP = "TAG_BARRA_SUP_Catalogo";
	private static final String TAG_CONTENEDOR_IMAGENES = "TAG_CONTENEDOR_IMAGENES_Catalogo";
	private static final String TAG_IMAGEN = "IMAGEN_Catalogo";
	private static final String TAG_PAGINAS_TEXT = "TAG_PAGINAS_TEXT_Catalogo";
	private static final String TAG_CARGANDO_CATALOGO_XML = "TAG_CARGANDO_CATALOGO_XML_Catalogo";
	private static final String TAG_SCROLL_THUMBS = "TAG_SCROLL_THUMBS_Catalogo";
	private static final String TAG_FONDO_THUMBS = "TAG_FONDO_THUMB_Catalogo";
	private static final String TAG_AYUDA = "TAG_AYUDA_Catalogo";
	private static final String TAG_SEARCH_VIEW = "TAG_SEARCH_VIEW_Catalogo";
	private static final String TAG_BUTTON_PREVIOUS_PAGE = "TAG_BUTTON_PREVIOUS_PAGE";
	private static final String TAG_BUTTON_NEXT_PAGE = "TAG_BUTTON_NEXT_PAGE";
	public static final String TAG_FONDO_SECCIONES = "TAG_FONDO_SECCIONES_Catalogo";
	public static final Object TAG_FONDO_SHOW_ITEM = null;
	protected static final String TAG_TIRA_COMPARTIR_PRODUCTO = "TAG_TIRA_COMPARTIR_PRODUCTO";
	protected static final String TAG_LINEA_ICONOS_COMPARTIR_PRODUCTO = "TAG_LINEA_ICONOS_COMPARTIR_PRODUCTO";
	private static final String TAG_IMAGEN_ITEM_SHOW = "TAG_IMAGEN_ITEM_SHOW";
	
	public final static int RESULT_FINISH = 2;
	
	// tamano en modo fullscreen
	int altoPantalla = 0, anchoPantalla = 0;

	// número de páginas que tiene el catálogo
	int numPaginas = 0;
	
	// número de páginas precargadas a cada lado de la página actual
	int PAGINAS_PRECARGADAS = 2;
	
	// indicador de si el catalogo es online o no
	boolean online = false;
	
	// ruta de almacenamiento del proyecto actual
	public String rutaProyecto = "";
	
	// rutas de las imagenes
	public String rutaImagenesNormal = "";
	/**
	 * These paths keep a "%i" placeholder that is replaced by the 1-based catalog page number when
	 * an image is requested.
	 */
	public String rutaImagenesHires = "";
	public String rutaImagenesHiresLand = "";
	public String rutaImagenesThumb = "";
	
	// tamaño exacto de las imagenes elegidas
	public int anchoImagenesNormal = 0;
	public int altoImagenesNormal = 0;
	public int anchoImagenesHires = 0;
	public int altoImagenesHires = 0;
	public int anchoImagenesSuperHires = 0;
	public int altoImagenesSuperHires = 0;
	
	// alto del scroll de thumbs
	private int alto_pagina_thumbs;
	
	public Catalogo catalogo;
	
	/**
	 * Last page position per orientation. Portrait holds a page index; landscape holds a screen
	 * index, where screen 0 shows page 1 and screen k shows pages 2k and 2k+1.
	 */
	private int paginaPortrait = 0, paginaLandscape = 0;
	
	private ImageDownloader descargaImagenProducto;
	
	private int tamanoImagen;
	
	// datos de la pagina y la posicion de la busqueda que queremos mostrar
	public int pageSearch = -1;
	/**
	 * Search hit box as fractions of the page image. Together with pageSearch (a 1-based page
	 * number, -1 when there is no result) it is drawn when that page's image finishes loading.
	 */
	public double xSearch = -1, ySearch = -1, widthSearch = -1, heightSearch = -1;
	// string buscado
	public String stringSearch = "";
	
	// estamos mostrando informacion de un item en concreto?
	private Boolean showItem = false;
	/**
	 * Set only after showItem has built its panel and cleared by hideItem, so a click on a panel
	 * that is sliding out only closes it.
	 */
	private Boolean showItemCompartir = false;
	
	/**
	 * Chooses where page images come from: a path under catalogo.id when true, otherwise urlBase
	 * or rutaProyecto.
	 */
	Boolean descargado;
	
	/**
	 * True when either screen dimension is below 500; this hides the thumbs button and selects the
	 * smaller item-panel layout.
	 */
	public Boolean smallDevice;

	/**
	 * Builds the top bar and a full-screen loading layer, then reads the catalog XML in the
	 * background. No page exists until finishReadCatalog runs.
	 */
	public CatalogoView(Context context, String p_ruta_proyecto, Boolean p_online, String url_catalogo, Boolean p_descargado, String ruta_descarga, int ancho_pantalla, int alto_pantalla) {
		super(context);
		
		setBackgroundColor(Color.BLACK);

		anchoPantalla = ancho_pantalla;
		altoPantalla = alto_pantalla;
		
		// dispositivo pequeño si alguna de las dimensiones es menor de 500
		if (anchoPantalla >= 500 && altoPantalla >= 500) {
			smallDevice = false;
		} else {
			smallDevice = true;
		}
		
		// añadimos un scroll horizontal que contendra todas las páginas del catálogo
		MiScroll scroll = new MiScroll(getContext());
		// numPaginas is still 0 at this point; crearContenedores copies the real count once the
		// XML has been read.
		scroll.numPaginas = numPaginas;
		scroll.setTag(TAG_HORIZONTAL_SCROLL);
		RelativeLayout.LayoutParams paramsHorizontalScroll = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(scroll, paramsHorizontalScroll);
		
		// la linea contendra cada una de las paginas que iremos pasando con el scroll
		LinearLayout linea = new LinearLayout(getContext());
		linea.setTag(TAG_CONTENEDOR_IMAGENES);
		linea.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams paramsLinea = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scroll.addView(linea, paramsLinea);
		
		// barra superior
		RelativeLayout barraSup = new RelativeLayout(getContext());
		barraSup.setTag(TAG_BARRA_SUP);
		RelativeLayout.LayoutParams paramsBarraSup = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Auxiliar.getDip(Constantes.CON_ALTO_BARRAS));
		barraSup.setBackgroundColor(Color.BLACK);
		Bitmap imagenBarra = BitmapFactory.decodeResource(getResources(), R.drawable.fondo_barra);
		BitmapDrawable bd = new BitmapDrawable(getResources(), imagenBarra);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		barraSup.setBackgroundDrawable(bd);
		barraSup.getBackground().setAlpha(Constantes.CON_ALPHA_BARRAS);
		addView(barraSup, paramsBarraSup);
		
		// boton volver
		ImageView botonVolver = new ImageView(getContext());
		// The ids 10102, 10103 and 10104 are the anchors for the RIGHT_OF and LEFT_OF rules below,
		// so they must stay unique within barraSup.
		botonVolver.setId(10102);
		botonVolver.setBackgroundResource(R.drawable.boton_volver);
		RelativeLayout.LayoutParams paramsBotonVolver = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsBotonVolver.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		barraSup.addView(botonVolver, paramsBotonVolver);
		botonVolver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((InicioActivity)v.getContext()).cerrarCatalogo();
			}
			
		});
		
		// boton de busqueda
		if (p_online) {
			ImageView botonBuscar = new ImageView(getContext());
			botonBuscar.setBackgroundResource(R.drawable.boton_busqueda);
			RelativeLayout.LayoutParams paramsBotonBuscar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsBotonBuscar.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			paramsBotonBuscar.addRule(RelativeLayout.RIGHT_OF, 10102);
			barraSup.addView(botonBuscar, paramsBotonBuscar);
			botonBuscar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					abrirBusqueda();
				}
				
			});
		} // if (online)
		
		// texto con el numero de paginas
		TextView paginas_text = new TextView(getContext());
		paginas_text.setTextColor(Color.WHITE);
		paginas_text.setTag(TAG_PAGINAS_TEXT);
		paginas_text.setTextSize(25);
		paginas_text.setTypeface(Auxiliar.getFontBold(getContext()));
		// Shows "1/0" until checkPage calls updateTextPages after the catalog loads.
		paginas_text.setText("1/" + numPaginas);
		RelativeLayout.LayoutParams paramsPaginasText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsPaginasText.addRule(RelativeLayout.CENTER_IN_PARENT);
		barraSup.addView(paginas_text, paramsPaginasText);
		
		// boton ayuda
		ImageView botonAyuda = new ImageView(getContext());
		// The help button is pinned to the right edge, sections sits left of it (10103), and
		// thumbs sits left of sections (10104).
		botonAyuda.setId(10103);
		botonAyuda.setBackgroundResource(R.drawable.boton_ayuda);
		RelativeLayout.LayoutParams paramsBotonAyuda = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsBotonAyuda.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		paramsBotonAyuda.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		barraSup.addView(botonAyuda, paramsBotonAyuda);
		botonAyuda.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				abrirAyuda();
			}
			
		});

		// boton secciones
		ImageView botonSecciones = new ImageView(getContext());
		botonSecciones.setId(10104);
		botonSecciones.setBackgroundResource(R.drawable.boton_secciones);
		RelativeLayout.LayoutParams paramsBotonSecciones = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsBotonSecciones.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		paramsBotonSecciones.addRule(RelativeLayout.LEFT_OF, 10103);
		barraSup.addView(botonSecciones, paramsBotonSecciones);
		botonSecciones.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSections();
			}
			
		});
		
		// boton thumbs, si el dispositivo es suficientemente grande
		if (!smallDevice) {
			ImageView botonThumbs = new ImageView(getContext());
			botonThumbs.setBackgroundResource(R.drawable.boton_thumbs);
			RelativeLayout.LayoutParams paramsBotonThumbs = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsBotonThumbs.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			paramsBotonThumbs.addRule(RelativeLayout.LEFT_OF, 10104);
			barraSup.addView(botonThumbs, paramsBotonThumbs);
			botonThumbs.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showThumbs();
				}
				
			});
		}

		// marcador de actividad de la descarga del XML al principio de todo
		RelativeLayout capa_descargando = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams paramsCapaDescargando = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		capa_descargando.setBackgroundColor(Color.BLACK);
		capa_descargando.setTag(TAG_CARGANDO_CATALOGO_XML);
		// Added after the scroll and the bar, so it covers both until finishReadCatalog removes
		// it.
		addView(capa_descargando, paramsCapaDescargando);
		ProgressBar pbProgreso = new ProgressBar(getContext());
		RelativeLayout.LayoutParams paramsPbProgreso = new RelativeLayout.LayoutParams(70, 70);
		paramsPbProgreso.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		capa_descargando.addView(pbProgreso, paramsPbProgreso);
		
		// paginaPortrait y Landscape siempre 0 al principio
		paginaPortrait = 0;
		paginaLandscape = 0;
		
		// ruta del proyecto actual
		rutaProyecto = p_ruta_proyecto;
		
		// almacenamos si esta online o no
		online = p_online;
		
		// almacenamos si esta descargado
		descargado = p_descargado;
		
		// leemos el XML con la informacion del catalogo
		ParserCatalogo parser = new ParserCatalogo(this);
		parser.online = online;
		if (online) {
			// By default the XML is the project's catalogo.xml. An explicit url_catalogo of more
			// than 4 characters that starts with "http" replaces it.
			String ruta = p_ruta_proyecto + "catalogo.xml";
			if (url_catalogo != "" && url_catalogo.length() > 4 && url_catalogo.startsWith("http")) {
				ruta = url_catalogo;
			}
			// Runs on the thread pool instead of the default serial executor, so the XML does not
			// wait behind other AsyncTasks.
			parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ruta);
		} else {
			// no online, esta descargado?
			if (descargado) {
				// An offline catalog can only be shown from its downloaded copy. Without one, the
				// loading layer is never removed.
				String ruta = Auxiliar.getPathForFile("catalogo.xml", ruta_descarga);
				parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ruta);
			} else {
				Auxiliar.showError(getContext(), "Error", "No se puede mostrar un catálogo no descargado");
			}
		}
		
	}

	// funcion que se nos llama desde la clase ParserCatalogo cuando hemos procesado todas las paginas del catalogo
	void finishReadCatalog(Catalogo p_catalogo) {
		
		// quitamos el texto de cargando
		View cargandoXML = findViewWithTag(TAG_CARGANDO_CATALOGO_XML);
		// Called from ParserCatalogo. catalogo and numPaginas must both be set before
		// crearContenedores, because it reads both.
		if (cargandoXML != null)
			removeView(cargandoXML);
		
		// la almacenamos en nuestra clase
		catalogo = p_catalogo;
		
		// contamos con el numero de paginas que tenemos
		numPaginas = catalogo.numPages;
		
		// creamos todas las paginas
		crearContenedores();

	}

	// crear los contenedores para todas las páginas de la aplicación
	private void crearContenedores() {

		// obtenemos el LinearLayout que contiene todas las paginas
		MiScroll mi_scroll = (MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
		// Runs on the first load and again after each rotation. It picks the image sizes for the
		// current screen, rebuilds all page containers and moves the scroll to the remembered
		// page.
		if (mi_scroll == null)
			return;
		
		// The scroll gets the page count even if catalogo is still null below.
		mi_scroll.numPaginas = numPaginas;

		if (catalogo == null)
			return;
		
		/* 
		 * CALCULO DE IMAGENES REQUERIDAS PARA CADA CASO
		 */
		int anchoPage = catalogo.listaPages.get(0).width;
		int altoPage = catalogo.listaPages.get(0).height;
		
		// The first entry of listaPages sets the page aspect ratio, so the list must not be empty
		// here.
		int anchoTarget = anchoPantalla;
		int altoTarget = altoPantalla;
		
		// Fit by whichever screen side limits first. Example: a 600x1000 screen with a 768x1024
		// page gives 600/768 = 0.78 against 1000/1024 = 0.98, so the page fits by width at
		// 600x800.
		if (anchoPantalla < altoPantalla) { // PORTRAIT
			// la pagina es cuadrada o mas alta que ancha?
			if ((((anchoPantalla*1.0f) / anchoPage) * 1.0f) <= ((altoPantalla*1.0f) / altoPage) * 1.0f) {
				// => ENCAJAR POR EL ANCHO
				anchoTarget = anchoPantalla;
				altoTarget = Math.round((anchoPantalla * altoPage) / anchoPage);
			} else { 
				// => ENCAJAR POR EL ALTO
				anchoTarget = Math.round((altoPantalla * anchoPage) / altoPage);
				altoTarget = altoPantalla;
			}
		} else {
			// LANDSCAPE
			if ((((anchoPantalla / 2.0f) / anchoPage) * 1.0f) <= ((altoPantalla*1.0f) / altoPage) * 1.0f) {
				// => ENCAJAR POR EL ANCHO
				anchoTarget = anchoPantalla/2;
				// In landscape each page gets half the width. Example: a 1280x800 screen with a
				// 768x1024 page gives 640/768 = 0.83 against 800/1024 = 0.78, so the branch below
				// fits by height at 600x800.
				altoTarget = Math.round((((float)anchoPantalla / 2.0f) * altoPage) / anchoPage);
			} else {
				// => ENCAJAR POR EL ALTO
				anchoTarget = Math.round((altoPantalla * anchoPage) / altoPage);
				altoTarget = altoPantalla;
			}
		}
		
		// pantalla pequeña en modo FullScreen y memoria disponible
		boolean pantallaPequena = false, pocaMemoria = false;
		// Small means either side below 500. Only small screens can be flagged as low memory.
		if (altoPantalla < 500 || anchoPantalla < 500) {
			pantallaPequena = true;
			// 16777216 bytes is a 16 MiB heap limit. At or below it, small screens do not get the
			// 4x high-resolution target.
			if (Runtime.getRuntime().maxMemory() <= 16777216L)
				pocaMemoria = true;
		}
		
		/*
		 * NORMAL
		 */
		rutaImagenesNormal = "";
		// Starting score. A candidate whose excess reaches 9999 is never chosen and falls through
		// to the widest-image fallback.
		float mejorDiferenciaNormal = 9999;
		
		for (int i=0;i<catalogo.listaPages.size();i++) {
			
			// An image qualifies if 1.25 times its size reaches the target in both directions, so
			// it may be up to 20% smaller than the target. Example: target 600x800 and image
			// 512x683 give 640 and 853.75, so it qualifies with an excess of 40 + 53.75 = 93.75.
			if (((float)catalogo.listaPages.get(i).width*1.25f) >= ((float)anchoTarget) && ((float)catalogo.listaPages.get(i).height*1.25f) >= ((float)altoTarget)) {
				// calculamos la diferencia entre el tamaño y el anterior mejor
				float fDiferencia = (((float)catalogo.listaPages.get(i).width*1.25f) - (float)anchoTarget) + (((float)catalogo.listaPages.get(i).height*1.25f) - (float)altoTarget);
				// The candidate with the smallest total excess wins. On a tie, the earlier entry
				// in listaPages is kept.
				if (fDiferencia < mejorDiferenciaNormal) {
					anchoImagenesNormal = catalogo.listaPages.get(i).width;
					altoImagenesNormal = catalogo.listaPages.get(i).height;
					rutaImagenesNormal = catalogo.listaPages.get(i).rutaPage;
					mejorDiferenciaNormal = fDiferencia;
				}
			}
		}
		// no hemos encontrado una imagen a usar lo suficiente grande, usar la mas grande que haya
		if (rutaImagenesNormal == "") {
			// Fallback: the widest listed image, even if it is smaller than the target.
			int anchoMayor = 0;
			for (int i=0;i<catalogo.listaPages.size();i++) {
				if (catalogo.listaPages.get(i).width > anchoMayor) {
					anchoMayor = catalogo.listaPages.get(i).width;
					anchoImagenesNormal = catalogo.listaPages.get(i).width;
					altoImagenesNormal = catalogo.listaPages.get(i).height;
					rutaImagenesNormal = catalogo.listaPages.get(i).rutaPage;
				}
			}
		}

		/*
		 * HIRES
		 */
		int anchoTargetHires = 0;
		int altoTargetHires = 0;

		rutaImagenesHires = "";
		float mejorDiferenciaHires = 9999;
		
		// Zoom images aim at 4x the fitted size on small screens with more than 16 MiB of heap,
		// and at 2x otherwise. Example: a 600x800 fit becomes 2400x3200 or 1200x1600.
		if (pantallaPequena && !pocaMemoria) {
			anchoTargetHires = anchoTarget * 4;
			altoTargetHires = altoTarget * 4;
		} else {
			anchoTargetHires = anchoTarget * 2;
			altoTargetHires = altoTarget * 2;
		}

		for (int i=0;i<catalogo.listaPages.size();i++) {
			
			if (((float)catalogo.listaPages.get(i).width*1.25f) >= ((float)anchoTargetHires) && ((float)catalogo.listaPages.get(i).height*1.25f) >= ((float)altoTargetHires)) {   
				// calculamos la diferencia entre el tamaño y el anterior mejor
				float fDiferencia = (((float)catalogo.listaPages.get(i).width*1.25f) - (float)anchoTargetHires) + (((float)catalogo.listaPages.get(i).height*1.25f) - (float)altoTargetHires);
				if (fDiferencia < mejorDiferenciaHires) {
					anchoImagenesHires = catalogo.listaPages.get(i).width;
					altoImagenesHires = catalogo.listaPages.get(i).height;
					rutaImagenesHires = catalogo.listaPages.get(i).rutaPage;
					mejorDiferenciaHires = fDiferencia;
				}
			}
		}
		// no hemos encontrado una imagen a usar lo suficiente grande, usar la mas grande que haya
		if (rutaImagenesHires == "") {
			int anchoMayor = 0;
			for (int i=0;i<catalogo.listaPages.size();i++) {
				if (catalogo.listaPages.get(i).width > anchoMayor) {
					anchoMayor = catalogo.listaPages.get(i).width;
					anchoImagenesHires = catalogo.listaPages.get(i).width;
					altoImagenesHires = catalogo.listaPages.get(i).height;
					rutaImagenesHires = catalogo.listaPages.get(i).rutaPage;
				}
			}
		}
		
		/*
		 * HIRESLAND
		 */
		rutaImagenesHiresLand = "";
		// Reuses the high-resolution targets, but chooses from listaPagesLand and records only the
		// path, not the size.
		mejorDiferenciaHires = 9999;
		

		for (int i=0;i<catalogo.listaPagesLand.size();i++) {
			if (((float)catalogo.listaPagesLand.get(i).width*1.25f) >= ((float)anchoTargetHires) && ((float)catalogo.listaPagesLand.get(i).height*1.25f) >= ((float)altoTargetHires)) {
				// calculamos la diferencia entre el tamaño y el anterior mejor
				float fDiferencia = (((float)catalogo.listaPagesLand.get(i).width*1.25f) - (float)anchoTargetHires) + (((float)catalogo.listaPagesLand.get(i).height*1.25f) - (float)altoTargetHires);
				if (fDiferencia < mejorDiferenciaHires) {
					rutaImagenesHiresLand = catalogo.listaPagesLand.get(i).rutaPage;
					mejorDiferenciaHires = fDiferencia;
				}
			}
		}
		// no hemos encontrado una imagen a usar lo suficiente grande, usar la mas grande que haya
		if (rutaImagenesHiresLand == "") {
			int anchoMayor = 0;
			for (int i=0;i<catalogo.listaPagesLand.size();i++) {
				if (catalogo.listaPagesLand.get(i).width > anchoMayor) {
					anchoMayor = catalogo.listaPagesLand.get(i).width;
					rutaImagenesHiresLand = catalogo.listaPagesLand.get(i).rutaPage;
				}
			}
		}
		
		/*
		 * Modificamos rutas para añadir el path donde se encuentran
		 */
		if (descargado) {
			// Downloaded catalogs keep their images in a folder named after catalogo.id.
			rutaImagenesNormal = catalogo.id + File.separator + rutaImagenesNormal;
			rutaImagenesHires = catalogo.id + File.separator + rutaImagenesHires;
			rutaImagenesThumb = catalogo.id + File.separator + catalogo.thumbnail;
			rutaImagenesHiresLand = catalogo.id + File.separator + rutaImagenesHiresLand;
		} else {
			if (catalogo.urlBase != "" && catalogo.urlBase.length() > 4 && (catalogo.urlBase.startsWith("http://") || catalogo.urlBase.startsWith("https://"))) {
				rutaImagenesNormal = catalogo.urlBase + rutaImagenesNormal;
				rutaImagenesHires = catalogo.urlBase + rutaImagenesHires;
				rutaImagenesThumb = catalogo.urlBase + catalogo.thumbnail;
				rutaImagenesHiresLand = catalogo.urlBase + rutaImagenesHiresLand;
			} else {
				rutaImagenesNormal = rutaProyecto + rutaImagenesNormal;
				rutaImagenesHires = rutaProyecto + rutaImagenesHires;
				rutaImagenesThumb = rutaProyecto + catalogo.thumbnail;
				rutaImagenesHiresLand = rutaProyecto + rutaImagenesHiresLand;
			}
		}

		/*
		 * Todo ya creado, añadir las paginas
		 */
		removePages();

		// en caso de estar en portrait
		if (anchoPantalla < altoPantalla) {
			// Portrait: one screen-wide container per catalog page, and the container index is the
			// page number minus one.
			mi_scroll.isPortrait = true;
			// calculamos la posición actual en la que tendría que estar colocado el scroll
			paginaPortrait = 0;
			// Landscape screen k shows pages 2k and 2k+1, so it maps to the index of page 2k.
			// Example: screen 3 (pages 6-7) becomes index 5, which is page 6. Screen 0 stays at
			// index 0.
			if (paginaLandscape > 0)
				paginaPortrait = paginaLandscape*2-1;
			mi_scroll.actualPage = paginaPortrait;
			if (pageSearch > -1)
				mi_scroll.actualPage = pageSearch - 1;
			addPaginasPortrait();
		} else { // en caso de estar en landscape
			mi_scroll.isPortrait = false;
			// calculamos la posición actual en la que tendría que estar colocado el scroll
			if (paginaPortrait % 2 == 1)
				paginaPortrait++;
			// An odd index (an even page number) is rounded up before halving so it lands on the
			// screen that shows it. Example: index 5 (page 6) becomes 6 and then screen 3; index 4
			// (page 5) becomes screen 2, which shows pages 4-5.
			mi_scroll.actualPage = paginaPortrait/2;
			// Here pageSearch is treated as a 1-based page number: pages 6 and 7 both map to
			// screen 3.
			if (pageSearch > -1)
				if (pageSearch % 2 == 0)
					mi_scroll.actualPage = pageSearch/2;
				else
					mi_scroll.actualPage = (pageSearch-1)/2;
			
			addPaginasLandscape();
		}

		// comprobamos las páginas
		checkPage(mi_scroll.actualPage);
		
		// y nos movemos a la posición adecuada
		int scrollTo = mi_scroll.actualPage * anchoPantalla;
		// Every container is exactly anchoPantalla wide, so the offset of screen n is n *
		// anchoPantalla.
		RunHorizontalScroll horizontalScroll = new RunHorizontalScroll();
		horizontalScroll.scroll_x = scrollTo;
		// The scroll stays invisible until RunHorizontalScroll moves it 2000 ms later, so the jump
		// to the remembered page is not seen.
		mi_scroll.setVisibility(View.INVISIBLE);
		mi_scroll.postDelayed(horizontalScroll, 2000);

	}

	// clase runnable que se usará con la animación de cambio de modo que nos permitirá mover el scroll horizontal a la posición actual
	class RunHorizontalScroll implements Runnable {

		int scroll_x = 0;
		
		@Override
		public void run() {

			// Looks the scroll up again when it runs. If the views were removed in the meantime,
			// nothing happens.
			MiScroll mi_scroll = (MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
			if (mi_scroll != null) {
				mi_scroll.scrollTo(scroll_x, 0);
				mi_scroll.setVisibility(View.VISIBLE);
			}

		}

	}

	// rotar, nos indican el nuevo ancho y alto
	public void rotate(int p_ancho, int p_alto) {

		// sino hay cambio, salir
		if (((anchoPantalla > altoPantalla) && (p_ancho > p_alto)) ||
			((anchoPantalla < altoPantalla) && (p_ancho < p_alto)))
			return;

		// quitamos cualquier location info
		hideItem();
		// Reached only when the orientation changes. A square size also gets here, because neither
		// test above matches equal sides.
		hideSections();
		
		// almacenamos el nuevo tamaño de la pantalla
		anchoPantalla = p_ancho;
		altoPantalla = p_alto;
		
		// ajustamos el ancho y el alto de la view
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)getLayoutParams();
		// This cast requires the parent to be a RelativeLayout.
		rlp.height = altoPantalla;
		rlp.width = anchoPantalla;
		
		// quitamos los thumb si estuvieran areados
		freeThumbs();

		
		// obtenemos el horizontal scroll
		MiScroll mi_scroll = (MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
		if (mi_scroll == null)
			return;
		
		// calculamos la futura posición para después calcular el posible cambio que habrá
		paginaPortrait = mi_scroll.actualPage;
		// Both fields get the old position. crearContenedores then converts from the one that
		// matches the orientation being left.
		paginaLandscape = mi_scroll.actualPage;
		
		// liberamos las páginas de la orientación anterior
		if(mi_scroll!=null && mi_scroll.isPortrait!=null){
			// anchoPantalla already holds the new size, so removePages would count containers for
			// the new orientation. Freeing here with the old isPortrait covers every container of
			// the old layout (numPaginas in portrait, numPaginas/2+1 in landscape).
			if (mi_scroll.isPortrait) { // estabamos en portrait
				for (int i=0;i<numPaginas;i++) {
					freePage(i);
				}
				
			} else { // estabamos en landscape
				for (int i=0;i<numPaginas/2+1;i++) {
					freePage(i);
				}
			}
		}
		
		// cerramos los thumb que se hubieran podido abrir
		closeThumbs();
		
		// cerramos la ayuda si estuviera abierta
		cerrarAyuda();
		
		// creamos los contenedores del catalogo
		crearContenedores();

	}

	// esconder o mostrar barras
	public void hideShowBarras() {
		// The top bar and InicioActivity's bottom bar are always shown or hidden together.
		View barraSup = findViewWithTag(TAG_BARRA_SUP);
		
		// comprobación de la visibilidad de las barras
		if (barraSup.getVisibility() == View.VISIBLE) {
			barraSup.setVisibility(View.INVISIBLE);
			// escondemos también la barra inferior
			((InicioActivity)getContext()).ocultarBarraInferior();
		} else {
			barraSup.setVisibility(View.VISIBLE);
			((InicioActivity)getContext()).mostrarBarraInferior();
		}
		
		// quitamos los thumb si estuvieran areados
		freeThumbs();
		
	}

	// actualizar el texto de paginas
	public void updateTextPages() {
		
		TextView paginas_text = (TextView)findViewWithTag(TAG_PAGINAS_TEXT);
		MiScroll mi_scroll = (MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
		
		// nos aseguramos de que la página actual es válida
		if (mi_scroll.actualPage >= numPaginas)
			mi_scroll.actualPage = numPaginas-1;

		// mostrar una pagina a la vez si estamos en portrait, sino mostrar dos paginas a la vez
		String texto = "";
		// Landscape text: screen 0 reads "1/N". A last screen holding only page N (when N is even)
		// reads "N/N". Any other screen reads "2k-(2k+1)/N". Example: with N = 10, screen 3 reads
		// "6-7/10" and screen 5 reads "10/10". With N = 9, screen 4 reads "8-9/9".
		if (anchoPantalla < altoPantalla) {
			texto = (mi_scroll.actualPage+1) + "/" + numPaginas;
		} else {
			if (mi_scroll.actualPage == 0)
				texto = "1/" + numPaginas;
			else if (mi_scroll.actualPage * 2 == numPaginas)
				texto = numPaginas + "/" + numPaginas;
			else
				texto = (mi_scroll.actualPage * 2) + "-" + (mi_scroll.actualPage * 2 + 1) + "/" + numPaginas;
		}
		
		// actualizamos el texto de las páginas del catálogo
		if (paginas_text != null)
			paginas_text.setText(texto);
		
		// animamos el ítem de la pagina si hubiera
		LinearLayout linea = (LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
		// Container ids equal their index in linea, so the current page is found by id.
		RelativeLayout pagina = (RelativeLayout)linea.findViewById(mi_scroll.actualPage);
		// si no existe la pagina, salir
		if (pagina == null)
			return;
		ImageTouch imagen_pagina = (ImageTouch)pagina.findViewWithTag(TAG_IMAGEN);
		if (imagen_pagina != null)
			imagen_pagina.itemAnimation.startAnimation();

	}
	
	// ir a una página en concreto
	public void gotoPage(int num_page) {
		
		// quitamos los thumb si estuvieran areados
		freeThumbs();
		
		// num_page is 1-based. Portrait goes to index num_page-1; landscape goes to screen
		// num_page/2, rounded down, so pages 6 and 7 both open screen 3.
		MiScroll mi_scroll = (MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
		// mostrar una pagina a la vez si estamos en portrait, sino mostrar dos paginas a la vez
		if (anchoPantalla < altoPantalla) {
			mi_scroll.actualPage = num_page - 1;
		} else {
			if (num_page % 2 == 0)
				mi_scroll.actualPage = (num_page/2);
			else
				mi_scroll.actualPage = (num_page - 1)/2;
		}
		checkPage(mi_scroll.actualPage);
		// Scrolls smoothly to the screen offset. checkPage has already started loading the target
		// and its neighbours.
		mi_scroll.smoothScrollTo(mi_scroll.actualPage * anchoPantalla, 0);
		
	}

	// activar o desactivar zoom
	public void setZoom(boolean p_zoom) {
		
		// obtenemos el scroll
		MiScroll mi_scroll = (MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
		// The page at actualPage must already exist, because it is used below without a null
		// check.
		mi_scroll.hayZoom = p_zoom;
		
		// obtenemos la imagen de la pagina que esta en memoria actualmente
		LinearLayout linea = (LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
		RelativeLayout pagina = (RelativeLayout)linea.findViewById(mi_scroll.actualPage);

		// buscamos si estan las imagenes de los productos y los rectangulos de los productos, para esconderlos si estamos mostrando el zoom
		for (int i=0;i<pagina.getChildCount();i++) {
			// Item markers and search boxes are laid out for the unzoomed image, so they are
			// hidden while zoomed.
			View hijo = pagina.getChildAt(i);
			if (hijo instanceof ItemViewRectangle || hijo instanceof ItemViewPuntual || hijo instanceof ItemViewSearch) {
				if (p_zoom)
					hijo.setVisibility(View.INVISIBLE);
				else
					hijo.setVisibility(View.VISIBLE);
			}
		}
		
		// si hubiera botones para ir para atrás o para adelante, ocultarlos también
		View child = pagina.findViewWithTag(TAG_BUTTON_PREVIOUS_PAGE);
		if (child != null) {
			if (p_zoom)
				child.setVisibility(View.INVISIBLE);
			else
				child.setVisibility(View.VISIBLE);
		}
		child = pagina.findViewWithTag(TAG_BUTTON_NEXT_PAGE);
		if (child != null) {
			if (p_zoom)
				child.setVisibility(View.INVISIBLE);
			else
				child.setVisibility(View.VISIBLE);
		}

	}

	// quitar todas las paginas
	private void removePages() {
		
		// obtenemos el Linear layout que contiene todas las paginas
		LinearLayout linea = (LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
		
		// borrar todas las páginas previamente
		if (anchoPantalla < altoPantalla) { // PORTRAIT
			for (int i=0;i<numPaginas;i++) {
				freePage(i);
				View pagina = linea.findViewById(i);
				if (pagina == null)
					continue;
				((RelativeLayout)pagina).removeAllViews();
			}
		} else { // LANDSCAPE
			// Landscape has numPaginas/2+1 screens (0 to numPaginas/2 inclusive). For 10 pages
			// that is 6 screens.
			for (int i=0;i<=numPaginas/2;i++) {
				freePage(i);
				View pagina = linea.findViewById(i);
				if (pagina == null)
					continue;
				((RelativeLayout)pagina).removeAllViews();
			}
			
		}
		// Freeing first releases each page's image; only then are the containers themselves
		// dropped.
		linea.removeAllViews();
	}

	// añadir las paginas en MODO PORTRAIT
	private void addPaginasPortrait() {
		// obtenemos el Linear layout
		LinearLayout linea = (LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
		// anadir una página (1 imagen por pantalla) para cada una de las páginas del catálogo
		for (int i=0;i<numPaginas;i++) {
			
			// The container id is the index. Lookups, scroll offsets and checkPage all rely on
			// this.
			PaginaCatalogo page = new PaginaCatalogo(getContext(), i);
			page.setId(i);
			linea.addView(page, anchoPantalla, altoPantalla);
			
		} // for (int i=0;i<numPaginas;i++)
	}

	// crear los elementos de cada una de las paginas
	protected void crearPaginaChild(RelativeLayout pagina) {
		
		// si no tiene ninguna imagen todavia, crearla
		if (pagina.findViewWithTag(TAG_IMAGEN) == null) {

			/*
			 * AÑADIMOS EL PROGRESS BAR Y LA IMAGEN CREADAS VACIAS Y EN MODO OCULTO
			 */

			ProgressBar pb_progreso = new ProgressBar(getContext());
			// Called each time a page enters the preload window. The TAG_IMAGEN check above keeps
			// it from adding a second image.
			pb_progreso.setTag(TAG_LOADING);
			RelativeLayout.LayoutParams paramsPbProgreso = new RelativeLayout.LayoutParams(70, 70);
			paramsPbProgreso.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			pagina.addView(pb_progreso, paramsPbProgreso);
			ImageTouch imagen_pagina = new ImageTouch(getContext(), anchoPantalla, altoPantalla, this);
			imagen_pagina.setTag(TAG_IMAGEN);
			// The image shares its page's id. Lookups by id from linea still reach the page first,
			// because a view's own id is checked before its children are searched.
			imagen_pagina.setId(pagina.getId());
			imagen_pagina.setScaleType(ImageView.ScaleType.MATRIX);
			imagen_pagina.setVisibility(View.INVISIBLE);
			pagina.addView(imagen_pagina, anchoPantalla, altoPantalla);

		}
		
	}

	// añadir las paginas en MODO LANDSCAPE
	private void addPaginasLandscape() {
		// obtenemos el Linear layout
		LinearLayout linea = (LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
		// anadir una página (2 imagenes por pantalla) para cada pareja de páginas del catálogo
		// la primera y la última pantalla solo tienen una página
		
		PaginaCatalogo page_inicial = new PaginaCatalogo(getContext(), 0);
		page_inicial.setId(0);
		linea.addView(page_inicial, anchoPantalla, altoPantalla);
		
		// Screens 1 to numPaginas/2-1 each hold a pair. Example: 10 pages give screens 0..5, where
		// screen 0 holds page 1 and screen 5 holds page 10.
		for (int i=1;i<numPaginas/2;i++) {
			
			PaginaCatalogo page = new PaginaCatalogo(getContext(), i);
			page.setId(i);
			linea.addView(page, anchoPantalla, altoPantalla);
			
		} // for (int i=1;i<numPaginas/2;i++)
		
		// The last screen has index numPaginas/2. With an even count it holds only page N; with an
		// odd count it holds pages N-1 and N.
		PaginaCatalogo page_final = new PaginaCatalogo(getContext(), numPaginas/2);
		page_final.setId(numPaginas/2);
		linea.addView(page_final, anchoPantalla, altoPantalla);
		
	}

	// esta funcion se nos llama para comprobar la pagina actual: carga las paginas cercanas y libera las que estan lejos
	// para evitar quedarnos sin memoria RAM
	public void checkPage(int pos_actual_pagina) {

		// Keeps a window of pages around the current one and frees the rest to limit memory.
		// Neighbours are reduced to normal images; only the current page keeps its large image.
		int primer_item = 0, ultimo_item = 0;
		
		if (anchoPantalla < altoPantalla) {
			// Portrait window is PAGINAS_PRECARGADAS on each side. Example: page index 5 keeps
			// indices 3 to 7 and frees the rest.
			primer_item = pos_actual_pagina - PAGINAS_PRECARGADAS;
			ultimo_item = pos_actual_pagina + PAGINAS_PRECARGADAS;
	
			// mostrar una pagina a la vez si estamos en portrait, sino mostrar dos paginas a la vez
			for (int i=0;i<numPaginas;i++) {
				// estamos en el rango que queremos?
				if (i >= primer_item && i <= ultimo_item) {
					// comprobamos que estan las imagenes de la pagina actual y de las cercanas
					if (i != pos_actual_pagina) {
						// pasamos las imagenes que tenemos precargadas en grande a normal
						ponerNormales(i);
					}
					// comprobar que esta la pagina i como corresponde
					checkPageImageLoaded(i);
				} else {
					freePage(i);
				}
			} // for (int i=0;i<numPaginas;i++)

		} else {	
			// Landscape uses half the margin because each screen holds two pages. Example: screen
			// 3 keeps screens 2 to 4.
			primer_item = pos_actual_pagina - PAGINAS_PRECARGADAS/2;
			ultimo_item = pos_actual_pagina + PAGINAS_PRECARGADAS/2;
			
			// mostrar una pagina a la vez si estamos en portrait, sino mostrar dos paginas a la vez
			for (int i=0;i<=numPaginas/2;i++) {
				// estamos en el rango que queremos?
				if (i >= primer_item && i < ultimo_item+1) {
					// comprobamos que estan las imagenes de la pagina actual y de las cercanas
					if (i != pos_actual_pagina) {
						// pasamos las imagenes que tenemos precargadas en grande a normal
						ponerNormales(i);
					}
					// comprobar que esta la pagina i como corresponde
					checkPageImageLoadedLandscape(i);
				} else {
					freePage(i);
				}
			} // for (int i=0;i<=numPaginas/2;i++)
			
		} // if (anchoPantalla < altoPantalla)

		// actualizamos el texto de paginas
		updateTextPages();
		
	}

	// comprobar que la pagina dada tiene la imagen cargada, sino cargarla
	private void checkPageImageLoadedLandscape(int p_iPagina) {
	
		// obtenemos el linear layout que contiene todas las paginas
		LinearLayout linea = (LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);

		// obtenemos la imagen de la pagina
		RelativeLayout pagina = (RelativeLayout)linea.findViewById(p_iPagina);

		// The container for p_iPagina must exist; it is used below without a null check.
		crearPaginaChild(pagina);

		// si el progress bar ya no esta, entonces ya estará cargada
		if (pagina.findViewWithTag(TAG_LOADING) == null || pagina.getTag() == TAG_DOWNLOADING)
			return;

		// The tag stops a second download for this page. freePage resets it to "", and the
		// progress bar is removed only when the download finishes.
		pagina.setTag(TAG_DOWNLOADING);

		// descargamos las dos imagenes de la pagina
		ImageTouch imagen_pagina = (ImageTouch)pagina.findViewWithTag(TAG_IMAGEN);
		// Screen k needs pages 2k and 2k+1 (1-based). Screen 0 skips page 0 and loads only page 1.
		int pagina_catalogo = p_iPagina * 2;
		if (pagina_catalogo > 0)
			imagen_pagina.downloadImage(4, rutaImagenesNormal.replace("%i", "" + pagina_catalogo));
		pagina_catalogo = p_iPagina * 2 + 1;
		// The odd page is skipped past the end. Example: with 10 pages, screen 5 loads only page
		// 10.
		if (pagina_catalogo <= numPaginas)
			imagen_pagina.downloadImage(5, rutaImagenesNormal.replace("%i", "" + pagina_catalogo));

	}

	// comprobar que la pagina dada tiene la imagen cargada, sino cargarla
	private void checkPageImageLoaded(int p_iPagina) {
	
		// obtenemos el linear layout que contiene todas las paginas
		LinearLayout linea = (LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);

		// obtenemos la imagen de la pagina
		RelativeLayout pagina = (RelativeLayout)linea.findViewById(p_iPagina);

		crearPaginaChild(pagina);
		
		// si el progress bar ya no esta, entonces ya estará cargada
		if (pagina.findViewWithTag(TAG_LOADING) == null || pagina.getTag() == TAG_DOWNLOADING)
			return;

		pagina.setTag(TAG_DOWNLOADING);
		
		// descargamos la imagen de la pagina
		ImageTouch imagen_pagina = (ImageTouch)pagina.findViewWithTag(TAG_IMAGEN);
		// Container index p_iPagina shows catalog page p_iPagina+1.
		imagen_pagina.downloadImage(3, rutaImagenesNormal.replace("%i", "" + (p_iPagina+1)));

	}

	// imagen terminada de descargar, ponerla al tamaño exacto
	public void finishDownloadImage(int p_indice_pagina) {

		// obtenemos el linear layout que contiene las páginas
		LinearLayout linea = (LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
		// Called after a portrait page image is set. It removes the progress bar, centres the
		// image and lays the page's touch areas over it.
		if (linea == null)
			return;

		// obtenemos la página
		PaginaCatalogo pagina = (PaginaCatalogo)linea.findViewById(p_indice_pagina);
		if (pagina == null)
			return;
		
		// obtenemos la imageView
		ImageTouch imagen_pagina = (ImageTouch)pagina.findViewWithTag(TAG_IMAGEN);
		if (imagen_pagina == null)
			return;
		
		// status visible
		imagen_pagina.setVisibility(View.VISIBLE);
		
		// quitamos la carga y ajustamos el tamaño de la imagen
		pagina.removeView((ProgressBar)pagina.findViewWithTag(TAG_LOADING));
		
		// escalamos la imagen
		if (imagen_pagina.getDrawable() == null)
			return;
		Bitmap bitmap = ((BitmapDrawable)imagen_pagina.getDrawable()).getBitmap();
		if (bitmap == null)
			return;
		
		imagen_pagina.init();
		imagen_pagina.centrarImagen();
		
		// UNA VEZ CENTRADA LA IMAGEN AÑADIMOS LOS RECTANGULOS EN LAS ZONAS EN LAS QUE HAYA TOUCH CON OPCION DE LINK CON OTRA PAGINA
		
		int actual_y = Math.round(imagen_pagina.getActualY());
		int actual_x = Math.round(imagen_pagina.getActualX());
		
		// The image is centred, so the visible area is the screen minus the offset on both sides.
		int ancho = anchoPantalla - actual_x*2;
		int alto = altoPantalla - actual_y*2;

		// si no es la primera pagina, poder ir a la anterior
		if (p_indice_pagina > 0) {
			// A 40 dip tap strip along the image's left edge goes to the previous page.
			ImageView boton_pagina_anterior = new ImageView(getContext());
			boton_pagina_anterior.setTag(TAG_BUTTON_PREVIOUS_PAGE);
			final PaginaCatalogo paginaTemp = pagina;
			boton_pagina_anterior.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// gotoPage expects a 1-based page number.
					int pag = paginaTemp.numPage;
					gotoPage(pag);
				}
			});
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Auxiliar.getDip(40), alto);
			lp.leftMargin = actual_x;
			lp.topMargin = actual_y;
			pagina.addView(boton_pagina_anterior, lp);
		}
		
		// si no es la última pagina, poder ir a la siguiente
		if (p_indice_pagina < numPaginas-1) {
			ImageView boton_pagina_siguiente = new ImageView(getContext());
			boton_pagina_siguiente.setTag(TAG_BUTTON_NEXT_PAGE);
			final PaginaCatalogo paginaTemp = pagina;
			boton_pagina_siguiente.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pag = paginaTemp.numPage + 2;
					gotoPage(pag);
				}
			});
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Auxiliar.getDip(40), alto);
			// The next-page strip sits inside the image's right edge.
			lp.leftMargin = actual_x + ancho - Auxiliar.getDip(40);
			lp.topMargin = actual_y;
			pagina.addView(boton_pagina_siguiente, lp);
		}

		// obtenemos el ancho y el alto de la imagen para calcular la posición de cada item
		int ancho_imagen = anchoPantalla - (actual_x*2);
		int alto_imagen = altoPantalla - (actual_y*2);

		ItemCatalogo item_catalogo = null;
		// buscamos todos los elementos de esta pagina y los añadimos
		for (int i=0;i<catalogo.listaItems.size();i++) { 
			item_catalogo = catalogo.listaItems.get(i);
			
			// pageCatalog is 1-based, while p_indice_pagina is a container index.
			if (item_catalogo.pageCatalog == p_indice_pagina + 1) {
				int x, y, width, height, cx, cy;
				// Item coordinates are fractions of the displayed image. Example: x = 0.25 on a
				// 600 px wide image puts the item at 150 px.
				x = (int)Math.round(item_catalogo.x * ancho_imagen);
				cx = (int)Math.round(item_catalogo.cx * ancho_imagen);
				width = (int)Math.round(item_catalogo.width * ancho_imagen);
				y = (int)Math.round(item_catalogo.y * alto_imagen);
				cy = (int)Math.round(item_catalogo.cy * alto_imagen);
				height = (int)Math.round(item_catalogo.height * alto_imagen);
				
				int gotoPage = item_catalogo.gotoPage;
				
				// es linkado a otro lado o es mostrar más información
				if (item_catalogo.url != "") {
					// Items with a url get a point that opens the item panel. Items without one
					// get a rectangle that jumps to gotoPage.
					ItemViewPuntual itemView = new ItemViewPuntual(getContext());
					final int idItem = i;
					itemView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showItem(idItem);
						}
					});
					// The point scales with image height and is capped at 50, then shrunk to 75%
					// and converted with Auxiliar.getDip. Example: an 800 px tall image gives
					// 800*50/596 = 67, capped to 50, then 37 after the int cast.
					int ancho_punto = Math.min((alto_imagen*50)/596, 50);
					int ancho_punto_final = Auxiliar.getDip((int)(ancho_punto * 0.75));
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ancho_punto_final, ancho_punto_final);
					// si el centro es cero, usar el x,y,width y height
					if (cx == 0 && cy == 0) {
						// A centre of exactly (0,0) means none was given, so the middle of the
						// item's rectangle is used instead.
						cx = x + width/2;
						cy = y + height/2;
					}
	
					// obtenemos la posición exacta del punto para valorar si hay que desplazarlo para que no se salga de pantalla
					int pos_x = cx + Math.round(imagen_pagina.getActualX());
					pos_x -= ancho_punto_final/2;
					// Only the right and bottom edges are clamped; a point near the left or top
					// can still start off screen.
					if (pos_x > anchoPantalla-ancho_punto_final)
						pos_x = anchoPantalla-ancho_punto_final;
					int pos_y = cy + Math.round(imagen_pagina.getActualY());
					pos_y -= ancho_punto_final/2;
					if (pos_y > altoPantalla-ancho_punto_final)
						pos_y = altoPantalla-ancho_punto_final;
					
					lp.leftMargin = pos_x;
					lp.topMargin = pos_y;
					pagina.addView(itemView, lp);
					
				} else {
					// creamos el rectangulo y lo añadimos
					ItemViewRectangle itemView = new ItemViewRectangle(getContext(), width, height);
					itemView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gotoPage(gotoPage);
						}
					});
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
					lp.leftMargin = x + Math.round(imagen_pagina.getActualX());
					lp.topMargin = y + Math.round(imagen_pagina.getActualY());
					pagina.addView(itemView, lp);
					// Registered so the page animation also runs on this rectangle.
					imagen_pagina.itemAnimation.listaItems.add(itemView);
				}
				
			}
			
		} // for (int i=0;i<catalogo.listaItems.size();i++)

		// vemos si hay que añadir el punto de busqueda
		if (p_indice_pagina + 1 == pageSearch) {
			// posición y tamaño del resultado de la búsqueda
			int pos_x = (int)Math.round(xSearch * ancho_imagen);
			// Drawn only while the loaded page is the one holding the search result.
			int w = (int)Math.round(widthSearch * ancho_imagen);
			int pos_y = (int)Math.round(ySearch * alto_imagen);
			int h = (int)Math.round(heightSearch * alto_imagen);

			ItemViewSearch itemView = new ItemViewSearch(getContext(), w, h);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
			lp.leftMargin = pos_x + Math.round(imagen_pagina.getActualX());
			lp.topMargin = pos_y + Math.round(imagen_pagina.getActualY());
			pagina.addView(itemView, lp);
		}

		imagen_pagina.itemAnimation.startAnimation();
	}

	// mirar si hay una página que comprobar por información del search
	public void checkSearch() {
		// hay un search activo?
		if (pageSearch == -1)
			return;
		
		// el search esta en la pagina por la que estamos mostrando actualmente?
		int pagina_actual = -1;
		// Removes the search box once the user is on another page, and clears pageSearch so the
		// box is not drawn again on the next load.
		MiScroll mi_scroll = (MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);

		// en modo portrait?
		if (anchoPantalla < altoPantalla) {
			// actualPage is a container index and pageSearch is a 1-based page number.
			if (mi_scroll.actualPage + 1 != pageSearch) {
				pagina_actual = pageSearch - 1;

				// obtenemos el linear layout que contiene las páginas
				LinearLayout linea = (LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
				if (linea == null)
					return;

				// obtenemos la página
				RelativeLayout pagina = (RelativeLayout)linea.findViewById(pagina_actual);
				if (pagina == null)
					return;
				
				// rastreamos todo los elementos y buscamos el search
				for (int k=0;k<pagina.getChildCount();k++) {
					View view = pagina.getChildAt(k);
					// encontrado?
					if (view instanceof ItemViewSearch) {
						pagina.removeView(view);
						break;
					}
				}
				pageSearch = -1;
			}
		// en modo landscape?
		} else {
			// Screen holding the result, using the same mapping as gotoPage: pages 6 and 7 give
			// screen 3.
			if (pageSearch % 2 == 0)
				pagina_actual = pageSearch/2;
			else
				pagina_actual = (pageSearch-1) / 2;

			if (mi_scroll.actualPage != pagina_actual) {
				// obtenemos el linear layout que contiene las páginas
				LinearLayout linea = (LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
				if (linea == null)
					return;

				// obtenemos la página
				RelativeLayout pagina = (RelativeLayout)linea.findViewById(pagina_actual);
				if (pagina == null)
					return;
				
				// rastreamos todo los elementos y buscamos el search
				for (int k=0;k<pagina.getChildCount();k++) {
					View view = pagina.getChildAt(k);
					// encontrado?
					if (view instanceof ItemViewSearch) {
						pagina.removeView(view);
						break;
					}
				}

				pageSearch = -1;
			}
		}
	}

	// imagen terminada de descargar, ponerla al tamaño exacto
	public void finishDownloadLandscape(int pagina_actual) {

		// obtenemos el linear layout que contiene las páginas
		LinearLayout linea = (LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
		if (linea == null)
			return;

		// obtenemos la página
		PaginaCatalogo pagina = (PaginaCatalogo)linea.findViewById(pagina_actual);
		if (pagina == null)
			return;
		
		// obtenemos la imageView
		ImageTouch imagen_pagina = (ImageTouch)pagina.findViewWithTag(TAG_IMAGEN);
		if (imagen_pagina == null)
			return;
		
		// status visible
		imagen_pagina.setVisibility(View.VISIBLE);
		
		// quitamos la carga y ajustamos el tamaño de la imagen
		pagina.removeView((ProgressBar)pagina.findViewWithTag(TAG_LOADING));
		
		// escalamos la imagen
		if (imagen_pagina.getDrawable() == null)
			return;
		Bitmap bitmap = ((BitmapDrawable)imagen_pagina.getDrawable()).getBitmap();
		if (bitmap == null)
			return;
		
		imagen_pagina.init();
		imagen_pagina.centrarImagen();

		// UNA VEZ CENTRADA LA IMAGEN AÑADIMOS LOS RECTANGULOS EN LAS ZONAS EN LAS QUE HAYA TOUCH CON OPCION DE LINK CON OTRA PAGINA

		int iPagina1 = pagina_actual * 2;
		// The two 1-based pages on this screen. For screen 0, iPagina1 is 0 and matches no item.
		int iPagina2 = iPagina1 + 1;
		
		int actual_y = Math.round(imagen_pagina.getActualY());
		int actual_x = Math.round(imagen_pagina.getActualX());
		
		int ancho = anchoPantalla - actual_x*2;
		int alto = altoPantalla - actual_y*2;
		
		// si no es la primera pagina, poder ir a la anterior
		if (pagina_actual > 0) {
			ImageView boton_pagina_anterior = new ImageView(getContext());
			boton_pagina_anterior.setTag(TAG_BUTTON_PREVIOUS_PAGE);
			final PaginaCatalogo paginaTemp = pagina;
			boton_pagina_anterior.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Screen k goes to page 2k-1, which gotoPage opens on screen k-1.
					int pag = paginaTemp.numPage * 2 - 1;
					gotoPage(pag);
				}
			});
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Auxiliar.getDip(40), alto);
			lp.leftMargin = actual_x;
			lp.topMargin = actual_y;
			pagina.addView(boton_pagina_anterior, lp);
		}
		
		// si no es la última pagina, poder ir a la siguiente
		if (pagina_actual < catalogo.numPages/2) {
			ImageView boton_pagina_siguiente = new ImageView(getContext());
			boton_pagina_siguiente.setTag(TAG_BUTTON_NEXT_PAGE);
			final PaginaCatalogo paginaTemp = pagina;
			boton_pagina_siguiente.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Screen k goes to page 2k+2, which gotoPage opens on screen k+1.
					int pag = (paginaTemp.numPage+1)*2;
					gotoPage(pag);
				}
			});
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Auxiliar.getDip(40), alto);
			lp.leftMargin = actual_x + ancho - Auxiliar.getDip(40);
			lp.topMargin = actual_y;
			pagina.addView(boton_pagina_siguiente, lp);
		}


		// obtenemos el ancho y el alto de la imagen para calcular la posición de cada item
		int ancho_imagen = anchoPantalla - (actual_x*2);
		int alto_imagen = altoPantalla - (actual_y*2);
		
		ItemCatalogo item_catalogo = null;
		// buscamos todos los elementos de esta pagina y los añadimos
		for (int i=0;i<catalogo.listaItems.size();i++) { 
			item_catalogo = catalogo.listaItems.get(i);
			
			// hemos encontrado un item de la pagina que indicamos
			if (item_catalogo.pageCatalog == iPagina1 || item_catalogo.pageCatalog == iPagina2) {
				int x, y, width, height, cx, cy;
				// Each page fills half of the combined image, so horizontal fractions are halved.
				// Example: x = 0.5 on a 1200 px wide pair gives 300 px.
				x = (int)Math.round((item_catalogo.x * ancho_imagen)/2);
				y = (int)Math.round(item_catalogo.y * alto_imagen);
				width = (int)Math.round((item_catalogo.width * ancho_imagen)/2);
				height = (int)Math.round(item_catalogo.height * alto_imagen);
				cx = (int)Math.round((item_catalogo.cx * ancho_imagen)/2);
				cy = (int)Math.round(item_catalogo.cy * alto_imagen);
				
				// si el centro es cero, usar el x,y,width y height
				if (cx == 0 && cy == 0) {
					// The centre fallback runs before the shift below, so the computed centre
					// moves with the item.
					cx = x + width/2;
					cy = y + height/2;
				}
				
				// es el item de la página 2? sumar el ancho
				if (item_catalogo.pageCatalog == iPagina2) {
					// Items on the second (odd) page are moved by half the image width.
					x += ancho_imagen / 2;
					cx += ancho_imagen / 2;
				}
				
				int gotoPage = item_catalogo.gotoPage;
				

				// es linkado a otro lado o es mostrar más información
				if (item_catalogo.url != "") {
					ItemViewPuntual itemView = new ItemViewPuntual(getContext());
					final int idItem = i;
					itemView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showItem(idItem);
						}
					});
					int ancho_punto = Math.min((alto_imagen*50)/596, 50);
					int ancho_punto_final = Auxiliar.getDip((int)(ancho_punto * 0.75));
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ancho_punto_final, ancho_punto_final);

					// si el centro es cero, usar el x,y,width y height
					if (cx == 0 && cy == 0) {
						cx = x + width/2;
						cy = y + height/2;
					}

					// obtenemos la posición exacta del punto para valorar si hay que desplazarlo para que no se salga de pantalla
					int pos_x = cx + Math.round(imagen_pagina.getActualX());
					pos_x -= ancho_punto_final/2;
					if (pos_x > anchoPantalla-ancho_punto_final)
						pos_x = anchoPantalla-ancho_punto_final;
					int pos_y = cy + Math.round(imagen_pagina.getActualY());
					pos_y -= ancho_punto_final/2;
					if (pos_y > altoPantalla-ancho_punto_final)
						pos_y = altoPantalla-ancho_punto_final;
					
					lp.leftMargin = pos_x;
					lp.topMargin = pos_y;
					pagina.addView(itemView, lp);
					
				} else {
					// creamos el rectangulo y lo añadimos
					ItemViewRectangle itemView = new ItemViewRectangle(getContext(), width, height);
					itemView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gotoPage(gotoPage);
						}
					});
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
					lp.leftMargin = x + Math.round(imagen_pagina.getActualX());
					lp.topMargin = y + Math.round(imagen_pagina.getActualY());
					pagina.addView(itemView, lp);
					imagen_pagina.itemAnimation.listaItems.add(itemView);
				}

			}
			
		} // for (int i=0;i<catalogo.listaItems.size();i++)


		// vemos si hay que añadir el punto de busqueda
		if (pageSearch == iPagina1 || pageSearch == iPagina2) {
			
			// posición y tamaño del resultado de la búsqueda
			int pos_x = (int)Math.round((xSearch * ancho_imagen) / 2);
			int w = (int)Math.round((widthSearch * ancho_imagen) / 2);
			int pos_y = (int)Math.round(ySearch * alto_imagen);
			int h = (int)Math.round(heightSearch * alto_imagen);

			if (pageSearch == iPagina2) {
				// A result on the odd page is moved into the right half, like the items above.
				pos_x += ancho_imagen / 2;
			}
			
			ItemViewSearch itemView = new ItemViewSearch(getContext(), w, h);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
			lp.leftMargin = pos_x + Math.round(imagen_pagina.getActualX());
			lp.topMargin = pos_y + Math.round(imagen_pagina.getActualY());
			pagina.addView(itemView, lp);
		}

		imagen_pagina.itemAnimation.startAnimation();
		
	}

	@Override
	public void destroy() {

		// The loop bound has to match the orientation the containers were built for, or some
		// images stay in memory.
		MiScroll scroll = (MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
		
		if (scroll != null) { // layout destroy
		
			// Destroy memory
			if (anchoPantalla < altoPantalla) { // PORTRAIT
				for (int i=0;i<numPaginas;i++) {
					freePage(i);
				}
				
			} else { // LANDSCAPE
				for (int i=0;i<numPaginas/2+1;i++) {
					freePage(i);
				}
			}
			
			// Clearing background callbacks drops the drawables' references back to their views
			// before the tree is emptied.
			unbindDrawables(scroll);
			
		}

		// Destroy memory
		removeAllViews();
		
		// Only a request; the runtime may ignore it.
		System.gc();
	}
	
	private void unbindDrawables(View view) {
		// Recursive: every descendant loses its background callback, and every group is emptied on
		// the way back up.
		if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
	}

	// quitar la página donde esta el resultado de la búsqueda
	public void freePageSearch(int iPageSearch) {
		// Turns the 1-based page into a container index. Landscape example: page 6 gives index 5,
		// which is odd, so (5+1)/2 = screen 3. Page 5 gives index 4, so screen 2.
		iPageSearch--;
		if (anchoPantalla < altoPantalla) {
			freePage(iPageSearch);
		} else {
			if (iPageSearch%2 == 0)
				freePage(iPageSearch/2);
			else
				freePage((iPageSearch+1)/2);
		}
	}

	// quitar una página
	public void freePage(int indice_pagina) {

		// obtenemos el linear layout que contiene las páginas
		LinearLayout linea = (LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);

		// obtenemos la página
		RelativeLayout linea_pagina = (RelativeLayout)linea.findViewById(indice_pagina);
		if (linea_pagina == null)
			return;

		// Resetting the tag lets checkPageImageLoaded start a fresh download the next time this
		// page enters the window.
		linea_pagina.setTag("");
		
		// obtenemos la imagen de la pagina
		ImageTouch imagen_pagina = (ImageTouch)linea_pagina.findViewWithTag(TAG_IMAGEN);
		// si no tiene ninguna imagen todavia, salir
		if (imagen_pagina == null)
			return;
		
		imagen_pagina.free();
		
		// Removes the progress bar as well, so crearPaginaChild rebuilds both when the page is
		// needed again.
		linea_pagina.removeAllViews();

	}

	// pagina grande a pagina normal
	public void ponerNormales(int p_page) {
		// obtenemos el linear layout que contiene las páginas
		LinearLayout linea = (LinearLayout)findViewWithTag(TAG_CONTENEDOR_IMAGENES);
		
		// obtenemos la página
		RelativeLayout linea_pagina = (RelativeLayout)linea.findViewById(p_page);
		if (linea_pagina == null)
			return;
		
		// obtenemos la imagen de la pagina
		ImageTouch imagen_pagina = (ImageTouch)linea_pagina.findViewWithTag(TAG_IMAGEN);
		// si no tiene ninguna imagen todavia, salir
		if (imagen_pagina == null)
			return;

		// ponemos en pequeño la imagen que tengamos de esa pagina
		if (imagen_pagina.lowImage != null) {
			// Does nothing unless a low-resolution image is available to go back to.
			imagen_pagina.ponerNormales();
		}

	}
	
	// cerrar la ayuda
	private void cerrarAyuda() {
		View viewAyuda = findViewWithTag(TAG_AYUDA);
		if (viewAyuda != null)
			removeView(viewAyuda);
	}

	// abrir la ayuda
	private void abrirAyuda() {
		// Full-screen help layer; a tap anywhere closes it.
		RelativeLayout rlAyuda = new RelativeLayout(getContext());
		rlAyuda.setTag(TAG_AYUDA);
		rlAyuda.setBackgroundResource(R.drawable.degradado_fondo);
		
		rlAyuda.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cerrarAyuda();
			}
		});
		
		// Added last, so it draws above the pages and the top bar.
		addView(rlAyuda, anchoPantalla, altoPantalla);
		
		// boton informacion
		ImageView botonInformacion = new ImageView(getContext());
		botonInformacion.setBackgroundResource(R.drawable.ayuda_informacion);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// por encima de la barra inferior, 150 altura imagenes
		lp.topMargin = altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS) - Auxiliar.getDip(150);
		// The bottom help images are centred in fifths of the width. Example: at 1000 px wide,
		// this one is centred on 900 px, the middle of the last fifth.
		lp.leftMargin = 4*anchoPantalla/5 + (anchoPantalla/5)/2 - Auxiliar.getDip(125)/2; // 125 el ancho de cada imagen
		lp.rightMargin = -125; // para que no deje espacio al final
		rlAyuda.addView(botonInformacion, lp);

		// boton mapa
		ImageView botonMapa = new ImageView(getContext());
		botonMapa.setBackgroundResource(R.drawable.ayuda_mapa);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// por encima de la barra inferior, 150 altura imagenes
		lp2.topMargin = altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS) - Auxiliar.getDip(150);
		lp2.leftMargin = anchoPantalla/5 + (anchoPantalla/5)/2 - Auxiliar.getDip(62); // 125 el ancho de cada imagen
		rlAyuda.addView(botonMapa, lp2);
		
		// boton Inicio
		ImageView botonInicio = new ImageView(getContext());
		botonInicio.setBackgroundResource(R.drawable.ayuda_inicio);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.topMargin = altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS) - Auxiliar.getDip(150);
		lp3.leftMargin = anchoPantalla/5/2 - Auxiliar.getDip(62); // 125 el ancho de cada imagen
		rlAyuda.addView(botonInicio, lp3);
		
		ImageView botonCompartir = new ImageView(getContext());
		botonCompartir.setBackgroundResource(R.drawable.ayuda_compartir);
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp4.topMargin = altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS) - Auxiliar.getDip(150);
		lp4.leftMargin = 3*anchoPantalla/5 + (anchoPantalla/5)/2 - Auxiliar.getDip(62); // 125 el ancho de cada imagen
		rlAyuda.addView(botonCompartir, lp4);

		ImageView botonLista = new ImageView(getContext());
		botonLista.setBackgroundResource(R.drawable.ayuda_lista);
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp5.topMargin = altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS) - Auxiliar.getDip(150);
		lp5.leftMargin = 2*anchoPantalla/5 + (anchoPantalla/5)/2 - Auxiliar.getDip(62); // 125 el ancho de cada imagen
		rlAyuda.addView(botonLista, lp5);

		// boton indices
		ImageView botonIndices = new ImageView(getContext());
		botonIndices.setBackgroundResource(R.drawable.ayuda_indice);
		RelativeLayout.LayoutParams lpIndice = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpIndice.topMargin = Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
		// Placed under the top bar, over the buttons it describes, counting 44 dip per button from
		// the right edge.
		lpIndice.leftMargin = anchoPantalla - Auxiliar.getDip(44)*3/2 - Auxiliar.getDip(100)/2;
		rlAyuda.addView(botonIndices, lpIndice);
		
		// solo pintamos la ayuda de paginas si el dispositivo es lo suficientemente grande (es cuando se muestra el boton de thumbs)
		if (!smallDevice) {
			// boton paginas
			ImageView botonPaginas = new ImageView(getContext());
			botonPaginas.setBackgroundResource(R.drawable.ayuda_paginas);
			RelativeLayout.LayoutParams lpPaginas = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpPaginas.topMargin = Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
			lpPaginas.leftMargin = anchoPantalla - Auxiliar.getDip(44)*5/2 - Auxiliar.getDip(200)/2; // ancho de cada imagen 200
			rlAyuda.addView(botonPaginas, lpPaginas);
		}

		ImageView botonAvanzar = new ImageView(getContext());
		botonAvanzar.setBackgroundResource(R.drawable.ayuda_avanzar);
		RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp6.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rlAyuda.addView(botonAvanzar, lp6);
		
		ImageView botonRetroceder = new ImageView(getContext());
		botonRetroceder.setBackgroundResource(R.drawable.ayuda_retroceder);
		RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp7.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lp7.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rlAyuda.addView(botonRetroceder, lp7);
		
		// boton zoom
		ImageView botonZoom = new ImageView(getContext());
		botonZoom.setBackgroundResource(R.drawable.ayuda_manos);
		RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp9.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		if (smallDevice)
			lp9.topMargin = altoPantalla*2/7;
		else
			lp9.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rlAyuda.addView(botonZoom, lp9);
		
	}
	
	public void hideSections() {
		// The sections layer lives in InicioActivity's root view, not in this view, so it is
		// looked up there.
		View viewSecciones = ((InicioActivity)getContext()).inicio.findViewWithTag(TAG_FONDO_SECCIONES);
		
		if (viewSecciones != null) {
			((InicioActivity)getContext()).inicio.removeView(viewSecciones);
		}
	}

	public void showSections() {
		// Builds a sections list over the whole screen. A tap outside the list closes it.
		RelativeLayout rlSecciones = new RelativeLayout(getContext());
		rlSecciones.setTag(TAG_FONDO_SECCIONES);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		rlSecciones.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSections();
			}
		});
		
		((InicioActivity)getContext()).inicio.addView(rlSecciones, lp);

		// 54 dip per section, capped at the screen height minus both bars and 20 dip. Example: 8
		// sections need 432 dip.
		int altoList = Auxiliar.getDip(catalogo.listaSecciones.size()*54);
		int maxHeight = altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)*2 - Auxiliar.getDip(20);
		if (altoList > maxHeight)
			altoList = altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)*2 - Auxiliar.getDip(20);
		
		int anchoList = 0;
		if (smallDevice)
			anchoList = (int)Math.min(Auxiliar.getDip(300), anchoPantalla*0.7);
		else 
			anchoList = Auxiliar.getDip(300+40);
		
		// borde
		float[] borde = new float[8];
		// RoundRectShape takes x and y radii for each of the four corners, hence 8 values.
		borde[0] = 10;
		borde[1] = 10;
		borde[2] = 10;
		borde[3] = 10;
		borde[4] = 10;
		borde[5] = 10;
		borde[6] = 10;
		borde[7] = 10;
		RelativeLayout rlFondoLista = new RelativeLayout(getContext());
		RoundRectShape roundRectShapeFondoLista = new RoundRectShape(borde, null, null);
		ShapeDrawable shapeDrawableFondoLista = new ShapeDrawable (roundRectShapeFondoLista);
		shapeDrawableFondoLista.getPaint().setColor(Color.WHITE);
		rlFondoLista.setBackgroundDrawable(shapeDrawableFondoLista);
		rlFondoLista.getBackground().setAlpha(150);

		// The white frame is 10 px larger than the black list, and the list sits 5 px inside it,
		// leaving a 5 px border on each side.
		RelativeLayout.LayoutParams lpFondoLista = new RelativeLayout.LayoutParams(anchoList+10, altoList+10);
		if (smallDevice) {
			lpFondoLista.leftMargin = (anchoPantalla-(anchoList+10))/2;
			lpFondoLista.topMargin = (altoPantalla-(altoList+10))/2;
		} else {
			lpFondoLista.leftMargin = anchoPantalla-(anchoList+10)-Auxiliar.getDip(25);
			if ((anchoList+Auxiliar.getDip(30)*2) > anchoPantalla)
				lpFondoLista.leftMargin = (anchoPantalla-(anchoList+10))/2;
			lpFondoLista.topMargin = Auxiliar.getDip(50);
		}
		rlSecciones.addView(rlFondoLista, lpFondoLista);
		
		// borde
		RelativeLayout rlLista = new RelativeLayout(getContext());
		RoundRectShape roundRectShapeLista = new RoundRectShape(borde, null, null);
		ShapeDrawable shapeDrawableLista = new ShapeDrawable (roundRectShapeLista);
		shapeDrawableLista.getPaint().setColor(Color.BLACK);
		rlLista.setBackgroundDrawable(shapeDrawableLista);

		RelativeLayout.LayoutParams lpLista = new RelativeLayout.LayoutParams(anchoList, altoList);
		if (smallDevice) {
			lpLista.leftMargin = (anchoPantalla-anchoList)/2;
			lpLista.topMargin = (altoPantalla-altoList)/2;
		} else {
			lpLista.leftMargin = anchoPantalla-anchoList-Auxiliar.getDip(25) - 5;
			if ((anchoList+Auxiliar.getDip(30)*2) > anchoPantalla)
				lpLista.leftMargin = (anchoPantalla-anchoList)/2;
			lpLista.topMargin = Auxiliar.getDip(50)+5;
		}
		rlSecciones.addView(rlLista, lpLista);
		
		// ScrollView para meter todas las secciones
		ScrollView sv = new ScrollView(getContext());
		RelativeLayout.LayoutParams lpSV = new RelativeLayout.LayoutParams(anchoList-40, LayoutParams.MATCH_PARENT);
		lpSV.leftMargin = 20;
		lpSV.topMargin = 0;
		rlLista.addView(sv, lpSV);
		
		LinearLayout llAyuda = new LinearLayout(getContext());
		llAyuda.setOrientation(LinearLayout.VERTICAL);
		sv.addView(llAyuda);
		
		for (int i=0;i<catalogo.listaSecciones.size();i++) {
			
			// añadimos la sección
			TextView secTV = new TextView(getContext());
			LinearLayout.LayoutParams lpSecTV = new LinearLayout.LayoutParams(anchoList-40, Auxiliar.getDip(50));
			secTV.setLayoutParams(lpSecTV);
			secTV.setGravity(Gravity.CENTER_VERTICAL);
			secTV.setTextColor(Color.WHITE);
			secTV.setText(catalogo.listaSecciones.get(i));
			secTV.setTextSize(15);
			llAyuda.addView(secTV);
			
			// The tag holds the section index, which is also the index into listaPageSecciones.
			secTV.setTag(i);
			
			secTV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideSections();
					Integer iSeccion = (Integer)v.getTag();
					// listaPageSecciones holds the 1-based page that gotoPage expects.
					gotoPage(catalogo.listaPageSecciones.get(iSeccion));
				}
			});
			
			// línea de separación salvo en la última sección
			if (i < catalogo.listaSecciones.size() - 1) {
				View view2 = new View(getContext());
				view2.setLayoutParams(new LinearLayout.LayoutParams(anchoList-40, Auxiliar.getDip(4)));
				view2.setBackgroundColor(Color.GRAY);
				llAyuda.addView(view2);
			}
			
		}

	}

	private void closeThumbs() {
		
		// Slides the strip up by its own height before destroying it, and clears hayThumb on the
		// scroll.
		RelativeLayoutDestroy rlThumbs = (RelativeLayoutDestroy)findViewWithTag(TAG_FONDO_THUMBS);
		if (rlThumbs != null) {
			// quitamos el thumbs con animacion
			Auxiliar.animateDestroy(rlThumbs, 0, -alto_pagina_thumbs, this);		
			
			MiScroll mi_scroll = (MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
			mi_scroll.hayThumb = false;
		}
		
	}

	// cerrar los thumbs
	private void cerrarThumbs() {
		
		RelativeLayoutDestroy rlThumbs = (RelativeLayoutDestroy)findViewWithTag(TAG_FONDO_THUMBS);
		if (rlThumbs != null)
			removeView(rlThumbs);
		
	}

	// mostrar thumbnails de las paginas
	private void showThumbs() {
		
		// Second tap on the thumbs button closes the strip.
		View thumb = findViewWithTag(TAG_FONDO_THUMBS);
		if (thumb != null) {
			closeThumbs();
			return;
		}
		
		MiScroll mi_scroll = (MiScroll)findViewWithTag(TAG_HORIZONTAL_SCROLL);
		mi_scroll.hayThumb = true;
		
		// anadimos un rectangulo completo para poder quitar los thumbs con otro click
		RelativeLayoutDestroy rlThumbs = new RelativeLayoutDestroy(getContext());
		rlThumbs.setTag(TAG_FONDO_THUMBS);
		RelativeLayout.LayoutParams lpFonoThumbs = new RelativeLayout.LayoutParams(anchoPantalla, altoPantalla);
		rlThumbs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeThumbs();
			}
		});
		addView(rlThumbs, lpFonoThumbs);
		
		// añadimos un ScrollView horizontal con todas las miniaturas de cada página
		int separador_x = Auxiliar.getDip(4);
		int ancho_pagina = Auxiliar.getDip(160) - separador_x; 
		// Thumb height keeps the thumbnail aspect ratio at 156 dip wide plus 4 dip. widthThumbnail
		// must not be 0. Example, where getDip returns its argument: 120x160 gives 4 + 160*156/120
		// = 212, and 242 with the 30 dip added below.
		int alto_imagen_thumb = separador_x + ((catalogo.heightThumbnail * ancho_pagina) / catalogo.widthThumbnail);
		alto_pagina_thumbs = Auxiliar.getDip(30) + alto_imagen_thumb;
		
		ScrollThumb hs = new ScrollThumb(getContext());
		hs.setBackgroundColor(Color.BLACK);
		hs.setTag(TAG_SCROLL_THUMBS);
		hs.numPaginas = numPaginas;
		hs.anchoImagenes = Auxiliar.getDip(160)+Auxiliar.getDip(5); // 160 + separador
		RelativeLayout.LayoutParams lpHsScroll = new RelativeLayout.LayoutParams(anchoPantalla, alto_pagina_thumbs);
		lpHsScroll.leftMargin = 0;
		// empieza oculto por encima de la pantalla para animar su entrada
		lpHsScroll.topMargin = -alto_pagina_thumbs;
		// Starts above the screen; the call to Auxiliar.animate further down brings it to 0.
		rlThumbs.addView(hs, lpHsScroll);
		
		// metemos un linear layout donde meter todas las paginas
		LinearLayout llThumbs = new LinearLayout(getContext());
		llThumbs.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lpLlThumbs = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, alto_pagina_thumbs);
		llThumbs.setLayoutParams(lpLlThumbs);
		hs.addView(llThumbs);

		// y margen en el comienzo
		View viewSpace = new View(getContext());
		LinearLayout.LayoutParams lpViewSpace = new LinearLayout.LayoutParams(Auxiliar.getDip(5), alto_pagina_thumbs);
		viewSpace.setLayoutParams(lpViewSpace);
		llThumbs.addView(viewSpace);
		
		// ahora añadimos todas las páginas
		for (int i=0;i<numPaginas;i++) {
			
			String rutaPagina = rutaImagenesThumb.replace("%i", "" + (i+1));
			
			final String[] rutaThumb = {catalogo.id, "thum"};
			Boolean thumbOnline = true;
			if (descargado)
				thumbOnline = false;
			
			PageThumb pageThumb = new PageThumb(getContext(), i+1, rutaPagina, ancho_pagina, alto_imagen_thumb, thumbOnline, rutaThumb);
			pageThumb.borderWidth = Auxiliar.getDip(4);
			pageThumb.borderColor = "#363636";
			pageThumb.setLayoutParams(new LinearLayout.LayoutParams(Auxiliar.getDip(160), alto_pagina_thumbs));
			// The id is the 0-based page index; the click handler adds 1 to get the page number.
			pageThumb.setId(i);
			// si entra en pantalla se carga la imagen, si no se cargará con el scroll
			if (i * (Auxiliar.getDip(160)+Auxiliar.getDip(5)) < anchoPantalla)
				pageThumb.getImage();
			pageThumb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// atrasamos 100ms el salto a dicha página
					RunPageThumbGoto runGoto = new RunPageThumbGoto();
					runGoto.pagina = v.getId()+1;
					// The jump waits 100 ms. RunPageThumbGoto drops it if the strip was closed in
					// the meantime.
					v.postDelayed(runGoto, 100);
				}
			});
			llThumbs.addView(pageThumb);

			// y margen
			View view = new View(getContext());
			LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(Auxiliar.getDip(5), alto_pagina_thumbs);
			view.setLayoutParams(lpView);
			llThumbs.addView(view);

		}
		
		// animamos la entrada del Thumbs
		Auxiliar.animate(hs, 0, 0);

		// movemos el thumb a la posición actual
		int scrollToX = 0;
		RunScrollThumb runScroll = new RunScrollThumb();
		if (anchoPantalla < altoPantalla) {
			// Centres the current thumb. Thumb j starts near j * 165 dip, so its middle sits half
			// a thumb further on.
			scrollToX = mi_scroll.actualPage*(Auxiliar.getDip(160)+Auxiliar.getDip(5)) - anchoPantalla/2 + (Auxiliar.getDip(160)+Auxiliar.getDip(5))/2; // ancho de las imagenes + el separador
		} else {
			// Centres on the gap between the two thumbs of the current screen: 0-based thumbs 2k-1
			// and 2k, which are pages 2k and 2k+1.
			int iPagina1 = mi_scroll.actualPage*2 - 1;
			scrollToX = iPagina1*(Auxiliar.getDip(160)+Auxiliar.getDip(5)) - anchoPantalla/2 + Auxiliar.getDip(160) + Auxiliar.getDip(5)/2; // centrado entre las dos paginas
		}
		
		runScroll.scrollToX = scrollToX;
		hs.postDelayed(runScroll, 50);
		
	}

	class CerrarThumbClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			freeThumbs();
		}
		
	}

	void freeThumbs() {
		
	}
	
	class RunScrollThumb implements Runnable {

		int scrollToX;
		
		@Override
		public void run() {

			// Runs 50 ms after the strip is built, so the thumbs are laid out before scrolling.
			// ScrollThumb then checks its images at the new position.
			ScrollThumb scroll = (ScrollThumb)findViewWithTag(TAG_SCROLL_THUMBS);
			scroll.scrollTo(scrollToX, 0);

			scroll.checkImagenes();
			
		}

	}

	class RunPageThumbGoto implements Runnable {

		/**
		 * 1-based page number, as gotoPage expects.
		 */
		int pagina;
		
		@Override
		public void run() {
			// siguen abiertos los thumbs?
			if (findViewWithTag(TAG_FONDO_THUMBS) != null) {
				// cerramos los thumb
				closeThumbs();
				
				// ir a esa página
				gotoPage(pagina);
			}
		}
		
	}

	@Override
	public void finishDownloadImage(int which, Bitmap bitmap) {
		// 0 is the index given to the ImageDownloader for the product image in showItem.
		if (which == 0) {
			// Cleared so hideItem does not cancel a task that has already finished.
			descargaImagenProducto = null;
			ImageView imagenProduct = (ImageView)((InicioActivity)getContext()).inicio.findViewWithTag(TAG_IMAGEN_ITEM_SHOW);
			if (imagenProduct != null) {
				
				int anchoBitmap = bitmap.getWidth();
				int altoBitmap = bitmap.getHeight();
				// modificamos el tamaño para que no sea muy alta la imagen
				
				if (altoBitmap > anchoBitmap) {
					// The longer side becomes tamanoImagen and the other keeps the ratio. Example:
					// a 400x600 bitmap with tamanoImagen 225 gives 150x225, then both go through
					// getDip.
					altoBitmap = tamanoImagen;
					anchoBitmap = (anchoBitmap*tamanoImagen) / bitmap.getHeight();
				} else {
					anchoBitmap = tamanoImagen;
					altoBitmap = (bitmap.getHeight()*tamanoImagen) / bitmap.getWidth();
				}
				imagenProduct.setLayoutParams(new LinearLayout.LayoutParams(Auxiliar.getDip(anchoBitmap), Auxiliar.getDip(altoBitmap)));
				imagenProduct.setImageBitmap(bitmap);
				imagenProduct.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Closes every overlay before dropping the pages, then forgets the catalog and empties the
	 * view.
	 */
	public void free() {
		
		// cerramos la ayuda si abierta
		cerrarAyuda();
		
		// quitamos los resultados de busqueda si el search esta abierto
		cerrarBusqueda();

		// quitamos los thumb si estuvieran areados
		cerrarThumbs();
		
		// cerramos las secciones
		hideSections();
		
		// cerramos el item que se hubiera abierto
		cierraItem();
		
		// quitamos las páginas del catalogo
		removePages();
		
		// Methods that read catalogo, such as showSections or abrirBusqueda, must not run after
		// this.
		catalogo = null;

		removeAllViews();

	}
	
	class RunImagenPagina implements Runnable {

		ImageTouch imagenPagina;
		Bitmap bitmap;
		int iPagina;
		
		@Override
		public void run() {
			// Sets the bitmap and centres it before finishDownloadImage measures the image
			// offsets.
			imagenPagina.setImageBitmap(bitmap);
			imagenPagina.init();
			imagenPagina.centrarImagen();

			finishDownloadImage(iPagina);

		}

	}


	class RunImagenLandscapePagina implements Runnable {

		ImageView imagenPagina;
		Bitmap bitmap;
		int iPagina;
		
		@Override
		public void run() {

			imagenPagina.setImageBitmap(bitmap);

			finishDownloadLandscape(iPagina);

		}

	}

	// quitar la ayuda o los thumb si hubiera
	public void backPressed() {
		// cerramos la búsqueda si estuviera abierta
		SearchView searchView = (SearchView)findViewWithTag(TAG_SEARCH_VIEW);
		// Each back press closes only the topmost layer, in this order: search, thumbs, sections,
		// help, item panel. With none open, the catalog closes.
		if (searchView != null) {
			searchView.volver();
			return;
		}

		// cerramos los thumb si estuvieran areados
		RelativeLayoutDestroy rlThumbs = (RelativeLayoutDestroy)findViewWithTag(TAG_FONDO_THUMBS);
		if (rlThumbs != null) {
			closeThumbs();
			return;
		}

		// cerramos las secciones
		View sections = ((InicioActivity)getContext()).inicio.findViewWithTag(TAG_FONDO_SECCIONES);
		if (sections != null) {
			hideSections();
			return;
		}

		// cerramos la ayuda si estuviera abierta
		View viewAyuda = findViewWithTag(TAG_AYUDA);
		if (viewAyuda != null) {
			cerrarAyuda();
			return;
		}
		
		View viewItem = ((InicioActivity)getContext()).inicio.findViewWithTag("FONDO_SHOW_ITEM");
		if (viewItem != null) {
			hideItem();
			return;
		}
		
		// no hay nada mas que cerrar, nos cerramos nosotros
		((InicioActivity)getContext()).cerrarCatalogo();
	}

	// cerramos la vista si hubiera
	public void hideItem() {
		
		View viewHide = ((InicioActivity)getContext()).inicio.findViewWithTag("FONDO_SHOW_ITEM");
		
		if (viewHide == null)
			return;
		
		// Cleared before the exit animation, so the buttons on the sliding panel do nothing.
		showItem = false;
		showItemCompartir = false;
		
		// A product image download still running is cancelled so it does not fill a removed panel.
		if (descargaImagenProducto != null) {
			descargaImagenProducto.cancel(true);
			descargaImagenProducto = null;
		}
		
		// Slides the panel down by a full screen height; Auxiliar.animateRemove takes it out of
		// the root view.
		Auxiliar.animateRemove(viewHide, 0, altoPantalla, ((InicioActivity)getContext()).inicio);
		
	}

	// cerrar view sin animacion
	public void cierraItem() {
		
		// Same panel as hideItem, removed at once without animation.
		View viewHide = ((InicioActivity)getContext()).inicio.findViewWithTag("FONDO_SHOW_ITEM");
		
		if (viewHide != null) {
			((InicioActivity)getContext()).inicio.removeView(viewHide);
		}

	}

	// mostrar informacion de lo que hemos tocado del catalogo
	public void showItem(int i) {

		// Only one item panel at a time; taps on other items are ignored while it is open.
		View view = ((InicioActivity)getContext()).inicio.findViewWithTag("FONDO_SHOW_ITEM");

		if (view != null)
			return;
		
		// el item que vamos a mostrar
		ItemCatalogo ic = catalogo.listaItems.get(i);
		
		// Starts one pixel above the bottom edge, below the visible area; Auxiliar.animate at the
		// end slides it to 0.
		int margenSup = (altoPantalla-1);
		RelativeLayout rlShow = new RelativeLayout(getContext());
		rlShow.setTag("FONDO_SHOW_ITEM");
		RelativeLayout.LayoutParams lpRlShow = new RelativeLayout.LayoutParams(anchoPantalla, altoPantalla);
		lpRlShow.leftMargin = 0;
		lpRlShow.topMargin = margenSup;
		lpRlShow.bottomMargin = -altoPantalla;

		rlShow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideItem();
			}
		});
		((InicioActivity)getContext()).inicio.addView(rlShow, lpRlShow);

		ImageView ivFondo = new ImageView(getContext());

		RelativeLayout.LayoutParams lpIvFondo = new RelativeLayout.LayoutParams(anchoPantalla, altoPantalla);
		ivFondo.setBackgroundResource(R.drawable.degradado_fondo);
		rlShow.addView(ivFondo, lpIvFondo);

		
		LinearLayout ll = new LinearLayout(getContext());
		// 101018 is the anchor for the share strip's RIGHT_OF rule below.
		ll.setId(101018);
		RelativeLayout.LayoutParams lpLl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpLl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		ll.setOrientation(LinearLayout.VERTICAL);
		rlShow.addView(ll, lpLl);
		ll.setGravity(Gravity.CENTER);
		
		// imagen
		if (smallDevice)
			tamanoImagen = 112;
		else
			tamanoImagen = 225;

		int sizeArticle = 0;
		if (smallDevice)
			sizeArticle = 50;
		else
			sizeArticle = 60;

		// medimos si va a caber en linea el boton compartir
		Boolean cabeEnLinea = true;
		// The share column fits beside the panel when the width covers 2 * 135 dip plus 6 item
		// sizes. Example: 270 + 6*60 = 630 dip on large devices, 570 dip on small ones.
		int anchoTotalBotonesCompartir = Auxiliar.getDip(135)*2+(Auxiliar.getDip(sizeArticle)*6); // 135 iconos compartir * 2

		if (anchoTotalBotonesCompartir > anchoPantalla)
			cabeEnLinea = false;
		
		// ancho disponible para el texto
		int anchoTexto = anchoPantalla;
		if (cabeEnLinea)
			anchoTexto = anchoPantalla - Auxiliar.getDip(135)*2; // 135 iconos compartir * 2

		// altura total con imagen
		int alturaReal = Auxiliar.getDip(tamanoImagen)+Auxiliar.getDip(20)+Auxiliar.getTextHeight(ic.name, anchoTexto, 22, Auxiliar.getFont(getContext()))+Auxiliar.getDip(20)
				+ (smallDevice ? Auxiliar.getDip(50) : Auxiliar.getDip(65));
		
		// si no cabe en linea sumar el espacio de la tira de compartir debajo
		if (!cabeEnLinea)
			alturaReal += Auxiliar.getDip(20)+Auxiliar.getDip(65);
		
		// The product image is added only if the image, the text, the buttons and any share row
		// all fit in the screen height.
		if (alturaReal < altoPantalla) {
			ImageView ivItem = new ImageView(getContext());
			ivItem.setVisibility(View.INVISIBLE);
			ivItem.setBackgroundColor(Color.WHITE);
			ivItem.setPadding(Auxiliar.getDip(10), Auxiliar.getDip(10), Auxiliar.getDip(10), Auxiliar.getDip(10));
			LinearLayout.LayoutParams lpIvItem = new LinearLayout.LayoutParams(Auxiliar.getDip(tamanoImagen), Auxiliar.getDip(tamanoImagen));
		
			ivItem.setTag(TAG_IMAGEN_ITEM_SHOW);
			// Downloads under index 0, which finishDownloadImage(int, Bitmap) uses to size and
			// show the image.
			descargaImagenProducto = new ImageDownloader(0, this);
			descargaImagenProducto.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ic.thumb});
			ivItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// consumimos el click sobre la imagen
				}
			});
			ll.addView(ivItem, lpIvItem);
		}
		
		
		// texto
		TextView itemText = new TextView(getContext());
		itemText.setTypeface(Auxiliar.getFont(getContext()));
		itemText.setMaxWidth(anchoTexto);
		itemText.setTextColor(Color.parseColor(Constantes.amarilloTexto));
		itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		itemText.setText(ic.name);
		itemText.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lpItemText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpItemText.setMargins(Auxiliar.getDip(20), Auxiliar.getDip(20), Auxiliar.getDip(20), Auxiliar.getDip(20));
		ll.addView(itemText, lpItemText);
		
		LinearLayout llBotones = new LinearLayout(getContext());
		LinearLayout.LayoutParams lpLlBotones = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llBotones.setGravity(Gravity.CENTER);
		ll.addView(llBotones, lpLlBotones);
		
		// boton mas info
		ImageView botonMasInfo = new ImageView(getContext());
		LinearLayout.LayoutParams lpBotonMasInfo = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		botonMasInfo.setBackgroundResource(R.drawable.boton_mas_info);
		llBotones.addView(botonMasInfo, lpBotonMasInfo);
		botonMasInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// showItem is false once hideItem has started, so a late tap only closes the
				// panel.
				if (showItem)
					openWeb(ic.url);
				hideItem();
			}
		});
		
		// boton añadir a lista
		ImageView botonLista = new ImageView(getContext());
		LinearLayout.LayoutParams lpBotonLista = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		botonLista.setBackgroundResource(R.drawable.boton_add_lista);
		llBotones.addView(botonLista, lpBotonLista);
		botonLista.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (showItem) {
					
					// obtenemos el numero de elementos actual para agregar un nuevo elemento a la lista
					SharedPreferences prefs = v.getContext().getSharedPreferences("CatalogosECI", Context.MODE_PRIVATE);
					// The list is stored as indexed pairs. Example: with total_lista 3, this
					// writes articulo3 and url3 and raises the total to 4.
					int final_lista = prefs.getInt("total_lista", 0);
					final_lista++;
					
					// añadimos el articulo a la lista
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("articulo" + (final_lista-1), ic.name);
					editor.putString("url" + (final_lista-1), ic.url);
					editor.putInt("total_lista", final_lista);
					editor.commit();
					
					((InicioActivity)v.getContext()).abrirMiLista();
					
				}
				
				// quitamos la vista
				hideItem();
			}
		});
		
		
		// boton compartir
		ImageView botonCompartir = new ImageView(getContext());
		LinearLayout.LayoutParams lpBotonCompartir = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		botonCompartir.setBackgroundResource(R.drawable.compartir);
		llBotones.addView(botonCompartir, lpBotonCompartir);
		botonCompartir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// estamos mostrando?
				View viewTira = ((InicioActivity)v.getContext()).inicio.findViewWithTag(TAG_TIRA_COMPARTIR_PRODUCTO);
				// Toggles both the strip and the icons; the icon row has to be in the same root
				// view.
				if (viewTira.getVisibility() == View.INVISIBLE) {
					viewTira.setVisibility(View.VISIBLE);
					((InicioActivity)v.getContext()).inicio.findViewWithTag(TAG_LINEA_ICONOS_COMPARTIR_PRODUCTO).setVisibility(View.VISIBLE);
					showItemCompartir = true;
				} else {
					hideCompartir();
				}
			}
		});
		
		// tira compartir
		ImageView tiraCompartir = new ImageView(getContext());
		tiraCompartir.setVisibility(View.INVISIBLE);
		tiraCompartir.setTag(TAG_TIRA_COMPARTIR_PRODUCTO);
		RelativeLayout.LayoutParams lpRlTiraCompartir = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// menu iconos
		LinearLayout llIconos = new LinearLayout(getContext());
		llIconos.setVisibility(View.INVISIBLE);
		llIconos.setTag(TAG_LINEA_ICONOS_COMPARTIR_PRODUCTO);

		ImageView botonFacebook = new ImageView(getContext());
		botonFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// estamos mostrando? (aseguramos que hemos visto esta opción)
				if (showItemCompartir) {
					
					CompartirMensaje cm = new CompartirMensaje(2, 3, ic.name, ic.url, null);
					// creamos la clase de envio del mensaje
					((InicioActivity)v.getContext()).miEnvio = new EnvioCompartirMensaje(cm, (Activity)v.getContext());
					// iniciamos el envio
					((InicioActivity)v.getContext()).miEnvio.enviarMensaje();

				}
				
				// quitar view compartir
				hideCompartir();
			}
		});
		LinearLayout.LayoutParams lpBotonFacebook = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llIconos.addView(botonFacebook, lpBotonFacebook);

		ImageView botonTwitter = new ImageView(getContext());
		botonTwitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// estamos mostrando? (aseguramos que hemos visto esta opción)
				if (showItemCompartir) {
					
					CompartirMensaje cm = new CompartirMensaje(1, 3, ic.name, ic.url, null);
					// creamos la clase de envio del mensaje
					((InicioActivity)v.getContext()).miEnvio = new EnvioCompartirMensaje(cm, (Activity)v.getContext());
					// iniciamos el envio
					((InicioActivity)v.getContext()).miEnvio.enviarMensaje();

				}
				
				// quitar view compartir
				hideCompartir();
			}
		});
		LinearLayout.LayoutParams lpBotonTwitter = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llIconos.addView(botonTwitter, lpBotonTwitter);

		ImageView botonPinterest = new ImageView(getContext());
		botonPinterest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// estamos mostrando? (aseguramos que hemos visto esta opción)
				if (showItemCompartir) {

					// Uses the item thumbnail when there is one, otherwise the high-resolution
					// page image.
					String imageUrl = "";
					
					if (ic.thumb != "")
						imageUrl = ic.thumb;
					else
						imageUrl = catalogo.getHiResURLPage(ic.pageCatalog);
					
					CompartirMensaje cm = new CompartirMensaje(4, 3, ic.name, ic.url, imageUrl);
					// creamos la clase de envio del mensaje
					((InicioActivity)v.getContext()).miEnvio = new EnvioCompartirMensaje(cm, (Activity)v.getContext());
					// iniciamos el envio
					((InicioActivity)v.getContext()).miEnvio.enviarMensaje();

				}
				
				// quitar view compartir
				hideCompartir();
			}
		});
		LinearLayout.LayoutParams lpBotonPinterest = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llIconos.addView(botonPinterest, lpBotonPinterest);

		ImageView botonCorreo = new ImageView(getContext());
		botonCorreo.setBackgroundResource(R.drawable.compartir_icono_correo_small);
		botonCorreo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// estamos mostrando? (aseguramos que hemos visto esta opción)
				if (showItemCompartir) {
					
					CompartirMensaje cm = new CompartirMensaje(6, 3, ic.name, ic.url, null);
					// creamos la clase de envio del mensaje
					((InicioActivity)v.getContext()).miEnvio = new EnvioCompartirMensaje(cm, (Activity)v.getContext());
					// iniciamos el envio
					((InicioActivity)v.getContext()).miEnvio.enviarMensaje();

				}
				
				// quitar view compartir
				hideCompartir();
			}
		});
		LinearLayout.LayoutParams lpBotonCorreo = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llIconos.addView(botonCorreo, lpBotonCorreo);

		// Narrow screens put the strip and the icons in a row under the buttons. Wide screens put
		// them in a column to the right of the panel content.
		if (!cabeEnLinea) { // no cabe en linea, pasamos las imagenes por debajo y centradas
			
			// icono tira compartir arriba
			tiraCompartir.setBackgroundResource(R.drawable.compartir_tira_iconos_small);
			lpRlTiraCompartir.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			ll.addView(tiraCompartir, lpRlTiraCompartir);
			
			// grupo de iconos en linea
			llIconos.setOrientation(LinearLayout.HORIZONTAL);
			llIconos.setGravity(Gravity.CENTER);
			ll.addView(llIconos, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						
		} else {

			// icono tira compartir
			tiraCompartir.setBackgroundResource(R.drawable.compartir_tira_iconos);
			// 101017 is the anchor for the icons' RIGHT_OF rule below.
			tiraCompartir.setId(101017);
			lpRlTiraCompartir.addRule(RelativeLayout.RIGHT_OF, 101018);
			lpRlTiraCompartir.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			rlShow.addView(tiraCompartir, lpRlTiraCompartir);
			
			// grupo de iconos
			llIconos.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams lpLlIconos = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpLlIconos.addRule(RelativeLayout.RIGHT_OF, 101017);
			lpLlIconos.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			rlShow.addView(llIconos, lpLlIconos);
			
		}

		// ajustar las imagenes de los iconos compartir según el tamaño del dispositivo
		if (smallDevice) {
			botonFacebook.setBackgroundResource(R.drawable.compartir_icono_facebook_small);
			botonTwitter.setBackgroundResource(R.drawable.compartir_icono_twitter_small);
			botonPinterest.setBackgroundResource(R.drawable.compartir_icono_pinterest_small);
			botonCorreo.setBackgroundResource(R.drawable.compartir_icono_correo_small);
		} else {
			botonFacebook.setBackgroundResource(R.drawable.compartir_icono_facebook);
			botonTwitter.setBackgroundResource(R.drawable.compartir_icono_twitter);
			botonPinterest.setBackgroundResource(R.drawable.compartir_icono_pinterest);
			botonCorreo.setBackgroundResource(R.drawable.compartir_icono_correo);
		}
		
		Auxiliar.animate(rlShow, 0, 0);

		// Set last, so the buttons act only once the panel is complete.
		showItem = true;
		
	}


	private void hideCompartir() {

		// Cleared first, so icon taps are ignored even if the views are not found.
		showItemCompartir = false;

		View tiraCompartir = ((InicioActivity)getContext()).inicio.findViewWithTag(TAG_TIRA_COMPARTIR_PRODUCTO);
		if (tiraCompartir != null)
			tiraCompartir.setVisibility(View.INVISIBLE);

		View lineaCompartir = ((InicioActivity)getContext()).inicio.findViewWithTag(TAG_LINEA_ICONOS_COMPARTIR_PRODUCTO);
		if (lineaCompartir != null)
			lineaCompartir.setVisibility(View.INVISIBLE);
		
	}

	private void openWeb(String p_url) {
		// Opens the item url in OpenWeb; the result comes back under ACTIVITY_AYUDA.
		Intent intent = new Intent(getContext(), OpenWeb.class);
		intent.putExtra("url", p_url);
		((Activity)getContext()).startActivityForResult(intent, ACTIVITY_AYUDA);
	}

	private void abrirBusqueda() {
		// creamos la vista con la funcionalidad de busqueda
		SearchView searchView = new SearchView(getContext(), stringSearch, catalogo.id);
		// The search view takes the thumbnail path and sizes of the loaded catalog, so catalogo
		// must be set.
		searchView.setTag(TAG_SEARCH_VIEW);
		searchView.online = online;
		// pasamos información de las dimensiones del search y de la ruta de las thumbs
		searchView.widthSearch = catalogo.widthSearch;
		searchView.heightSearch = catalogo.heightSearch;
		searchView.urlThumb = rutaImagenesThumb;
		searchView.widthThumb = catalogo.widthThumbnail;
		searchView.heightThumb = catalogo.heightThumbnail;
		searchView.catalogoId = catalogo.id;
		// mostramos
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(searchView, rlp);

		// si no hay ningún string escrito poner el foco en el editar msg
		if (stringSearch == "")
			searchView.focusEditText();
	}

	public void cerrarBusqueda() {
		// Clearing stringSearch here is why searchResult stores its values only after calling
		// this.
		stringSearch = "";
		SearchView searchView = (SearchView)findViewWithTag(TAG_SEARCH_VIEW);
		if (searchView != null) {
			// quitamos lo que podamos y cerramos
			searchView.free();
			removeView(searchView);
		}
	}

	// hemos recibido un dato, recibir y mostrar resultado search
	
	public void searchResult(int p_pageSearch, double p_xSearch, double p_ySearch, double p_widthSearch, double p_heightSearch, String p_stringSearch) {
		// cerramos el search
		cerrarBusqueda();
		
		// pasamos el dato del search a nuestra clase para poder ser mostrado si existe en la página actual
		pageSearch = p_pageSearch;
		xSearch = p_xSearch;
		ySearch = p_ySearch;
		widthSearch = p_widthSearch;
		heightSearch = p_heightSearch;
		// Set after cerrarBusqueda, which would otherwise clear stringSearch. Then the result's
		// page is freed so it rebuilds with the search box, and gotoPage opens it.
		stringSearch = p_stringSearch;

		// destruimos la pagina del resultado para que se vuelva a crear con el SEARCH
		freePageSearch(pageSearch);
		
		// mostramos la información del search
		gotoPage(pageSearch);

	}

}
