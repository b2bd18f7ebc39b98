package com.landerex.globales;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLFunctions {

	/**
	 * Documento del texto; uno vacío si el texto no es XML.
	 */
	public static Document XMLfromString(String xml) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			try {
				return builder.parse(new InputSource(new StringReader(xml)));
			} catch (Exception e) {
				return builder.newDocument();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Texto del nodo; "" si no tiene.
	 */
	public static String getElementValue(Node elem) {
		if (elem == null)
			return "";
		for (Node hijo = elem.getFirstChild(); hijo != null; hijo = hijo.getNextSibling()) {
			if (hijo.getNodeType() == Node.TEXT_NODE || hijo.getNodeType() == Node.CDATA_SECTION_NODE)
				return hijo.getNodeValue().trim();
		}
		return "";
	}

	public static String getValue(Element item, String tag) {
		return getElementValue(item.getElementsByTagName(tag).item(0));
	}

	/**
	 * Descarga el XML de la url; "" (el literal) si falla.
	 */
	public static String getXML(String url) {
		try {
			HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
			conexion.setConnectTimeout(15000);
			conexion.setReadTimeout(15000);
			if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			try (InputStream in = conexion.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			return "";
		}
	}

	public static String readXML(String path) {
		return Auxiliar.readFile(path);
	}

	private static final String[][] ACENTOS = {
		{ "%F1", "ñ" }, { "%E7", "ç" }, { "%E1", "á" }, { "%E9", "é" }, { "%ED", "í" }, { "%F3", "ó" },
		{ "%FA", "ú" }, { "%D1", "Ñ" }, { "%C7", "Ç" }, { "%C1", "Á" }, { "%C9", "É" }, { "%CD", "Í" },
		{ "%D3", "Ó" }, { "%DA", "Ú" } };

	/**
	 * Vuelve a letras los acentos que el servidor de búsqueda envía escapados como %XX de
	 * ISO-8859-1, los mismos que SearchView escapa al preguntar.
	 */
	public static String convierteAcentos(String texto) {
		for (String[] acento : ACENTOS) {
			texto = texto.replace(acento[0], acento[1]);
		}
		return texto;
	}
}
