/*
 * Growable list of Centro points that ParserCentros fills and MapaView reads.
 */
package com.landerex.centros;

import java.util.ArrayList;

public class Centros {
	public ArrayList<Centro> listaCentros = new ArrayList<Centro>();
	
	public Centros() {
	}
}
