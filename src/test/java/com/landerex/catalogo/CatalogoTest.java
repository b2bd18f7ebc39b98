/*
 * Opens catalogues from the home covers and checks page loading, counters, gestures, layers, zoom,
 * items, rotation, the back key and image bases. verOnline returns right after the taps. abre
 * waits until page 0 has its image, then lets 2.1 s of clock run. Pages are found by zero-based
 * index inside TAG_CONTENEDOR_IMAGENES_Catalogo, while the counter text is one-based.
 */
package com.landerex.catalogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landerex.InicioActivity;
import com.landerex.OpenWeb;
import com.landerex.R;
import com.landerex.Uso;

import stubs.ServidorStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CatalogoTest {
	/** Taps the cover and "ver online"; the catalogue is still being read. */
	static CatalogoView verOnline(InicioActivity app, int portada) {
		Uso.espera(() -> app.inicio.findViewWithTag("Scroll_portadas_inicio") != null);
		app.inicio.findViewWithTag("Scroll_portadas_inicio").findViewById(portada).performClick();
		Uso.pulsa(app.inicio, R.drawable.boton_ver_online);
		return (CatalogoView) app.inicio.findViewWithTag("CATALOGO_VIEW");
	}

	public static CatalogoView abre(InicioActivity app, int portada) {
		CatalogoView catalogo = verOnline(app, portada);
		// catalogo is set once the catalogue has been read. Page 0 must also have dropped its
		// loading view and have an image.
		Uso.espera(() -> catalogo.catalogo != null && cargada(catalogo, 0));
		Uso.pasa(2100);
		return catalogo;
	}

	static ViewGroup pagina(CatalogoView catalogo, int indice) {
		return (ViewGroup) catalogo.findViewWithTag("TAG_CONTENEDOR_IMAGENES_Catalogo").findViewById(indice);
	}

	/**
	 * Loaded means the page view exists, has no LOADING_Catalogo left and shows an
	 * IMAGEN_Catalogo. An index with no page built gives false.
	 */
	static boolean cargada(CatalogoView catalogo, int indice) {
		ViewGroup pagina = pagina(catalogo, indice);
		return pagina != null && pagina.findViewWithTag("LOADING_Catalogo") == null
				&& pagina.findViewWithTag("IMAGEN_Catalogo") != null;
	}

	static String contador(CatalogoView catalogo) {
		return ((TextView) catalogo.findViewWithTag("TAG_PAGINAS_TEXT_Catalogo")).getText().toString();
	}

	static <T extends View> T hijo(ViewGroup pagina, Class<T> clase) {
		for (int i = 0; i < pagina.getChildCount(); i++) {
			if (clase.isInstance(pagina.getChildAt(i)))
				return clase.cast(pagina.getChildAt(i));
		}
		return null;
	}

	/**
	 * Builds a one-pointer event whose down time and event time are both now, at x and y in the
	 * view's coordinates.
	 */
	static void toca(View vista, int accion, float x, float y) {
		long t = SystemClock.uptimeMillis();
		vista.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, x, y, 0));
	}

	@Test
	public void cargaAlrededorYPasaPaginasConGestoYBordes() {
		InicioActivity app = Uso.arranca();
		CatalogoView catalogo = abre(app, 0);
		assertEquals("1/8", contador(catalogo));
		// With the first page shown, indexes 1 and 2 load, but index 3 does not until the view
		// moves on.
		Uso.espera(() -> cargada(catalogo, 1) && cargada(catalogo, 2));
		assertFalse(cargada(catalogo, 3));

		MiScroll scroll = (MiScroll) catalogo.findViewWithTag(CatalogoView.TAG_HORIZONTAL_SCROLL);
		// A 60 px scroll followed by lifting the finger turns to 2/8, after which index 3 loads
		// too.
		scroll.scrollTo(60, 0);
		toca(scroll, MotionEvent.ACTION_UP, 100, 100);
		assertEquals("2/8", contador(catalogo));
		Uso.espera(() -> cargada(catalogo, 3));

		// The buttons step one page at a time: next on index 1 gives 3/8, and previous on index 2
		// brings back 2/8.
		pagina(catalogo, 1).findViewWithTag("TAG_BUTTON_NEXT_PAGE").performClick();
		assertEquals("3/8", contador(catalogo));
		Uso.espera(() -> cargada(catalogo, 2));
		pagina(catalogo, 2).findViewWithTag("TAG_BUTTON_PREVIOUS_PAGE").performClick();
		assertEquals("2/8", contador(catalogo));
	}

	@Test
	public void seccionesYAyuda() {
		InicioActivity app = Uso.arranca();
		CatalogoView catalogo = abre(app, 0);

		Uso.pulsa(catalogo, R.drawable.boton_secciones);
		// The section "Hombre" jumps to 4/8, and the sections layer closes itself.
		Uso.pulsaTexto(app.inicio, "Hombre");
		assertEquals("4/8", contador(catalogo));
		assertNull(app.inicio.findViewWithTag(CatalogoView.TAG_FONDO_SECCIONES));

		Uso.pulsa(catalogo, R.drawable.boton_ayuda);
		View ayuda = catalogo.findViewWithTag("TAG_AYUDA_Catalogo");
		assertNotNull(Uso.boton(ayuda, R.drawable.ayuda_manos));
		ayuda.performClick();
		assertNull(catalogo.findViewWithTag("TAG_AYUDA_Catalogo"));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
	public void miniaturasEnPantallaGrande() {
		InicioActivity app = Uso.arranca();
		Uso.espera(() -> app.inicio.findViewWithTag("Loading_Portadas_Grandes") == null);
		CatalogoView catalogo = abre(app, 3);
		assertEquals("1/4", contador(catalogo));

		Uso.pulsa(catalogo, R.drawable.boton_thumbs);
		// Thumbnails are found by zero-based id, so id 2 is page 3. Once the 500 ms run, it shows
		// 3/4 and the thumbnails layer is gone.
		PageThumb tercera = (PageThumb) catalogo.findViewWithTag("TAG_SCROLL_THUMBS_Catalogo").findViewById(2);
		Uso.espera(() -> tercera.estado == 2);
		tercera.performClick();
		Uso.pasa(500);
		assertEquals("3/4", contador(catalogo));
		assertNull(catalogo.findViewWithTag("TAG_FONDO_THUMB_Catalogo"));
	}

	@Test
	public void dobleToqueAmpliaYCargaLaAltaResolucion() {
		InicioActivity app = Uso.arranca();
		CatalogoView catalogo = abre(app, 0);
		ImageTouch imagen = (ImageTouch) pagina(catalogo, 0).findViewWithTag("IMAGEN_Catalogo");
		// The page starts as an image 384 pixels wide. A double tap zooms in and swaps in one of
		// 768, twice the width.
		assertEquals(384, ((BitmapDrawable) imagen.getDrawable()).getBitmap().getWidth());

		for (int i = 0; i < 2; i++) {
			toca(imagen, MotionEvent.ACTION_DOWN, 100, 100);
			toca(imagen, MotionEvent.ACTION_UP, 100, 100);
		}
		MiScroll scroll = (MiScroll) catalogo.findViewWithTag(CatalogoView.TAG_HORIZONTAL_SCROLL);
		assertTrue(scroll.hayZoom);
		Uso.espera(() -> ((BitmapDrawable) imagen.getDrawable()).getBitmap().getWidth() == 768);

		// A second of clock separates the zoom-in double tap from the one that zooms out.
		Uso.pasa(1000);
		for (int i = 0; i < 2; i++) {
			toca(imagen, MotionEvent.ACTION_DOWN, 100, 100);
			toca(imagen, MotionEvent.ACTION_UP, 100, 100);
		}
		assertFalse(scroll.hayZoom);
	}

	@Test
	public void itemsConFichaYConSaltoDePagina() {
		InicioActivity app = Uso.arranca();
		CatalogoView catalogo = abre(app, 0);
		// gotoPage is one-based: page 2 is index 1, and page 3 further on is index 2.
		catalogo.gotoPage(2);
		Uso.espera(() -> cargada(catalogo, 1));

		hijo(pagina(catalogo, 1), ItemViewPuntual.class).performClick();
		Uso.pasa(400);
		assertTrue(Uso.textos(app.inicio).contains("Vestido de lino"));
		ImageView producto = (ImageView) app.inicio.findViewWithTag("TAG_IMAGEN_ITEM_SHOW");
		Uso.espera(() -> producto.isShown() && producto.getDrawable() != null);

		// The more-info button starts OpenWeb with the item's product page in the url extra.
		Uso.pulsa(app.inicio, R.drawable.boton_mas_info);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(OpenWeb.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.tienda.example/productos/vestido-lino", web.getStringExtra("url"));
		Uso.pasa(400);

		hijo(pagina(catalogo, 1), ItemViewPuntual.class).performClick();
		Uso.pasa(400);
		// Adding the item opens the list view with it in it; back then closes the list.
		Uso.pulsa(app.inicio, R.drawable.boton_add_lista);
		Uso.pasa(400);
		assertTrue(Uso.textos(app.inicio.findViewWithTag("MILISTA_VIEW")).contains("Vestido de lino"));
		app.onBackPressed();
		Uso.pasa(400);

		catalogo.gotoPage(3);
		Uso.espera(() -> cargada(catalogo, 2));
		hijo(pagina(catalogo, 2), ItemViewRectangle.class).performClick();
		assertEquals("6/8", contador(catalogo));
	}

	@Test
	public void girarMuestraDoblesYVuelveALaPagina() {
		InicioActivity app = Uso.arranca();
		CatalogoView catalogo = abre(app, 0);
		catalogo.gotoPage(3);

		// In landscape pages come in pairs, so page 3 sits in the spread 2-3. Turning back shows
		// the spread's first page, 2/8.
		Uso.gira("+land");
		assertEquals("2-3/8", contador(catalogo));
		Uso.espera(() -> cargada(catalogo, 1));
		Uso.pasa(2100);
		Uso.gira("+port");
		assertEquals("2/8", contador(catalogo));

		// the last screen has no way on
		Uso.gira("+land");
		// In landscape, eight pages make the screens 1, 2-3, 4-5, 6-7 and 8. Page 8 is therefore
		// index 4, and that screen has only a back button.
		catalogo.gotoPage(8);
		Uso.espera(() -> cargada(catalogo, 4));
		assertNull(pagina(catalogo, 4).findViewWithTag("TAG_BUTTON_NEXT_PAGE"));
		assertNotNull(pagina(catalogo, 4).findViewWithTag("TAG_BUTTON_PREVIOUS_PAGE"));
	}

	@Test
	public void conBaseSeguraLasImagenesSeTomanDeElla() throws Exception {
		InicioActivity app = Uso.conBiblioteca();
		// The primavera catalogue is served again with an https urlBase added. Only paths ending
		// in catalogo.xml are answered, and every other path gets a 404. The library itself came
		// from the usual server first.
		String xml = ServidorStub.dato("catalogos/primavera/catalogo.xml")
				.replace("<catalogo>", "<catalogo><urlBase>https://imagenes.example/primavera/</urlBase>");
		try (AutoCloseable otro = Uso.otroServidor(ex -> Uso.responde(ex,
				ex.getRequestURI().getPath().endsWith("catalogo.xml") ? xml : null))) {
			// Only the image path is checked, as soon as the catalogue is read, since image
			// requests would get 404 here.
			CatalogoView catalogo = verOnline(app, 0);
			Uso.espera(() -> catalogo.catalogo != null);
			assertTrue(catalogo.rutaImagenesNormal.startsWith("https://imagenes.example/primavera/"));
		}
	}

	@Test
	public void atrasCierraCapaYLuegoElCatalogo() {
		InicioActivity app = Uso.arranca();
		CatalogoView catalogo = abre(app, 0);
		Uso.pulsa(catalogo, R.drawable.boton_secciones);
		// Back closes the sections layer first and leaves the catalogue. A second back closes the
		// catalogue and shows the covers again.
		app.onBackPressed();
		assertNull(app.inicio.findViewWithTag(CatalogoView.TAG_FONDO_SECCIONES));
		assertNotNull(app.inicio.findViewWithTag("CATALOGO_VIEW"));
		app.onBackPressed();
		assertNull(app.inicio.findViewWithTag("CATALOGO_VIEW"));
		assertNotNull(app.inicio.findViewWithTag("Scroll_portadas_inicio"));

		CatalogoView otro = abre(app, 1);
		Uso.pulsa(otro, R.drawable.boton_volver);
		assertNull(app.inicio.findViewWithTag("CATALOGO_VIEW"));
	}
}
