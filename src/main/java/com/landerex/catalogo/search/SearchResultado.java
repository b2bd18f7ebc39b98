/*
 * Holds one search hit parsed from the server XML: its relevance, the page it is on, its rectangle
 * in page coordinates and its text, which the results list reads.
 */
package com.landerex.catalogo.search;

public class SearchResultado {
	public int relevancia = 0;
	public int pagina = 0;
	public double x = 0;
	public double y = 0;
	public double ancho = 0;
	public double alto = 0;
	public String titulo = "";
	public String texto = "";
	// --------------------------------------------------------------------------------------
	public SearchResultado(){
		
	}
	// --------------------------------------------------------------------------------------
}
