/*
 * Draws a catalog cover over the image that its parent class loads, adding three overlays that
 * start invisible and are found again by tag: a downloaded mark near the bottom-right corner, a
 * "Nuevo" label at the top-left and a round progress badge centred on the cover. Callers set
 * esNovedad and estadoDescarga after construction, and onAttachedToWindow turns the marks on from
 * those values, so they have to be set before the cover is added to a window. During a download,
 * setProgress drives the badge and moves estadoDescarga to 3 once it reaches 100.
 * showDownloadedIcon and hideDownloadedIcon switch the mark on and off.
 */
package com.landerex.bib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landerex.R;
import com.landerex.globales.Auxiliar;
import com.landerex.globales.Constantes;
import com.landerex.globales.ImageDownloaderView;

/**
 * Portada de un catálogo: la imagen, el círculo con el progreso de la descarga, la marca de
 * descargado y la de novedad.
 */
public class Cover extends ImageDownloaderView {
	public static final String TAG_AVISO_DESCARGA_Cover = "AVISO_DESCARGA_Cover";
	private static final String TAG_CIRCULOS = "CIRCULOS_Cover";
	private static final String TAG_NOVEDAD = "NOVEDAD_Cover";

	public boolean esNovedad = false;

	/**
	 * 0 sin descarga, 2 descargando, 3 descomprimiendo, 4 descargado.
	 */
	public int estadoDescarga = 0;

	public Cover(Context context, String url, int ancho, int alto, Boolean online, String[] ruta) {
		super(context, url, ancho, alto, online, ruta);

		ImageView aviso = new ImageView(context);
		aviso.setTag(TAG_AVISO_DESCARGA_Cover);
		aviso.setImageResource(R.drawable.aviso_descargado);
		aviso.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams paramsAviso = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the mark's top-left corner 45 dip up and left of the cover's bottom-right corner.
		// At density 2 on a 300 x 400 cover, that gives leftMargin 210 and topMargin 310.
		paramsAviso.topMargin = alto - Auxiliar.getDip(45);
		paramsAviso.leftMargin = ancho - Auxiliar.getDip(45);
		addView(aviso, paramsAviso);

		TextView novedad = new TextView(context);
		novedad.setTag(TAG_NOVEDAD);
		novedad.setText("Nuevo");
		novedad.setTextColor(Color.BLACK);
		novedad.setBackgroundColor(Color.parseColor(Constantes.amarilloTexto));
		novedad.setPadding(Auxiliar.getDip(6), Auxiliar.getDip(2), Auxiliar.getDip(6), Auxiliar.getDip(2));
		novedad.setVisibility(View.INVISIBLE);
		addView(novedad, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// Added last, so it is drawn above the image, the mark and the label.
		TextView circulos = new TextView(context);
		circulos.setTag(TAG_CIRCULOS);
		circulos.setGravity(Gravity.CENTER);
		circulos.setTextColor(Color.WHITE);
		GradientDrawable circulo = new GradientDrawable();
		circulo.setShape(GradientDrawable.OVAL);
		circulo.setColor(Color.argb(190, 0, 0, 0));
		circulo.setStroke(Auxiliar.getDip(3), Color.parseColor(Constantes.amarilloTexto));
		circulos.setBackgroundDrawable(circulo);
		circulos.setVisibility(View.INVISIBLE);
		// posicionaCirculos reads this fixed 64 dip size back from the layout params to centre the
		// badge.
		addView(circulos, new RelativeLayout.LayoutParams(Auxiliar.getDip(64), Auxiliar.getDip(64)));
		posicionaCirculos(ancho, alto);
	}

	/**
	 * Las marcas dependen de esNovedad y estadoDescarga, que se fijan tras construir la portada.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (esNovedad)
			findViewWithTag(TAG_NOVEDAD).setVisibility(View.VISIBLE);
		if (estadoDescarga == 4)
			showDownloadedIcon();
	}

	/**
	 * Centra el círculo de progreso en una portada de ancho x alto.
	 */
	public void posicionaCirculos(int ancho, int alto) {
		View circulos = findViewWithTag(TAG_CIRCULOS);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) circulos.getLayoutParams();
		// For example, a 300 x 400 cover with a 128 px badge (64 dip at density 2) gets margins 86
		// and 136. A cover smaller than the badge gets negative margins.
		params.leftMargin = (ancho - params.width) / 2;
		params.topMargin = (alto - params.height) / 2;
		circulos.requestLayout();
	}

	public void setText(String texto, int tamano) {
		TextView circulos = (TextView) findViewWithTag(TAG_CIRCULOS);
		circulos.setText(texto);
		circulos.setTextSize(tamano);
	}

	/**
	 * Progreso de 0 a 100 en el círculo; 0 lo oculta y al llegar a 100 se está descomprimiendo.
	 */
	public void setProgress(int progreso) {
		TextView circulos = (TextView) findViewWithTag(TAG_CIRCULOS);
		// Zero or any negative value hides the badge and leaves estadoDescarga unchanged.
		circulos.setVisibility(progreso > 0 ? View.VISIBLE : View.INVISIBLE);
		if (progreso > 0)
			setText(Math.min(progreso, 100) + " %", 16);
		// This is the only state change the badge itself makes.
		if (progreso >= 100)
			estadoDescarga = 3;
	}

	public void showDownloadedIcon() {
		findViewWithTag(TAG_AVISO_DESCARGA_Cover).setVisibility(View.VISIBLE);
	}

	public void hideDownloadedIcon() {
		findViewWithTag(TAG_AVISO_DESCARGA_Cover).setVisibility(View.INVISIBLE);
	}
}
