package com.landerex.globales;

/**
 * Ajustes de la aplicación. cargaValoresStd pone los valores estándar y cargaValores compone a
 * partir de ellos las direcciones que usa el resto del código.
 */
public class Configuracion {
	public static String servidor;
	public static String urlApp;
	public static String textoApp;

	public static String urlBiblioteca;
	public static String urlImagenApp;

	public static void cargaValoresStd() {
		servidor = "http://catalogos.example";
		urlApp = "https://play.google.com/store/apps/details?id=com.landerex";
		textoApp = "Catálogos de la tienda en tu móvil";
	}

	public static void cargaValores() {
		urlBiblioteca = servidor + "/app/biblioteca/biblioteca.xml";
		urlImagenApp = servidor + "/app/biblioteca/icono.png";
	}
}
