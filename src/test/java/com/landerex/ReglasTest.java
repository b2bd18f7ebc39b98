/*
 * Checks three rules under Robolectric. A catalogue's download state comes from comparing its
 * expected version with the one in a saved catalogo.xml. A fetch that gets nothing returns the
 * empty literal itself. With the server out of reach, the app lists the library saved by an
 * earlier start and keeps a catalogue that has no dates.
 */
package com.landerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.landerex.bib.CatalogoBiblioteca;
import com.landerex.bib.ParserBiblioteca;
import com.landerex.globales.Auxiliar;
import com.landerex.globales.Utils;
import com.landerex.globales.XMLFunctions;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReglasTest {
	@Test
	public void laDescargaSeJuzgaPorSuVersion() {
		Uso.arranca();
		CatalogoBiblioteca catalogo = new CatalogoBiblioteca();
		catalogo.id = "hogar";
		catalogo.version = 5;
		catalogo.comprobarDescarga();
		assertEquals(CatalogoBiblioteca.CON_CATALOGO_NO_DESCARGADO, catalogo.descargado);

		// Saving a catalogo.xml whose version 5 matches moves the state from not downloaded to
		// downloaded. Raising the expected version to 6 below, with the file unchanged, makes it
		// out of date.
		Auxiliar.saveXml("<catalogo><version>5</version></catalogo>", "hogar/catalogo.xml");
		catalogo.comprobarDescarga();
		assertEquals(CatalogoBiblioteca.CON_CATALOGO_DESCARGADO, catalogo.descargado);
		catalogo.version = 6;
		catalogo.comprobarDescarga();
		assertEquals(CatalogoBiblioteca.CON_CATALOGO_DESFASADO, catalogo.descargado);
	}

	@Test
	public void loQueNoSeObtieneEsElLiteralVacio() {
		Uso.arranca();
		// InicioActivity, ParserCatalogo and SearchView compare these results with ==
		assertSame("", XMLFunctions.getXML("http://catalogos.example/no-existe.xml"));
		assertSame("", Utils.getXmlDownloaded("no-existe.xml"));
	}

	@Test
	public void sinServidorSigueLaBibliotecaGuardadaYSinFechasNoCaduca() {
		InicioActivity enLinea = Uso.conBiblioteca();
		enLinea.finish();

		String puerto = System.getProperty("http.proxyPort");
		// Pointing the proxy at port 1 keeps the second start off the server, so it must show what
		// the first, online start saved. The finally block puts the port back for later tests.
		System.setProperty("http.proxyPort", "1");
		try {
			InicioActivity app = Uso.conBiblioteca();
			assertEquals(List.of("Primavera", "Hogar", "Juguetes", "Tecnología"), InicioTest.titulos(app));

			new ParserBiblioteca(app).parsearXML("<biblioteca><catalogo><id>siempre</id><title>Sin fechas</title>"
					+ "<thumbnail>http://catalogos.example/catalogos/siempre/portada/141x193/miniatura.jpg</thumbnail>"
					+ "</catalogo></biblioteca>");
			assertEquals(List.of("Sin fechas"), InicioTest.titulos(app));
		} finally {
			System.setProperty("http.proxyPort", puerto);
		}
	}
}
