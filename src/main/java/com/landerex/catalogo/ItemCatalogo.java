/*
 * Plain record of one clickable catalogue item: its page, position and size, an optional centre
 * point, link, target page and thumbnail.
 */
package com.landerex.catalogo;

public class ItemCatalogo {
	double x;
	double y;
	double width;
	double height;
	/**
	 * ParserCatalogo leaves cx and cy at 0 when their XML attributes are absent.
	 */
	double cx; 
	double cy;
	public String url;
	public int gotoPage;
	public String name;
	public int pageCatalog;
	public String thumb;
	 
	
	public ItemCatalogo(String name, int pageCatalog, double x, double y, double width, double height, double cx, double cy, String url, int gotoPage, String thumb) {
		super();
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.cx = cx;
		this.cy = cy;
		this.url = url;
		this.gotoPage =  gotoPage;
		this.name = name;
		this.pageCatalog = pageCatalog;
		this.thumb = thumb;
		
	}

}
