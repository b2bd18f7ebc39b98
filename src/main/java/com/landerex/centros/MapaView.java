/*
 * Hosts a Google MapView, shows the centros downloaded by ParserCentros as markers, and fits the
 * camera to them or to the user's position. Control runs as a chain. The constructor asks for the
 * map asynchronously, and onMapReady stores gMap and calls continue_cargando. That method places
 * the map, shows a dimming overlay with a spinner and starts the parser. The parser's
 * onPostExecute calls finishReadCentros, which adds markers and, with location permission, asks
 * MyLocation for a fix. A fix, or its absence, ends in CenterLocationAndZoom. A message on the
 * handler instead ends in manejandoMensaje. gMap, centros, handler and muestraUsuario are the
 * state these steps share.
 */
package com.landerex.centros;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.landerex.InicioActivity;
import com.landerex.R;
import com.landerex.globales.Auxiliar;
import com.landerex.globales.Constantes;
import com.landerex.globales.DestroyInterface;
import com.landerex.globales.Utils;

public class MapaView extends RelativeLayout  implements DestroyInterface, OnMapReadyCallback  {
	/**
	 * Id of the loading overlay, so later steps can find and remove it.
	 */
	private static final int ID_CARGANDO=1001; 
	public static final String MI_LOCATION = "Mi_Location";
	
	MyLocation myLocation;
	public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
	/**
	 * Screen size in pixels, used to size the map between the two bar bands.
	 */
	int altoPantalla, anchoPantalla;
	/**
	 * Created in continue_cargando; it is also passed to MyLocation and used by
	 * returnServiceResponse.
	 */
	Handler handler;
	/**
	 * True when the camera was last fitted with a real user location at hand.
	 */
	private Boolean muestraUsuario = true; //establecido si se muestra la situación del usuario en el mapa.
	/**
	 * Stays null until finishReadCentros; null or empty makes CenterLocationAndZoom use the fixed
	 * bounds.
	 */
	Centros centros = null;
	MapView mapView;
	LinearLayout linearLayout;
	GoogleMap gMap;
	ParserCentros parserCentros;
	
	/**
	 * With a null mapView, no map is requested, onMapReady never runs and nothing else loads.
	 */
	public MapaView(Context context, MapView mapView, int ancho, int alto) {
		super(context);
		altoPantalla = alto;
		anchoPantalla = ancho;
		setBackgroundColor(Color.BLACK);
		this.mapView=mapView;
		if (mapView!=null){
			mapView.setClickable(true);
			mapView.getMapAsync(this);
		}
	}

	public void continue_cargando(){
		// The map height is the screen height minus two bar bands, and its top margin is one band.
		// For example, alto 1000 with a band of 100 gives a map 800 tall starting at 100.
		RelativeLayout.LayoutParams layoutParamsMapa = new RelativeLayout.LayoutParams(anchoPantalla, altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)*2);
		layoutParamsMapa.topMargin =  Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
		addView(mapView, layoutParamsMapa);
		RelativeLayout relativeLayout=new RelativeLayout(getContext());
		relativeLayout.setId(ID_CARGANDO);
		relativeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		relativeLayout.setBackgroundColor(Color.BLACK);
		// Alpha 180 of 255 dims the map behind the spinner.
		relativeLayout.getBackground().setAlpha(180);
		ProgressBar barra = new ProgressBar(getContext() );
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(70, 70);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativeLayout.addView(barra, layoutParams);
		Boolean testRed = Utils.checkConexion(getContext());
		// The overlay is shown only when there is a network. The thread pool executor lets the
		// parser run beside other AsyncTasks rather than queue behind them.
		if (testRed){
			addView(relativeLayout);
			parserCentros = new ParserCentros(this);
            parserCentros.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			Auxiliar.showError(getContext(), "Error de conexión", "No se pueden mostrar centros");
			// centros is still null here, so this fits the camera to the fixed bounds.
			CenterLocationAndZoom(null);
		}
		
