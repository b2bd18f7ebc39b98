package com.landerex.lista;

/**
 * Un producto guardado en Mi lista: su nombre y la dirección donde comprarlo.
 */
public class MiItemLista {
	private final String text;
	private final String url;

	public MiItemLista(String text, String url) {
		this.text = text;
		this.url = url;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}
}
