/*
 * A full-screen notice with a gradient backdrop sized to the given width and height, holding a
 * centred dark box with an optional title and a message. Touching the backdrop removes the notice
 * from its parent. Subclasses call texto, boton and botones to append an action row to the box.
 * rotate resizes the backdrop and the box for a new screen size. Every close path here goes
 * through cerrar.
 */
package com.landerex.globales;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landerex.R;

/**
 * Ventana de aviso a pantalla completa con un título y un mensaje en una caja centrada; un toque
 * la cierra.
 */
public class VentanaMensaje extends RelativeLayout {
	/**
	 * The centred content box. Views are stacked in the order they are added: title, message, then
	 * whatever a subclass appends after this constructor returns.
	 */
	protected LinearLayout caja;

	public VentanaMensaje(Context context, int ancho, int alto, String titulo, String mensaje) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(ancho, alto));
		setBackgroundResource(R.drawable.degradado_fondo);
		// caja is not clickable here, so a touch on the box is not consumed and still reaches this
		// listener: a plain notice closes on any touch. Subclasses that make caja clickable keep
		// touches inside the box from closing it.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cerrar();
			}
		});

		caja = new LinearLayout(context);
		caja.setOrientation(LinearLayout.VERTICAL);
		caja.setGravity(Gravity.CENTER);
		caja.setBackgroundColor(Color.rgb(38, 50, 56));
		caja.setPadding(Auxiliar.getDip(20), Auxiliar.getDip(15), Auxiliar.getDip(20), Auxiliar.getDip(15));
		// The box width is min(ancho - 40dp, 400dp), the same formula rotate uses. If getDip
		// returns its argument unchanged, a 320-pixel screen gives min(280, 400) = 280 and a
		// 1280-pixel one gives 400.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Math.min(ancho - Auxiliar.getDip(40), Auxiliar.getDip(400)), LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(caja, params);

		// An empty titulo adds no title view. A null titulo throws NullPointerException here.
		if (titulo.length() > 0)
			caja.addView(texto(titulo, Constantes.amarilloTexto, 20));
		caja.addView(texto(mensaje, "#ffffff", 16));
	}

	/**
	 * Builds centred text in the app font, with its size in sp. Color.parseColor throws
	 * IllegalArgumentException for a colour string it cannot parse.
	 */
	protected TextView texto(String texto, String color, int tamano) {
		TextView vista = new TextView(getContext());
		vista.setText(texto);
		vista.setTextColor(Color.parseColor(color));
		vista.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamano);
		vista.setTypeface(Auxiliar.getFont(getContext()));
		vista.setGravity(Gravity.CENTER);
		vista.setPadding(0, Auxiliar.getDip(5), 0, Auxiliar.getDip(5));
		return vista;
	}

	/**
	 * Un botón de texto para las ventanas que piden una respuesta.
	 */
	protected TextView boton(String texto, String color, View.OnClickListener listener) {
		// boton starts from texto's styling and then replaces its 5dp vertical padding with 15dp
		// by 8dp.
		TextView boton = texto(texto, "#ffffff", 16);
		boton.setBackgroundColor(Color.parseColor(color));
		boton.setPadding(Auxiliar.getDip(15), Auxiliar.getDip(8), Auxiliar.getDip(15), Auxiliar.getDip(8));
		boton.setOnClickListener(listener);
		return boton;
	}

	/**
	 * La fila de respuesta bajo el mensaje: el botón de la acción y "Cancelar", que solo cierra.
	 */
	protected LinearLayout botones(TextView accion) {
		LinearLayout botones = new LinearLayout(getContext());
		botones.addView(accion);
		// A 20dp-wide, 1-pixel-high empty view that spaces the two buttons.
		botones.addView(new View(getContext()), new LinearLayout.LayoutParams(Auxiliar.getDip(20), 1));
		botones.addView(boton("Cancelar", "#c62828", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cerrar();
			}
		}));
		// The row lands below everything already in caja. The row is returned so the caller can
		// adjust it, for example its padding.
		caja.addView(botones);
		return botones;
	}

	/**
	 * Changes the existing layout params in place and then calls requestLayout so the new sizes
	 * take effect. The constructor always sets those params, so getLayoutParams is not null.
	 */
	public void rotate(int ancho, int alto) {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = ancho;
		params.height = alto;
		caja.getLayoutParams().width = Math.min(ancho - Auxiliar.getDip(40), Auxiliar.getDip(400));
		requestLayout();
	}

	public void cerrar() {
		ViewGroup parent = (ViewGroup) getParent();
		// A window that is already detached has no parent, so a second cerrar does nothing.
		if (parent != null)
			parent.removeView(this);
	}
}
