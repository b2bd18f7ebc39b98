package com.landerex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.ServidorStub;

/**
 * What a user does with the app under Robolectric: starts it through its launcher intent with
 * the stand-in servers up, waits for it, reads the screen and taps.
 */
public class Uso {
	public static ServidorStub servidor() {
		try {
			return ServidorStub.arranca();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Points the http proxy at a server of the test's own, which answers every address as atiende
	 * does, until the returned handle is closed.
	 */
	public static AutoCloseable otroServidor(HttpHandler atiende) throws IOException {
		servidor();
		HttpServer otro = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		otro.createContext("/", atiende);
		otro.start();
		String puerto = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "" + otro.getAddress().getPort());
		return () -> {
			System.setProperty("http.proxyPort", puerto);
			otro.stop(0);
		};
	}

	/** Answers with the text, or with a 404 when there is none. */
	public static void responde(HttpExchange ex, String texto) throws IOException {
		byte[] cuerpo = texto == null ? new byte[0] : texto.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(texto == null ? 404 : 200, cuerpo.length == 0 ? -1 : cuerpo.length);
		ex.getResponseBody().write(cuerpo);
		ex.close();
	}

	/** The device loses its connection (Robolectric starts with mobile data on). */
	public static void sinConexion() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The device is on a Wi-Fi network. */
	public static void conWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static InicioActivity arranca() {
		servidor();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		controller = Robolectric.buildActivity(InicioActivity.class, intent).setup();
		return controller.get();
	}

	private static ActivityController<InicioActivity> controller;

	/** Starts the app and waits until the library is on screen. */
	public static InicioActivity conBiblioteca() {
		InicioActivity app = arranca();
		espera(() -> app.listaCatalogos != null);
		return app;
	}

	/** Turns the device, e.g. to "+land", as the system tells an activity that handles it. */
	public static void gira(String orientacion) {
		RuntimeEnvironment.setQualifiers(orientacion);
		controller.configurationChange();
		pasa(100);
	}

	/** Runs the main looper and its clock until the condition holds, for up to 15 s of real time. */
	public static void espera(BooleanSupplier condicion) {
		long fin = System.currentTimeMillis() + 15000;
		while (!condicion.getAsBoolean()) {
			if (System.currentTimeMillis() > fin)
				throw new AssertionError("no llegó a pasar");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the clock run, for animations and delayed steps. */
	public static void pasa(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The view under raiz, the topmost first, for which es holds. */
	public static View busca(View raiz, Predicate<View> es) {
		if (raiz instanceof ViewGroup) {
			for (int i = ((ViewGroup) raiz).getChildCount() - 1; i >= 0; i--) {
				View encontrado = busca(((ViewGroup) raiz).getChildAt(i), es);
				if (encontrado != null)
					return encontrado;
			}
		}
		return es.test(raiz) ? raiz : null;
	}

	private static boolean creadoDe(Drawable dibujo, int recurso) {
		return dibujo != null && shadowOf(dibujo).getCreatedFromResId() == recurso;
	}

	/** The shown view under raiz that shows the drawable recurso, as a user sees a button. */
	public static View boton(View raiz, int recurso) {
		return busca(raiz, v -> v.isShown() && (creadoDe(v.getBackground(), recurso)
				|| v instanceof ImageView && creadoDe(((ImageView) v).getDrawable(), recurso)));
	}

	public static TextView conTexto(View raiz, String texto) {
		return (TextView) busca(raiz, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(texto));
	}

	/** Taps the button with that drawable, which must be on screen. */
	public static void pulsa(View raiz, int recurso) {
		View boton = boton(raiz, recurso);
		if (boton == null)
			throw new AssertionError("no se ve el botón " + raiz.getResources().getResourceEntryName(recurso));
		boton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the shown text. */
	public static void pulsaTexto(View raiz, String texto) {
		View vista = conTexto(raiz, texto);
		if (vista == null)
			throw new AssertionError("no se ve " + texto);
		vista.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every text shown under the view. */
	public static List<String> textos(View vista) {
		List<String> textos = new ArrayList<>();
		if (vista instanceof TextView && vista.isShown())
			textos.add(((TextView) vista).getText().toString());
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
				textos.addAll(textos(((ViewGroup) vista).getChildAt(i)));
		}
		return textos;
	}
}
