/*
 * Shows the saved list on a full black panel that consumes taps. It reloads the entries from the
 * "CatalogosECI" preferences written by MiListaAdapter and puts them in a white ListView under a
 * header made of a basket icon, the "Mi lista" title and a dotted line. When no entries are
 * stored, a centred hint is laid over the list. Margins and text size depend on whether
 * Auxiliar.smallDevice reports a small screen; rotate later resizes the list and moves the hint.
 */
package com.landerex.lista;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landerex.R;
import com.landerex.globales.Auxiliar;
import com.landerex.globales.Constantes;
import com.landerex.globales.DestroyInterface;

public class MiListaView extends RelativeLayout implements DestroyInterface {

	public MiListaView(Context context, int anWidth, int anHeight) {
		super(context);

		MiListaAdapter adapter = new MiListaAdapter(getContext());

		// Recuperar los datos
		SharedPreferences preferences = getContext().getSharedPreferences(
				"CatalogosECI", Context.MODE_PRIVATE);

		// Entries are stored as articulo0..articuloN-1 and url0..urlN-1; a missing count gives 0
		// and missing strings default to "".
		int cantidad = preferences.getInt("total_lista", 0);
		for (int i = 0; i < cantidad; i++) {
			String texto = preferences
					.getString("articulo" + i, "");
			String url = preferences
					.getString("url" + i, "");
			adapter.addItem(new MiItemLista(texto, url));
		}

		int margen;
		int tamanhoTexto;
		
		setBackgroundColor(Color.BLACK);

		// Evitar que la pulsacion pase a la pantalla anterior
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {}
		});
		
		// Small screens get no margin and 16sp text; larger ones get a margin of 50 and 22sp.
		if(Auxiliar.smallDevice(anWidth, Auxiliar.getHeightScreen(getContext()))){
			margen = 0;
			tamanhoTexto = 16;
		}else{
			margen = 50;
			tamanhoTexto = 22;
		}

		ListView lv = new ListView(getContext());
		// rotate finds the list again through this id.
		lv.setId(10201);
		LayoutParams params = new LayoutParams(anWidth, anHeight);
		// Horizontal margins are just margen, while top and bottom add the dip value for
		// Constantes.CON_ALTO_BARRAS to it.
		params.setMargins(margen, Auxiliar
				.getDip(Constantes.CON_ALTO_BARRAS)
				+ margen, margen, Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)
				+ margen);
		lv.setBackgroundColor(Color.WHITE);

		int anchoIcono = Auxiliar.getDip(25);
		RelativeLayout header = new RelativeLayout(getContext());
		// Width matches the list minus both side margins; height is the icon plus 20 above and 20
		// below.
		AbsListView.LayoutParams layoutParameters = new AbsListView.LayoutParams(
				anWidth - 2 * margen, anchoIcono + (2 * 20));
		header.setLayoutParams(layoutParameters);

		// Icono cesta
		ImageView ivCesta = new ImageView(getContext());
		ivCesta.setBackgroundResource(R.drawable.milista_icono_cesta);
		LayoutParams metrics = new LayoutParams(anchoIcono,
				anchoIcono);
		metrics.leftMargin = 20;
		metrics.topMargin = 20;
		header.addView(ivCesta, metrics);

		// Texto titulo
		TextView textoTitulo = new TextView(getContext());
		LayoutParams metricsTexto = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The title starts 10 past the icon's right edge, i.e. 20 + anchoIcono + 10 from the left.
		metricsTexto.leftMargin = anchoIcono + 10 + metrics.leftMargin;
		metricsTexto.topMargin = metrics.topMargin;
		textoTitulo.setLayoutParams(metricsTexto);
		textoTitulo.setTypeface(Auxiliar.getFontBold(getContext()));
		textoTitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanhoTexto);
		textoTitulo.setText("Mi lista");
		textoTitulo.setTextColor(Color.parseColor("#151515"));
		header.addView(textoTitulo);

		// Linea punteada header
		ImageView ivLineaPunteada = new ImageView(getContext());
		ivLineaPunteada.setBackgroundResource(R.drawable.milista_punteado);
		LayoutParams metricsLineaPunteada = new LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		metricsLineaPunteada.leftMargin = 0;
		// The last pixel row of the header, whose height is the icon plus 20 above and below.
		metricsLineaPunteada.topMargin = anchoIcono + (2 * 20) - 1;
		header.addView(ivLineaPunteada, metricsLineaPunteada);
		// The header is added before setAdapter, which older ListView versions require.
		lv.addHeaderView(header);

		lv.setAdapter(adapter);
		addView(lv, params);
		
		// Poner un aviso indicando que en la lista no hay objetos guardados
		if(cantidad == 0){
			// The tag lets rotate find this hint later; it exists only when the list was empty at
			// construction.
			final TextView textoAviso = new TextView(getContext());
			final int margenWidth = margen + 20;
			// Caps the width at 80% of the space inside margenWidth on each side, e.g. anWidth 800
			// and margen 50 give (800 - 140) * 0.8 = 528.
			textoAviso.setMaxWidth((int)((anWidth - (margenWidth * 2))*0.8));
			textoAviso.setGravity(Gravity.CENTER);
			textoAviso.setTag("TEXTO_AVISO");
			LayoutParams metricasAviso = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			metricasAviso.leftMargin = margenWidth;

			// The hint's top edge sits at half the given height, not measured from the list.
			metricasAviso.topMargin = (int)(anHeight*0.5);
			
			metricasAviso.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			textoAviso.setTypeface(Auxiliar.getFont(getContext()));
			// The one-argument setTextSize uses sp, matching the title's explicit COMPLEX_UNIT_SP.
			textoAviso.setTextSize(tamanhoTexto);
			textoAviso.setText("Puede agregar productos a \"Mi lista\" desde los cat\u00e1logos y publicaciones");
			textoAviso.setTextColor(Color.parseColor("#151515"));

			addView(textoAviso, metricasAviso);
		}
	}


	public void rotate(int anWidth, int anHeigth){

		// Modificar el margen para el texto del aviso (si es que lo hay)
		RelativeLayout.LayoutParams metricasAviso;
		// Null when entries existed at construction, since the hint was never added.
		TextView textoAviso = (TextView) findViewWithTag("TEXTO_AVISO");
		if(textoAviso != null){
			metricasAviso = (RelativeLayout.LayoutParams)textoAviso.getLayoutParams();
			metricasAviso.topMargin = (int)(anHeigth*0.5);
		}

		// Edits the list's existing params in place: width and height are replaced and the margins
		// from the constructor stay.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)((ListView)findViewById(10201)).getLayoutParams();
		params.width = anWidth;
		params.height = anHeigth;
	}

	@Override
	public void destroy() {
	}

}
