package com.landerex.globales;

/**
 * Vistas que liberan sus recursos cuando Auxiliar las quita de la pantalla.
 */
public interface DestroyInterface {
	public void destroy();
}