		// Built on the main thread, where this runs from onMapReady, so handleMessage runs there
		// too. It exists before the parser's onPostExecute, which also runs on the main thread,
		// can pass it to MyLocation.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				// Any message counts as a failed location: the flag is cleared so manejandoMensaje
				// shows the error before zooming out.
				muestraUsuario = false;
				manejandoMensaje();
			};
		};
	}

	/**
	 * Reapplies the sizing formula of continue_cargando. Own layout params must be
	 * RelativeLayout.LayoutParams, and mapView must not be null, so this cannot run after destroy.
	 */
	public void rotate(int ancho, int alto){		
		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) getLayoutParams();
		layoutParams.height = alto;
		layoutParams.width = ancho;
		
		RelativeLayout.LayoutParams layoutParamsMapa=(RelativeLayout.LayoutParams)mapView.getLayoutParams();
		layoutParamsMapa.width = ancho;
		layoutParamsMapa.height = alto - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)*2;		
		layoutParamsMapa.topMargin =  Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
	}
	
	void manejandoMensaje(){
		// A hidden view neither shows the error nor moves the camera.
		if (getVisibility() == VISIBLE){
			View viewCargando = findViewById(ID_CARGANDO);
			if (viewCargando!=null){
				removeView(viewCargando);
			}
			if (!muestraUsuario){
				Auxiliar.showError(getContext(), "", "No se pudo establecer su ubicación");
			}
			CenterLocationAndZoom(null);
		}
	}
	
	/**
	 * Before continue_cargando has created the handler, this call does nothing.
	 */
	public void returnServiceResponse() {
		if (handler!=null)
			handler.sendEmptyMessage(0);
	}
	
	/**
	 * si no hay centros se hace zoom a España. else si localZoom=null se hace zoom a todos los centros. else se hace zoom al centro mas cercano a la localizacion.
	 */
	void CenterLocationAndZoom(Location localZoom){
		
		// muestraUsuario ends up true only when a location was given.
		if (localZoom == null){
			muestraUsuario = false;
		}
		else{
			muestraUsuario = true;
		}
		
		removeView(findViewById(ID_CARGANDO));
		// Before the map is ready or after destroy, only the overlay removal and the flag take
		// effect.
		if (mapView!=null && gMap!=null){
			if (centros==null || centros.listaCentros.isEmpty()){
				try{
					LatLng targetLocation;
					// Fixed bounds used when there are no centros.
					targetLocation = new LatLng(28.10000, -15.45000);
					LatLng esquinaNoreste   = new LatLng(43.54000, 2.81000);
	
					LatLngBounds bounds = new LatLngBounds(
							targetLocation,esquinaNoreste);
					// 100 px padding, 500 ms animation; a failed camera update leaves the camera
					// where it was. The map's size is given, as this can run before its layout.
					gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
	                                bounds, anchoPantalla, altoPantalla - Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)*2, 100), 500, null);					
				}catch(Exception e){
	
				}
			}else if (localZoom==null && centros!=null){ //mostramos mapa con todos los centros.
				// Starting from the opposite extremes lets the first centro set all four limits.
				int minlatitud=Integer.MAX_VALUE;
				int maxlatitud=Integer.MIN_VALUE;
				int minlongitud=Integer.MAX_VALUE;
				int maxlongitud=Integer.MIN_VALUE;					
				// Example: centros stored as (40000000, -3700000) and (41400000, 2200000) give a
				// southwest corner of (40.0, -3.7) and a northeast corner of (41.4, 2.2) after
				// dividing by 1E6.
				for(int i=0; i<centros.listaCentros.size(); i++){
					Centro centro = centros.listaCentros.get(i);
					if (centro.latitud>maxlatitud) maxlatitud=centro.latitud;
					if (centro.latitud<minlatitud) minlatitud=centro.latitud;
					if (centro.longitud>maxlongitud) maxlongitud=centro.longitud;
					if (centro.longitud<minlongitud) minlongitud=centro.longitud;
				}
				try{
					LatLng targetLocation;
					LatLng esquinaNoreste;
					targetLocation = new LatLng(minlatitud*1.0/1E6, minlongitud*1.0/1E6);
					esquinaNoreste   = new LatLng(maxlatitud*1.0/1E6, maxlongitud*1.0/1E6);
	
					LatLngBounds bounds = new LatLngBounds(
							targetLocation,esquinaNoreste);
					// Without an explicit size, newLatLngBounds needs the map already laid out;
					// otherwise it throws and the catch leaves the camera in place.
					gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
	                                bounds, 100), 500, null);
				}catch(Exception e){
	
				}
			}else{
				double distActual, distMinima;
				// Squared distances in scaled degrees stay far below Float.MAX_VALUE, so with a
				// non-empty list the first centro always sets posMinima.
				distMinima=Float.MAX_VALUE;
				int posMinima=-1;
				// Scales the user's position into the same millionths-of-a-degree units as Centro.
				double latiTotal=localZoom.getLatitude()*1E6;
				double longTotal=localZoom.getLongitude()*1E6;
				for(int i=0; i<centros.listaCentros.size(); i++){
					Centro centro = centros.listaCentros.get(i);
					// This is a flat squared distance with no scaling of longitude by latitude.
					// Ties keep the earlier centro because the test is strict.
					distActual=(latiTotal-centro.latitud*1.0)*(latiTotal-centro.latitud*1.0)+(longTotal-centro.longitud*1.0)*(longTotal-centro.longitud*1.0);
					if (distActual<distMinima){
						distMinima=(latiTotal-centro.latitud*1.0)*(latiTotal-centro.latitud*1.0)+(longTotal-centro.longitud*1.0)*(longTotal-centro.longitud*1.0);
						posMinima=i;
					}					
				}
				// limites simetricos respecto al usuario que incluyen el centro mas cercano
				double newlatitud1 = ((latiTotal*2.0)-centros.listaCentros.get(posMinima).latitud)/(1E6);
				double newlatitud2 = (centros.listaCentros.get(posMinima).latitud*1.0)/(1E6);
				double newlongitud1 = (centros.listaCentros.get(posMinima).longitud*1.0)/(1E6);
				double newlongitud2 = ((longTotal*2.0)-centros.listaCentros.get(posMinima).longitud)/(1E6);
				double auxiliarlat, auxiliarlong;
				// Ordering each pair puts the southwest corner first, which LatLngBounds requires.
				// Its constructor sits outside the try, so a reversed pair would not be caught.
				if (!(newlatitud1<newlatitud2)){
					auxiliarlat=newlatitud1;
					newlatitud1=newlatitud2;
					newlatitud2=auxiliarlat;
				}
				if (!(newlongitud1<newlongitud2)){
					auxiliarlong=newlongitud1;
					newlongitud1=newlongitud2;
					newlongitud2=auxiliarlong;
				}
				LatLng targetLocation;
				LatLng esquinaNoreste;
				targetLocation = new LatLng(newlatitud1, newlongitud1);
				esquinaNoreste   = new LatLng(newlatitud2,newlongitud2);
	
				LatLngBounds bounds = new LatLngBounds(
						targetLocation,esquinaNoreste);
				try{
					gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
	                                bounds, 100), 500, null);				
				}catch(Exception e){
	
				}
			}
		}
	}
	
	/**
	 * Runs on the main thread from the parser. gMap is set by then, because the parser only starts
	 * after onMapReady. A null mapView means destroy already ran.
	 */
	protected void finishReadCentros(Centros centros) {
		if (mapView==null) return;
		this.centros=centros;
		for(int i=0; i<centros.listaCentros.size(); i++){
			Centro centro = centros.listaCentros.get(i);
			// Dividing by 1E6 restores degrees, for example 40416775 becomes 40.416775.
			gMap.addMarker(new MarkerOptions().position(new LatLng((double)centro.latitud*1.0/1E6, (double)centro.longitud*1.0/1E6)).draggable(false).
					title(centro.titulo).snippet(centro.subtitulo).icon(BitmapDescriptorFactory.fromResource(R.drawable.bandera_eci)));
		}
		// Permission is decided by InicioActivity; without it the camera fits all centros.
		boolean allowLocation = checkLocationPermission();
		if (allowLocation){
			// Enabling the location layer requires a granted location permission.
			gMap.setMyLocationEnabled(true);
			myLocation = new MyLocation();
			MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
				@Override
				public void gotLocation(Location location) {
					if (location != null){
						CenterLocationAndZoom(location);
					}
					else{
						CenterLocationAndZoom(null);
					}
				}
			};
			// The result comes back through locationResult, or as a message on the handler.
			myLocation.getLocation(getContext(), locationResult, handler);
		}else
			CenterLocationAndZoom(null);
		
	}

	@Override
	public void destroy() {
		if (mapView != null)
			removeView(mapView);
		mapView = null;
	}

	public boolean checkLocationPermission() {
		// The context must be an InicioActivity, or the cast throws.
		return ((InicioActivity)getContext()).checkLocationPermission();
	}
	
	/**
	 * Checks the platform permissions directly and enables the layer only when granted. It fetches
	 * the location either way, so gMap must already be set.
	 */
	public void mostrarUsuario(){
		if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			gMap.setMyLocationEnabled(true);
		}
		myLocation = new MyLocation();
		MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				if (location != null){
					CenterLocationAndZoom(location);
				}
				else{
					CenterLocationAndZoom(null);
				}
			}
		};
		myLocation.getLocation(getContext(), locationResult, handler);
	}


	@Override
	public void onMapReady(GoogleMap googleMap) {
		gMap = googleMap;
		gMap.getUiSettings().setMyLocationButtonEnabled(true);
		continue_cargando(); //ya el map está listo.
	}

}
