package com.landerex.globales;

import android.graphics.Bitmap;

/**
 * Recibe, en el hilo de la interfaz, la imagen que ImageDownloader ha descargado con ese id.
 */
public interface ImageDownloadTask {
	public void finishDownloadImage(int id, Bitmap bitmap);
}
