/*
 * Builds the whole home screen in code on one root RelativeLayout, loads the catalog library, and
 * manages downloads of individual catalogs. The first resume, or a resume more than ten minutes
 * after a pause, clears the screen and reads the library XML. When online, a background
 * ParserBiblioteca reads it; when offline, a cached copy is parsed on the UI thread. In both cases
 * the parser calls finishReadBiblioteca, which prunes stale folders, filters catalogs by date and
 * builds the covers and bars. Panels such as the map, list, credits, share and catalog detail are
 * not kept in fields: every open, close, rotate and back method finds them on inicio by tag or id.
 * Downloads run as DescargaProyecto tasks, registered in descargasActivas by catalog id, and
 * report progress to the matching Cover.
 */
package com.landerex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Size;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.security.ProviderInstaller;
import com.landerex.bib.Biblioteca;
import com.landerex.bib.BigCoverController;
import com.landerex.bib.CatalogoBiblioteca;
import com.landerex.bib.Cover;
import com.landerex.bib.ParserBiblioteca;
import com.landerex.catalogo.CatalogoView;
import com.landerex.catalogo.ScrollThumb;
import com.landerex.centros.MapaView;
import com.landerex.globales.Auxiliar;
import com.landerex.globales.CompartirMensaje;
import com.landerex.globales.Configuracion;
import com.landerex.globales.Constantes;
import com.landerex.globales.EnvioCompartirMensaje;
import com.landerex.globales.ImageDownloadTask;
import com.landerex.globales.ImageDownloader;
import com.landerex.globales.Utils;
import com.landerex.globales.VenanaConfirmacionCaller;
import com.landerex.globales.VentanaConfirmacion;
import com.landerex.globales.VentanaMensaje;
import com.landerex.globales.VentanaTwitter;
import com.landerex.globales.XMLFunctions;
import com.landerex.lista.MiListaView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLContext;

/**
 * Besides being the activity, it receives finished image downloads through finishDownloadImage,
 * accepted confirmation dialogs through confirm, and the answer to the location permission request
 * through onRequestPermissionsResult.
 */
