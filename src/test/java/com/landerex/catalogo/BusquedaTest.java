/*
 * Drives the catalogue search as a user would: it opens the first catalogue, types into the search
 * view, taps its button, and reads the results, page marks and warning layer. Because busca leaves
 * the search running, each test waits for miDoSearch to go back to null, or blocks on it, before
 * reading the screen.
 */
package com.landerex.catalogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.landerex.InicioActivity;
import com.landerex.R;
import com.landerex.Uso;
import com.landerex.catalogo.search.SearchView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusquedaTest {
	/**
	 * Finds the field by tag and the button by drawable inside the SearchView, and returns it with
	 * the search just begun.
	 */
	static SearchView busca(CatalogoView catalogo, String texto) {
		SearchView busqueda = (SearchView) catalogo.findViewWithTag("TAG_SEARCH_VIEW_Catalogo");
		((EditText) busqueda.findViewWithTag("TEXTO")).setText(texto);
		// tapped with the main thread held, so that nothing of the answer is shown yet
		Uso.boton(busqueda, R.drawable.boton_busqueda).performClick();
		return busqueda;
	}

	static CatalogoView abreBusqueda(InicioActivity app) {
		CatalogoView catalogo = CatalogoTest.abre(app, 0);
		Uso.pulsa(catalogo, R.drawable.boton_busqueda);
		assertNotNull(catalogo.findViewWithTag("TAG_SEARCH_VIEW_Catalogo"));
		return catalogo;
	}

	/**
	 * A page counts as marked when any child is an ItemViewSearch. A page not built yet is null
	 * and gives false.
	 */
	static boolean marcada(CatalogoView catalogo, int indice) {
		ViewGroup pagina = (ViewGroup) catalogo.findViewWithTag("TAG_CONTENEDOR_IMAGENES_Catalogo").findViewById(indice);
		for (int i = 0; pagina != null && i < pagina.getChildCount(); i++) {
			if (pagina.getChildAt(i) instanceof ItemViewSearch)
				return true;
		}
		return false;
	}

	@Test
	public void buscaMuestraLosResultadosYAbreLaPaginaMarcada() {
		InicioActivity app = Uso.arranca();
		CatalogoView catalogo = abreBusqueda(app);
		SearchView busqueda = busca(catalogo, "lino");
		Uso.espera(() -> busqueda.miDoSearch == null);

		List<String> textos = Uso.textos(busqueda);
		assertTrue(textos.contains("[100 %] Página: 2"));
		assertTrue(textos.contains("Vestido de lino en color crudo"));
		assertTrue(textos.contains("[100 %] Página: 4"));
		PageThumb miniatura = (PageThumb) busqueda.findViewById(0).findViewWithTag("TAG_THUMB");
		Uso.espera(() -> miniatura.estado == 2);

		// The first result, id 0, reads "Página: 2". Tapping it closes the search and marks the
		// page at index 1, which the one-based counter shows as 2/8.
		busqueda.findViewById(0).performClick();
		assertNull(catalogo.findViewWithTag("TAG_SEARCH_VIEW_Catalogo"));
		Uso.espera(() -> marcada(catalogo, 1));
		assertEquals("2/8", Uso.textos(catalogo).get(0));
		// turning there and back keeps the page of the result
		Uso.gira("+land");
		Uso.gira("+port");
		assertEquals("2/8", Uso.textos(catalogo).get(0));

		// Moving to another page and checking again removes the mark from index 1.
		catalogo.gotoPage(3);
		catalogo.checkSearch();
		assertFalse(marcada(catalogo, 1));
	}

	@Test
	public void losAcentosVanYVienen() {
		InicioActivity app = Uso.arranca();
		SearchView busqueda = busca(abreBusqueda(app), "algodón");
		Uso.espera(() -> busqueda.miDoSearch == null);
		assertTrue(Uso.textos(busqueda).contains("Camisa de algodón Oxford"));
	}

	@Test
	public void sinTextoNoHaceNadaYSinAciertosLoDice() {
		InicioActivity app = Uso.arranca();
		CatalogoView catalogo = abreBusqueda(app);
		// Text of only blanks starts no search and raises no warning. A word with no hits does
		// show one.
		SearchView busqueda = busca(catalogo, "   ");
		assertNull(busqueda.miDoSearch);
		assertNull(app.inicio.findViewWithTag("Ventana_mensaje_aviso"));

		busca(catalogo, "paraguas");
		Uso.espera(() -> busqueda.miDoSearch == null);
		assertTrue(Uso.textos(app.inicio).contains("Su búsqueda no produjo resultados"));
		// The first back closes the warning and the second closes the search view, leaving the
		// catalogue open.
		app.onBackPressed();

		app.onBackPressed();
		assertNull(catalogo.findViewWithTag("TAG_SEARCH_VIEW_Catalogo"));
		assertNotNull(app.inicio.findViewWithTag("CATALOGO_VIEW"));
	}

	@Test
	public void cerrarConLaRespuestaYaLeidaPeroSinMostrar() throws Exception {
		InicioActivity app = Uso.arranca();
		CatalogoView catalogo = abreBusqueda(app);
		SearchView busqueda = busca(catalogo, "lino");
		((AsyncTask<?, ?, ?>) busqueda.miDoSearch).get();
		app.onBackPressed();
		Uso.pasa(100);
		assertNull(catalogo.findViewWithTag("TAG_SEARCH_VIEW_Catalogo"));
	}
}
