/*
 * Robolectric tests of downloading a catalogue from its sheet. Tapping a cover opens the sheet,
 * whose download, view, update, cancel and delete buttons are found by drawable. A cover's
 * estadoDescarga is the state the tests wait on: 4 once a download is complete and 0 when nothing
 * is downloaded. Files are written under the folder given by Auxiliar.getPathForFile for the
 * catalogue id. After Uso.conWifi a download starts at once. Without it the app first asks for
 * confirmation. After Uso.sinConexion only downloaded copies can be read.
 */
package com.landerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.landerex.bib.Cover;
import com.landerex.catalogo.CatalogoView;
import com.landerex.globales.Auxiliar;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DescargaTest {
	static Cover portada(InicioActivity app, int i) {
		return InicioTest.portada(app, i);
	}

	static void ficha(InicioActivity app, int i) {
		portada(app, i).performClick();
	}

	static File carpeta(String id) {
		// Builds the catalogue folder with the app's own path helper, so the test checks the same
		// place the app writes to.
		return new File(Auxiliar.getPathForFile("", id));
	}

	/** Downloads catalogue i from its sheet over Wi-Fi and waits for the downloaded mark. */
	static void descarga(InicioActivity app, int i) {
		ficha(app, i);
		Uso.pulsa(app.inicio, R.drawable.boton_descargar);
		// Polls until the cover reaches state 4. A download that never completes leaves this wait
		// unsatisfied.
		Uso.espera(() -> portada(app, i).estadoDescarga == 4);
	}

	@Test
	public void descargaConProgresoYMarca() {
		Uso.conWifi();
		InicioActivity app = Uso.conBiblioteca();
		ficha(app, 1);
		Uso.pulsa(app.inicio, R.drawable.boton_descargar);
		// On Wi-Fi no confirmation window opens; the download starts straight away.
		assertNull(app.inicio.findViewWithTag("Ventana_Confirmacion"));
		Cover cover = portada(app, 1);
		// While the download runs, the cover shows progress as a text ending in " %".
		Uso.espera(() -> Uso.textos(cover).stream().anyMatch(t -> t.endsWith(" %")));
		Uso.espera(() -> cover.estadoDescarga == 4);

		assertTrue(cover.findViewWithTag(Cover.TAG_AVISO_DESCARGA_Cover).isShown());
		assertTrue(new File(carpeta("hogar"), "catalogo.xml").exists());
		assertTrue(new File(carpeta("hogar"), "paginas/384x512/p6.jpg").exists());
		// Reopening the sheet after a download swaps the download button for view and delete.
		ficha(app, 1);
		assertNotNull(Uso.boton(app.inicio, R.drawable.boton_ver_descarga));
		assertNotNull(Uso.boton(app.inicio, R.drawable.boton_borrar_descarga));
		assertNull(Uso.boton(app.inicio, R.drawable.boton_descargar));
	}

	@Test
	public void conDatosMovilesPideConfirmacion() {
		InicioActivity app = Uso.conBiblioteca();
		ficha(app, 2);
		Uso.pulsa(app.inicio, R.drawable.boton_descargar);
		// Cancelling the confirmation starts nothing: one second later the state is still 0.
		Uso.pulsaTexto(app.inicio, "Cancelar");
		Uso.pasa(1000);
		assertEquals(0, portada(app, 2).estadoDescarga);

		ficha(app, 2);
		Uso.pulsa(app.inicio, R.drawable.boton_descargar);
		assertTrue(Uso.textos(app.inicio).contains("Conexión mediante 3G"));
		Uso.pulsaTexto(app.inicio, "Aceptar");
		Uso.espera(() -> portada(app, 2).estadoDescarga == 4);
	}

	@Test
	public void cancelarNoDejaNadaDescargado() {
		Uso.conWifi();
		InicioActivity app = Uso.conBiblioteca();
		ficha(app, 0);
		Uso.pulsa(app.inicio, R.drawable.boton_descargar);
		// Reopening the sheet during a download shows a cancel button. Two seconds after
		// cancelling, the state is back to 0 and no catalogo.xml is left.
		ficha(app, 0);
		Uso.pulsa(app.inicio, R.drawable.boton_cancelar_descarga);
		Uso.pasa(2000);

		assertEquals(0, portada(app, 0).estadoDescarga);
		assertFalse(new File(carpeta("primavera"), "catalogo.xml").exists());
		ficha(app, 0);
		assertNotNull(Uso.boton(app.inicio, R.drawable.boton_descargar));
	}

	@Test
	public void seLeeDescargadoTambienSinConexionYSeBorra() {
		Uso.conWifi();
		InicioActivity enLinea = Uso.conBiblioteca();
		descarga(enLinea, 1);
		// Finishing the online activity keeps the downloaded files for the offline start that
		// follows.
		enLinea.finish();

		Uso.sinConexion();
		InicioActivity app = Uso.conBiblioteca();
		Uso.espera(() -> app.inicio.findViewWithTag("Ventana_mensaje_aviso") != null);
		// Back dismisses the offline notice before the sheet is opened.
		app.onBackPressed();
		ficha(app, 1);
		Uso.pulsa(app.inicio, R.drawable.boton_ver_descarga);
		CatalogoView catalogo = (CatalogoView) app.inicio.findViewWithTag("CATALOGO_VIEW");
		Uso.espera(() -> catalogo.catalogo != null);
		// Waits 2.1 s so the page counter shows "1/6" and the first page image is on screen.
		Uso.pasa(2100);
		assertTrue(Uso.textos(catalogo).contains("1/6"));
		View imagen = catalogo.findViewWithTag("TAG_CONTENEDOR_IMAGENES_Catalogo").findViewById(0).findViewWithTag("IMAGEN_Catalogo");
		assertTrue(imagen.isShown());
		assertNull(Uso.boton(catalogo, R.drawable.boton_busqueda));
		app.cerrarCatalogo();

		ficha(app, 1);
		Uso.pulsa(app.inicio, R.drawable.boton_borrar_descarga);
		// Delete asks for confirmation first. After the 400 ms pause the confirmation is on
		// screen; Aceptar removes the whole folder and hides the cover's downloaded mark.
		Uso.pasa(400);
		Uso.pulsaTexto(app.inicio, "Aceptar");
		assertFalse(carpeta("hogar").exists());
		assertFalse(portada(app, 1).findViewWithTag(Cover.TAG_AVISO_DESCARGA_Cover).isShown());
	}

	@Test
	public void otraVersionOfreceActualizar() throws Exception {
		Uso.conWifi();
		InicioActivity enLinea = Uso.conBiblioteca();
		descarga(enLinea, 1);
		enLinea.finish();
		File xml = new File(carpeta("hogar"), "catalogo.xml");
		// Changing the stored version from 5 to 4 makes the kept copy differ from the library. The
		// sheet then offers update instead of view, and updating writes version 5 back.
		Files.writeString(xml.toPath(), Files.readString(xml.toPath()).replace("<version>5</version>", "<version>4</version>"));

		InicioActivity app = Uso.conBiblioteca();
		ficha(app, 1);
		assertNull(Uso.boton(app.inicio, R.drawable.boton_ver_descarga));
		Uso.pulsa(app.inicio, R.drawable.boton_actualizar_descarga);
		Uso.espera(() -> portada(app, 1).estadoDescarga == 4);
		assertTrue(Files.readString(xml.toPath()).contains("<version>5</version>"));
	}

	@Test
	public void unaDescargaFallidaLoDice() {
		Uso.conWifi();
		InicioActivity app = Uso.conBiblioteca();
		String puerto = System.getProperty("http.proxyPort");
		// Setting the proxy port to 1 makes the download's connection fail. The finally block
		// restores the port even if the wait throws.
		System.setProperty("http.proxyPort", "1");
		try {
			ficha(app, 3);
			Uso.pulsa(app.inicio, R.drawable.boton_descargar);
			Uso.espera(() -> app.inicio.findViewWithTag("Ventana_mensaje_aviso") != null);
		} finally {
			System.setProperty("http.proxyPort", puerto);
		}
		assertTrue(Uso.textos(app.inicio).contains("Error al descargar catalogo"));
		assertEquals(0, portada(app, 3).estadoDescarga);
	}
}