public class InicioActivity extends AppCompatActivity
		implements ImageDownloadTask, VenanaConfirmacionCaller,
		ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Request code passed to requestPermissions in checkLocationPermission and matched again in
	 * onRequestPermissionsResult, so both places must use this constant.
	 */
	public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

	/**
	 * Root view passed to setContentView. Every panel, bar and cover container is a child or
	 * grandchild of it, and the code finds them again with findViewWithTag or findViewById on it.
	 */
	public RaizView inicio;

	/**
	 * Usable width in pixels. It is written by onCreate, by RaizView.onMeasure on every measure
	 * pass, by onConfigurationChanged and by rotatePortadas, and it is read when sizing every
	 * panel.
	 */
	public int anchoPantalla;
	/**
	 * Usable height in pixels. In onMeasure it already excludes altoStatusBar, so panels sized
	 * with it fit below the status bar.
	 */
	public int altoPantalla;
	/**
	 * Computed once in onCreate from the first screen size. It picks the small icon set and a
	 * smaller extra height in the detail-panel layout estimate.
	 */
	public boolean smallDevice;

	/**
	 * Catalogs that are currently in their date window, in display order. A catalog's index here
	 * is also the view id of its Cover in the scroll, the id passed to click handlers and the
	 * auxiliar1 value carried by confirmation dialogs. It stays null until the first
	 * finishReadBiblioteca.
	 */
	ArrayList<CatalogoBiblioteca> listaCatalogos;

	/**
	 * Set when the share strip in the detail panel is opened and cleared by
	 * cerrarCompartirCatalogo. Share icons send a message only while it is true.
	 */
	private boolean mostrarCompartirCatalogo = false;
	/**
	 * Same gate for the app-share panel. It is set at the very end of abrirCompartirApp and
	 * cleared when that panel closes.
	 */
	private boolean mostrarCompartirApp = false;

	/**
	 * Last share sender. It is kept so onActivityResult can hand the authorisation verifier back
	 * to the sender that started that activity.
	 */
	public EnvioCompartirMensaje miEnvio;

	/**
	 * Running downloads keyed by catalog id. descargarCatalogo adds an entry before the task
	 * starts. Finishing, cancelling and deleting remove it. finishReadBiblioteca reads it to keep
	 * a catalog marked as downloading when the library is reread mid-download.
	 */
	Hashtable<String,DescargaProyecto> descargasActivas;
	/**
	 * Non-null only while a library parse is pending. RunParserXml reads it from a posted
	 * runnable, and finishReadBiblioteca clears it.
	 */
	ParserBiblioteca parserBiblioteca = null;

	/**
	 * View tags used with findViewWithTag. That call returns the first match, so each tag must
	 * identify exactly one live view.
	 */
	private static final String TAG_BARRA_SUPERIOR= "BarraSuperior";
	private static final String TAG_BARRA_INFERIOR= "BarraInferior";

	private static final String TAG_BOTON_INICIO = "BotonInicio";
	private static final String TAG_BOTON_VOLVER = "BotonVolver";
	private static final String TAG_BOTON_MAPA = "BotonMapa";
	private static final String TAG_BOTON_MILISTA = "BotonMiLista";
	private static final String TAG_BOTON_COMPARTIR = "BotonCompartir";
	private static final String TAG_BOTON_INFORMACION = "BotonInformacion";

	private static final String TAG_SEPARADOR_1 = "Separador_1";
	private static final String TAG_SEPARADOR_2 = "Separador_2";
	private static final String TAG_SEPARADOR_3 = "Separador_3";
	private static final String TAG_SEPARADOR_4 = "Separador_4";

	private static final String TAG_FONDO_SCROLL = "Fondo_Scroll_inicio";
	private static final String TAG_SCROLL_PORTADAS_INICIO = "Scroll_portadas_inicio";
	private static final String TAG_PORTADAS_GRANDES = "Portadas_Grandes";
	private static final String TAG_CARGANDO_PORTADAS_GRANDES= "Loading_Portadas_Grandes";

	private static final String TAG_TIRA_COMPARTIR = "Tita_Iconos_Compartir_catalogo";
	private static final String TAG_COMPARTIR_APP = "Compartir_APP";
	private static final String TAG_INFORMACION = "Informacion_Creditos";

	/**
	 * Public, unlike the other tags, so these two are reachable outside the activity. The loading
	 * tag marks the spinner that finishReadBiblioteca removes.
	 */
	public static final String TAG_LOADING_BIBLIOTECA_XML = "Loading_Biblioteca_XML";
	public static final String TAG_VENTANA_TWITTER = "Ventana_Twitter_inicio";

	private static final String TAG_BOTON_CANCELAR_DESCARGAS = "BotonCancelarDescargas";

	private static final String TAG_LINEA_ICONOS_COMPARTIR_CATALOGO = "Linea_Iconos_Compartir_Catalogo";
	private static final String TAG_CONTENEDOR_CATALOGO= "TAG_CONTENEDOR_CATALOGO_VIEW";
	private static final String TAG_CATALOGO= "CATALOGO_VIEW";
	private static final String TAG_MAPA= "MAPA_VIEW";
	private static final String TAG_MILISTA= "MILISTA_VIEW";
	private static final String TAG_VENTANA_CONFIRMACION = "Ventana_Confirmacion";

	/**
	 * Becomes true after the first finishReadBiblioteca and stays true for the life of the
	 * activity. rotateInicio and rotatePortadas return early until then, because the bars and
	 * covers they resize do not exist yet.
	 */
	private Boolean finishParsingBiblioteca = false;

	/**
	 * Result of the last connectivity check in leerBibliotecaXml. Covers and catalog views receive
	 * it, and it selects which buttons the detail panel offers.
	 */
	public boolean online;

	/**
	 * Number of leading catalogs shown by BigCoverController instead of the thumbnail scroll: 3 on
	 * large screens with at least three catalogs, otherwise 0. getCover uses it to decide where to
	 * look for a catalog's Cover.
	 */
	private int deltaScroll = 0;

	/**
	 * Difference between the window size and the measured root size, recorded in
	 * RaizView.onMeasure. Before API 30, getAltoPantalla subtracts it.
	 */
	private int altoStatusBar;

	/**
	 * The single map view, created in onCreate and handed to every MapaView. The activity
	 * lifecycle calls are forwarded to it. It is null when creation threw, and then the map button
	 * shows the disabled icon and ignores taps.
	 */
	MapView mapView = null;

	/**
	 * Wall-clock time of the last onPause. The value 0 means no pause has happened yet, which
	 * onResume treats like a long absence.
	 */
	private long timestampPause = 0;

	/**
	 * Each press closes only the topmost open layer, checked in this fixed order, and returns.
	 * Only when none is present does the press reach an open catalog view, and only with no
	 * catalog does it reach the default behaviour that leaves the activity. Reordering these
	 * checks changes which layer a press dismisses first.
	 */
	@Override
	public void onBackPressed() {

		MapaView mapView = (MapaView)inicio.findViewWithTag(TAG_MAPA);
		if (mapView != null) {
			cerrarMapa();
			return;
		}

		MiListaView miLista = (MiListaView)inicio.findViewWithTag(TAG_MILISTA);
		// The list counts as open only while visible, which matches the condition cerrarMiLista
		// checks before closing it.
		if(miLista != null && miLista.getVisibility() == View.VISIBLE){
			cerrarMiLista();
			return;
		}

		RelativeLayout compartirApp = (RelativeLayout) inicio.findViewWithTag(TAG_COMPARTIR_APP);
		if(compartirApp != null){
			cerrarCompartirApp();
			return;
		}

		View informacion = inicio.findViewWithTag(TAG_INFORMACION);
		if(informacion != null){
			cerrarInformacion();
			return;
		}

		// The catalog detail panel carries the numeric id 10003 set in muestaInfoCatalogo rather
		// than a tag, so it is looked up by id here and everywhere else.
		View vistaCatalogo = findViewById(10003);
		if (vistaCatalogo != null){
			cerrarInfoCatalogo();
			return;
		}

		// Tag for message windows. The string literal has to match the tag used where those
		// windows are added.
		View vistaError = inicio.findViewWithTag("Ventana_mensaje_aviso");
		if (vistaError != null){
			inicio.removeView(vistaError);
			return;
		}

		View pantallaTwitter = inicio.findViewWithTag(TAG_VENTANA_TWITTER);
		if (pantallaTwitter != null){
			inicio.removeView(pantallaTwitter);
			return;
		}
		
		View vistaConfirmacion = inicio.findViewWithTag(TAG_VENTANA_CONFIRMACION);
		if (vistaConfirmacion != null){
			inicio.removeView(vistaConfirmacion);
			return;
		}

		View ventanaError = inicio.findViewWithTag("TAG_VENTANA_ERROR");
		if (ventanaError != null){
			inicio.removeView(ventanaError);
			return;
		}

		// The open catalog handles the press itself, and super is skipped, so the activity stays
		// open while a catalog is shown.
		CatalogoView catalogoView = (CatalogoView)inicio.findViewWithTag(TAG_CATALOGO);
		if (catalogoView != null){
			catalogoView.backPressed();
			return;
		}

		// Si no hay un catalogo abierto o ninguna de las otras pantallas salimos de la aplicación
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(mapView != null)
			mapView.onDestroy();
	}

	@Override
	protected void onPause(){
		// Recorded before super so the elapsed time onResume measures starts at the moment of
		// pausing.
		this.timestampPause = System.currentTimeMillis();
		super.onPause();
		if(mapView != null)
			mapView.onPause();
	}

	@Override
	protected void onResume(){
		// Read before super.onResume so the comparison with timestampPause uses the moment of
		// resuming.
		long now = System.currentTimeMillis();
		// Handling last application state
		super.onResume();

		// The base paths live in static fields, so they are refreshed on every resume before
		// anything below reads or writes files.
		Auxiliar.rutaBase = this.getFilesDir().getAbsolutePath();
		Utils.rutaBase = Auxiliar.rutaBase;

		if(mapView != null)
			mapView.onResume();
		// Resets the screen on the first resume after onCreate (timestampPause is 0) or after more
		// than 600000 ms. For example, a pause at t and a resume at t plus 600001 ms gives 600001
		// > 600000, so everything is closed and the library is read again. Shorter pauses keep the
		// screen as it was.
		if(this.timestampPause == 0 || (now - this.timestampPause > 600000)) {
			// The catalog is closed first. cerrarCatalogo rebuilds the cover scroll, and
			// cierraPortadas below then removes it again before the reread.
			cerrarCatalogo();

			View vistaError = inicio.findViewWithTag("Ventana_mensaje_aviso");
			if (vistaError != null) {
				inicio.removeView(vistaError);
			}

			View pantallaTwitter = inicio.findViewWithTag(TAG_VENTANA_TWITTER);
			if (pantallaTwitter != null) {
				inicio.removeView(pantallaTwitter);
			}
			View vistaConfirmacion = inicio.findViewWithTag(TAG_VENTANA_CONFIRMACION);
			if (vistaConfirmacion != null) {
				inicio.removeView(vistaConfirmacion);
			}

			View ventanaError = inicio.findViewWithTag("TAG_VENTANA_ERROR");
			if (ventanaError != null) {
				inicio.removeView(ventanaError);
			}

			// The detail panel, map, list, credits and share panel are closed after the dialogs.
			// Each close method is a no-op when its view is absent.
			cerrarInfoCatalogo();

			cerrarMapa();
			cerrarMiLista();
			cerrarInformacion();

			cerrarCompartirApp();

			// The scroll must be removed before the reread: cargaPortadas reuses an existing
			// scroll and appends covers to it, so skipping this would show a second set of covers.
			// It relies on fondoScroll having been created in onCreate.
			cierraPortadas();
			leerBibliotecaXml();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Asks Google Play services to update the security provider, then creates and
			// initialises a TLSv1.2 context with default managers. Any of the four listed failures
			// is only printed, and startup continues.
			ProviderInstaller.installIfNeeded(this.getApplicationContext());
			SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
			sslContext.init(null, null, null);
			sslContext.createSSLEngine();
		} catch (GooglePlayServicesRepairableException
			| GooglePlayServicesNotAvailableException
			| NoSuchAlgorithmException
			| KeyManagementException e) {
			e.printStackTrace();
		}

		// When the intent merely brought an existing task to the front, this new instance finishes
		// before building any view.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
	    		finish();
	    		return; // nothing to do here
		}

		// Para asegurarnos del alto correcto, de la barra de estado
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Configuracion.cargaValoresStd();
		Configuracion.cargaValores();

		// Density is set before the first Auxiliar.getDip call, because all dp sizes in this class
		// go through that helper.
		Auxiliar.setDensity(this);

		// Any exception while creating the map view is absorbed. mapView is left null, which
		// disables the map button in the bottom bar.
		try{
			mapView = new MapView(this);
			mapView.onCreate(savedInstanceState);
		}catch (Exception e) {
			mapView = null;
		}
		MapsInitializer.initialize(this);

		// These are first estimates. RaizView.onMeasure overwrites both as soon as the root is
		// measured.
		anchoPantalla = Auxiliar.getWidthScreen(this);
		altoPantalla = Auxiliar.getHeightScreen(this);
		smallDevice = Auxiliar.smallDevice(anchoPantalla, altoPantalla);

		descargasActivas = new Hashtable<String,DescargaProyecto>();

		// The root subclass recomputes anchoPantalla and altoPantalla on every measure pass.
		inicio = new RaizView( this );
		inicio.setId(10001);

		inicio.setLayoutParams(
				new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.MATCH_PARENT)
				);

		// The background pattern is tiled in both directions across the whole root.
		Bitmap fondoTrama= BitmapFactory.decodeResource(this.getResources(),  R.drawable.fondo_trama);
		BitmapDrawable fondoTramaDraw = new BitmapDrawable(this.getResources(),fondoTrama);
		fondoTramaDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);   

		inicio.setBackgroundDrawable(fondoTramaDraw);
		setContentView(inicio);

		// Holder for the cover scroll and the large covers. It is created here empty.
		// cargaPortadas recreates it if missing, but cierraPortadas and finishCargaPortadas assume
		// it exists.
		RelativeLayout fondoScroll = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			);
		fondoScroll.setTag(TAG_FONDO_SCROLL);
		inicio.addView(fondoScroll,params);

	}


	/**
	 * Chooses the source of the library XML. Online, it shows a spinner and starts
	 * ParserBiblioteca on the thread pool. Offline, it reads the cached biblioteca.xml and has
	 * three outcomes: no cache, a cache without a cover element, or a usable cache. Only the last
	 * one is parsed, and it is still announced by a warning message.
	 */
	private void leerBibliotecaXml(){
		
		if(Utils.checkConexion(this)){
			online = true;
		
			ProgressBar progress = new ProgressBar(this);
			progress.setTag(TAG_LOADING_BIBLIOTECA_XML);
			// Parametros de la vista
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(70,70);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			inicio.addView(progress, params);
		
			parserBiblioteca = new ParserBiblioteca(this);
			// Runs on the shared thread pool rather than the default serial executor, so it does
			// not wait behind other tasks.
			parserBiblioteca.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);		
		}else{  // No hay conexion buscar XML de cache
			
			online = false;
			
			// The cached copy written by earlier runs.
			String cacheXml = Utils.getXmlDownloaded("biblioteca.xml");
			if(cacheXml == ""){ // No se leido nunca
				// Debemos marcar un error indicando tener conexión online obligatoria para realizar la primera lectura.
	            RunShowError error = new RunShowError();
	            error.titulo = "No hay conexión";
	            error.mensaje = "Es necesaria una primera conexión online";
	            inicio.postDelayed(error, 250);
	            
			}else{
				// A cached file with no cover element counts as never read correctly and is
				// treated like a missing cache.
				if(cacheXml.indexOf("<cover>") == -1){
					 // No se leido nunca el xml correctamente puesto que no existe cover
					RunShowError error = new RunShowError();
		            error.titulo = "No hay conexión";
		            error.mensaje = "Es necesaria una primera conexión online";
		            inicio.postDelayed(error, 250);
				}else{
					// Mostrar error de conexión previa
					
					RunShowError error = new RunShowError();
		            error.titulo = "No hay conexión";
		            error.mensaje = "Solo puede ver los catálogos descargados, cuyos contenidos pueden no estar actualizados";
		            inicio.postDelayed(error, 250);
					
					// Parsear XML ...
					parserBiblioteca = new ParserBiblioteca(this);
					
					// Both runnables are posted with the same 250 ms delay, the message first, so
					// the parse runs on the UI thread just after the warning is shown.
					RunParserXml runParserXml = new RunParserXml();
					runParserXml.xml = cacheXml;

					inicio.postDelayed(runParserXml, 250);
					
				}				
			}
		}	
	}		
	
	/**
	 * Root layout. After the normal measure, it works out the usable window size and stores it in
	 * the activity fields. On API 30 and later this is the window bounds minus the navigation-bar
	 * and display-cutout insets; earlier, it is the default display size. The gap between that
	 * size and the measured spec is taken as the status bar. For example, a 1080x2280 window
	 * measured at 1080x2200 gives altoStatusBar = max(0, 80) = 80 and altoPantalla = 2200.
	 */
	public class RaizView extends RelativeLayout {
		public RaizView(Context context){
			super(context);
		}
		@Override
		protected void onMeasure(int widthMeasureSpec,
				int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec ,heightMeasureSpec);

			int anchoWindow = 0;
			int altoWindow = 0;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
				WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
				Insets insets = metrics.getWindowInsets()
						.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
				int insetsWidth = insets.right + insets.left;
				int insetsHeight = insets.top + insets.bottom;
				Size size = new Size(metrics.getBounds().width() - insetsWidth,
						metrics.getBounds().height() - insetsHeight);
				anchoWindow = size.getWidth();
				altoWindow = size.getHeight();
			} else {
				Display display = getWindowManager().getDefaultDisplay();
				anchoWindow = display.getWidth();
				altoWindow = display.getHeight();
			}

			int anchoVista = MeasureSpec.getSize(widthMeasureSpec);
			int altoVista = MeasureSpec.getSize(heightMeasureSpec);
			// The larger of the width and height gaps is used, so the status bar is detected
			// whichever edge it takes space from.
			altoStatusBar = Math.max( anchoWindow - anchoVista, altoWindow - altoVista);

			anchoPantalla = anchoWindow;
			altoPantalla = altoWindow - altoStatusBar;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data );
		// Only a successful result for the authorisation request is forwarded, and only if a share
		// is pending. The verifier comes from the oauth_verifier extra.
		if (requestCode == EnvioCompartirMensaje.ACTIVITY_TWITTER && resultCode == RESULT_OK && miEnvio != null)
			miEnvio.autorizado(data.getStringExtra("oauth_verifier"));

		// The soft keyboard is hidden after every activity result, whatever the request code.
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inicio.getWindowToken(),0);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Sizes are read again from the window here, because the next measure pass has not run yet
		// when the rotate methods below need them.
		anchoPantalla = getAnchoPantalla();
		altoPantalla = getAltoPantalla();

		// Each rotate method resizes its view only if that view exists. Afterwards the share panel
		// and the detail panel are closed instead of being kept.
		rotateInicio();
		rotatePortadas();
		rotateError();
		rotateTwitter();
		rotateMapa();
		rotateMiLista();
		rotateCompartirApp();
		rotateInformacion();
		rotateCatalogo();
		
		cerrarCompartirApp();
		cerrarInfoCatalogo();
	}

	/**
	 * Repositions the bottom bar for the new width. The bar is split into five equal slots. Button
	 * i gets left margin i*W/5 + (W/5 - 44dp)/2, which centres a 44dp button in its slot, and
	 * separator i sits on the slot boundary i*W/5. For example, with W = 1000 px and 44dp = 88 px,
	 * slot = 200 and the map button margin = 200 + 56 = 256. These formulas must stay identical to
	 * the ones used when the bar is created in muestraPantallaInicio.
	 */
	private void rotateInicio(){
		
		if (!finishParsingBiblioteca) return;
		
		// The catalog container is resized to the new full screen.
		View contenedorCatalogo = inicio.findViewWithTag(TAG_CONTENEDOR_CATALOGO);
		if(contenedorCatalogo != null){
            RelativeLayout.LayoutParams contenedorParams = 
            		(RelativeLayout.LayoutParams)contenedorCatalogo.getLayoutParams();
            contenedorParams.width = anchoPantalla;
            contenedorParams.height = altoPantalla;
		} 

		View barraInferior = inicio.findViewWithTag(TAG_BARRA_INFERIOR);
		if (barraInferior != null){
			View boton = barraInferior.findViewWithTag(TAG_BOTON_INICIO);
			if (boton != null){
				RelativeLayout.LayoutParams botonParams = 
						(RelativeLayout.LayoutParams) boton.getLayoutParams();
				botonParams.leftMargin = (anchoPantalla / 5 - Auxiliar.getDip(44)) / 2;
				boton.requestLayout();
			}

			boton = barraInferior.findViewWithTag(TAG_BOTON_MAPA);
			if (boton != null){
				RelativeLayout.LayoutParams botonParams = 
						(RelativeLayout.LayoutParams) boton.getLayoutParams();
				botonParams.leftMargin = anchoPantalla / 5 + 
						(anchoPantalla / 5 - Auxiliar.getDip(44)) / 2;
				boton.requestLayout();
			}

			boton = barraInferior.findViewWithTag(TAG_BOTON_MILISTA);
			if (boton != null){
				RelativeLayout.LayoutParams botonParams = 
						(RelativeLayout.LayoutParams) boton.getLayoutParams();
				botonParams.leftMargin = anchoPantalla * 2 / 5 + 
						(anchoPantalla / 5 - Auxiliar.getDip(44)) / 2;
				boton.requestLayout();
			}

			boton = barraInferior.findViewWithTag(TAG_BOTON_COMPARTIR);
			if (boton != null){
				RelativeLayout.LayoutParams botonParams = 
						(RelativeLayout.LayoutParams) boton.getLayoutParams();
				botonParams.leftMargin = anchoPantalla * 3 / 5 + 
						(anchoPantalla / 5 - Auxiliar.getDip(44)) / 2;
				boton.requestLayout();
			}

			boton = barraInferior.findViewWithTag(TAG_BOTON_INFORMACION);
			if (boton != null){
				RelativeLayout.LayoutParams botonParams = 
						(RelativeLayout.LayoutParams) boton.getLayoutParams();
				botonParams.leftMargin = anchoPantalla * 4 / 5 + 
						(anchoPantalla / 5 - Auxiliar.getDip(44)) / 2;
				boton.requestLayout();
			}

			View separador = barraInferior.findViewWithTag(TAG_SEPARADOR_1);
			if (separador != null){
				RelativeLayout.LayoutParams separadorParams = 
						(RelativeLayout.LayoutParams) separador.getLayoutParams();
				separadorParams.leftMargin =  anchoPantalla / 5;
				separador.requestLayout();
			}

			separador = barraInferior.findViewWithTag(TAG_SEPARADOR_2);
			if (separador != null){
				RelativeLayout.LayoutParams separadorParams = 
						(RelativeLayout.LayoutParams) separador.getLayoutParams();
				separadorParams.leftMargin =  anchoPantalla * 2 / 5;
				separador.requestLayout();				
			}

			separador = barraInferior.findViewWithTag(TAG_SEPARADOR_3);
			if (separador != null){
				RelativeLayout.LayoutParams separadorParams = 
						(RelativeLayout.LayoutParams) separador.getLayoutParams();
				separadorParams.leftMargin =  anchoPantalla * 3 / 5;
				separador.requestLayout();				
			}

			separador = barraInferior.findViewWithTag(TAG_SEPARADOR_4);
			if (separador != null){
				RelativeLayout.LayoutParams separadorParams = 
						(RelativeLayout.LayoutParams) separador.getLayoutParams();
				separadorParams.leftMargin =  anchoPantalla * 4 / 5;
				separador.requestLayout();				
			}
		}

		// Barra Superior no hay que cambiar nada.


	}

	/**
	 * Message windows adapt their own layout to the new size.
	 */
	private void rotateError(){
		View vista = inicio.findViewWithTag("Ventana_mensaje_aviso");
		if (vista != null){
			((VentanaMensaje)vista).rotate(anchoPantalla, altoPantalla);
		}			
	}

	private void rotateTwitter(){
		View vista = inicio.findViewWithTag(TAG_VENTANA_TWITTER);
		if (vista != null){
			((VentanaTwitter)vista).rotate(anchoPantalla, altoPantalla);
		}			
	}



	/**
	 * Decides whether large covers fit the new size and rebuilds the cover area when the answer
	 * changes. Large size with large covers present: resize both and keep them. Small size with
	 * large covers present: free and remove both, then rebuild. Large size without large covers:
	 * drop the scroll and rebuild so cargaPortadas can add them. Small size without large covers:
	 * just recentre the scroll.
	 */
	private void rotatePortadas(){
		if (!finishParsingBiblioteca) return;
		
		anchoPantalla = getAnchoPantalla();
		altoPantalla = getAltoPantalla();
		
		// Rotamos Los Covers Grandes

		RelativeLayout fondoScroll = (RelativeLayout)inicio.findViewWithTag(TAG_FONDO_SCROLL);
		if (fondoScroll != null){
			ScrollThumb scroll = (ScrollThumb)inicio.findViewWithTag(TAG_SCROLL_PORTADAS_INICIO);
			if (scroll != null){

				anchoPantalla = getAnchoPantalla();
				altoPantalla = getAltoPantalla();
				// Only the screen size is checked here. cargaPortadas also requires at least three
				// catalogs, so a rebuild on a large screen with fewer catalogs still produces only
				// the scroll.
				Boolean esTablet = BigCoverController.checkSize(anchoPantalla,altoPantalla); 

				BigCoverController covers = (BigCoverController)fondoScroll.findViewWithTag(TAG_PORTADAS_GRANDES);
				if (covers != null){
					if(esTablet){// Es un tablet asi que rotamos
						RelativeLayout.LayoutParams coverParams = 
								(RelativeLayout.LayoutParams) covers.getLayoutParams();
						coverParams.width = anchoPantalla;
						coverParams.height = altoPantalla ;

						covers.rotate(anchoPantalla, altoPantalla);

						// Y rotamos el scroll;

						RelativeLayout.LayoutParams scrollParams = 
								(RelativeLayout.LayoutParams) scroll.getLayoutParams();
						scrollParams.width = anchoPantalla;
						scrollParams.height = Auxiliar.getDip(193);
						scrollParams.leftMargin = 0;
						// Puts the scroll at the bottom, above the bottom bar with a 10dp gap:
						// height - 193dp - bar height - 10dp.
						scrollParams.topMargin  = altoPantalla - Auxiliar.getDip(193) - 
													Auxiliar.getDip(Constantes.CON_ALTO_BARRAS) -
													Auxiliar.getDip(10) ;
						scroll.checkImagenes();

					}else{
						// Ya no caben las portadas grandes: se recrean las portadas
						covers.free();
						fondoScroll.removeView(covers);
						scroll.free();
						fondoScroll.removeView(scroll);
						cargaPortadas();
					}						
				}else{ // No están las portadas grandes
					if(esTablet){
						
						scroll.free();
						fondoScroll.removeView(scroll);
						
						cargaPortadas();
					}else{
						RelativeLayout.LayoutParams scrollParams = 
								(RelativeLayout.LayoutParams) scroll.getLayoutParams();
						scrollParams.width = anchoPantalla;
						scrollParams.height = Auxiliar.getDip(193);
						scrollParams.leftMargin = 0;
						// On small screens the scroll is centred vertically by a layout rule
						// instead of a computed margin.
						scrollParams.addRule(RelativeLayout.CENTER_VERTICAL);
						scroll.checkImagenes();
					}
				}
			}	
		}		

		
	}

	private void rotateMapa(){
		View vista = inicio.findViewWithTag(TAG_MAPA);
		if (vista != null){
			((MapaView)vista).rotate(anchoPantalla, altoPantalla);
		}			
	}
	private void rotateMiLista(){
		View vista = inicio.findViewWithTag(TAG_MILISTA);
		if (vista != null){
			// The list keeps its own LayoutParams object, and it is resized in place before the
			// list lays out its content for the new size.
			ViewGroup.LayoutParams params = vista.getLayoutParams();
			params.width = anchoPantalla;
			params.height = altoPantalla;
			((MiListaView)vista).rotate(anchoPantalla, altoPantalla);
		}			
	}
	
	private void rotateCatalogo(){
		View vista = inicio.findViewWithTag(TAG_CATALOGO);
		if (vista != null){
			// The open catalog's container is resized along with the catalog view itself.
			RelativeLayout contenedor = (RelativeLayout) inicio.findViewWithTag(TAG_CONTENEDOR_CATALOGO);
			ViewGroup.LayoutParams params = contenedor.getLayoutParams();
			params.width = anchoPantalla;
			params.height = altoPantalla;
			((CatalogoView)vista).rotate(anchoPantalla, altoPantalla);
		}			
	}

	/**
	 * Callback from the library parser with the full catalog set. It removes the loading spinner,
	 * marks parsing as finished and drops the parser. It then deletes every folder under the base
	 * path, other than portadas, whose name is not the id of a library catalog, and every file in
	 * portadas whose name is not a catalog id. Next it builds listaCatalogos and finally draws the
	 * home screen.
	 */
	public void finishReadBiblioteca(Biblioteca biblioteca){
        // Dibujar lista de portadas ....

		// Quitar la tarea de lectura bibliote XML
		View vistaCarga = inicio.findViewWithTag(TAG_LOADING_BIBLIOTECA_XML);
		inicio.removeView(vistaCarga);
		finishParsingBiblioteca = true;

		// liberar el parser de la biblioteca
		parserBiblioteca = null;

		// Comprobar si hay que borrar alguna carpeta.
		String basePath = Auxiliar.getPathForFile("",null);
		File baseDir = new File(basePath);
		File[] directorios = baseDir.listFiles();
		if (directorios != null){
			for (int i = 0; i < directorios.length; i++) {
				if (directorios[i].isDirectory()){
					// The portadas folder holds the cached cover images and is handled separately
					// below.
					if(  directorios[i].getName().equals("portadas") )
						continue;
					boolean esta = false;
					// Pruning compares against every library catalog, including ones not yet
					// started or already expired, so their folders survive this step.
					for( int j = 0; j < biblioteca.listaProyectos.size(); j++){
						if( biblioteca.listaProyectos.get(j).id.equals(directorios[i].getName()) ){
							esta =  true;
							break;
						}
					}
					if (!esta) {
						Utils.deleteDirectory(directorios[i]);	
					}
				}
				
			}
		}
		
		// Comprobar si hay que borrar alguna portada
		String portadasPath = basePath  + "/portadas";
		File portadasDir = new File(portadasPath);
		File[] portadas = portadasDir.listFiles();
		if (portadas != null){
			for (int i = 0; i < portadas.length; i++) {
				if (!portadas[i].isDirectory()){
					boolean esta = false;
					for( int j = 0; j < biblioteca.listaProyectos.size(); j++){
						if( biblioteca.listaProyectos.get(j).id.equals(portadas[i].getName()) ){
							esta =  true;
							break;
						}
					}
					if (!esta) {
						// Covers are single files named after the catalog id. deleteDirectory is
						// applied to each unmatched one.
						Utils.deleteDirectory(portadas[i]);	
					}
				}
			}
		}


		// Filtrar lista de catalogos fuera de fecha y buscar si esta en "CACHE" o no
		listaCatalogos = new ArrayList<CatalogoBiblioteca>();
		Date ahora = new Date();
		for (int i = 0; i < biblioteca.listaProyectos.size(); i++) {
			CatalogoBiblioteca catalogo = biblioteca.listaProyectos.get(i);
			// Catalogs whose start date is still in the future are skipped and keep any files they
			// have.
			if(catalogo.from.after(ahora)){
				continue;
			}
			// Expired catalogs are left out of the list, and their folder is deleted only when it
			// holds a downloaded catalogo.xml.
			if(catalogo.to.before(ahora)){
				String pathBorrado = basePath  + "/" + catalogo.id;
				File fDirCatalogo = new File(pathBorrado);
				File xmlDownloaded = new File(pathBorrado + "/catalogo.xml");
				if (xmlDownloaded.exists()) {
					Utils.deleteDirectory(fDirCatalogo);	
				}					
				continue;
			}

			// Refreshes the catalog's download state from what is stored on disk.
			catalogo.comprobarDescarga();

			// A download still running from before the reread keeps showing as in progress instead
			// of the state found on disk.
			if (descargasActivas.get(catalogo.id) != null){
				catalogo.descargado = CatalogoBiblioteca.CON_CATALOGO_DESCARGANDOSE;
			}

			listaCatalogos.add(catalogo);

		}

		muestraPantallaInicio();
		
	}
	
	/**
	 * Builds the home screen. Each part is created only when its tag is missing, so a reread after
	 * a resume rebuilds the covers but reuses the catalog container and both bars. The container
	 * is added before the bars, and later children draw on top, so the bars stay over an open
	 * catalog.
	 */
	private void muestraPantallaInicio(){
        // Dibujar lista de portadas ....
		cargaPortadas();

		// Contenedor catalogos
		if(inicio.findViewWithTag(TAG_CONTENEDOR_CATALOGO) == null){
			RelativeLayout contenedorCatalogos = new RelativeLayout(this);
			contenedorCatalogos.setTag(TAG_CONTENEDOR_CATALOGO);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(  
					anchoPantalla, altoPantalla );
			inicio.addView(contenedorCatalogos,params);
		}

		// Fondo de las barras; solo se crea junto con la barra inferior
		BitmapDrawable fondoBarraDraw = null;


		// BARRAS DE NAVEGACIÓN
		if((inicio.findViewWithTag(TAG_BARRA_INFERIOR) == null)){
			RelativeLayout barraInferior = new RelativeLayout(this);
			barraInferior.setTag(TAG_BARRA_INFERIOR);

			Bitmap fondoBarra= BitmapFactory.decodeResource(
					this.getResources(),  R.drawable.fondo_barra);
			fondoBarraDraw = new BitmapDrawable(
					this.getResources(),fondoBarra);
			fondoBarraDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);   

			barraInferior.setBackgroundDrawable(fondoBarraDraw);
			barraInferior.getBackground().setAlpha(
					Constantes.CON_ALPHA_BARRAS);

			RelativeLayout.LayoutParams params = 
					new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 
							Auxiliar.getDip(Constantes.CON_ALTO_BARRAS));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			inicio.addView(barraInferior,params);

			ImageView vistaTMP = new ImageView(this);
			vistaTMP.setTag(TAG_BOTON_INICIO);
			vistaTMP.setBackgroundResource(R.drawable.boton_inicio);
			RelativeLayout.LayoutParams botonParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
					); 

			botonParams.topMargin = 0;
			// First of five slots. The formulas here are repeated in rotateInicio.
			botonParams.leftMargin = (anchoPantalla / 5 - Auxiliar.getDip(44)) / 2;

			barraInferior.addView(vistaTMP,botonParams);
			vistaTMP.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					abrirInicio();
				}
			});
			
			ImageView separador = new ImageView(this);
			separador.setTag(TAG_SEPARADOR_1);
			separador.setBackgroundResource(R.drawable.fondo_separador_barra);
			RelativeLayout.LayoutParams separadorParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
					); 
			separadorParams.topMargin = 0;
			// Separators sit on the slot boundaries at W/5, 2W/5, 3W/5 and 4W/5.
			separadorParams.leftMargin =  + anchoPantalla / 5;

			barraInferior.addView(separador,separadorParams);

			vistaTMP = new ImageView(this);
			vistaTMP.setTag(TAG_BOTON_MAPA);
			// The disabled map icon is shown when the MapView could not be created in onCreate.
			if(mapView == null)
				vistaTMP.setBackgroundResource(R.drawable.boton_no_mapa);
			else
				vistaTMP.setBackgroundResource(R.drawable.boton_mapa);
			botonParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
					); 
			botonParams.topMargin = 0;
			botonParams.leftMargin = anchoPantalla / 5 + 
					(anchoPantalla / 5 - Auxiliar.getDip(44)) / 2;

			barraInferior.addView(vistaTMP,botonParams);
			vistaTMP.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// Without a MapView, taps on the map button do nothing.
					if(mapView == null)
						return;
					abrirMapa();
				}
			});
			
			separador = new ImageView(this);
			separador.setTag(TAG_SEPARADOR_2);
			separador.setBackgroundResource(R.drawable.fondo_separador_barra);
			separadorParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
					); 
			separadorParams.topMargin = 0;
			separadorParams.leftMargin = anchoPantalla * 2 / 5;

			barraInferior.addView(separador,separadorParams);

			vistaTMP = new ImageView(this);
			vistaTMP.setTag(TAG_BOTON_MILISTA);
			vistaTMP.setBackgroundResource(R.drawable.boton_milista);
			botonParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
					); 
			botonParams.topMargin = 0;
			botonParams.leftMargin = anchoPantalla * 2 / 5 + 
					(anchoPantalla / 5 - Auxiliar.getDip(44)) / 2;

			barraInferior.addView(vistaTMP,botonParams);
			vistaTMP.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					abrirMiLista();
				}
			});
			
			separador = new ImageView(this);
			separador.setTag(TAG_SEPARADOR_3);
			separador.setBackgroundResource(R.drawable.fondo_separador_barra);
			separadorParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
					); 
			separadorParams.topMargin = 0;
			separadorParams.leftMargin = anchoPantalla * 3 / 5;

			barraInferior.addView(separador,separadorParams);

			vistaTMP = new ImageView(this);
			vistaTMP.setTag(TAG_BOTON_COMPARTIR);
			vistaTMP.setBackgroundResource(R.drawable.boton_compartir);
			botonParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
					); 
			botonParams.topMargin = 0;
			botonParams.leftMargin = anchoPantalla * 3 / 5 + 
					(anchoPantalla / 5 - Auxiliar.getDip(44)) / 2;

			barraInferior.addView(vistaTMP,botonParams);
			vistaTMP.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					abrirCompartirApp();
				}
			});
			
			separador = new ImageView(this);
			separador.setTag(TAG_SEPARADOR_4);
			separador.setBackgroundResource(R.drawable.fondo_separador_barra);
			separadorParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
					); 
			separadorParams.topMargin = 0;
			separadorParams.leftMargin = anchoPantalla * 4 / 5;

			barraInferior.addView(separador,separadorParams);

			vistaTMP = new ImageView(this);
			vistaTMP.setTag(TAG_BOTON_INFORMACION);
			vistaTMP.setBackgroundResource(R.drawable.boton_informacion);
			botonParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
					); 
			botonParams.topMargin = 0;
			botonParams.leftMargin = anchoPantalla * 4 / 5 + 
					(anchoPantalla / 5 - Auxiliar.getDip(44)) / 2;

			barraInferior.addView(vistaTMP,botonParams);
			vistaTMP.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					abrirInformacion();
				}
			});

		}

		if((inicio.findViewWithTag(TAG_BARRA_SUPERIOR) == null)){
			RelativeLayout barraSuperior = new RelativeLayout(this);
			barraSuperior.setTag(TAG_BARRA_SUPERIOR);

			// Comparte el fondo creado para la barra inferior
			barraSuperior.setBackgroundDrawable(fondoBarraDraw);
		    barraSuperior.getBackground().setAlpha(
		    		Constantes.CON_ALPHA_BARRAS);
		    
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					Auxiliar.getDip(Constantes.CON_ALTO_BARRAS));
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			inicio.addView(barraSuperior,params);
			
			ImageView logo = new ImageView(this);
			logo.setBackgroundResource(R.drawable.logo_eci);
			RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
					);
			// The value -1 equals RelativeLayout.TRUE, so the logo is centred in the bar.
			logoParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			barraSuperior.addView(logo,logoParams);
			
			ImageView vistaTMP = new ImageView(this);
			vistaTMP.setTag(TAG_BOTON_VOLVER);
			vistaTMP.setBackgroundResource(R.drawable.boton_volver);
			// The back button stays hidden until a panel opens. mostrarBotonVolver and
			// ocultarBotonVolver switch it.
			vistaTMP.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams botonParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
					); 

			botonParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);

			barraSuperior.addView(vistaTMP,botonParams);
			vistaTMP.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					volver();
				}
			});
		
		}
		
		
	}

	// GESTIÓN DE PORTADAS

	private static final int CON_ID_BORRAR_DESCARGA = 1;
	/**
	 * Ids handed to VentanaConfirmacion as idConfirmacion and compared in confirm to decide which
	 * action the accepted dialog triggers.
	 */
	private static final int CON_ID_DESCARGA_3G = 2;

	/**
	 * Fills the horizontal thumbnail scroll and, on large screens, the three large covers. Every
	 * Cover gets listaCatalogos' index as its view id, which is how getCover and the click handler
	 * find the catalog again. Each cover is 141dp + 7dp wide and is preceded by a 5dp spacer, with
	 * one more spacer at the start. If a scroll already exists, covers are appended to it, so
	 * callers remove the old scroll first.
	 */
	private void cargaPortadas(){

		RelativeLayout fondoScroll = (RelativeLayout)inicio.findViewWithTag(TAG_FONDO_SCROLL);
		if(fondoScroll == null){
			fondoScroll = new RelativeLayout(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT
				);
			fondoScroll.setTag(TAG_FONDO_SCROLL);
			inicio.addView(fondoScroll,params);
		}
		
		// Con portadas grandes las tres primeras no van en el scroll; con menos de tres no las hay
		Boolean esTablet = BigCoverController.checkSize(anchoPantalla, altoPantalla) && listaCatalogos.size() >= 3;
		
		// With large covers, catalogs 0 to 2 are shown large and the scroll starts at index 3.
		if (esTablet) this.deltaScroll = 3;
		else this.deltaScroll = 0;
		
		ScrollThumb scroll = null;
		scroll = (ScrollThumb)fondoScroll.findViewWithTag(TAG_SCROLL_PORTADAS_INICIO);
		LinearLayout innerScroll = null;
		if(scroll == null){
			// Scroll Portadas
			scroll = new ScrollThumb(this);
			scroll.setTag(TAG_SCROLL_PORTADAS_INICIO);
			scroll.numPaginas = listaCatalogos.size();
			// The width of one scroll step is a cover (141dp), its 7dp margin and a 5dp spacer,
			// 153dp in total.
			scroll.anchoImagenes = Auxiliar.getDip(141) + Auxiliar.getDip(7) + Auxiliar.getDip(5);
			fondoScroll.addView(scroll);
			
			innerScroll = new LinearLayout(this);
			innerScroll.setOrientation(LinearLayout.HORIZONTAL);
			innerScroll.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					Auxiliar.getDip(193)));
			scroll.addView(innerScroll);
		}else{
			innerScroll = (LinearLayout)scroll.getChildAt(0);
		}
		
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
				anchoPantalla , 
				Auxiliar.getDip(193));
		scrollParams.leftMargin = 0;
		
		if(esTablet){
			// El scroll va debajo de las portadas grandes
			scrollParams.topMargin = altoPantalla - Auxiliar.getDip(193) - 
					Auxiliar.getDip(Constantes.CON_ALTO_BARRAS) - Auxiliar.getDip(10);
		}else{
			// topMargin se debe calcular por reglas
			scrollParams.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		// The same params object is set on both the new and the reused scroll, so placement
		// follows the current size and the current case.
		scroll.setLayoutParams(scrollParams);
		scroll.delta = this.deltaScroll;
		
		// Barra Scroll		
		
		View vista = new View(this);
		vista.setLayoutParams( new LinearLayout.LayoutParams(
				Auxiliar.getDip(5),
				Auxiliar.getDip(193))
				);
		
		innerScroll.addView(vista);
		
		// Novelty rule: a cover is marked new while now is before its start date plus 7 days. A
		// catalog that started 3 days ago is new, one that started 8 days ago is not.
		for (int i = this.deltaScroll; i < listaCatalogos.size(); i++) {
			Date fecha = listaCatalogos.get(i).from;
			Calendar fechaFinNovedad = Calendar.getInstance();
			fechaFinNovedad.setTime(fecha);
			fechaFinNovedad.add(Calendar.DAY_OF_MONTH, 7);
			
			Date ahora = new Date();
			
			// "%i" in the thumbnail URL is replaced by the 1-based position, so index 0 becomes
			// "1" and index 4 becomes "5".
			String urlCover = listaCatalogos.get(i).thumbnail.replace("%i",""+ (i+1) );
			String[] path = new String[2];
			path[0] = "portadas";
			path[1] = listaCatalogos.get(i).id; 
			Cover cover;
			cover = new Cover(this, urlCover, Auxiliar.getDip(141), Auxiliar.getDip(193), 
				online, path);
			cover.esNovedad = ahora.before(fechaFinNovedad.getTime());			
			// Cover states used in this file: 4 for downloaded, 2 for downloading and 0 after a
			// reset. muestaInfoCatalogo also checks for 3.
			if(listaCatalogos.get(i).descargado == CatalogoBiblioteca.CON_CATALOGO_DESCARGADO )
				cover.estadoDescarga = 4;
			if(listaCatalogos.get(i).descargado == CatalogoBiblioteca.CON_CATALOGO_DESCARGANDOSE )
				cover.estadoDescarga = 2;
			
			cover.setLayoutParams(new LinearLayout.LayoutParams(
					Auxiliar.getDip(141) + Auxiliar.getDip(7) ,
					Auxiliar.getDip(193)));
			// The view id is the list index, so clicking a cover opens the detail for
			// listaCatalogos.get(i).
			cover.setId(i);
			cover.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View vista){
					muestaInfoCatalogo(vista.getId());
				}
			});
			innerScroll.addView(cover);
			
			vista = new View(this);
			vista.setLayoutParams( new LinearLayout.LayoutParams(
					Auxiliar.getDip(5),
					Auxiliar.getDip(193))
					);
			innerScroll.addView(vista);
		}
		scroll.checkImagenes();
		
		// Large covers are created only when absent. A full-screen loading layer with a 50 px
		// centred spinner is added first, and finishCargaPortadas removes it later.
		if ( esTablet){
			BigCoverController portadasGrandes = (BigCoverController)fondoScroll.findViewWithTag(TAG_PORTADAS_GRANDES);
			if(portadasGrandes == null){

				RelativeLayout loading = new RelativeLayout(this);
				loading.setTag(TAG_CARGANDO_PORTADAS_GRANDES);
				RelativeLayout.LayoutParams paramsCarga = new RelativeLayout.LayoutParams(
						anchoPantalla, 
						altoPantalla);			
				fondoScroll.addView(loading,paramsCarga);

				ProgressBar progress = new ProgressBar(this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50,50);
				params.topMargin = (altoPantalla - 50) / 2;
				params.leftMargin = (anchoPantalla - 50) / 2;
				loading.addView(progress, params);

				portadasGrandes = new BigCoverController(this,anchoPantalla,altoPantalla);
				portadasGrandes.setTag(TAG_PORTADAS_GRANDES);
				portadasGrandes.finCarga = false;
				RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(
						anchoPantalla , 
						altoPantalla );

				fondoScroll.addView(portadasGrandes,coverParams);

				// With finCarga still false, the controller starts one screen width to the right,
				// off-screen, and finishCargaPortadas later slides it to 0,0.
				if(portadasGrandes.finCarga){
					coverParams.topMargin = 0;
					coverParams.leftMargin = 0;
					portadasGrandes.setLayoutParams(coverParams);
				}
				else{
					coverParams.leftMargin = anchoPantalla;
					coverParams.topMargin = 0;
					portadasGrandes.setLayoutParams(coverParams);
				}
				
				// Catalogs are passed in the order 1, 2, 0, and getCoverWithIdCatalog later maps
				// an index back to its large cover.
				portadasGrandes.makeCoverWithCatalog(   
						listaCatalogos.get(1),
						listaCatalogos.get(2),
						listaCatalogos.get(0),
						online);
				portadasGrandes.setPortadasFrame();
			}
		}
	}

	/**
	 * Frees and removes the large covers and the thumbnail scroll, but keeps fondoScroll itself.
	 * Called before opening a catalog and before rereading the library.
	 */
	private void cierraPortadas(){
		RelativeLayout fondoScroll = (RelativeLayout)inicio.findViewWithTag(TAG_FONDO_SCROLL);

		BigCoverController portadasGrandes = (BigCoverController)fondoScroll.findViewWithTag(TAG_PORTADAS_GRANDES);
		if (portadasGrandes != null){
			fondoScroll.removeView(portadasGrandes);
			portadasGrandes.free();
		}
		ScrollThumb scroll = (ScrollThumb)fondoScroll.findViewWithTag(TAG_SCROLL_PORTADAS_INICIO);
		if(scroll != null){
			scroll.free();
			fondoScroll.removeView(scroll);
		}
	}

	/**
	 * Removes the loading layer added in cargaPortadas and slides the large covers from their
	 * off-screen start to 0,0.
	 */
	public void finishCargaPortadas(){
		RelativeLayout fondoScroll = (RelativeLayout)inicio.findViewWithTag(TAG_FONDO_SCROLL);
		RelativeLayout loading = (RelativeLayout)fondoScroll.findViewWithTag(TAG_CARGANDO_PORTADAS_GRANDES);
		fondoScroll.removeView(loading);

		View aAnimar = fondoScroll.findViewWithTag(TAG_PORTADAS_GRANDES); 
		if(aAnimar != null){
			Auxiliar.animate(aAnimar, 0, 0);
		}
	}

	// PARTE DE LA CONSTRUCCIÓN DE LA INFORMACIÓN DE CADA UNO DE LOS CATALOGOS
	
	private void cerrarInfoCatalogo(){
		View viewDetalle = findViewById(10003);
		if (viewDetalle != null){
			inicio.removeView(viewDetalle);
		}
	}	

	
	/**
	 * Opens the detail panel for the catalog at index idProyecto. If a panel is already open, it
	 * does nothing. A tap anywhere on the shaded background closes it. The centred vertical column
	 * (id 101015) holds an optional cover, the title, the description and a row of action buttons.
	 * The share strip goes under the column or to its right, depending on the available width.
	 */
	public void muestaInfoCatalogo(final int idProyecto){

		View viewDetalle = inicio.findViewById(10003);
		if (viewDetalle != null){
			return;
		}
		
		CatalogoBiblioteca proyecto = listaCatalogos.get(idProyecto);
		
		RelativeLayout infoProyecto = new RelativeLayout(this);
		infoProyecto.setId(10003);
        
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(anchoPantalla, altoPantalla);
        params.leftMargin = 0;
        params.topMargin = 0;
        infoProyecto.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View boton) {
            	cerrarInfoCatalogo();
            }
        });
        
        inicio.addView(infoProyecto,params);

		ImageView imagenSombra = new ImageView(this);
		RelativeLayout.LayoutParams paramsSombra= new RelativeLayout.LayoutParams(anchoPantalla, altoPantalla);
		imagenSombra.setBackgroundResource(R.drawable.degradado_fondo);

		infoProyecto.addView(imagenSombra,paramsSombra);

        LinearLayout contenedor = new LinearLayout(this);
        contenedor.setId(101015);
        contenedor.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams contenedorParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, 
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        contenedorParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        infoProyecto.addView(contenedor, contenedorParam);
        contenedor.setGravity(Gravity.CENTER);

        // Indica si hay espacio para poner la tira de iconos a los lados de la información.
        Boolean esTablet = true;
        if (Auxiliar.getDip(135) * 2 + Auxiliar.getDip(85) * 3 > anchoPantalla &&
        		altoPantalla > Auxiliar.getDip(360))
        	esTablet = false;

        // Si la tira va a los lados se reserva su ancho a cada lado.
        int anchoMax =  anchoPantalla; 
        if(esTablet){
    		// Side placement reserves 135dp on each side, so the texts are limited to the
    		// remaining width.
    		anchoMax =  anchoPantalla - Auxiliar.getDip(135) * 2 ;
        }
        // Verificamos el tamaño de pantalla suficiente para poner también la cubierta.
        int heightField = Auxiliar.getDip(193) +
                        Auxiliar.getTextHeight(proyecto.title,anchoMax,28,Auxiliar.getFont(this))+40 +
                        Auxiliar.getTextHeight(proyecto.description,anchoMax,20,Auxiliar.getFont(this))+20 +
                        Auxiliar.getDip(70);
        
        // Si no hay lugar para la tira de iconos se pondrá en otra linea.
        if (!esTablet){
        	heightField += Auxiliar.getDip(20); 
        	if(smallDevice)	heightField += Auxiliar.getDip(50);
        	else heightField += Auxiliar.getDip(60);
        }
        
        
        if( heightField < altoPantalla) { // Hay espacio para poner la cubierta
			
	        ImageView cubierta = new ImageView(this);	        
	        LinearLayout.LayoutParams paramsCubierta = new LinearLayout.LayoutParams(Auxiliar.getDip(141),Auxiliar.getDip(193));
	        cubierta.setTag("imagenProjectShow");
			String[] path = new String[2];
			path[0] = "portadas";
			path[1] = proyecto.id; 
			String cover = Auxiliar.getPathForFile(proyecto.thumbnail, path);
			
			// The cover is read from the cached file in portadas/<id>. Otherwise, when online, it
			// is downloaded, and finishDownloadImage fills this ImageView through its tag. Offline
			// with no cached file, the ImageView stays empty.
			if(new File(cover).exists()){
				cubierta.setImageBitmap(BitmapFactory.decodeFile(cover));
			}else{
				if(online){
					new ImageDownloader(0, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,proyecto.thumbnail );
				}
			}
					
			// An empty listener makes the cover consume its taps, so they do not reach the
			// background and close the panel.
			cubierta.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View vista){
								
				}
			});
			
            contenedor.addView(cubierta, paramsCubierta);
        }
        
        // Título
        TextView textoProyecto = new TextView(this);
        textoProyecto.setMaxWidth(anchoMax);
        textoProyecto.setTextColor(Color.parseColor(Constantes.amarilloTexto));
        textoProyecto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        textoProyecto.setTypeface(Auxiliar.getFont(this));
        textoProyecto.setText(proyecto.title);
        textoProyecto.setGravity(Gravity.CENTER);
        
        LinearLayout.LayoutParams paramsTexto = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, 
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels.
        paramsTexto.setMargins(20, 20, 20, 20);

        contenedor.addView(textoProyecto, paramsTexto);
        
		// Subtitulo
        
        textoProyecto = new TextView(this);
        textoProyecto.setTextColor(Color.parseColor(Constantes.grisTexto));
        textoProyecto.setMaxWidth(anchoMax);
        textoProyecto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textoProyecto.setTypeface(Auxiliar.getFontItalic(this));
        textoProyecto.setText(proyecto.description);
        textoProyecto.setGravity(Gravity.CENTER);
        
        paramsTexto = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, 
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsTexto.setMargins(10, 0, 10, 10);

        contenedor.addView(textoProyecto, paramsTexto);

		// Contenedor de los botones de opción
		LinearLayout contenedorBotones = new LinearLayout(this);
		contenedorBotones.setGravity(Gravity.CENTER);
		
		contenedor.addView(contenedorBotones, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT));

		// Tira de iconos de compartir
		ImageView vistaAux = new ImageView(this);
		// The strip image and the icon line start hidden, and the share button toggles both.
		vistaAux.setVisibility(View.INVISIBLE);
		vistaAux.setTag(TAG_TIRA_COMPARTIR);
		RelativeLayout.LayoutParams compartirParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT , 
				RelativeLayout.LayoutParams.WRAP_CONTENT); 
        
		LinearLayout lineaIconos = new LinearLayout(this);
		lineaIconos.setVisibility(View.INVISIBLE);
		lineaIconos.setTag(TAG_LINEA_ICONOS_COMPARTIR_CATALOGO);

		// Facebook
		
		ImageView iconoFacebook = new ImageView(this);
		iconoFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vista) {
				
				// Sends only while the strip is open, then closes it. The first CompartirMensaje
				// argument differs per icon (2, 1, 4, 6), and the second is 2 for catalog shares,
				// while the app panel uses 1.
				if(mostrarCompartirCatalogo){

					CompartirMensaje mensaje = new CompartirMensaje(
							2,
							2,
							proyecto.title,
							proyecto.urlPAW,
							proyecto.cover);
					
					// The sender is stored in miEnvio so an authorisation result in
					// onActivityResult can reach it.
					miEnvio = new EnvioCompartirMensaje( mensaje, (Activity) vista.getContext());
					miEnvio.enviarMensaje();

				}
				
				cerrarCompartirCatalogo();
			}
		});
		lineaIconos.addView(iconoFacebook,new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		// Twitter
		ImageView iconoTwitter = new ImageView(this);
		iconoTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vista) {
				
				if(mostrarCompartirCatalogo){

					CompartirMensaje mensaje = new CompartirMensaje(
							1,
							2,
							proyecto.title,
							proyecto.urlPAW,
							proyecto.cover);
					
					miEnvio = new EnvioCompartirMensaje( mensaje, (Activity) vista.getContext());
					miEnvio.enviarMensaje();

				}

				cerrarCompartirCatalogo();
			}
			
		});
		
		lineaIconos.addView(iconoTwitter,new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		// Pinterest
		ImageView iconoPinterest = new ImageView(this);
		iconoPinterest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vista) {

				if(mostrarCompartirCatalogo){

					CompartirMensaje mensaje = new CompartirMensaje(
							4,
							2,
							proyecto.title,
							proyecto.urlPAW,
							proyecto.cover);
					
					miEnvio = new EnvioCompartirMensaje( mensaje, (Activity) vista.getContext());
					miEnvio.enviarMensaje();

				}
				
				cerrarCompartirCatalogo();
			}
			}
		);
		lineaIconos.addView(iconoPinterest,new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		// Correo
		ImageView iconoCorreo = new ImageView(this);
		iconoCorreo.setBackgroundResource(R.drawable.compartir_icono_correo_small);
		iconoCorreo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vista) {
				
				if(mostrarCompartirCatalogo){

					CompartirMensaje mensaje = new CompartirMensaje(
							6,
							2,
							proyecto.title,
							proyecto.urlPAW,
							proyecto.cover);
					
					miEnvio = new EnvioCompartirMensaje( mensaje, (Activity) vista.getContext());
					miEnvio.enviarMensaje();

				}
				
				cerrarCompartirCatalogo();
			}
			}
		);
		lineaIconos.addView(iconoCorreo,new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		// Narrow layout: the strip image and a horizontal icon row are stacked under the buttons.
		// Wide layout: the strip (id 101016) sits right of the column (id 101015), and a vertical
		// icon column sits right of the strip. The RIGHT_OF rules depend on those two ids.
		if (!esTablet){
			vistaAux.setBackgroundResource(R.drawable.compartir_tira_iconos_small);
			compartirParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			contenedor.addView(vistaAux,compartirParams);				
			
			lineaIconos.setOrientation(LinearLayout.HORIZONTAL);
			lineaIconos.setGravity(Gravity.CENTER);
			contenedor.addView(lineaIconos,new LinearLayout.LayoutParams(
	                RelativeLayout.LayoutParams.WRAP_CONTENT,
	                RelativeLayout.LayoutParams.WRAP_CONTENT));
			
		}else{
			
			vistaAux.setBackgroundResource(R.drawable.compartir_tira_iconos);
			vistaAux.setId(101016);
			
			compartirParams.addRule(RelativeLayout.RIGHT_OF, 101015);
			compartirParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			infoProyecto.addView(vistaAux,compartirParams);				

			lineaIconos.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams paramsLinea = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
				);  
			paramsLinea.addRule(RelativeLayout.RIGHT_OF, 101016);
			paramsLinea.addRule(RelativeLayout.CENTER_VERTICAL);

			infoProyecto.addView(lineaIconos, paramsLinea);
		}

		// Iconos			

		if(smallDevice){
			iconoFacebook.setBackgroundResource(R.drawable.compartir_icono_facebook_small);
			iconoTwitter.setBackgroundResource(R.drawable.compartir_icono_twitter_small);
			iconoPinterest.setBackgroundResource(R.drawable.compartir_icono_pinterest_small);
			iconoCorreo.setBackgroundResource(R.drawable.compartir_icono_correo_small);
		}else{
			iconoFacebook.setBackgroundResource(R.drawable.compartir_icono_facebook);
			iconoTwitter.setBackgroundResource(R.drawable.compartir_icono_twitter);
			iconoPinterest.setBackgroundResource(R.drawable.compartir_icono_pinterest);
			iconoCorreo.setBackgroundResource(R.drawable.compartir_icono_correo);
		}


        ImageView botonVerOnline = new ImageView(this); 
        botonVerOnline.setBackgroundResource(R.drawable.boton_ver_online);
        botonVerOnline.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View vista) {
            	verOnline(idProyecto);
            }
        });

        ImageView botonVer = new ImageView(this);
		botonVer.setBackgroundResource(R.drawable.boton_ver_descarga);
		botonVer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View vista) {
            	verDescarga(idProyecto);
            }
        });

		ImageView botonDescargar = new ImageView(this);
		botonDescargar.setBackgroundResource(R.drawable.boton_descargar);
		botonDescargar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View vista) {
            	descargar(idProyecto);
            }
        });

		ImageView botonBorrar = new ImageView(this);
		botonBorrar.setBackgroundResource(R.drawable.boton_borrar_descarga);
		botonBorrar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View vista) {
            	borrarDescarga(idProyecto);
            }
		});
		
		ImageView botonCancelar = new ImageView(this);
		botonCancelar.setTag(TAG_BOTON_CANCELAR_DESCARGAS);
		botonCancelar.setBackgroundResource(R.drawable.boton_cancelar_descarga);
		botonCancelar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View vista) {
            	cancelarDescarga(idProyecto);
            }
        });
		
		ImageView botonActualizar = new ImageView(this);
		botonActualizar.setBackgroundResource(R.drawable.boton_actualizar_descarga);
		botonActualizar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View vista) {
            	actualizarDescarga(idProyecto);
            }
        });

		ImageView botonCompartir = new ImageView(this);
		botonCompartir.setBackgroundResource(R.drawable.compartir);
		botonCompartir.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View boton) {
            	// The strip is searched from inicio, and the first view with this tag is the one
            	// in the open detail panel.
            	View iconos = inicio.findViewWithTag(TAG_TIRA_COMPARTIR);
            	if(iconos.getVisibility() == View.INVISIBLE){
            		mostrarCompartirCatalogo = true;

            		iconos.setVisibility(View.VISIBLE);
            		View linea = inicio.findViewWithTag(TAG_LINEA_ICONOS_COMPARTIR_CATALOGO);
            		linea.setVisibility(View.VISIBLE);

        		}else{
            		cerrarCompartirCatalogo();
        		}
            }
        });

		// The buttons depend on connectivity, the catalog's stored state and the cover's live
		// state. Online and downloaded: view, delete (unless the cover is in state 2 or 3), share.
		// Online and outdated: view online, then cancel if the cover is in state 2 or update
		// unless it is in 3, then share. Online and not downloaded or downloading: the same, with
		// download instead of update. Offline: downloaded gives view and delete, outdated gives
		// only delete, and any other state shows no buttons.
		if(online){
			// Cover state comes from the live view through getCover, not from the catalog object.
			Cover cover = getCover(idProyecto);
			if (proyecto.descargado == CatalogoBiblioteca.CON_CATALOGO_DESCARGADO){  // Se actualiza o borra

				contenedorBotones.addView(botonVer);
				if(!(cover.estadoDescarga == 2 || cover.estadoDescarga == 3)){
					// Lo puede borrar
					contenedorBotones.addView(botonBorrar);
				}
				contenedorBotones.addView(botonCompartir);
			}

			if (proyecto.descargado == CatalogoBiblioteca.CON_CATALOGO_DESFASADO){
				contenedorBotones.addView(botonVerOnline);
				if (cover.estadoDescarga == 2) 
					contenedorBotones.addView(botonCancelar);					
				else if(cover.estadoDescarga != 3)
					contenedorBotones.addView(botonActualizar);
				contenedorBotones.addView(botonCompartir);
				
			}

			if (proyecto.descargado == CatalogoBiblioteca.CON_CATALOGO_NO_DESCARGADO || proyecto.descargado == CatalogoBiblioteca.CON_CATALOGO_DESCARGANDOSE){
				contenedorBotones.addView(botonVerOnline);
				if (cover.estadoDescarga == 2) 
					contenedorBotones.addView(botonCancelar);
				else if(cover.estadoDescarga != 3)
					contenedorBotones.addView(botonDescargar);
				contenedorBotones.addView(botonCompartir);
			}
		}else{
			if (proyecto.descargado == CatalogoBiblioteca.CON_CATALOGO_DESCARGADO){  // Se actualiza o borra
				
				contenedorBotones.addView(botonVer);
				contenedorBotones.addView(botonBorrar);

			}

			if (proyecto.descargado == CatalogoBiblioteca.CON_CATALOGO_DESFASADO){
				contenedorBotones.addView(botonBorrar);
			}
			
		}
	}
	
	/**
	 * The flag is cleared first, so icons hidden here stop sending. Null checks let it run when no
	 * detail panel is open.
	 */
	private void cerrarCompartirCatalogo(){
		mostrarCompartirCatalogo = false;
		
		View iconos = inicio.findViewWithTag(TAG_TIRA_COMPARTIR);
		if(iconos != null)
			iconos.setVisibility(View.INVISIBLE);
		View linea = inicio.findViewWithTag(TAG_LINEA_ICONOS_COMPARTIR_CATALOGO);
		if(linea != null)
			linea.setVisibility(View.INVISIBLE);
	}

	// FUNCIONES DE CADA BOTÓN

	private void verOnline(int idProyecto){

		// Ver Online un catalogo
		CatalogoBiblioteca catalogo = listaCatalogos.get(idProyecto);

		// Viewing an outdated catalog online first deletes its stale download.
		if(catalogo.descargado == CatalogoBiblioteca.CON_CATALOGO_DESFASADO){  // Borramos la anterior si vamos a visualizarlo online
			borrarDescargaConfirmada(idProyecto);
		}
		
		cerrarInfoCatalogo();
		
		// The fifth argument is false here and true in verDescarga; that is the only difference in
		// how the two build the catalog view.
		CatalogoView catalogoView = new CatalogoView(this,
				catalogo.url,
					online,
					catalogo.xml,
				false,
					catalogo.id,
				anchoPantalla,
				altoPantalla
		);
		catalogoView.setTag(TAG_CATALOGO);

		RelativeLayout contenedorCatalogos = 
				(RelativeLayout)inicio.findViewWithTag(TAG_CONTENEDOR_CATALOGO);

		 
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			anchoPantalla , altoPantalla
		);
		params.topMargin = 0;
		contenedorCatalogos.addView(catalogoView,params);
		
		// Covers are freed while a catalog is shown. cerrarCatalogo rebuilds them, and
		// mostrarProgresoDescarga ignores progress meanwhile because no Cover is present.
		cierraPortadas();  // Cerramos el potencial torrente de objetos allocados

		// The top bar is hidden over the catalog, while the bottom bar stays.
		ocultarBarraSuperior();
		
	}

	private void verDescarga(int idProyecto){

		CatalogoBiblioteca catalogo = listaCatalogos.get(idProyecto);
		
		cerrarInfoCatalogo();
		
		CatalogoView catalogoView = new CatalogoView(this,
				catalogo.url,
				online,
				catalogo.xml,
				true,
				catalogo.id,
				anchoPantalla,
				altoPantalla);

		catalogoView.setTag(TAG_CATALOGO);

		RelativeLayout contenedorCatalogos = (RelativeLayout)inicio.findViewWithTag(TAG_CONTENEDOR_CATALOGO);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(anchoPantalla , altoPantalla);
		params.topMargin = 0; 
		contenedorCatalogos.addView(catalogoView,params);
		
		cierraPortadas();
		
		ocultarBarraSuperior();
		
	}
	
	private void descargar(int idProyecto){
		confirmarDescarga(idProyecto);		
	}
	
	/**
	 * Deletion needs confirmation. The dialog returns CON_ID_BORRAR_DESCARGA with the catalog
	 * index in auxiliar1, and confirm then calls borrarDescargaConfirmada.
	 */
	private void borrarDescarga(final int idProyecto){
		
		cerrarInfoCatalogo();
		
		VentanaConfirmacion ventana = new VentanaConfirmacion(this, anchoPantalla, altoPantalla, 
				"Borrar descarga", "¿Desea eliminar la versión descargada de la publicación?" );

		ventana.setTag(TAG_VENTANA_CONFIRMACION);
		ventana.caller = this;
		ventana.idConfirmacion = CON_ID_BORRAR_DESCARGA;
		ventana.auxiliar1 = idProyecto;
		inicio.addView(ventana);
		ventana.animateIn();

	}

	/**
	 * Deletes the catalog's folder and resets its cover and state, but only when the folder
	 * exists; otherwise nothing changes. The local named portadasGrandes holds the Cover returned
	 * by getCover, whichever area it sits in.
	 */
	private void borrarDescargaConfirmada(int idProyecto){
		
		String[] path = new String[1];


		CatalogoBiblioteca catalogo = listaCatalogos.get(idProyecto);
		
		path[0] = catalogo.id;

		File fDirCatalogo = new File(Auxiliar.getPathForFile("", path));
		if (fDirCatalogo.exists()){
			Utils.deleteDirectory(fDirCatalogo);

			Cover portadasGrandes = getCover(idProyecto);

			descargasActivas.remove(catalogo.id);
			portadasGrandes.setText("", 0);
			portadasGrandes.setProgress(0);
			portadasGrandes.estadoDescarga = 0;
			catalogo.descargado = CatalogoBiblioteca.CON_CATALOGO_NO_DESCARGADO;
			listaCatalogos.set(idProyecto, catalogo);
			portadasGrandes.hideDownloadedIcon();
			
		}
		

	}

	/**
	 * Cancels only when the cover shows state 2. cancel(true) interrupts the task thread, and its
	 * map entry is removed. The cover is reset here, because a cancelled AsyncTask does not run
	 * onPostExecute, so finDescargarCatalogo never runs for it. The stored state is then rebuilt
	 * from disk.
	 */
	private void cancelarDescarga(final int idProyecto){

		CatalogoBiblioteca catalogo = listaCatalogos.get(idProyecto);

		Cover cover = getCover(idProyecto);

		if (cover.estadoDescarga == 2){
			DescargaProyecto descarga = descargasActivas.get(catalogo.id);
			if (descarga != null){
				descarga.cancel(true);
				descargasActivas.remove(catalogo.id);
			}
			cover.estadoDescarga = 0;
			cover.setProgress(0);
			cover.setText("", 0);
		}

		catalogo.comprobarDescarga();
		listaCatalogos.set(idProyecto, catalogo);
		cerrarInfoCatalogo();
		
	}

	/**
	 * Updating reuses the download path. descomprime deletes the old folder before unpacking.
	 */
	private void actualizarDescarga(final int idProyecto){
		confirmarDescarga(idProyecto);
	}
	
	/**
	 * On a mobile-data connection, as reported by Auxiliar.check3G, the download waits for a
	 * confirmation that comes back through confirm with CON_ID_DESCARGA_3G. On other connections
	 * it starts at once.
	 */
	private void confirmarDescarga(final int idProyecto){
		
		cerrarInfoCatalogo();
		
		if (Auxiliar.check3G(this)){
			VentanaConfirmacion ventana = new VentanaConfirmacion(this, 
					anchoPantalla, altoPantalla, 
					"Conexión mediante 3G", 
					"La descarga de una publicación completa puede consumir gran cantidad de ancho de banda. ¿Desea contiuar?");

			ventana.setTag(TAG_VENTANA_CONFIRMACION);
			ventana.caller = this;
			ventana.idConfirmacion = CON_ID_DESCARGA_3G;
			ventana.auxiliar1 = idProyecto;

			inicio.addView(ventana);
			ventana.animateIn();
		} else {
			descargarCatalogo(idProyecto);
		}
		
	}
	
	private void mostrarProgresoDescarga(int progreso, String id){
		
		// While a catalog view is open, progress is dropped, because the covers have been freed.
		CatalogoView catalago = (CatalogoView)inicio.findViewWithTag(TAG_CATALOGO);
		if(catalago != null) return;			// Ignorar el progreso
		
		int idCatalogo = -1;
		CatalogoBiblioteca catalogo = null;
		// The catalog is looked up by id, since list indices can change when the library is reread
		// during a download.
		for (int i = 0; i < listaCatalogos.size(); i++) {
			if (listaCatalogos.get(i).id.compareTo(id) == 0){
				catalogo = listaCatalogos.get(i);
				idCatalogo = i;
				break;
			}
		}
		 
		if(catalogo == null) return;
		
		Cover cover = getCover(idCatalogo);
		
		if(cover == null) return;
		
		cover.setProgress(progreso);
		
		// At 100% the cancel button in an open detail panel is hidden. It is only hidden, and the
		// panel keeps its other buttons.
		if(progreso >= 100){
			// Buscar el botón de cancelar descargas y ocultarlo
			View viewDetalle = findViewById(10003);
			if (viewDetalle != null){
				View botonCancelar = viewDetalle.findViewWithTag(TAG_BOTON_CANCELAR_DESCARGAS);
				if (botonCancelar != null){
					botonCancelar.setVisibility(View.INVISIBLE);
				}
			}				
		}
	}	
	
	/**
	 * Shows the error, then does the same cleanup as a normal finish. The stored state then comes
	 * from whatever is on disk.
	 */
	private void errorDescargarCatalogo(String id, String mensaje){
		
		Auxiliar.showError(this, "Error al descargar catalogo", mensaje);
		finDescargarCatalogo(id);
	}
	
	/**
	 * Cleans up after a download that was not cancelled. It finds the catalog by id, unregisters
	 * the task, re-reads the download state from disk and updates the cover to match: state 4 with
	 * the downloaded icon, or state 0 without it. A catalog no longer in the list is ignored.
	 */
	private void finDescargarCatalogo(String id){

		int idCatalogo = -1;
		CatalogoBiblioteca catalogo = null;
		for (int i = 0; i < listaCatalogos.size(); i++) {
			if (listaCatalogos.get(i).id.compareTo(id) == 0){
				catalogo = listaCatalogos.get(i);
				idCatalogo = i;
				break;
			}
		}
		 
		if(catalogo == null) return;
		
		descargasActivas.remove(catalogo.id);

		catalogo.comprobarDescarga();
		listaCatalogos.set(idCatalogo, catalogo);
		
		Cover cover = getCover(idCatalogo);
		if(cover != null){
			cover.setText("", 0);
			cover.setProgress(0);
			if (catalogo.descargado == CatalogoBiblioteca.CON_CATALOGO_DESCARGADO){
				cover.estadoDescarga = 4;
				cover.showDownloadedIcon();
			}
			else{
				cover.estadoDescarga = 0;
				cover.hideDownloadedIcon();
			}
		}
	}
	
	
	/**
	 * Background download of one catalog. doInBackground streams the archive to <id>.zip under the
	 * base path while publishing percentages. It then calls descomprime on the same worker thread,
	 * which unpacks the archive, fetches the catalog XML and deletes the zip. Any failure stores a
	 * message in error, and onPostExecute chooses between the normal finish and the error path.
	 */
	public class DescargaProyecto extends AsyncTask<String,Integer,String>{
	
		/**
		 * Loop flag for both download loops. It is cleared by descomprime when it ends, by the
		 * catch in doInBackground and by onCancelled.
		 */
		private Boolean running = true;
		/**
		 * Starts empty. A non-empty message makes onPostExecute take the error path.
		 */
		private String error = "";
		
		/**
		 * The catalog object is captured at construction, so the task keeps working on it even if
		 * listaCatalogos is replaced later.
		 */
		private CatalogoBiblioteca catalogo;
		
		public DescargaProyecto (int idCatalogo){
			
			this.catalogo = listaCatalogos.get(idCatalogo);
		}
		
		/**
		 * The thread pool lets several catalogs download at the same time instead of one after
		 * another.
		 */
		public void descarga(String url){
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
		}
		
		/**
		 * Deletes and recreates the <base>/<id> folder, then extracts every entry with its path
		 * resolved against the base folder itself, not against the new catalog folder. Directory
		 * entries are created with mkdirs, and file entries are copied in 2048-byte chunks.
		 */
		public void descomprime(){
			
			ZipInputStream zis = null;
			BufferedOutputStream bufferedoutputstream = null;
			try{
			
				InputStream is;
	            
	            String basePath = Auxiliar.getPathForFile("",null);
	            String canonicalPath = new File(basePath).getCanonicalPath();
	            
	            String filename;
	    		
	    		// Borrar el directorio si existe, mediante recursividad
	    		String[] path = new String[1];
	    		path[0] = catalogo.id;
	    		
	    		File fDirCatalogo = new File(Auxiliar.getPathForFile("", path));
	    		if (fDirCatalogo.exists()){
	    			Utils.deleteDirectory(fDirCatalogo);
	    		}
	    		fDirCatalogo.mkdir();
	    		
	    		
	            File fileZip = new File(Auxiliar.getPathForFile(catalogo.id  + ".zip", null));
	            
	        	is = new FileInputStream(fileZip);
	        	
	            zis = new ZipInputStream(is);  
	            ZipEntry ze;
	            int count;
	            byte[] buffer = new byte[2048];
	            while ((ze = zis.getNextEntry()) != null) 
	            {
	                filename = ze.getName();
	    
	                File ficheroNuevo = new File(basePath + File.separator + filename);

	                // Se deja de descomprimir si una entrada sale del directorio base
	                if (!ficheroNuevo.getCanonicalPath().startsWith(canonicalPath))
	            		break;
	                
	                // An existing file at the target is deleted before the entry is written.
	                if(ficheroNuevo.exists()){
	                	ficheroNuevo.delete();
	                }
	                
	                if(!ze.isDirectory()){
	                	
	                	FileOutputStream fileoutputstream = new FileOutputStream(basePath + File.separator + filename);             
		                bufferedoutputstream = new BufferedOutputStream(fileoutputstream, 2048);
		                
		                while ( (count = zis.read(buffer, 0, 2048)) != -1) 
		                {
		                     bufferedoutputstream.write(buffer, 0, count);
		                }
		                
		                bufferedoutputstream.flush();
		                bufferedoutputstream.close();
		                
	                }else{
	                	ficheroNuevo.mkdirs();
	                }
	                // Close current entry
	                zis.closeEntry();
	                
	            }
	
	            zis.close();
	            is.close();
	            
	            // The XML is taken from catalogo.xml when it is an http address longer than four
	            // characters; otherwise it is the catalog URL followed by "catalogo.xml". For
	            // example, ".../cat/" becomes ".../cat/catalogo.xml".
	            String xmlDownload = "";
	            if (catalogo.xml != null && catalogo.xml.length() > 4 && catalogo.xml.startsWith("http")){
	            	xmlDownload = XMLFunctions.getXML(catalogo.xml);
	            }else
	            	xmlDownload = XMLFunctions.getXML(catalogo.url + "catalogo.xml");
	            
	            // The XML is stored as <id>/catalogo.xml. finishReadBiblioteca checks that file
	            // for expired catalogs.
	            Auxiliar.saveXml(xmlDownload,catalogo.id + "/catalogo.xml");
	            
	            // The zip is deleted only after a complete run, so a failure leaves it on disk.
	            fileZip.delete();
	            
			}catch(Exception e){
				// Any failure in unpacking or in fetching the XML lands here, and onPostExecute
				// then reports it.
				error = "Se ha producido un error en la descompresión del catálogo";
			}finally{
				// Closed here too, for an entry that fails half way
				try{
					if (bufferedoutputstream != null) bufferedoutputstream.close();
					if (zis != null) zis.close();
				}catch(IOException e){
				}
			}
			
			// Cleared whatever the outcome, so the outer loop in doInBackground ends after this
			// pass.
			running = false;

		}

		@Override
		protected String doInBackground (String ... url) {
			
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
			
			// Usually a single pass: descomprime and the catch both clear running. onCancelled
			// runs only after this method returns, so cancel(true) takes effect through the thread
			// interrupt instead.
			while(!isCancelled() && running){
               
				InputStream in = null;
				OutputStream out = null;
				try {
	                URL u = new URL(url[0]);
	
	                URLConnection c = u.openConnection(); 
	                c.connect();
	                // The declared size is used as the 100% mark for the progress percentages.
	                int tamanoArchivo = c.getContentLength();
	
	                in = c.getInputStream();
	                
	                String ficheroZip = catalogo.id  + ".zip";
	                
	                String nombreFichero = Auxiliar.getPathForFile(ficheroZip, null); 
	                
	                File file = new File(nombreFichero);
	                
	    			// A leftover zip from an earlier attempt is replaced.
	    			if(file.exists()){
	    				file.delete();
	    			}
	
	                out = new FileOutputStream(file);
	                
	                byte[] b = new byte[1024];
	                int tamanoLeido = 0;
	                long total = 0;
	                while (running)
	                {
	                    int count = in.read(b);
	                    if (count == -1) break;
	                    total += count;
	                    // Percent of the declared size: 51200 bytes read of 204800 gives 5120000 /
	                    // 204800 = 25.
	                    tamanoLeido = (int)((total * 100) / tamanoArchivo);
	                    publishProgress(tamanoLeido);
	                    out.write(b, 0, count);
	                    
	                    // The 1 ms sleep is also where the interrupt from cancel(true) shows up as
	                    // an InterruptedException, which the catch turns into the end of the loop.
	                    Thread.sleep(1);

	                }
	                
	                out.flush();
	                out.close();
	                in.close();
	                
	                // Unpacking runs only if the loop was not stopped, and it runs on this worker
	                // thread.
	                if (file.exists() && running){
	                	descomprime();
	                }
		
	            }catch (Exception e) {          
	        	    error = "Se ha producido un error en la descarga del catálogo";
	        	    running = false;  
	            }finally{
	            	// Closed here too, for a download cut half way
	            	try{
	            		if (out != null) out.close();
	            		if (in != null) in.close();
	            	}catch(IOException e){
	            	}
	            }
				
            }
				
			return null;
		}

		@Override
		protected void onCancelled(){
			running = false;
		}
		
		@Override
		protected void onProgressUpdate(Integer ... progreso){
			
			// Runs on the UI thread. Progress is routed by catalog id, not by index.
			mostrarProgresoDescarga(progreso[0], this.catalogo.id);
			
		}
			
		@Override
		protected void onPostExecute(String texto){
			
			// While error still holds its initial empty value, the normal finish runs; otherwise
			// the error path shows the message first.
			if(error == "") 
				finDescargarCatalogo(this.catalogo.id);
			else
				errorDescargarCatalogo(this.catalogo.id, error);
		}	
	}

	/**
	 * Puts the downloaded image into the cover of the open detail panel. The id is not used. If
	 * the panel was closed meanwhile, the image is dropped.
	 */
	@Override
	public void finishDownloadImage(int id, Bitmap imagen) {
		ImageView cubierta = (ImageView)inicio.findViewWithTag("imagenProjectShow");
		if (cubierta != null){
			cubierta.setImageBitmap(imagen);
		}
	}

	@Override
	public void confirm(int id, int auxiliar1, int auxiliar2) {
		if (id == CON_ID_BORRAR_DESCARGA){
			borrarDescargaConfirmada(auxiliar1);
		} 
		if (id == CON_ID_DESCARGA_3G){
			descargarCatalogo(auxiliar1);
		} 
	}
	
	/**
	 * Starts a download. The catalog is marked as downloading, the archive URL is chosen, and the
	 * task is registered before it starts so progress and cancel can find it. Its cover is set to
	 * state 2.
	 */
	private void descargarCatalogo(int idCatalogo){
		CatalogoBiblioteca catalogo = listaCatalogos.get(idCatalogo);
		
		catalogo.descargado = CatalogoBiblioteca.CON_CATALOGO_DESCARGANDOSE;  // Descargando
		
		String urlDescarga = "";
		// urlZip is used when it starts with http and is longer than four characters; otherwise a
		// fixed base address followed by the id and ".zip" is used.
		if ( catalogo.urlZip == "" || catalogo.urlZip.length() <= 4 || !catalogo.urlZip.startsWith("http") ){
			urlDescarga = "http://catalogos.example/iphone-app/" + 
					catalogo.id + ".zip"; 
		} else {
			urlDescarga = catalogo.urlZip;
		}

		DescargaProyecto descarga = new DescargaProyecto(idCatalogo);
		descargasActivas.put(catalogo.id,descarga);
		Cover cover = getCover(idCatalogo);
		cover.estadoDescarga = 2;
		descarga.descarga(urlDescarga);
	}

	/**
	 * Finds the Cover for a list index. Indices below deltaScroll are in the large-cover
	 * controller, the rest are in the scroll under their own index as view id. For example, with
	 * deltaScroll 3, index 1 is looked up in the large covers and index 5 as view id 5 in the
	 * scroll. It returns null when the matching container is absent.
	 */
	private Cover getCover(int idProyecto){
		
		Cover cover = null;
		
		if (idProyecto < deltaScroll ){
			BigCoverController portadasGrandes = (BigCoverController)inicio.findViewWithTag(TAG_PORTADAS_GRANDES);
			if(portadasGrandes != null){
				// Las primeras portadas están en las portadas grandes
				cover = portadasGrandes.getCoverWithIdCatalog(idProyecto);
			}			
		}else{
			View scrollView = inicio.findViewWithTag(TAG_SCROLL_PORTADAS_INICIO);
			if (scrollView != null){
				cover = (Cover)scrollView.findViewById(idProyecto);
			}		
		}
		
		return cover;
	}

	/**
	 * These bar helpers assume muestraPantallaInicio has already built both bars.
	 */
	private void mostrarBotonVolver(){
		inicio.findViewWithTag(TAG_BOTON_VOLVER).setVisibility(View.VISIBLE);
	}
	private void ocultarBotonVolver(){
		inicio.findViewWithTag(TAG_BOTON_VOLVER).setVisibility(View.INVISIBLE);
	}

	public void mostrarBarraSuperior(){
		inicio.findViewWithTag(TAG_BARRA_SUPERIOR).setVisibility(View.VISIBLE);
	}
	
	public void ocultarBarraSuperior(){
		inicio.findViewWithTag(TAG_BARRA_SUPERIOR).setVisibility(View.INVISIBLE);
	}
	
	public void mostrarBarraInferior(){
		inicio.findViewWithTag(TAG_BARRA_INFERIOR).setVisibility(View.VISIBLE);
	}
	
	public void ocultarBarraInferior(){
		inicio.findViewWithTag(TAG_BARRA_INFERIOR).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Returns to the plain home screen: it closes the map, the list, any open catalog and the
	 * credits, and hides the back button.
	 */
	public void abrirInicio(){ // Se abre pantalla inicio
		
		cerrarMapa();
		cerrarMiLista();
		cerrarCatalogo();
		cerrarInformacion();

		ocultarBotonVolver();
		
	}

	/**
	 * Closes the side panels but leaves an open catalog in place. Panels show the top bar, so it
	 * is hidden again when a catalog is underneath.
	 */
	public void volver(){
		
		cerrarMapa();
		cerrarMiLista();
		cerrarInformacion();

		ocultarBotonVolver();
		if(inicio.findViewWithTag(TAG_CATALOGO) != null)
			ocultarBarraSuperior();
		
	}
	
	/**
	 * Toggles the map. A new map is inserted at the bottom bar's child index, which places it
	 * below the bar in drawing order so the bar stays on top. Opening it also shows the top bar
	 * and the back button.
	 */
	private void abrirMapa(){

		cerrarMiLista();
		cerrarInformacion();
		
		MapaView mapaView = (MapaView)inicio.findViewWithTag(TAG_MAPA);
		if(mapaView == null){
			View barraInferior = inicio.findViewWithTag(TAG_BARRA_INFERIOR);
			int posBarra = inicio.indexOfChild(barraInferior);

			mapaView = new MapaView(this, this.mapView, anchoPantalla, altoPantalla);
			mapaView.setTag(TAG_MAPA);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(anchoPantalla , altoPantalla);
			params.topMargin = 0;
			params.bottomMargin = 0;
		    inicio.addView(mapaView,posBarra,params);
		    
			// Mostramos barra superior
			mostrarBarraSuperior();
			// Mostrar el botón de volver atras
			mostrarBotonVolver();
		}else{
			cerrarMapa();
		}
		
	}
	
	/**
	 * Removes the map at once. With a catalog open, it hides the top bar again; otherwise it hides
	 * the back button.
	 */
	public void cerrarMapa(){
		MapaView mapaView = (MapaView)inicio.findViewWithTag(TAG_MAPA);
		if(mapaView != null){
			Auxiliar.noAnimateDestroy(mapaView, 0, this.altoPantalla, inicio);

			if(inicio.findViewWithTag(TAG_CATALOGO) == null){
				ocultarBotonVolver();
			}else{
				ocultarBarraSuperior();
			}
		}				
	}
	
	/**
	 * Toggles the list. The list starts just below the screen (top margin height - 1, bottom
	 * margin -height; with a height of 1200 that is 1199 and -1200) and slides up to 0,0.
	 */
	public void abrirMiLista(){

		cerrarMapa();
		cerrarInformacion();

		MiListaView miListaView = (MiListaView)inicio.findViewWithTag(TAG_MILISTA);
		if(miListaView == null){
			
			View barraInferior = inicio.findViewWithTag(TAG_BARRA_INFERIOR);
			int posBarra = inicio.indexOfChild(barraInferior);
			miListaView = new MiListaView(this, anchoPantalla, altoPantalla);
			miListaView.setDrawingCacheEnabled(true);
			miListaView.setTag(TAG_MILISTA);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.anchoPantalla , this.altoPantalla);
			params.topMargin = this.altoPantalla - 1;
			params.bottomMargin = - this.altoPantalla;
			inicio.addView(miListaView,posBarra,params);
			Auxiliar.animate(miListaView, 0, 0);
		    
			// Mostramos barra superior
			mostrarBarraSuperior();
			// Mostrar el botón de volver atras
			mostrarBotonVolver();
		}else{
			cerrarMiLista();
		}
		
	}
	
	private void cerrarMiLista(){
		MiListaView miListaView = (MiListaView)inicio.findViewWithTag(TAG_MILISTA);
		// Only a visible list is closed, matching the check in onBackPressed.
		if (miListaView != null && miListaView.getVisibility() == View.VISIBLE){
			Auxiliar.animateDestroy(miListaView, 0, this.altoPantalla, inicio);

			if(inicio.findViewWithTag(TAG_CATALOGO) == null){
				ocultarBotonVolver();
			}else{
				ocultarBarraSuperior();
			}
		}
	}
	
	/**
	 * Closes the open catalog, restores both bars, re-lays out the bottom bar and rebuilds the
	 * covers freed when the catalog was opened.
	 */
	public void cerrarCatalogo(){
		
		CatalogoView catalogoView = (CatalogoView)inicio.findViewWithTag(TAG_CATALOGO);
		if (catalogoView != null){
			RelativeLayout contenedorCatalogos = (RelativeLayout)inicio.findViewWithTag(TAG_CONTENEDOR_CATALOGO);
			contenedorCatalogos.removeView(catalogoView);
			catalogoView.free();
			
			mostrarBarraSuperior();
			mostrarBarraInferior();
			
			this.rotateInicio();
			cargaPortadas();
			
		}
		
	}
	
	private void cerrarCompartirApp(){
		
		// The flag is cleared as soon as closing starts, so icons in the panel that is sliding out
		// no longer send.
		RelativeLayout compartirApp = (RelativeLayout) inicio.findViewWithTag(TAG_COMPARTIR_APP);
		if (compartirApp != null){
			mostrarCompartirApp = false;
			Auxiliar.animateRemove(compartirApp, 0, this.altoPantalla, inicio);
		}
		
	}
	
	/**
	 * Only the panel's own size is updated. onConfigurationChanged closes the panel right
	 * afterwards.
	 */
	private void rotateCompartirApp(){

		RelativeLayout compartirApp = (RelativeLayout) inicio.findViewWithTag(TAG_COMPARTIR_APP);
		if(compartirApp != null){

            ViewGroup.LayoutParams params = compartirApp.getLayoutParams();
            params.width = this.anchoPantalla;
            params.height = this.altoPantalla;
		}
		
	}

	/**
	 * Opens the app-share panel, at most one at a time. Other panels are closed first, then the
	 * panel slides in from below. A tap on its background closes it.
	 */
	private void abrirCompartirApp(){

		View aviso = inicio.findViewWithTag(TAG_COMPARTIR_APP);
		if(aviso != null) return;

		cerrarMapa();
		cerrarMiLista();
		cerrarInformacion();
		
		RelativeLayout compartirApp = new RelativeLayout(this);
		compartirApp.setTag(TAG_COMPARTIR_APP);
		compartirApp.setBackgroundResource(R.drawable.degradado_fondo);
		compartirApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vista) {
				cerrarCompartirApp();
			}
		});
		
        RelativeLayout.LayoutParams paramsMensaje = new RelativeLayout.LayoutParams(
        		                                            this.anchoPantalla, this.altoPantalla);
        paramsMensaje.topMargin = this.altoPantalla - 1;
        paramsMensaje.bottomMargin = - this.altoPantalla;
        inicio.addView(compartirApp,paramsMensaje);
		
        LinearLayout contenedor = new LinearLayout(this);
        contenedor.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams contenedorParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contenedorParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        compartirApp.addView(contenedor, contenedorParam);  
		
        RelativeLayout iconoContenedor = new RelativeLayout(this);

        contenedor.addView(iconoContenedor, new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        
		ImageView imagenTMP = new ImageView(this);
		imagenTMP.setBackgroundResource(R.drawable.compartir_app_icono);
		// An empty listener makes the app icon consume its taps, so they do not reach the
		// background and close the panel.
		imagenTMP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vista) {
				
			}
		});
		
        RelativeLayout.LayoutParams iconoParam = new RelativeLayout.LayoutParams(
                Auxiliar.getDip(120), Auxiliar.getDip(120));
        iconoParam.addRule(RelativeLayout.CENTER_IN_PARENT,-1);

        iconoContenedor.addView(imagenTMP, iconoParam);

        RelativeLayout textoContenedor = new RelativeLayout(this);

        contenedor.addView(textoContenedor, new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        TextView textoProyecto = new TextView(this);
        textoProyecto.setText("Compartir aplicación");
        textoProyecto.setTextColor(Color.parseColor(Constantes.amarilloTexto));
        textoProyecto.setTypeface(Auxiliar.getFont(this));
        textoProyecto.setTextSize(22);
        textoProyecto.setGravity(Gravity.CENTER_HORIZONTAL);
        
        RelativeLayout.LayoutParams paramstTextoProyecto = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, 
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramstTextoProyecto.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        paramstTextoProyecto.setMargins(20, 20, 20, 20);

        textoContenedor.addView(textoProyecto, paramstTextoProyecto);
        
        LinearLayout iconoContenedor2 = new LinearLayout(this);

        contenedor.addView(iconoContenedor2, new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// Facebook
		imagenTMP = new ImageView(this);
		if(smallDevice)
			imagenTMP.setBackgroundResource(R.drawable.compartir_icono_facebook_small);
		else
			imagenTMP.setBackgroundResource(R.drawable.compartir_icono_facebook);

		imagenTMP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vista) {
				
				// Each icon sends an app share (second argument 1 with empty title, link and
				// cover) and then closes the panel. The first argument differs per icon, as in the
				// catalog strip.
				if(mostrarCompartirApp){

					CompartirMensaje mensaje = new CompartirMensaje(
							2, 
							1,
							"",
							"",
							"");
					
					miEnvio = new EnvioCompartirMensaje( mensaje, (Activity) vista.getContext());
					miEnvio.enviarMensaje();

				}
							
				cerrarCompartirApp();
			}
			
		});
		
		iconoContenedor2.addView(imagenTMP,new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		// Twitter
		imagenTMP = new ImageView(this);
        if(smallDevice)
    		imagenTMP.setBackgroundResource(R.drawable.compartir_icono_twitter_small);
        else
    		imagenTMP.setBackgroundResource(R.drawable.compartir_icono_twitter);
		imagenTMP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vista) {
				
				if(mostrarCompartirApp){

					CompartirMensaje mensaje = new CompartirMensaje(
							1, 
							1,
							"",
							"",
							"");
					
					miEnvio = new EnvioCompartirMensaje( mensaje, (Activity) vista.getContext());
					miEnvio.enviarMensaje();

				}

                cerrarCompartirApp();
			}
			
		});
		
		iconoContenedor2.addView(imagenTMP,new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		// Pinterest
		imagenTMP = new ImageView(this);
        if(smallDevice)
    		imagenTMP.setBackgroundResource(R.drawable.compartir_icono_pinterest_small);
        else
    		imagenTMP.setBackgroundResource(R.drawable.compartir_icono_pinterest);
		imagenTMP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vista) {
				
					
				if(mostrarCompartirApp){
					
					CompartirMensaje mensaje = new CompartirMensaje(
							4, 
							1,
							"",
							"",
							"");

					miEnvio = new EnvioCompartirMensaje( mensaje, (Activity) vista.getContext());
					miEnvio.enviarMensaje();

				}

                cerrarCompartirApp();
			}
			
		});
		
		iconoContenedor2.addView(imagenTMP,new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		
		// Correo
		imagenTMP = new ImageView(this);
        if(smallDevice)
    		imagenTMP.setBackgroundResource(R.drawable.compartir_icono_correo_small);
        else
    		imagenTMP.setBackgroundResource(R.drawable.compartir_icono_correo);
		imagenTMP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vista) {
				
				if(mostrarCompartirApp){

					CompartirMensaje mensaje = new CompartirMensaje(
							6, 
							1,
							"",
							"",
							"");
					
					miEnvio = new EnvioCompartirMensaje( mensaje, (Activity) vista.getContext());
					miEnvio.enviarMensaje();

				}
							
				cerrarCompartirApp();
			}
			
		});
		
		iconoContenedor2.addView(imagenTMP,new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		Auxiliar.animate(compartirApp, 0, 0);
		
		// Set only after the panel is built and its animation has started.
		mostrarCompartirApp = true;
		
		
	}
	

	// -------------------------- INFORMACIÓN -----------------------------

	private void cerrarInformacion(){
		
		// Slides the credits out. With a catalog open, it hides the top bar again; otherwise it
		// hides the back button.
		View infoAbierto = inicio.findViewWithTag(TAG_INFORMACION);
		if (infoAbierto != null){
			Auxiliar.animateRemove(infoAbierto, 0, this.altoPantalla, inicio);

			if(inicio.findViewWithTag(TAG_CATALOGO) == null){
				ocultarBotonVolver();
			}else{
				ocultarBarraSuperior();
			}
		}
		
	}
	
	private void rotateInformacion(){
		CreditosView infoAbierto = (CreditosView)inicio.findViewWithTag(TAG_INFORMACION);
		if (infoAbierto != null){
			infoAbierto.rotate(anchoPantalla, altoPantalla);
		}
		
	}

	/**
	 * Toggles the credits view, inserted under the bottom bar and slid in from below, the same way
	 * as the list.
	 */
	private void abrirInformacion(){

		cerrarMapa();
		cerrarMiLista();

		CreditosView infoCreditos = (CreditosView)inicio.findViewWithTag(TAG_INFORMACION);
		if(infoCreditos == null){
			View barraInferior = inicio.findViewWithTag(TAG_BARRA_INFERIOR);
			int posBarra = inicio.indexOfChild(barraInferior);
			infoCreditos = new CreditosView(this, anchoPantalla, altoPantalla);
			infoCreditos.setTag(TAG_INFORMACION);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.anchoPantalla , this.altoPantalla);
			params.topMargin = this.altoPantalla - 1;
			params.bottomMargin = - this.altoPantalla;
			inicio.addView(infoCreditos,posBarra,params);
			Auxiliar.animate(infoCreditos, 0, 0);
		    
			// Mostramos barra superior
			mostrarBarraSuperior();
			// Mostrar el botón de volver atras
			mostrarBotonVolver();
		}else{
			cerrarInformacion();
		}	
		
	}
	
	// PARTE DE PERMISOS


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Only the location request with its first permission granted is handled, and then the
		// open map is asked to show the user.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == MY_PERMISSIONS_REQUEST_LOCATION
				&& grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
				MapaView mapaView = (MapaView)inicio.findViewWithTag(TAG_MAPA);
				if(mapaView != null){
					mapaView.mostrarUsuario();
				}
		}
	}

	/**
	 * Before API 23, permission is granted at install, so it returns true. Otherwise it returns
	 * true only when both location permissions are granted. If not, it requests both and returns
	 * false, and the answer arrives later in onRequestPermissionsResult.
	 */
	public boolean checkLocationPermission(){
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		if ( ActivityCompat.checkSelfPermission( this,
				Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED &&
			ActivityCompat.checkSelfPermission( this,
					Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			requestPermissions( new String[]{
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION,
					},
					MY_PERMISSIONS_REQUEST_LOCATION );
			return false;
		}
	}

	/**
	 * Same width calculation as RaizView.onMeasure: window bounds minus navigation-bar and cutout
	 * insets on API 30 and later, raw display width before that.
	 */
	public int getAnchoPantalla() {
		int contador = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
			WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();

			Insets insets = metrics.getWindowInsets()
					.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
			int insetsWidth = insets.right + insets.left;
			int insetsHeight = insets.top + insets.bottom;
			Size size = new Size(metrics.getBounds().width() - insetsWidth,
					metrics.getBounds().height() - insetsHeight);
			contador = size.getWidth();
		} else {
			Display display = getWindowManager().getDefaultDisplay();
			contador = display.getWidth();
		}
		return contador;
	}

	/**
	 * On API 30 and later, only the navigation-bar and cutout insets are subtracted. Before that,
	 * the display height minus altoStatusBar from the last measure pass is returned.
	 */
	public int getAltoPantalla() {
		int contador = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
			WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
			Insets insets = metrics.getWindowInsets()
					.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
			int insetsWidth = insets.right + insets.left;
			int insetsHeight = insets.top + insets.bottom;
			Size size = new Size(metrics.getBounds().width() - insetsWidth,
					metrics.getBounds().height() - insetsHeight);
			contador = size.getHeight();
		} else {
			Display display = getWindowManager().getDefaultDisplay();
			contador = display.getHeight() - altoStatusBar;
		}
		return contador;
	}

	// Clases Auxiliares de Parseo
	
	class RunParserXml implements Runnable {
        /**
         * Cached XML to parse. The parse runs on the UI thread when the posted runnable executes,
         * using the parser created in leerBibliotecaXml.
         */
        String xml ;
        public void run() {
        	parserBiblioteca.parsearXML(xml);
        }
	};
	
	class RunShowError implements Runnable {
        /**
         * Title and message are filled in before posting and shown through Auxiliar.showError with
         * the root's context.
         */
        String titulo;
        String mensaje;
        public void run() {
			Auxiliar.showError(inicio.getContext(), titulo, mensaje);
        }
	};
	
}
