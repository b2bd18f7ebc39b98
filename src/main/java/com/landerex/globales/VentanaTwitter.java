/*
 * Shows the tweet to be published in an editable white field below a fixed title and prompt.
 * Enviar closes the window and passes the field's current text, including any edits, to
 * envio.enviarTweet.
 */
package com.landerex.globales;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * El tuit que se va a publicar, editable; "Enviar" lo entrega a EnvioCompartirMensaje y
 * "Cancelar" cierra.
 */
public class VentanaTwitter extends VentanaMensaje {
	public VentanaTwitter(Context context, int ancho, int alto, String texto, final EnvioCompartirMensaje envio) {
		super(context, ancho, alto, "Twitter", "Revise su mensaje antes de enviarlo");
		// Makes the box consume its own touches, so tapping or typing in it does not reach the
		// backdrop's close listener.
		caja.setClickable(true);

		final EditText editText = new EditText(context);
		// CompartirTest uses this tag to find the field.
		editText.setTag("TEXTO_TWITTER");
		editText.setText(texto);
		editText.setTextColor(Color.BLACK);
		editText.setBackgroundColor(Color.WHITE);
		caja.addView(editText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		botones(boton("Enviar", "#1da1f2", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cerrar();
				// The text is read when Enviar is tapped, after the window has closed.
				envio.enviarTweet(editText.getText().toString());
			}
		})).setPadding(0, Auxiliar.getDip(10), 0, 0);
	}
}
