package com.landerex.globales;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class Utils {
	public static String rutaBase = "";

	public static boolean checkConexion(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		return red != null && red.isConnected();
	}

	/**
	 * Borra el fichero o la carpeta con todo su contenido.
	 */
	public static boolean deleteDirectory(File path) {
		File[] ficheros = path.listFiles();
		if (ficheros != null) {
			for (File fichero : ficheros) {
				deleteDirectory(fichero);
			}
		}
		return path.delete();
	}

	/**
	 * Copia guardada en la caché de un XML descargado; "" (el literal) si no se guardó nunca.
	 */
	public static String getXmlDownloaded(String nombre) {
		File file = new File(rutaBase + Auxiliar.CARPETA_CACHE + File.separator + nombre);
		if (!file.exists())
			return "";
		return Auxiliar.readFile(file.getPath());
	}
}
