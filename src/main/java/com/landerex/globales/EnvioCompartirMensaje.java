package com.landerex.globales;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.landerex.InicioActivity;
import com.landerex.OpenWeb;
import com.landerex.WebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

/**
 * Envía un CompartirMensaje: el correo con un selector de aplicaciones, Facebook y Pinterest en
 * OpenWeb sobre su página de compartir, y Twitter con Twitter4J. Twitter autoriza en WebActivity,
 * cuyo verificador InicioActivity devuelve en autorizado(); luego VentanaTwitter muestra el texto
 * y "Enviar" lo publica. Twitter4J toma la clave de la aplicación y sus direcciones de sus propios
 * ajustes twitter4j.*.
 */
public class EnvioCompartirMensaje {
	public static final int ACTIVITY_TWITTER = 301;
	private static final String CALLBACK_TWITTER = "oauth://t4jsample";

	private static final int PASO_PEDIR_TOKEN = 1;
	private static final int PASO_ACCESO = 2;
	private static final int PASO_PUBLICAR = 3;

	private final CompartirMensaje mensaje;
	private final Activity activity;

	private Twitter twitter;
	private RequestToken requestToken;

	public EnvioCompartirMensaje(CompartirMensaje mensaje, Activity activity) {
		this.mensaje = mensaje;
		this.activity = activity;
	}

	private String getTitulo() {
		if (mensaje.tipo == 1)
			return Configuracion.textoApp;
		if (mensaje.tipo == 2)
			return "Catálogo " + mensaje.titulo;
		return mensaje.titulo;
	}

	private String getUrl() {
		return mensaje.tipo == 1 ? Configuracion.urlApp : mensaje.url;
	}

	private String getTexto() {
		return getTitulo() + ": " + getUrl();
	}

	public void enviarMensaje() {
		switch (mensaje.red) {
		case 1:
			twitter = new TwitterFactory().getInstance();
			new TareaTwitter(PASO_PEDIR_TOKEN).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CALLBACK_TWITTER);
			break;
		case 2:
			abrirWeb("https://www.facebook.com/sharer/sharer.php?u=" + codifica(getUrl()));
			break;
		case 4:
			String imagen = mensaje.tipo == 1 ? Configuracion.urlImagenApp : mensaje.imagen;
			abrirWeb("https://www.pinterest.com/pin/create/button/?url=" + codifica(getUrl())
					+ "&media=" + codifica(imagen) + "&description=" + codifica(getTitulo()));
			break;
		case 6:
			Intent correo = new Intent(Intent.ACTION_SEND);
			correo.setType("text/plain");
			correo.putExtra(Intent.EXTRA_SUBJECT, getTitulo());
			correo.putExtra(Intent.EXTRA_TEXT, getTexto());
			activity.startActivity(Intent.createChooser(correo, "Enviar por correo"));
			break;
		}
	}

	/**
	 * El verificador con que WebActivity vuelve de la página de autorización de Twitter.
	 */
	public void autorizado(String oauthVerifier) {
		new TareaTwitter(PASO_ACCESO).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oauthVerifier);
	}

	public void enviarTweet(String texto) {
		new TareaTwitter(PASO_PUBLICAR).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, texto);
	}

	private void abrirWeb(String url) {
		Intent intent = new Intent(activity, OpenWeb.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}

	private static String codifica(String texto) {
		try {
			return URLEncoder.encode(texto == null ? "" : texto, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Cada paso llama a Twitter fuera del hilo de la interfaz y sigue en él con la respuesta.
	 */
	private class TareaTwitter extends AsyncTask<String, Void, Exception> {
		private final int paso;

		TareaTwitter(int paso) {
			this.paso = paso;
		}

		@Override
		protected Exception doInBackground(String... dato) {
			try {
				if (paso == PASO_PEDIR_TOKEN)
					requestToken = twitter.getOAuthRequestToken(dato[0]);
				else if (paso == PASO_ACCESO)
					twitter.getOAuthAccessToken(requestToken, dato[0]);
				else
					twitter.updateStatus(dato[0]);
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception error) {
			if (error != null) {
				Auxiliar.showError(activity, "Twitter", paso == PASO_PUBLICAR
						? "No se pudo publicar el mensaje" : "No se pudo conectar con Twitter");
			} else if (paso == PASO_PEDIR_TOKEN) {
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("URL", requestToken.getAuthorizationURL());
				activity.startActivityForResult(intent, ACTIVITY_TWITTER);
			} else if (paso == PASO_ACCESO) {
				InicioActivity inicio = (InicioActivity) activity;
				VentanaTwitter ventana = new VentanaTwitter(activity, inicio.anchoPantalla, inicio.altoPantalla, getTexto(), EnvioCompartirMensaje.this);
				ventana.setTag(InicioActivity.TAG_VENTANA_TWITTER);
				inicio.inicio.addView(ventana);
			} else {
				Auxiliar.showError(activity, "Twitter", "Su mensaje se ha publicado");
			}
		}
	}
}
