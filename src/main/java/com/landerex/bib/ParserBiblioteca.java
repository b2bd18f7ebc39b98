package com.landerex.bib;

import android.os.AsyncTask;

import com.landerex.InicioActivity;
import com.landerex.globales.Auxiliar;
import com.landerex.globales.Configuracion;
import com.landerex.globales.Utils;
import com.landerex.globales.XMLFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Descarga el XML de la biblioteca, guarda la copia "biblioteca.xml" que se usa sin conexión y
 * entrega la Biblioteca a InicioActivity en el hilo de la interfaz.
 */
public class ParserBiblioteca extends AsyncTask<Void, Void, String> {
	private final InicioActivity caller;

	public ParserBiblioteca(InicioActivity caller) {
		this.caller = caller;
	}

	@Override
	protected String doInBackground(Void... params) {
		String xml = XMLFunctions.getXML(Configuracion.urlBiblioteca);
		if (xml.indexOf("<cover>") == -1) {
			// Sin respuesta válida se sigue con la última copia guardada
			return Utils.getXmlDownloaded("biblioteca.xml");
		}
		Auxiliar.saveXml(xml, "biblioteca.xml");
		return xml;
	}

	@Override
	protected void onPostExecute(String xml) {
		if (xml.indexOf("<cover>") == -1) {
			// Ni el servidor ni una copia guardada: como al arrancar sin conexión
			caller.inicio.removeView(caller.inicio.findViewWithTag(InicioActivity.TAG_LOADING_BIBLIOTECA_XML));
			Auxiliar.showError(caller, "No hay conexión", "Es necesaria una primera conexión online");
			return;
		}
		parsearXML(xml);
	}

	/**
	 * Un elemento "catalogo" por catálogo con un hijo por campo de CatalogoBiblioteca; las fechas
	 * from y to en formato yyyy-MM-dd, y sin ellas el catálogo no caduca.
	 */
	public void parsearXML(String xml) {
		Biblioteca biblioteca = new Biblioteca();
		Document doc = XMLFunctions.XMLfromString(xml);
		NodeList catalogos = doc.getElementsByTagName("catalogo");
		for (int i = 0; i < catalogos.getLength(); i++) {
			Element e = (Element) catalogos.item(i);
			CatalogoBiblioteca catalogo = new CatalogoBiblioteca();
			catalogo.id = XMLFunctions.getValue(e, "id");
			catalogo.url = XMLFunctions.getValue(e, "url");
			catalogo.urlPAW = XMLFunctions.getValue(e, "urlPAW");
			catalogo.name = XMLFunctions.getValue(e, "name");
			catalogo.title = XMLFunctions.getValue(e, "title");
			catalogo.description = XMLFunctions.getValue(e, "description");
			catalogo.from = fecha(XMLFunctions.getValue(e, "from"), new Date(0));
			catalogo.to = fecha(XMLFunctions.getValue(e, "to"), new Date(Long.MAX_VALUE));
			catalogo.thumbnail = XMLFunctions.getValue(e, "thumbnail");
			catalogo.cover = XMLFunctions.getValue(e, "cover");
			catalogo.coverMask = XMLFunctions.getValue(e, "coverMask");
			catalogo.version = numero(XMLFunctions.getValue(e, "version"));
			catalogo.urlZip = XMLFunctions.getValue(e, "urlZip");
			catalogo.xml = XMLFunctions.getValue(e, "xml");
			biblioteca.listaProyectos.add(catalogo);
		}
		caller.finishReadBiblioteca(biblioteca);
	}

	private static Date fecha(String texto, Date porDefecto) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(texto);
		} catch (ParseException e) {
			return porDefecto;
		}
	}

	private static int numero(String texto) {
		try {
			return Integer.parseInt(texto);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
