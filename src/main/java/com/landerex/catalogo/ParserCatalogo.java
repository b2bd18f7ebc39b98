/*
 * Loads catalogue XML in the background and turns it into a Catalogo on the UI thread.
 * doInBackground downloads or reads the text depending on online. onPostExecute passes the result
 * to parsearXML, which fills the Catalogo, replaces a cached copy if one exists, and hands the
 * result to caller.finishReadCatalog. Only the item attributes cx, cy, url, gotoPage and thumb
 * have defaults (0 or ""); other values are read directly from the document.
 */
package com.landerex.catalogo;

import android.os.AsyncTask;

import com.landerex.globales.Auxiliar;
import com.landerex.globales.XMLFunctions;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParserCatalogo extends AsyncTask<String, Void, String> {

	static final String TAG_LOG = "ParserCatalogo";
	Catalogo catalogo = null;
	private CatalogoView caller;
	/**
	 * A boxed Boolean that is unboxed in doInBackground, so it must be set before execute is
	 * called.
	 */
	public Boolean online;
	
	
	
	
	public ParserCatalogo(CatalogoView caller) {
		catalogo = new Catalogo();
		this.caller = caller;
		
		
	}

	public void parsearXML(String strXML) {
		Document doc = XMLFunctions.XMLfromString(strXML);

		// Each scalar field takes the first element with that tag anywhere in the document.
		Element elementID = (Element) doc.getElementsByTagName("id").item(0);
		catalogo.id = XMLFunctions.getElementValue(elementID);
		
		Element elementNumPages = (Element) doc.getElementsByTagName("numPages")	.item(0);
		// Integer.valueOf throws NumberFormatException if the element text is not a whole number.
		catalogo.numPages =  Integer.valueOf(XMLFunctions.getElementValue(elementNumPages));
		
		Element elementThumb = (Element) doc.getElementsByTagName("thumbnail").item(0);
		catalogo.thumbnail =  XMLFunctions.getElementValue(elementThumb);
		
		// urlBase is optional and stays "" when the element is absent.
		if (  doc.getElementsByTagName("urlBase").getLength() > 0 ) {
			Element elementUrlBase = (Element) doc.getElementsByTagName("urlBase").item(0);
			catalogo.urlBase =  XMLFunctions.getElementValue(elementUrlBase);
		}
		
		// The thumbnail size comes from the width and height attributes of the first thumbnails
		// element, not from child text.
		Node node =  doc.getElementsByTagName("thumbnails").item(0);
		NamedNodeMap attr = node.getAttributes();
		catalogo.widthThumbnail = Integer.valueOf(attr.getNamedItem("width").getNodeValue());
		catalogo.heightThumbnail = Integer.valueOf(attr.getNamedItem("height").getNodeValue());
		
		Element elementSearch = (Element) doc.getElementsByTagName("widthSearch").item(0);
		catalogo.widthSearch =  Integer.valueOf(XMLFunctions.getElementValue(elementSearch));
		elementSearch = (Element) doc.getElementsByTagName("heightSearch").item(0);	
		catalogo.heightSearch =  Integer.valueOf(XMLFunctions.getElementValue(elementSearch));
	
		
		

		// Sections are added in document order: the name from the element text, the page from its
		// page attribute. Both lists grow together, keeping their indexes paired.
		NodeList nl = doc.getElementsByTagName("section");
		
		for (int i = 0; i < nl.getLength(); i++) {
			Node n =  nl.item(i);
				
			String name =  XMLFunctions.getElementValue(n);
			NamedNodeMap attrSection = n.getAttributes();
			int pageSection = Integer.valueOf(attrSection.getNamedItem("page").getNodeValue());  //numero de pagina

			
			catalogo.listaSecciones.add(name);
			catalogo.listaPageSecciones.add(pageSection);
		}
		
		NodeList listaItems =  doc.getElementsByTagName("item");	
		for (int i = 0; i < listaItems.getLength(); i++) {
			Node nItem =  listaItems.item(i);

			NamedNodeMap attr5 = nItem.getAttributes();
			// A DOM getAttribute call returns "" for a missing name, so the name is never null.
			String name = ((Element) nItem).getAttribute("name");
			int page = Integer.valueOf(attr5.getNamedItem("page").getNodeValue());
			double x = Double.valueOf(attr5.getNamedItem("x").getNodeValue());
			double y = Double.valueOf(attr5.getNamedItem("y").getNodeValue());
			double width = Double.valueOf(attr5.getNamedItem("width").getNodeValue());
			double height = Double.valueOf(attr5.getNamedItem("height").getNodeValue());
			
			double cx = 0;
			if ( attr5.getNamedItem("cx") != null ) {
				cx = Double.valueOf(attr5.getNamedItem("cx").getNodeValue());
			}
			double cy = 0;
			if ( attr5.getNamedItem("cy") != null ) {	
				cy = Double.valueOf(attr5.getNamedItem("cy").getNodeValue());
			}
			String url = "";
			if ( attr5.getNamedItem("url") != null ) {				
				url = attr5.getNamedItem("url").getNodeValue();
			}		
			
			int gotoPage = 0;
			if ( attr5.getNamedItem("gotoPage") != null ) {
				gotoPage = Integer.valueOf(attr5.getNamedItem("gotoPage").getNodeValue());
			}
			
			
			String thumb = "";
			if ( attr5.getNamedItem("thumb") != null ) {
				thumb = attr5.getNamedItem("thumb").getNodeValue();
			}
			
			catalogo.addItem( name,  page,  x,  y,  width,  height,  cx,  cy,  url, gotoPage, thumb);
		}
			
		// The i-th pages element is paired with the i-th page element in the whole document, so
		// the two must line up. The loop runs backwards, so listaPages ends in reverse document
		// order. Example: two pages elements add index 1 first, then index 0.
		NodeList listPage = doc.getElementsByTagName("pages");
		for (int i = (listPage.getLength()-1); i >= 0; i--) {
			Node nPage =  listPage.item(i);

			attr = nPage.getAttributes();
			int width = Integer.valueOf(attr.getNamedItem("width").getNodeValue());
			int height = Integer.valueOf(attr.getNamedItem("height").getNodeValue());
			
			Element e = (Element) doc.getElementsByTagName("page").item(i);
			String rutaPage = XMLFunctions.getElementValue(e);
			
			catalogo.addPages(width, height, rutaPage);
		}
		
		// Same backward pairing for pagesLand and pageLand, filling listaPagesLand.
		listPage = doc.getElementsByTagName("pagesLand");
		for (int i = (listPage.getLength()-1); i >= 0; i--) {
			Node nPage =  listPage.item(i);

			attr = nPage.getAttributes();
			int width = Integer.valueOf(attr.getNamedItem("width").getNodeValue());
			int height = Integer.valueOf(attr.getNamedItem("height").getNodeValue());
			
			Element e = (Element) doc.getElementsByTagName("pageLand").item(i);
			String rutaPage = XMLFunctions.getElementValue(e);
			
			catalogo.addPagesLand(width, height, rutaPage);
			
		}
		
		//si ya hay una copia del XML en la cache, se sobrescribe con la nueva
		String pathCatalogoXML = Auxiliar.rutaBase + Auxiliar.CARPETA_CACHE + File.separator + catalogo.id + File.separator + "catalogo.xml";
		// The path uses the id just parsed, so only an existing copy is replaced; a catalogue
		// without one is not written here.
		File file = new File(pathCatalogoXML);
		if ( file.exists() ) {
			Auxiliar.saveXml(strXML, catalogo.id + File.separator + "catalogo.xml");
		}
		// Runs on the UI thread, because parsearXML is called from onPostExecute.
		caller.finishReadCatalog( catalogo);
	}
	
	
	@Override
	protected String doInBackground(String... urls) {
		String strXML = "";
		
		// With several URLs, each result overwrites the one before, so only the last URL's text is
		// returned.
		for (String url : urls) {
			if ( online ) {
				strXML = XMLFunctions.getXML(url);  //descarga el XML
			}
			else {
				strXML = XMLFunctions.readXML(url);   //lee de el XML
			}
		}

		
		return strXML;
	}
	
	//se ejecuta en el hilo de UI
	@Override
    protected void onPostExecute(String result) {
		if ( result == "" ) { 
			return;
		}
		parsearXML(result);
    }

}
