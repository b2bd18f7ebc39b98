package com.landerex.globales;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Descarga la imagen de la url y se la entrega a caller con su id en el hilo de la interfaz. Una
 * descarga cancelada o fallida no avisa.
 */
public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
	private final int id;
	private final ImageDownloadTask caller;

	public ImageDownloader(int id, ImageDownloadTask caller) {
		this.id = id;
		this.caller = caller;
	}

	@Override
	protected Bitmap doInBackground(String... url) {
		try {
			HttpURLConnection conexion = (HttpURLConnection) new URL(url[0]).openConnection();
			conexion.setConnectTimeout(15000);
			conexion.setReadTimeout(15000);
			try (InputStream in = conexion.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null)
			caller.finishDownloadImage(id, bitmap);
	}
}
