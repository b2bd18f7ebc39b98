package com.landerex.centros;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Busca la ubicación del usuario por GPS y por la red. La primera posición que llega se entrega
 * a LocationResult; si no llega ninguna en ESPERA ms se entrega la última conocida, o null. Sin
 * ningún proveedor activo, o sin permiso, no hay ubicación posible y se manda un mensaje al
 * Handler.
 */
public class MyLocation {
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	private static final long ESPERA = 10000;

	private LocationManager locationManager;
	private LocationResult result;
	private final List<String> proveedores = new ArrayList<String>();
	private final Handler espera = new Handler(Looper.getMainLooper());

	private final LocationListener escucha = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			termina();
			result.gotLocation(location);
		}
	};

	private final Runnable sinPosicion = new Runnable() {
		@Override
		public void run() {
			termina();
			Location ultima = null;
			for (String proveedor : proveedores) {
				Location location = locationManager.getLastKnownLocation(proveedor);
				if (location != null && (ultima == null || location.getTime() > ultima.getTime()))
					ultima = location;
			}
			result.gotLocation(ultima);
		}
	};

	public void getLocation(Context context, LocationResult result, Handler handler) {
		this.result = result;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String proveedor : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(proveedor))
				proveedores.add(proveedor);
		}
		try {
			for (String proveedor : proveedores) {
				locationManager.requestLocationUpdates(proveedor, 0, 0, escucha, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			proveedores.clear();
		}
		if (proveedores.isEmpty()) {
			handler.sendEmptyMessage(0);
			return;
		}
		espera.postDelayed(sinPosicion, ESPERA);
	}

	private void termina() {
		espera.removeCallbacks(sinPosicion);
		locationManager.removeUpdates(escucha);
	}
}
