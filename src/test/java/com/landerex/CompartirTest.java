/*
 * Robolectric tests of sharing. They tap the share icons by their drawable and check the intent
 * each channel starts. Mail is an ACTION_SEND wrapped in a chooser. Facebook and Pinterest open
 * OpenWeb with a sharer address in its url extra. Twitter first starts WebActivity for
 * authorisation. Once its result is handed back, the app shows the editable tweet window, and the
 * posted text ends up in ServidorStub's tweets list.
 */
package com.landerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.landerex.catalogo.CatalogoTest;
import com.landerex.catalogo.CatalogoView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ServidorStub;

@RunWith(RobolectricTestRunner.class)
public class CompartirTest {
	/**
	 * Opens the app-wide share panel and then taps the channel icon. The icon is looked up only
	 * inside the view tagged Compartir_APP, so the panel must already be on screen.
	 */
	static void compartirApp(InicioActivity app, int icono) {
		Uso.pulsa(app.inicio, R.drawable.boton_compartir);
		Uso.pulsa(app.inicio.findViewWithTag("Compartir_APP"), icono);
	}

	static Intent web(InicioActivity app) {
		// getNextStartedActivity removes the intent from the queue, so each call sees the next
		// started activity.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(OpenWeb.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void correoDeLaAplicacion() {
		InicioActivity app = Uso.conBiblioteca();
		compartirApp(app, R.drawable.compartir_icono_correo_small);
		// The mail intent is not started directly. It is the EXTRA_INTENT inside a chooser.
		Intent selector = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertEquals("Catálogos de la tienda en tu móvil", correo.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Catálogos de la tienda en tu móvil: https://play.google.com/store/apps/details?id=com.landerex",
				correo.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void facebookDeUnCatalogo() {
		InicioActivity app = Uso.conBiblioteca();
		// Cover 1 is Hogar in the listed order. Its catalogue address is percent-encoded in u: ":"
		// becomes %3A and "/" becomes %2F.
		InicioTest.portada(app, 1).performClick();
		Uso.pulsa(app.inicio, R.drawable.compartir);
		Uso.pulsa(app.inicio, R.drawable.compartir_icono_facebook_small);
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2Fwww.tienda.example%2Fcatalogos%2Fhogar",
				web(app).getStringExtra("url"));
	}

	@Test
	public void pinterestDeUnProducto() {
		InicioActivity app = Uso.arranca();
		CatalogoView catalogo = CatalogoTest.abre(app, 0);
		catalogo.showItem(1);
		// Gives the product view 400 ms to settle before the share button is looked up.
		Uso.pasa(400);
		Uso.pulsa(app.inicio, R.drawable.compartir);
		Uso.pulsa(app.inicio, R.drawable.compartir_icono_pinterest_small);
		// Parsing the url as a Uri makes getQueryParameter return decoded values, so the checks do
		// not depend on how each parameter was escaped.
		Uri pin = Uri.parse(web(app).getStringExtra("url"));
		assertEquals("www.pinterest.com", pin.getHost());
		assertEquals("http://www.tienda.example/productos/bolso-piel", pin.getQueryParameter("url"));
		assertEquals("http://catalogos.example/catalogos/primavera/productos/400x300/bolso.jpg", pin.getQueryParameter("media"));
		assertEquals("Bolso de piel", pin.getQueryParameter("description"));
	}

	@Test
	public void twitterAutorizaYPublicaLoQueSeVe() throws Exception {
		ServidorStub servidor = Uso.servidor();
		InicioActivity app = Uso.conBiblioteca();
		InicioTest.portada(app, 0).performClick();
		Uso.pulsa(app.inicio, R.drawable.compartir);
		Uso.pulsa(app.inicio, R.drawable.compartir_icono_twitter_small);
		// Authorisation starts asynchronously. peekNextStartedActivity waits without consuming, so
		// the intent is still there for getNextStartedActivity.
		Uso.espera(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent autorizar = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), autorizar.getComponent().getClassName());

		// the user follows the link of the authorisation page
		String pagina;
		try (InputStream in = new URL(autorizar.getStringExtra("URL")).openStream()) {
			pagina = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Takes the first href on the page. The page escapes & as &amp;, which is undone before
		// the address is followed.
		Matcher enlace = Pattern.compile("href=\"([^\"]+)\"").matcher(pagina);
		assertTrue(enlace.find());
		Activity web = Robolectric.buildActivity(WebActivity.class, autorizar).setup().get();
		WebView webView = web.findViewById(R.id.webview);
		// Feeds the link to the WebViewClient as if the page had navigated. The activity must then
		// finish with a result.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, enlace.group(1).replace("&amp;", "&"));
		assertTrue(web.isFinishing());
		// The result code and intent from WebActivity are delivered back to the app, which is what
		// moves it on to the tweet window.
		shadowOf(app).receiveResult(autorizar, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

		Uso.espera(() -> app.inicio.findViewWithTag(InicioActivity.TAG_VENTANA_TWITTER) != null);
		EditText texto = (EditText) app.inicio.findViewWithTag("TEXTO_TWITTER");
		assertEquals("Catálogo Primavera: http://www.tienda.example/catalogos/primavera", texto.getText().toString());
		// Appending to the suggested text checks that edits, not the original text, are what gets
		// posted.
		texto.setText(texto.getText() + " #primavera");
		Uso.pulsaTexto(app.inicio, "Enviar");
		Uso.espera(() -> Uso.textos(app.inicio).contains("Su mensaje se ha publicado"));
		assertEquals("Catálogo Primavera: http://www.tienda.example/catalogos/primavera #primavera",
				servidor.tweets.get(servidor.tweets.size() - 1));
	}
}
