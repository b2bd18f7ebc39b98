/*
 * Holds one catalogue's parsed data: metadata, parallel section-name and section-page lists,
 * portrait and landscape page-image templates, and clickable items. ParserCatalogo fills it
 * through the add methods, and getHiResURLPage builds one page's image path from the widest
 * portrait template.
 */
package com.landerex.catalogo;

import java.util.ArrayList;

public class Catalogo {
	static final String TAG_LOG = "Catalogo";
	
	public String id = "";
	public int numPages = 0;
	public String thumbnail = "";
	public int widthThumbnail = 0;
	public int heightThumbnail = 0;
	public int widthSearch = 0;
	public int heightSearch = 0;
	public String urlBase = "";
	
	/**
	 * Kept in step with listaPageSecciones, so index i in both lists describes the same section;
	 * always add to both together.
	 */
	public ArrayList<String> listaSecciones = new ArrayList<String>();   //nombre de seccion
	public ArrayList<Integer> listaPageSecciones = new ArrayList<Integer>(); //pagina de seccion
	
	public ArrayList<PageCatalog> listaPages = new ArrayList<PageCatalog>();
	public ArrayList<PageCatalog> listaPagesLand = new ArrayList<PageCatalog>();
	
	public ArrayList<ItemCatalogo> listaItems = new ArrayList<ItemCatalogo>();
	
	public void addItem(String name, int pageCatalog, double x, double y, double width, double height, double cx, double cy, String url, int gotoPage, String thumb) {
		listaItems.add(new ItemCatalogo(name, pageCatalog, x, y, width, height, cx, cy, url, gotoPage, thumb));	
	}
	
	public void addPages(int width, int height, String rutaPage) {
		listaPages.add(new PageCatalog( width,  height,  rutaPage));
	}
	
	public void addPagesLand(int width, int height, String rutaPage) {
		listaPagesLand.add(new PageCatalog( width,  height,  rutaPage));
	}
	
	/**
	 * Picks the portrait template with the greatest width (the first one on ties, since the test
	 * is strictly greater), replaces every "%i" with the page number, and prefixes urlBase only
	 * when it is longer than four characters and starts with "http". Example: templates of width
	 * 600 and 1200 with "p%i.jpg" on the second give "p7.jpg" for page 7.
	 */
	public String getHiResURLPage(int page) {
		int imax=-1;
		int maxWidth = 0;
		for ( int i=0; i<listaPages.size(); i++ ) {
			if ( listaPages.get(i).width > maxWidth ) {
				maxWidth = listaPages.get(i).width;
				imax = i;
			}
		}
		String urldef = listaPages.get(imax).rutaPage.replace("%i",""+page);
		if ( urlBase != null && urlBase.length()>4 && urlBase.substring(0,4).compareTo("http") == 0 ) {
			urldef = urlBase + urldef;
		}
		return urldef;
	}
	
	/**
	 * One page-image size plus a path template in which "%i" stands for the page number.
	 */
	class PageCatalog {
		int width;
		int height;
		String rutaPage;
		
		public PageCatalog (int width, int height, String rutaPage) {
			this.width = width; 
			this.height = height;
			this.rutaPage = rutaPage;
		}
		
	}
	
}
