package com.landerex.globales;

/**
 * Valores fijos de la interfaz: alto de las barras en dip (los botones miden 44 dip), su
 * transparencia (0..255) y los colores de texto "#rrggbb".
 */
public class Constantes {
	public static final int CON_ALTO_BARRAS = 44;
	public static final int CON_ALPHA_BARRAS = 230;

	public static final String amarilloTexto = "#ffd54f";
	public static final String grisTexto = "#bdbdbd";
}
