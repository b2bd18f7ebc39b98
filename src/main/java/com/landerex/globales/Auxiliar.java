package com.landerex.globales;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.landerex.InicioActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Funciones comunes: medidas de pantalla, ficheros de la caché, fuentes, avisos y animaciones.
 */
public class Auxiliar {
	/**
	 * Carpeta de la caché de catálogos, bajo rutaBase.
	 */
	public static final String CARPETA_CACHE = "/Android/data/com.landerex/cache/CatalogosECI";

	public static String rutaBase = "";

	private static float density = 1f;

	private static final int DURACION_ANIMACION = 300;

	public static void setDensity(Activity activity) {
		density = activity.getResources().getDisplayMetrics().density;
	}

	public static int getDip(int dip) {
		return Math.round(dip * density);
	}

	public static int getWidthScreen(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeightScreen(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Pequeño si alguna de las dos medidas es menor de 500, como en CatalogoView.
	 */
	public static boolean smallDevice(int ancho, int alto) {
		return ancho < 500 || alto < 500;
	}

	public static boolean check3G(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		return red != null && red.isConnected() && red.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	// ---------------------------------------
	// FICHEROS
	// ---------------------------------------

	/**
	 * Ruta en la caché: base, las carpetas de ruta y el fichero. De una URL solo se toma el
	 * nombre del fichero.
	 */
	public static String getPathForFile(String fichero, String... ruta) {
		StringBuilder path = new StringBuilder(rutaBase + CARPETA_CACHE);
		if (ruta != null) {
			for (String carpeta : ruta) {
				path.append(File.separator).append(carpeta);
			}
		}
		String nombre = fichero.substring(fichero.lastIndexOf('/') + 1);
		if (!nombre.isEmpty()) {
			path.append(File.separator).append(nombre);
		}
		return path.toString();
	}

	public static String readFile(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	public static void saveXml(String xml, String rutaRelativa) {
		File file = new File(getPathForFile("") + File.separator + rutaRelativa);
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveToFile(Bitmap bitmap, String url, String[] ruta) {
		if (bitmap == null)
			return;
		File file = new File(getPathForFile(url, ruta));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Imagen de un catálogo descargado, por su ruta dentro de la caché; null si no está.
	 */
	public static Bitmap getImageDownloaded(String rutaRelativa) {
		File file = new File(getPathForFile("") + File.separator + rutaRelativa);
		if (!file.exists())
			return null;
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * Imagen guardada en path, leída a la escala más pequeña que no baja de ancho x alto.
	 */
	public static Bitmap getImageDownloaded(String path, int ancho, int alto) {
		if (!new File(path).exists())
			return null;
		BitmapFactory.Options opciones = new BitmapFactory.Options();
		opciones.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opciones);
		int escala = 1;
		while (opciones.outWidth / (escala * 2) >= ancho && opciones.outHeight / (escala * 2) >= alto) {
			escala *= 2;
		}
		opciones = new BitmapFactory.Options();
		opciones.inSampleSize = escala;
		return BitmapFactory.decodeFile(path, opciones);
	}

	public static Bitmap getDrawable(Context context, int recurso, int ancho, int alto) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), recurso);
		return Bitmap.createScaledBitmap(bitmap, ancho, alto, true);
	}

	// ---------------------------------------
	// TEXTOS
	// ---------------------------------------

	/**
	 * Alto en píxeles del texto a tamaño sizeSp partido en líneas de anchoMax.
	 */
	public static int getTextHeight(String texto, int anchoMax, int sizeSp, Typeface fuente) {
		TextPaint paint = new TextPaint();
		paint.setTypeface(fuente);
		paint.setTextSize(sizeSp * density);
		StaticLayout layout = new StaticLayout(texto, paint, Math.max(anchoMax, 1),
				Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
		return layout.getHeight();
	}

	public static Typeface getFont(Context context) {
		return Typeface.DEFAULT;
	}

	public static Typeface getFontBold(Context context) {
		return Typeface.DEFAULT_BOLD;
	}

	public static Typeface getFontItalic(Context context) {
		return Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
	}

	/**
	 * Aviso a pantalla completa sobre la vista raíz de InicioActivity; se cierra con un toque.
	 */
	public static void showError(Context context, String titulo, String mensaje) {
		InicioActivity actividad = (InicioActivity) context;
		VentanaMensaje ventana = new VentanaMensaje(context, actividad.anchoPantalla, actividad.altoPantalla, titulo, mensaje);
		ventana.setTag("Ventana_mensaje_aviso");
		actividad.inicio.addView(ventana);
	}

	// ---------------------------------------
	// ANIMACIONES
	// ---------------------------------------

	/**
	 * Desliza la vista desde sus márgenes hasta x, y, que quedan como márgenes al terminar.
	 */
	public static void animate(View view, int x, int y) {
		desliza(view, x, y, null, false);
	}

	/**
	 * Desliza la vista y al terminar la quita de parent.
	 */
	public static void animateRemove(View view, int x, int y, ViewGroup parent) {
		desliza(view, x, y, parent, false);
	}

	/**
	 * Como animateRemove, y antes de quitarla llama a destroy() si la vista lo tiene.
	 */
	public static void animateDestroy(View view, int x, int y, ViewGroup parent) {
		desliza(view, x, y, parent, true);
	}

	public static void noAnimateDestroy(View view, int x, int y, ViewGroup parent) {
		destruye(view, parent, true);
	}

	private static void desliza(final View view, int x, int y, final ViewGroup parent, final boolean destruir) {
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		final int desplazoX = x - params.leftMargin;
		final int desplazoY = y - params.topMargin;

		TranslateAnimation anim = new TranslateAnimation(0, desplazoX, 0, desplazoY);
		anim.setDuration(DURACION_ANIMACION);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
				params.leftMargin += desplazoX;
				params.topMargin += desplazoY;
				view.requestLayout();
				if (parent != null) {
					// Fuera del dibujo en curso, que es quien avisa del final
					parent.post(new Runnable() {
						@Override
						public void run() {
							destruye(view, parent, destruir);
						}
					});
				}
			}
		});
		view.startAnimation(anim);
	}

	private static void destruye(View view, ViewGroup parent, boolean destruir) {
		if (destruir && view instanceof DestroyInterface)
			((DestroyInterface) view).destroy();
		parent.removeView(view);
	}
}
