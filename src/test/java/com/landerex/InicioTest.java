/*
 * Robolectric tests of the home screen. Titles are read from app.listaCatalogos. Covers are Cover
 * views found by index inside the scroll tagged Scroll_portadas_inicio, and the tests wait for a
 * cover's estado to reach 2 before checking it. The cases are an online start with four catalogues
 * and a Nuevo badge only on the first, an offline start that reuses the kept library and cover
 * images, the two starts that get no library at all, and a large screen with only two catalogues.
 */
package com.landerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.landerex.bib.CatalogoBiblioteca;
import com.landerex.bib.Cover;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubs.ServidorStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {
	static List<String> titulos(InicioActivity app) {
		List<String> titulos = new ArrayList<>();
		// Keeps the order of listaCatalogos. If the list is still null, the loop throws
		// NullPointerException.
		for (CatalogoBiblioteca c : app.listaCatalogos)
			titulos.add(c.title);
		return titulos;
	}

	static Cover portada(InicioActivity app, int i) {
		// The cover's index doubles as its view id inside the scroll. An index with no cover
		// returns null.
		return (Cover) app.inicio.findViewWithTag("Scroll_portadas_inicio").findViewById(i);
	}

	@Test
	public void enLineaMuestraLasPortadasEnFechaYLaNovedad() {
		InicioActivity app = Uso.conBiblioteca();

		assertEquals(List.of("Primavera", "Hogar", "Juguetes", "Tecnología"), titulos(app));
		// Waits only on the two covers whose badges are checked.
		Uso.espera(() -> portada(app, 0).estado == 2 && portada(app, 1).estado == 2);
		assertTrue(Uso.textos(portada(app, 0)).contains("Nuevo"));
		assertFalse(Uso.textos(portada(app, 1)).contains("Nuevo"));
		assertTrue(app.inicio.findViewWithTag("BarraSuperior").isShown());
		assertTrue(app.inicio.findViewWithTag("BarraInferior").isShown());
	}

	@Test
	public void sinConexionUsaLaBibliotecaGuardada() {
		InicioActivity enLinea = Uso.conBiblioteca();
		Uso.espera(() -> portada(enLinea, 0).estado == 2);
		// Finishing the online activity leaves the kept library and cover images in place for the
		// offline start.
		enLinea.finish();

		Uso.sinConexion();
		InicioActivity app = Uso.arranca();
		// Offline, both the library list and the notice appear asynchronously, so the wait covers
		// both before the assertions.
		Uso.espera(() -> app.listaCatalogos != null && app.inicio.findViewWithTag("Ventana_mensaje_aviso") != null);

		assertEquals(List.of("Primavera", "Hogar", "Juguetes", "Tecnología"), titulos(app));
		assertTrue(Uso.textos(app.inicio).contains(
				"Solo puede ver los catálogos descargados, cuyos contenidos pueden no estar actualizados"));
		assertEquals(2, portada(app, 0).estado);

		// the sheet shows the cover kept from the online start
		app.onBackPressed();
		portada(app, 0).performClick();
		ImageView cubierta = (ImageView) app.inicio.findViewWithTag("imagenProjectShow");
		assertNotNull(cubierta.getDrawable());
		assertTrue(Uso.textos(app.inicio).contains("Moda y complementos para la nueva temporada"));
	}

	@Test
	public void sinConexionNiCopiaPideLaPrimeraConexion() {
		Uso.sinConexion();
		InicioActivity app = Uso.arranca();
		Uso.espera(() -> app.inicio.findViewWithTag("Ventana_mensaje_aviso") != null);

		assertTrue(Uso.textos(app.inicio).contains("Es necesaria una primera conexión online"));
		assertNull(app.listaCatalogos);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void enLineaSinBibliotecaNiCopiaPideLaPrimeraConexion() throws Exception {
		// a server that answers 404 to every address, the library's too
		try (AutoCloseable roto = Uso.otroServidor(ex -> Uso.responde(ex, null))) {
			InicioActivity app = Uso.arranca();
			Uso.espera(() -> app.inicio.findViewWithTag("Ventana_mensaje_aviso") != null);

			assertTrue(Uso.textos(app.inicio).contains("Es necesaria una primera conexión online"));
			// A failed library load must also remove the loading indicator.
			assertNull(app.inicio.findViewWithTag("Loading_Biblioteca_XML"));
			assertNull(app.listaCatalogos);
		}
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void pantallaGrandeConMenosDeTresCatalogosLosListaTodos() throws Exception {
		// Fills {{hoy}} with today's date, then deletes the juguetes and tecnologia catalogue
		// blocks. (?s) lets .*? cross line breaks, and the lazy match stops at the first
		// </catalogo>, so each deletion removes exactly one block.
		String dos = ServidorStub.dato("biblioteca.xml").replace("{{hoy}}", LocalDate.now().toString())
				.replaceAll("(?s)<catalogo>\\s*<id>(juguetes|tecnologia)<.*?</catalogo>", "");
		try (AutoCloseable otro = Uso.otroServidor(ex -> Uso.responde(ex,
				ex.getRequestURI().getPath().endsWith("biblioteca.xml") ? dos : null))) {
			InicioActivity app = Uso.conBiblioteca();
			// With two catalogues on a large screen, both still appear as small covers at indexes
			// 0 and 1.
			assertEquals(List.of("Primavera", "Hogar"), titulos(app));
			assertNotNull(portada(app, 0));
			assertNotNull(portada(app, 1));
		}
	}
}
