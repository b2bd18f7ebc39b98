/*
 * Robolectric tests of the secondary screens: Mi lista, the credits, OpenWeb, the large-screen
 * cover carousel, closing screens with the home, back and system back buttons, and rotation. Mi
 * lista reads its items from the CatalogosECI shared preferences, which guarda fills before the
 * app starts. The other screens are opened by tapping buttons found by drawable or tag, and
 * checked through the views and intents they leave behind.
 */
package com.landerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.landerex.catalogo.CatalogoTest;
import com.landerex.lista.MiItemListaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class OtrasPantallasTest {
	/**
	 * Takes arguments in name, url pairs and writes articulo{i} and url{i} for each pair, plus
	 * total_lista. Four arguments give articulo0, url0, articulo1, url1 and a total of 2. With an
	 * odd count, integer division drops the last argument.
	 */
	static void guarda(String... articuloYUrl) {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("CatalogosECI", Context.MODE_PRIVATE).edit();
		for (int i = 0; i < articuloYUrl.length / 2; i++) {
			editor.putString("articulo" + i, articuloYUrl[2 * i]);
			editor.putString("url" + i, articuloYUrl[2 * i + 1]);
		}
		// commit writes synchronously, so the values are in place before the app starts.
		editor.putInt("total_lista", articuloYUrl.length / 2).commit();
	}

	@Test
	public void miListaMuestraBorraYCompra() {
		guarda("Bolso de piel", "http://www.tienda.example/productos/bolso-piel",
				"Gafas de sol", "http://www.tienda.example/productos/gafas-sol");
		InicioActivity app = Uso.conBiblioteca();
		Uso.pulsa(app.inicio, R.drawable.boton_milista);
		Uso.pasa(400);
		View lista = app.inicio.findViewWithTag("MILISTA_VIEW");
		assertTrue(Uso.textos(lista).contains("Bolso de piel"));
		assertTrue(Uso.textos(lista).contains("Gafas de sol"));

		// The saved items sit at children 1 and 2 of list 10201, in the order they were saved, so
		// child 2 is Gafas de sol.
		MiItemListaView gafas = (MiItemListaView) ((ListView) lista.findViewById(10201)).getChildAt(2);
		Uso.pulsa(gafas, R.drawable.milista_comprar);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(OpenWeb.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.tienda.example/productos/gafas-sol", web.getStringExtra("url"));
		// abrirNavegador false means OpenWeb hides its open-in-browser button, as
		// openWebConYSinAbrirEnNavegador checks.
		assertFalse(web.getBooleanExtra("abrirNavegador", true));

		MiItemListaView bolso = (MiItemListaView) ((ListView) lista.findViewById(10201)).getChildAt(1);
		// Deleting the first item compacts the preferences: Gafas de sol moves to articulo0 and
		// total_lista drops to 1.
		Uso.pulsa(bolso, R.drawable.milista_eliminar);
		SharedPreferences prefs = app.getSharedPreferences("CatalogosECI", Context.MODE_PRIVATE);
		assertEquals(1, prefs.getInt("total_lista", 0));
		assertEquals("Gafas de sol", prefs.getString("articulo0", ""));
		// The list redraws only after a short pause, so the check waits 100 ms.
		Uso.pasa(100);
		assertFalse(Uso.textos(lista).contains("Bolso de piel"));
	}

	@Test
	public void miListaVaciaLoAvisa() {
		InicioActivity app = Uso.conBiblioteca();
		Uso.pulsa(app.inicio, R.drawable.boton_milista);
		Uso.pasa(400);
		assertTrue(Uso.textos(app.inicio.findViewWithTag("MILISTA_VIEW")).contains(
				"Puede agregar productos a \"Mi lista\" desde los catálogos y publicaciones"));
	}

	@Test
	public void creditosConSuImagenYMasInfo() {
		InicioActivity app = Uso.conBiblioteca();
		Uso.pulsa(app.inicio, R.drawable.boton_informacion);
		Uso.pasa(400);
		View creditos = app.inicio.findViewWithTag("Informacion_Creditos");
		assertNotNull(Uso.boton(creditos, R.drawable.info_port_320));
		creditos.findViewWithTag("MAS_INFO_CREDITOS").performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		// The expected address keeps its leading space, because the app passes the value
		// unchanged.
		assertEquals(" https://www.tienda.example/ayuda/", web.getStringExtra("url"));

		// Rotating to landscape makes the same credits view switch to the landscape image.
		Uso.gira("+land");
		assertNotNull(Uso.boton(creditos, R.drawable.info_land_480));
	}

	@Test
	public void openWebConYSinAbrirEnNavegador() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenWeb.class);
		intent.putExtra("url", "http://www.tienda.example/ayuda/");
		Activity web = Robolectric.buildActivity(OpenWeb.class, intent).setup().get();
		// Finds the WebView by type in the decor view. The last address it loaded must be the url
		// extra.
		assertEquals("http://www.tienda.example/ayuda/", shadowOf((android.webkit.WebView) Uso.busca(web.getWindow().getDecorView(), v -> v instanceof android.webkit.WebView)).getLastLoadedUrl());
		Uso.pulsaTexto(web.getWindow().getDecorView(), "Abrir en navegador");
		Intent navegador = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navegador.getAction());
		assertEquals(Uri.parse("http://www.tienda.example/ayuda/"), navegador.getData());
		Uso.pulsa(web.getWindow().getDecorView(), R.drawable.boton_volver);
		assertTrue(web.isFinishing());

		// The same intent with abrirNavegador set to false must open without the browser button.
		intent.putExtra("abrirNavegador", false);
		Activity sinNavegador = Robolectric.buildActivity(OpenWeb.class, intent).setup().get();
		assertNull(Uso.conTexto(sinNavegador.getWindow().getDecorView(), "Abrir en navegador"));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void portadasGrandesGiranYAbren() {
		InicioActivity app = Uso.conBiblioteca();
		// Waits for the big covers to finish loading, then 500 ms for them to slide in.
		Uso.espera(() -> app.inicio.findViewWithTag("Loading_Portadas_Grandes") == null);
		Uso.pasa(500);

		app.inicio.findViewWithTag("BOTON_ABRIR").performClick();
		assertTrue(Uso.textos(app.inicio).contains("Primavera"));
		app.onBackPressed();

		// One left turn brings Juguetes to the front. Two right turns from there bring Hogar. Each
		// turn is given 1000 ms to finish before BOTON_ABRIR is pressed.
		app.inicio.findViewWithTag("BOTON_GIRAR_IZQ").performClick();
		Uso.pasa(1000);
		app.inicio.findViewWithTag("BOTON_ABRIR").performClick();
		assertTrue(Uso.textos(app.inicio).contains("Juguetes"));
		app.onBackPressed();

		app.inicio.findViewWithTag("BOTON_GIRAR_DER").performClick();
		Uso.pasa(1000);
		app.inicio.findViewWithTag("BOTON_GIRAR_DER").performClick();
		Uso.pasa(1000);
		app.inicio.findViewWithTag("BOTON_ABRIR").performClick();
		assertTrue(Uso.textos(app.inicio).contains("Hogar"));
	}

	@Test
	public void inicioYVolverCierranYAtrasSigueSuOrden() {
		InicioActivity app = Uso.conBiblioteca();
		Uso.pulsa(app.inicio, R.drawable.boton_milista);
		// The home button closes Mi lista. The back button in the top bar closes the credits.
		Uso.pulsa(app.inicio, R.drawable.boton_inicio);
		Uso.pasa(400);
		assertNull(app.inicio.findViewWithTag("MILISTA_VIEW"));
		Uso.pulsa(app.inicio, R.drawable.boton_informacion);
		Uso.pulsa(app.inicio.findViewWithTag("BarraSuperior"), R.drawable.boton_volver);
		Uso.pasa(400);
		assertNull(app.inicio.findViewWithTag("Informacion_Creditos"));

		CatalogoTest.abre(app, 1);
		Uso.pulsa(app.inicio, R.drawable.boton_informacion);
		Uso.pasa(400);
		// With a catalogue open under the credits, home closes both.
		Uso.pulsa(app.inicio, R.drawable.boton_inicio);
		Uso.pasa(400);
		assertNull(app.inicio.findViewWithTag("Informacion_Creditos"));
		assertNull(app.inicio.findViewWithTag("CATALOGO_VIEW"));

		Uso.pulsa(app.inicio, R.drawable.boton_compartir);
		InicioTest.portada(app, 0).performClick();
		// System back closes one layer at a time: first the share panel, then view 10003, and the
		// third press finishes the activity.
		app.onBackPressed();
		Uso.pasa(400);
		assertNull(app.inicio.findViewWithTag("Compartir_APP"));
		assertNotNull(app.findViewById(10003));
		app.onBackPressed();
		assertNull(app.findViewById(10003));
		assertFalse(app.isFinishing());
		app.onBackPressed();
		assertTrue(app.isFinishing());
	}

	@Test
	public void girarRehaceLasPantallasAbiertas() {
		InicioActivity app = Uso.conBiblioteca();
		Uso.pulsa(app.inicio, R.drawable.boton_milista);
		Uso.pasa(400);
		View lista = app.inicio.findViewWithTag("MILISTA_VIEW");
		// In the default portrait configuration the list fills the 320-wide screen.
		assertEquals(320, lista.getLayoutParams().width);

		Uso.gira("+land");
		// After rotating, the open list takes the new width. Bottom-bar separator 4 sits at 4/5 of
		// that width; with a width of 480 its left margin is 384.
		assertEquals(app.anchoPantalla, lista.getLayoutParams().width);
		assertTrue(app.anchoPantalla > app.altoPantalla);
		View barra = app.inicio.findViewWithTag("BarraInferior");
		assertEquals(app.anchoPantalla * 4 / 5, ((android.widget.RelativeLayout.LayoutParams)
				barra.findViewWithTag("Separador_4").getLayoutParams()).leftMargin);
	}
}
