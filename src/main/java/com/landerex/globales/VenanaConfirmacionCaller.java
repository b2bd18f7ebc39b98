package com.landerex.globales;

/**
 * VentanaConfirmacion llama a confirm cuando el usuario acepta.
 */
public interface VenanaConfirmacionCaller {
	public void confirm(int id, int auxiliar1, int auxiliar2);
}
