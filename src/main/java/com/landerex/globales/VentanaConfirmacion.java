package com.landerex.globales;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Pregunta con "Aceptar", que llama a caller.confirm(idConfirmacion, auxiliar1, auxiliar2), y
 * "Cancelar"; ambos la cierran.
 */
public class VentanaConfirmacion extends VentanaMensaje {
	public VenanaConfirmacionCaller caller;
	public int idConfirmacion;
	public int auxiliar1;
	public int auxiliar2;

	private final int alto;

	public VentanaConfirmacion(Context context, int ancho, int alto, String titulo, String mensaje) {
		super(context, ancho, alto, titulo, mensaje);
		this.alto = alto;
		caja.setClickable(true);

		botones(boton("Aceptar", "#2e7d32", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cerrar();
				caller.confirm(idConfirmacion, auxiliar1, auxiliar2);
			}
		}));
	}

	/**
	 * Entra desde abajo una vez añadida a la pantalla.
	 */
	public void animateIn() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params.topMargin = alto;
		params.bottomMargin = -alto;
		Auxiliar.animate(this, 0, 0);
	}
}
