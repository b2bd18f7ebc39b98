/*
 * Holds one library catalogue's metadata and works out its download state by comparing the version
 * inside the stored catalogo.xml with the version field.
 */
package com.landerex.bib;

import com.landerex.globales.Auxiliar;

import java.io.File;
import java.util.Date;

public class CatalogoBiblioteca {
	
	
	
	/**
	 * Possible values of descargado; comprobarDescarga sets only the first, second and third.
	 */
	public static final int CON_CATALOGO_NO_DESCARGADO = 0;
	public static final int CON_CATALOGO_DESCARGADO = 1;
	public static final int CON_CATALOGO_DESFASADO = 4;
	public static final int CON_CATALOGO_DESCARGANDOSE = 5;
	
	public String id = "";
	public String url = "";
	public String urlPAW = "";
	public String name = "";
	public String title = "";
	public String description = "";		
	public Date from = null;
	public Date to = null;
	public String thumbnail = "";
	public String cover = "";	
	public String coverMask = "";	
	public int version = 0;
	public int versionDescargada = 0;
	public String urlZip = "";
	
	public String xml = "";
	
	public int descargado; 
	
	
	
	/**
	 * A missing file gives NO_DESCARGADO. If the version tags are missing or empty, verInt stays
	 * 0, so a catalogue with version 0 still counts as downloaded.
	 */
	public void comprobarDescarga(){
		// Saber si esta descargado:
		String fName = Auxiliar.getPathForFile("catalogo.xml", this.id);
		File file = new File(fName);
		
		if (file.exists()){
			String catalog = Auxiliar.readFile(fName);
			
			int startVersion = catalog.indexOf("<version>");
			int endVersion =  catalog.indexOf("</version>");   
			
			String stringInt = "";
			int verInt = 0;
			if ((startVersion > 0) && (endVersion > 0)){
				// The offset of 9 skips the length of the opening tag; a body that is not a number
				// makes parseInt throw NumberFormatException.
				stringInt = catalog.substring(startVersion+9, endVersion);
				
				if (!stringInt.isEmpty())
					verInt = Integer.parseInt(stringInt);
			}
			
			if (this.version == verInt)
				this.descargado = CatalogoBiblioteca.CON_CATALOGO_DESCARGADO;
			else
				this.descargado = CatalogoBiblioteca.CON_CATALOGO_DESFASADO;
						
		}else{
			this.descargado = CatalogoBiblioteca.CON_CATALOGO_NO_DESCARGADO;
		}
	}
}
