package com.landerex.globales;

/**
 * Lo que se comparte. red: 1 Twitter, 2 Facebook, 4 Pinterest, 6 correo. tipo: 1 la aplicación,
 * 2 un catálogo, 3 un producto.
 */
public class CompartirMensaje {
	public int red;
	public int tipo;
	public String titulo;
	public String url;
	public String imagen;

	public CompartirMensaje(int red, int tipo, String titulo, String url, String imagen) {
		this.red = red;
		this.tipo = tipo;
		this.titulo = titulo;
		this.url = url;
		this.imagen = imagen;
	}
}
