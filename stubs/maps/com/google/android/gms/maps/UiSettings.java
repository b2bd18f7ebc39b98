// Stand-in for the Google Maps client: the map's UI switches; the stand-in draws no buttons.
package com.google.android.gms.maps;

public class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
