/*
 * Loads the picture on demand and shows it, scaled to fit ancho x alto, in a child
 * ImageViewPageThumb. getImage picks the source. A network download runs on ImageDownloader, which
 * calls finishDownloadImage back only with a non-null bitmap, and every source ends in muestra.
 * free cancels any pending download, releases the bitmap and resets estado to 0 so getImage can
 * run again.
 */
package com.landerex.globales;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landerex.catalogo.ImageViewPageThumb;

import java.io.File;

/**
 * Imagen que se pide con getImage: la copia guardada en la caché bajo ruta, si no la descarga
 * cuando online (y la guarda), y si no la lee de un catálogo descargado. El hijo con la imagen
 * lleva el tag "Imagen" y dibuja un borde de borderWidth.
 */
public class ImageDownloaderView extends RelativeLayout implements ImageDownloadTask {
	/**
	 * 0 sin pedir, 1 pedida, 2 mostrada.
	 */
	public int estado = 0;
	public int borderWidth = 0;
	public String borderColor = "#363636";

	private String url;
	private int ancho;
	private int alto;
	private Boolean online;
	private String[] ruta;

	private ImageDownloader descarga = null;

	public ImageDownloaderView(Context context, String url, int ancho, int alto, Boolean online, String[] ruta) {
		super(context);
		this.url = url;
		this.ancho = ancho;
		this.alto = alto;
		this.online = online;
		this.ruta = ruta;

		ImageViewPageThumb imagen = new ImageViewPageThumb(context);
		imagen.setTag("Imagen");
		imagen.setScaleType(ImageView.ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ancho, alto);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(imagen, params);
	}

	public void getImage() {
		estado = 1;
		// With ruta null, there is no cache lookup and a downloaded image is not saved.
		String guardada = ruta == null ? null : Auxiliar.getPathForFile(url, ruta);
		if (guardada != null && new File(guardada).exists()) {
			muestra(BitmapFactory.decodeFile(guardada));
		} else if (online) {
			descarga = new ImageDownloader(0, this);
			descarga.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		} else {
			// Offline, url is treated as a path relative to the cache root. If no file is there,
			// the view stays empty with estado 1.
			muestra(Auxiliar.getImageDownloaded(url));
		}
	}

	@Override
	public void finishDownloadImage(int id, Bitmap bitmap) {
		descarga = null;
		if (ruta != null)
			Auxiliar.saveToFile(bitmap, url, ruta);
		muestra(bitmap);
	}

	private void muestra(Bitmap bitmap) {
		if (bitmap == null)
			return;
		// For example, 600 x 900 fitted into 200 x 200 scales by 0.222 to 133 x 200.
		Bitmap escalada = ScalingBitmap.createScaledBitmap(bitmap, ancho, alto, "FIT");
		ImageViewPageThumb imagen = (ImageViewPageThumb) findViewWithTag("Imagen");
		// These fields are static, so each call overwrites the limits for every
		// ImageViewPageThumb.
		ImageViewPageThumb.maxWidth = ancho;
		ImageViewPageThumb.maxHeight = alto;
		imagen.imagenWidth = escalada.getWidth();
		imagen.imagenHeight = escalada.getHeight();
		imagen.borde = borderWidth;
		imagen.setImageBitmap(escalada);
		estado = 2;
	}

	public void free() {
		if (descarga != null)
			descarga.cancel(true);
		descarga = null;
		ImageView imagen = (ImageView) findViewWithTag("Imagen");
		if (imagen.getDrawable() instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) imagen.getDrawable()).getBitmap();
			// Detached before recycling so the view never draws a recycled bitmap.
			imagen.setImageDrawable(null);
			if (bitmap != null)
				bitmap.recycle();
		}
		estado = 0;
	}
}
