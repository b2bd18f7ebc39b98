/*
 * Opens the map from the bottom bar and checks the markers and camera recorded on GoogleMap. It
 * covers runs with and without location permission, a position, centres or a connection, and tries
 * four ways of closing the map. abreMapa waits until both the map object and the centre list have
 * arrived. estaEn reports a GPS fix through Robolectric's LocationManager and runs 100 ms of
 * clock.
 */
package com.landerex.centros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.landerex.InicioActivity;
import com.landerex.R;
import com.landerex.Uso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MapaTest {
	static final String[] PERMISOS = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

	static MapaView abreMapa(InicioActivity app) {
		Uso.espera(() -> app.inicio.findViewWithTag("BarraInferior") != null);
		Uso.pulsa(app.inicio, R.drawable.boton_mapa);
		MapaView mapa = (MapaView) app.inicio.findViewWithTag("MAPA_VIEW");
		Uso.espera(() -> mapa.gMap != null && mapa.centros != null);
		return mapa;
	}

	/**
	 * Each corner is checked to within 1e-4 degrees, southwest first.
	 */
	static void caja(LatLngBounds caja, double sur, double oeste, double norte, double este) {
		assertEquals(sur, caja.southwest.latitude, 1e-4);
		assertEquals(oeste, caja.southwest.longitude, 1e-4);
		assertEquals(norte, caja.northeast.latitude, 1e-4);
		assertEquals(este, caja.northeast.longitude, 1e-4);
	}

	/** The device finds itself at that place. */
	static void estaEn(InicioActivity app, double latitud, double longitud) {
		Location aqui = new Location(LocationManager.GPS_PROVIDER);
		aqui.setLatitude(latitud);
		aqui.setLongitude(longitud);
		aqui.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(aqui);
		Uso.pasa(100);
	}

	@Test
	public void marcaLosCentrosYMiraATodosSinPosicion() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
		InicioActivity app = Uso.arranca();
		MapaView mapa = abreMapa(app);

		// The centre list gives four markers; the first carries title, address snippet, flag icon
		// and position.
		assertEquals(4, mapa.gMap.getMarkers().size());
		MarkerOptions madrid = mapa.gMap.getMarkers().get(0);
		assertEquals("Centro Madrid", madrid.getTitle());
		assertEquals("Calle Mayor, 1", madrid.getSnippet());
		assertEquals(R.drawable.bandera_eci, madrid.getIcon().resourceId);
		assertEquals(40.4168, madrid.getPosition().latitude, 1e-4);

		// No position is ever reported. After 11 s of clock, the camera box spans the markers and
		// no warning has shown.
		Uso.pasa(11000);
		caja(mapa.gMap.getCamera().bounds, 37.3891, -5.9845, 41.3874, 2.1686);
		assertNull(app.inicio.findViewWithTag("Ventana_mensaje_aviso"));
	}

	@Test
	public void conPermisoYPosicionMiraAlUsuarioYAlCentroMasCercano() {
		InicioActivity app = Uso.arranca();
		MapaView mapa = abreMapa(app);
		// Without the permission, opening the map asks for it with the activity's request code.
		// The grant is then fed back as the system would send it.
		ShadowActivity.PermissionsRequest pedido = shadowOf(app).getLastRequestedPermission();
		assertEquals(InicioActivity.MY_PERMISSIONS_REQUEST_LOCATION, pedido.requestCode);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
		app.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		estaEn(app, 40.0, -3.0);

		assertTrue(mapa.gMap.isMyLocationEnabled());
		// The box is centred on the user at 40, -3 and reaches the centre at 40.4168, -3.7038, so
		// the other sides mirror it: 40 - 0.4168 = 39.5832 and -3 + 0.7038 = -2.2962.
		caja(mapa.gMap.getCamera().bounds, 39.5832, -3.7038, 40.4168, -2.2962);
	}

	@Test
	public void conPosicionPeroSinCentrosMiraAEspana() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
		InicioActivity app = Uso.conBiblioteca();
		// the map of centres answers 404, which leaves the list empty
		try (AutoCloseable roto = Uso.otroServidor(ex -> Uso.responde(ex, null))) {
			MapaView mapa = abreMapa(app);
			assertTrue(mapa.centros.listaCentros.isEmpty());
			estaEn(app, 40.0, -3.0);
			// With an empty list, the camera falls back on a fixed box even though a position was
			// reported.
			caja(mapa.gMap.getCamera().bounds, 28.1, -15.45, 43.54, 2.81);
		}
	}

	@Test
	public void sinUbicacionOSinConexionLoDice() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, opening the map warns that the position cannot be found. The
		// first back closes the warning and the second closes the map.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		InicioActivity app = Uso.arranca();
		abreMapa(app);
		Uso.pasa(100);
		assertTrue(Uso.textos(app.inicio).contains("No se pudo establecer su ubicación"));
		app.onBackPressed();
		app.onBackPressed();
		assertNull(app.inicio.findViewWithTag("MAPA_VIEW"));

		// Without a connection, the map button brings a warning that centres cannot be shown.
		Uso.sinConexion();
		Uso.pulsa(app.inicio, R.drawable.boton_mapa);
		Uso.pasa(100);
		assertTrue(Uso.textos(app.inicio).contains("No se pueden mostrar centros"));
	}

	@Test
	public void seCierraConMapaInicioVolverYAtras() {
		InicioActivity app = Uso.arranca();
		abreMapa(app);
		// The map button also closes the map it opened.
		Uso.pulsa(app.inicio, R.drawable.boton_mapa);
		assertNull(app.inicio.findViewWithTag("MAPA_VIEW"));

		abreMapa(app);
		Uso.pulsa(app.inicio, R.drawable.boton_inicio);
		assertNull(app.inicio.findViewWithTag("MAPA_VIEW"));

		abreMapa(app);
		// The return button is looked for inside BarraSuperior only.
		Uso.pulsa(app.inicio.findViewWithTag("BarraSuperior"), R.drawable.boton_volver);
		assertNull(app.inicio.findViewWithTag("MAPA_VIEW"));

		abreMapa(app);
		app.onBackPressed();
		assertNull(app.inicio.findViewWithTag("MAPA_VIEW"));
		assertNotNull(app.inicio.findViewWithTag("Scroll_portadas_inicio"));
	}
}
