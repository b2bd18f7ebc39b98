// Stand-in for the Google Maps client: there is nothing to initialise; 0 is success.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
	public static int initialize(Context context) {
		return 0;
	}
}
