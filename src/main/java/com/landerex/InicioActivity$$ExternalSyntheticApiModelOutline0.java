/*
 * Holds static helpers named m, each forwarding a single call to an Android API. They set an
 * editor's accepted content MIME types or a drawer's window-insets listener, request permissions,
 * or read a scroll view's clip-to-padding flag.
 */
package com.landerex;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;

public final class InicioActivity$$ExternalSyntheticApiModelOutline0 {
	public static void m(EditorInfo info, String[] contentMimeTypes) {
		info.contentMimeTypes = contentMimeTypes;
	}

	public static void m(DrawerLayout layout, View.OnApplyWindowInsetsListener listener) {
		layout.setOnApplyWindowInsetsListener(listener);
	}

	public static void m(InicioActivity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}

	public static boolean m(NestedScrollView view) {
		return view.getClipToPadding();
	}
}
