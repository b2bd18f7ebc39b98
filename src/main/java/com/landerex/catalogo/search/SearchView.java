/*
 * Full-screen search panel with a top bar (back button, text field, search button) above a
 * scrolling results area with a centered spinner. doSearch escapes the field text and idSearch
 * into a query URL, locks the inputs and starts DoSearch. DoSearch fetches and parses the XML off
 * the UI thread, then onPostExecute fills listaResultados and calls finDoSearch to unlock the
 * inputs and build one row per hit. Tapping a row sends its page and its hit rectangle, scaled to
 * fractions, to the parent CatalogoView. Views are found again by tag, and rows by an id equal to
 * their list index.
 */
package com.landerex.catalogo.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landerex.R;
import com.landerex.catalogo.CatalogoView;
import com.landerex.catalogo.PageThumb;
import com.landerex.globales.Auxiliar;
import com.landerex.globales.Constantes;
import com.landerex.globales.XMLFunctions;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SearchView extends LinearLayout {
	/**
	 * Non-null while a search is in flight, which makes doSearch return at once; finDoSearch and
	 * free set it back to null.
	 */
	public DoSearch miDoSearch;
	/**
	 * doSearch appends the escaped search text, then "&idproject=" and the escaped idSearch.
	 */
	static final String urlSearch = "http://busqueda2.catalogo.example/busqueda/searchiPad.php?cadena=";
	static final String TAG_LOG = "SearchView";
	private final String TAG_LOADING = "loading";
	private final String TAG_BOTON_BUSCAR = "BotonBuscar";
	/**
	 * Page size in the units of the hit coordinates; gotoPageSearch divides x and ancho by
	 * widthSearch and y and alto by heightSearch, so a zero gives infinite or NaN fractions.
	 */
	public int widthSearch = 0;
	public int heightSearch = 0;
	/**
	 * Thumbnail URL template; finDoSearch replaces every "%i" with the row's page number.
	 */
	public String urlThumb = "";
	/**
	 * Together with heightThumb, sets the aspect ratio used to size each row's thumbnail.
	 */
	public int widthThumb = 0;
	public int heightThumb = 0;
	/**
	 * Passed unchanged, with catalogoId, to every PageThumb built in finDoSearch.
	 */
	public boolean online = false;
	public String catalogoId = "";
	// Guardar aquí las posiciones
	public ArrayList<SearchResultado> listaResultados;

	/**
	 * Used directly by finDoSearch and volver; free sets it to null, so neither may run after
	 * free.
	 */
	EditText editText = null;
	/**
	 * Text of the latest search; shown in the results header and handed to CatalogoView when a row
	 * is tapped.
	 */
	public String cadenaBuscada;
	/**
	 * Sent as the idproject query parameter of every search.
	 */
	public String idSearch;
	// --------------------------------------------------------------------------------------
	public SearchView(Context context, String cadenaBuscada_, String idSearch_) {
		// The whole view tree is built once here; later code finds its parts by the tags set
		// below, so a changed tag must also change every lookup.
		super(context);
		cadenaBuscada = cadenaBuscada_;
		idSearch = idSearch_;
		this.setBackgroundColor(Color.BLACK);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.listaResultados = new ArrayList<SearchResultado>();

		// Barra superior
		RelativeLayout barraSuperior = new RelativeLayout(this.getContext());
		barraSuperior.setBackgroundColor(Color.GREEN);
		// The tiled bitmap set as the bar background replaces the plain color set just before.
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.fondo_barra);
		BitmapDrawable bmd = new BitmapDrawable(getResources(), bm);
		bmd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		barraSuperior.setBackgroundDrawable(bmd);
		barraSuperior.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)));
		this.addView(barraSuperior);

		// Button volver
		ImageView btnVolver = new ImageView(this.getContext());
		btnVolver.setBackgroundResource(R.drawable.boton_volver);
		btnVolver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				volver();
			}
		});
		final RelativeLayout.LayoutParams RL_Volver = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// barraSuperior has no id set, so getId() returns View.NO_ID, which is -1 and equal to
		// RelativeLayout.TRUE; the rule therefore works as plain vertical centering.
		RL_Volver.addRule(RelativeLayout.CENTER_VERTICAL, barraSuperior.getId());
		barraSuperior.addView(btnVolver, RL_Volver);

		// TextBox cadena
		editText = new EditText(this.getContext());
		// focusEditText, doSearchWithString, doSearch and HideSoftInput all find the field through
		// this tag.
		editText.setTag("TEXTO");
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editText.setBackgroundResource(R.drawable.background_search_text);
		editText.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams RL_EditText = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The field keeps 44 dip plus 10 dip clear at each end, leaving room for the back and
		// search buttons.
		RL_EditText.leftMargin = Auxiliar.getDip(44) + Auxiliar.getDip(10);
		RL_EditText.rightMargin = Auxiliar.getDip(44) + Auxiliar.getDip(10);

		RL_EditText.addRule(RelativeLayout.CENTER_VERTICAL, barraSuperior.getId());
		RL_EditText.addRule(RelativeLayout.ALIGN_RIGHT);

		editText.setInputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);

		editText.setTextColor(Color.WHITE);
		barraSuperior.addView(editText, RL_EditText);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the search key and the done key start a search; returning true consumes the
				// action so the keyboard does not treat it further.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					doSearch();
					return true;
				}
				return false;
			}
		});

		// Button buscar
		ImageView btnBuscar = new ImageView(this.getContext());
		// Lets doSearch and finDoSearch find the button to disable it during a search and enable
		// it again afterwards.
		btnBuscar.setTag(this.TAG_BOTON_BUSCAR);
		btnBuscar.setBackgroundResource(R.drawable.boton_busqueda);
		RelativeLayout.LayoutParams RL_Buscar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RL_Buscar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RL_Buscar.addRule(RelativeLayout.CENTER_VERTICAL, barraSuperior.getId());
		btnBuscar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
		barraSuperior.addView(btnBuscar, RL_Buscar);

		// Contenedor para el resultado
		RelativeLayout frameResultados = new RelativeLayout(this.getContext());
		frameResultados.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(frameResultados);
		ScrollView scrollView = new ScrollView(this.getContext());
		// doSearch clears this scroll view and finDoSearch fills it, both finding it by this tag.
		scrollView.setTag("RESULTADOS");
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		frameResultados.addView(scrollView);
		final ProgressBar spinner = new ProgressBar(getContext());
		spinner.setTag(this.TAG_LOADING);
		// Fixed 70 by 70 raw pixels, not dip.
		RelativeLayout.LayoutParams RL_PDialog = new RelativeLayout.LayoutParams(70, 70);
		RL_PDialog.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Hidden until doSearch shows it; finDoSearch hides it again.
		spinner.setVisibility(View.INVISIBLE);
		frameResultados.addView(spinner, RL_PDialog);

		// A view built with a search text puts it in the field and runs the search at once, so it
		// opens already loading results.
		if (cadenaBuscada != "") {
			editText.setText(cadenaBuscada);
			doSearch();
		}
	}
	// --------------------------------------------------------------------------------------
	public void focusEditText() {
		EditText editText = (EditText) this.findViewWithTag("TEXTO");
		// The field must be focused first, or showSoftInput has no view to attach the keyboard to.
		editText.requestFocus();
		InputMethodManager mgr = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
	// --------------------------------------------------------------------------------------
	public void doSearchWithString(String cadenaText) {
		EditText editText = (EditText) this.findViewWithTag("TEXTO");
		editText.setText(cadenaText);
		doSearch();
		// doSearch hides the keyboard at once; hiding it again 250 ms later also catches a
		// keyboard that appears after that call.
		HideSoftInput hideSoftInput = new HideSoftInput();
		hideSoftInput.vista = this;
		postDelayed(hideSoftInput, 250);
	}
	// --------------------------------------------------------------------------------------
	public void doSearch() {
		// A request made while a search runs is dropped, not queued.
		if (this.miDoSearch != null) {
			return;
		}
		ScrollView scrollView = (ScrollView) this.findViewWithTag("RESULTADOS");
		EditText editText = (EditText) this.findViewWithTag("TEXTO");
		String cadena = editText.getText().toString();
		// Ocultar teclado
		InputMethodManager inputManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the blank check, so an empty submit still closes it.
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		// Blank or whitespace-only text returns here, leaving the earlier results and list
		// untouched.
		if (cadena.trim().equals("")) {
			return;
		}
		// Cleared only past the blank check, so the results still on screen keep their text.
		this.cadenaBuscada = "";

		// Preparar progressbar
		View progressBar = this.findViewWithTag(this.TAG_LOADING);
		progressBar.setVisibility(View.VISIBLE);
		String cadenaBusqueda = cadena;
		this.cadenaBuscada = cadenaBusqueda;

		// The text is trimmed before escaping; for example "café con" is sent as "caf%E9%20con".
		String[] data = { urlSearch + this.convertirUrl(cadenaBusqueda.trim()) + "&idproject=" + this.convertirUrl(this.idSearch) };
		// Must run before listaResultados.clear(): it walks the list by index to find each row, so
		// with the list already empty no thumbnail would be freed.
		this.clearResultados();
		listaResultados.clear();
		scrollView.removeAllViews();
		// The field and button stay disabled until finDoSearch, which runs whether the parse found
		// hits or not.
		editText.setEnabled(false);
		View btnBuscar = this.findViewWithTag(this.TAG_BOTON_BUSCAR);
		btnBuscar.setEnabled(false);
		// DoSearch
		this.miDoSearch = new DoSearch();
		// The thread-pool executor runs this task alongside other AsyncTasks instead of queuing it
		// behind them on the default serial executor.
		this.miDoSearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
	}
	// --------------------------------------------------------------------------------------
	class DoSearch extends AsyncTask<String, Void, Void> {
		// Filled in the background and handed to listaResultados on the UI thread, which free may
		// have cleared meanwhile.
		private ArrayList<SearchResultado> encontrados = new ArrayList<SearchResultado>();

		@Override
		protected Void doInBackground(String... params) {
			String xml;
			try {
				xml = XMLFunctions.getXML(params[0]);
				// An empty response or an IllegalArgumentException from getXML counts as no
				// results.
				if (xml == "") {
					return null;
				}
			} catch (IllegalArgumentException e) {
				return null;
			}
			// Get the XML document from memory
			Document doc = XMLFunctions.XMLfromString(xml);
			if (doc == null)
				return null;
			// Every "resultado" element must carry the relevancia, pagina, x, y, ancho and alto
			// attributes as numbers. A missing attribute makes getNamedItem return null and
			// throws, and a non-numeric value throws NumberFormatException.
			NodeList resultados = doc.getElementsByTagName("resultado");
			for (int i = 0; i < resultados.getLength(); i++) {
				SearchResultado searchResultado = new SearchResultado();

				Node nNode = resultados.item(i);
				// The displayed text is the first "texto" child's text, passed through
				// convierteAcentos.
				searchResultado.titulo = XMLFunctions.convierteAcentos(getTagValue("texto", (Element) resultados.item(i)));
				searchResultado.relevancia = Integer.valueOf(nNode.getAttributes().getNamedItem("relevancia").getNodeValue());
				searchResultado.pagina = Integer.valueOf(nNode.getAttributes().getNamedItem("pagina").getNodeValue());
				searchResultado.x = Double.valueOf(nNode.getAttributes().getNamedItem("x").getNodeValue());
				searchResultado.y = Double.valueOf(nNode.getAttributes().getNamedItem("y").getNodeValue());
				searchResultado.ancho = Double.valueOf(nNode.getAttributes().getNamedItem("ancho").getNodeValue());
				searchResultado.alto = Double.valueOf(nNode.getAttributes().getNamedItem("alto").getNodeValue());
				encontrados.add(searchResultado);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread. After free cancels the task, AsyncTask calls onCancelled
			// instead, so a freed view is never filled.
			listaResultados.addAll(encontrados);
			finDoSearch();
		}
		private String getTagValue(String sTag, Element eElement) {
			// Takes the first matching descendant and the value of its first child node; a missing
			// tag or an empty element makes item(0) return null and throws.
			NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
			Node nValue = nlList.item(0);
			return nValue.getNodeValue();
		}
	}
	// --------------------------------------------------------------------------------------
	public void finDoSearch() {
		// Cleared first so that a new search can start even if building the rows below throws.
		miDoSearch = null;
		editText.setEnabled(true);
		View btnBuscar = this.findViewWithTag(this.TAG_BOTON_BUSCAR);
		btnBuscar.setEnabled(true);
		View progressBar = this.findViewWithTag(this.TAG_LOADING);
		progressBar.setVisibility(View.INVISIBLE);
		// The results area was already emptied by doSearch, so with no hits only the message
		// dialog appears.
		if (listaResultados.size() == 0) {
			Auxiliar.showError(getContext(), "", "Su búsqueda no produjo resultados");
			return;
		}
		ScrollView scrollView = (ScrollView) this.findViewWithTag("RESULTADOS");
		// Refrescar los resultados
		LinearLayout linearLayout = new LinearLayout(this.getContext());
		linearLayout.setPadding(10, 10, 10, 10);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(linearLayout);
		RelativeLayout rlCabecera = new RelativeLayout(this.getContext());
		rlCabecera.setPadding(10, 10, 10, 10);
		rlCabecera.setBackgroundColor(Color.WHITE);
		linearLayout.addView(rlCabecera, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ImageView imgSearch = new ImageView(this.getContext());
		imgSearch.setBackgroundResource(R.drawable.lupa_resultado);
		RelativeLayout.LayoutParams RL_ImgS = new RelativeLayout.LayoutParams(Auxiliar.getDip(20), Auxiliar.getDip(20));
		RL_ImgS.addRule(RelativeLayout.CENTER_VERTICAL);
		rlCabecera.addView(imgSearch, RL_ImgS);
		TextView textView = new TextView(this.getContext());
		// The explicit id lets cadenaTextView sit RIGHT_OF this label. It is far above the row ids
		// 0 to n-1 that clearResultados looks up through the whole tree.
		textView.setId(10301);
		RelativeLayout.LayoutParams RL_T = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RL_T.leftMargin = Auxiliar.getDip(20) + 10;
		RL_T.addRule(RelativeLayout.CENTER_VERTICAL);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setTypeface(Auxiliar.getFontBold(this.getContext()));
		textView.setTextColor(Color.parseColor("#151515"));
		textView.setText("Resultados para: ");
		rlCabecera.addView(textView, RL_T);
		// CadenaBuscada
		TextView cadenaTextView = new TextView(this.getContext());
		RelativeLayout.LayoutParams RL_TC = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RL_TC.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_TC.addRule(RelativeLayout.RIGHT_OF, textView.getId());
		cadenaTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		cadenaTextView.setTypeface(Auxiliar.getFontBold(this.getContext()));
		cadenaTextView.setText(cadenaBuscada);
		cadenaTextView.setTextColor(Color.parseColor("#ce473e"));
		rlCabecera.addView(cadenaTextView, RL_TC);

		// Separador
		View v = new View(this.getContext());
		LinearLayout.LayoutParams LL_Sep = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Auxiliar.getDip(1));
		v.setLayoutParams(LL_Sep);
		v.setBackgroundColor(Color.rgb(51, 51, 51));
		linearLayout.addView(v);
		for (int i = 0; i < listaResultados.size(); i++) {
			int pagina = listaResultados.get(i).pagina;
			LinearLayout itemLayout = new LinearLayout(this.getContext());
			// The row id is its index in listaResultados; the click handler passes it to
			// gotoPageSearch, and clearResultados finds the row by it.
			itemLayout.setId(i);
			itemLayout.setPadding(10, 10, 10, 10);
			LinearLayout.LayoutParams LL_Item = new LinearLayout.LayoutParams(-1, -1);
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoPageSearch(v.getId());
				}
			});
			// Even rows are white and odd rows light grey.
			if ((i % 2) == 0) {
				itemLayout.setBackgroundColor(Color.WHITE);
			}
			else {
				itemLayout.setBackgroundColor(Color.parseColor("#e7e7e7"));
			}
			linearLayout.addView(itemLayout, LL_Item);
			// Miniatura
			String pageUrl = this.urlThumb.replace("%i", "" + pagina);
			int bw = Auxiliar.getDip(4);
			// The image width is the 94 dip slot minus the 4 dip border width.
			int anchuraMiniatura =(Auxiliar.getDip(94) - bw);
			// Integer arithmetic, truncated. For example, with heightThumb 300, widthThumb 200,
			// anchuraMiniatura 90 and bw 4: 300*90/200 = 135, plus 4 = 139. widthThumb must be
			// non-zero before results arrive.
			int alturaMiniatura = (this.heightThumb * anchuraMiniatura) / this.widthThumb + bw;
			
			String[] dataPage = { catalogoId, "thum" };
			PageThumb pageThumb = new PageThumb(getContext(), -1, pageUrl, anchuraMiniatura, alturaMiniatura, online, dataPage);
			pageThumb.borderWidth =  bw;
			pageThumb.borderColor = "#363636";
			pageThumb.getImage();

			
			// clearResultados finds the thumbnail inside each row by this tag to free it.
			pageThumb.setTag("TAG_THUMB");

			// Every thumbnail gets the same 94 by 125 dip slot whatever its computed height.
			LinearLayout.LayoutParams LL_Thum = new LinearLayout.LayoutParams(Auxiliar.getDip(94), Auxiliar.getDip(125));
			itemLayout.addView(pageThumb, LL_Thum);
			// LinearLayout Textos
			LinearLayout linearLayoutTextos = new LinearLayout(this.getContext());
			linearLayoutTextos.setPadding(20, 10, 5, 10);
			linearLayoutTextos.setOrientation(LinearLayout.VERTICAL);
			itemLayout.addView(linearLayoutTextos);
			TextView texto = new TextView(this.getContext());
			texto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			texto.setTypeface(Typeface.DEFAULT_BOLD);
			texto.setTextColor(Color.RED);
			// For example, relevance 85 on page 12 shows "[85 %] Página: 12".
			texto.setText("[" + listaResultados.get(i).relevancia + " %] Página: " + pagina);
			linearLayoutTextos.addView(texto);
			TextView textView2 = new TextView(this.getContext());
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			textView2.setText(listaResultados.get(i).titulo);
			textView2.setTextColor(Color.BLACK);
			linearLayoutTextos.addView(textView2);
			// Separador
			View viewSep = new View(this.getContext());
			LinearLayout.LayoutParams LL_Sep2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Auxiliar.getDip(1));
			viewSep.setLayoutParams(LL_Sep2);
			viewSep.setBackgroundColor(Color.rgb(51, 51, 51));
			linearLayout.addView(viewSep);
		}

	}
	// --------------------------------------------------------------------------------------
	private void clearResultados() {
		// Uses the list size as the row count, so it must run while the list still matches the
		// rows on screen.
		for (int i = 0; i < listaResultados.size(); i++) {
			LinearLayout itemLayout;
			itemLayout = (LinearLayout) this.findViewById(i);
			PageThumb pageThumb = (PageThumb) itemLayout.findViewWithTag("TAG_THUMB");
			pageThumb.free();
		}
	}
	// --------------------------------------------------------------------------------------
	public void free() {
		if (miDoSearch != null) {
			// cancel(true) may interrupt the background thread, and it keeps onPostExecute from
			// running.
			miDoSearch.cancel(true);
		}
		miDoSearch = null;
		editText = null;
		clearResultados();
		listaResultados.clear();
		// After this, doSearch, finDoSearch and gotoPageSearch must not be called, since they use
		// the list.
		listaResultados = null;
	}
	// --------------------------------------------------------------------------------------
	private void gotoPageSearch(int id) {
		// The parent must be a CatalogoView, or this cast throws ClassCastException.
		CatalogoView catalogoView = (CatalogoView) this.getParent();
		SearchResultado searchResultado = this.listaResultados.get(id);
		int pagina = searchResultado.pagina;
		// For example, x 150 with widthSearch 600 gives 0.25 of the page width.
		double x = searchResultado.x / this.widthSearch;
		double y = searchResultado.y / this.heightSearch;
		double w = searchResultado.ancho / this.widthSearch;
		double h = searchResultado.alto / this.heightSearch;
		catalogoView.searchResult(pagina, x, y, w, h, this.cadenaBuscada);

	}
	// --------------------------------------------------------------------------------------
	public void volver() {
		// Ocultar teclado
		InputMethodManager inputManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		// The keyboard is hidden first, while the field is still attached; then the parent closes
		// the search.
		CatalogoView catalogoView = (CatalogoView) this.getParent();
		catalogoView.cerrarBusqueda();
	}
	// --------------------------------------------------------------------------------------
	class HideSoftInput implements Runnable {
		protected View vista;

		public void run() {
			EditText editText = (EditText) this.vista.findViewWithTag("TEXTO");
			InputMethodManager inputManager = (InputMethodManager) this.vista.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
	/**
	 * Replaces the listed accented letters with single-byte ISO-8859-1 escapes (ñ becomes %F1, not
	 * the UTF-8 %C3%B1) and escapes the reserved characters, '%' first. Everything else passes
	 * through unchanged.
	 */
	private String convertirUrl(String src) {
		String cadena = src;
		// replaceAll takes a regular expression, so "+" and "?" need escaping. Because "%" goes
		// first, escapes added later are not escaped again: "100% a+b" becomes "100%25%20a%2Bb".
		cadena = cadena.replaceAll("%", "%25");
		cadena = cadena.replaceAll("\\+", "%2B");
		cadena = cadena.replaceAll("\\?", "%3F");
		cadena = cadena.replaceAll("#", "%23");
		cadena = cadena.replaceAll("ñ", "%F1");
		cadena = cadena.replaceAll("ç", "%E7");
		cadena = cadena.replaceAll("á", "%E1");
		cadena = cadena.replaceAll("é", "%E9");
		cadena = cadena.replaceAll("í", "%ED");
		cadena = cadena.replaceAll("ó", "%F3");
		cadena = cadena.replaceAll("ú", "%FA");
		cadena = cadena.replaceAll("Ñ", "%D1");
		cadena = cadena.replaceAll("Ç", "%C7");
		cadena = cadena.replaceAll("Á", "%C1");
		cadena = cadena.replaceAll("É", "%C9");
		cadena = cadena.replaceAll("Í", "%CD");
		cadena = cadena.replaceAll("Ó", "%D3");
		cadena = cadena.replaceAll("Ú", "%DA");
		cadena = cadena.replaceAll("\"", "%22");
		cadena = cadena.replaceAll(" ", "%20");
		cadena = cadena.replaceAll("/", "%2F");
		cadena = cadena.replaceAll(":", "%3A");
		cadena = cadena.replaceAll("=", "%3D");
		cadena = cadena.replaceAll("'", "%60"); // 27 = '60
		cadena = cadena.replaceAll("@", "%40");
		cadena = cadena.replaceAll("&", "%26");
		cadena = cadena.replaceAll("~", "%7E");
		return cadena;
	}
}
