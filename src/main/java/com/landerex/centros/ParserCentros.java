/*
 * Background task that downloads the centros XML, turns each punto element into a Centro, and
 * hands the filled Centros to the MapaView that started it. doInBackground runs the download and
 * parse off the main thread. onPostExecute then calls finishReadCentros on the main thread, where
 * markers can be added.
 */
package com.landerex.centros;

import android.os.AsyncTask;

import com.landerex.globales.XMLFunctions;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParserCentros extends AsyncTask<Void, Void, Boolean>{
	final static String TAG_LOG = "ParserBiblioteca";
	Centros centros = null;
	private MapaView caller=null;
	
	public ParserCentros(MapaView caller){
		centros = new Centros();
		this.caller=caller;
	}
	
	public void parsearXML(String xml){
		Document doc = XMLFunctions.XMLfromString(xml);
		NodeList nodeList = doc.getElementsByTagName("punto");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element e = (Element) nodeList.item(i);
			Centro infoEvento = new Centro();
			// The text is parsed as a float, scaled by 1E6 and truncated toward zero, so "-3.7"
			// gives about -3700000. A float keeps roughly seven significant digits, so the last
			// micro-degrees may differ from the text.
			infoEvento.latitud = (int) (Float.valueOf(XMLFunctions.getValue(e, "latitud"))*1.0*1E6);
			infoEvento.longitud = (int) (Float.valueOf(XMLFunctions.getValue(e, "longitud"))*1.0*1E6);
			infoEvento.titulo = XMLFunctions.getValue(e, "titulo");
			infoEvento.subtitulo = XMLFunctions.getValue(e, "subtitulo");
			centros.listaCentros.add(infoEvento);			
		}			
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String xml = XMLFunctions.getXML("http://centros.example/app/biblioteca/mapa.xml");
		parsearXML(xml);
		// The result is fixed at true, and onPostExecute does not read it.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {		
		// Runs on the main thread once doInBackground has finished.
		caller.finishReadCentros(centros);
	}
	
}
