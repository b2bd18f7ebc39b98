/*
 * One map point: coordinates in millionths of a degree, title and subtitle.
 */
package com.landerex.centros;

public class Centro {
	public int latitud = 0;
	public int longitud = 0;
	public String titulo = "";
	public String subtitulo = "";
}
