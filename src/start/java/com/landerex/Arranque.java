package com.landerex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.landerex.bib.Cover;
import com.landerex.bib.CatalogoBiblioteca;
import com.landerex.globales.ImageDownloaderView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the app as a user does, through its launcher intent under Robolectric with the
 * stand-in servers up, lets the library load, prints the catalogues on screen and writes a PNG of
 * the screen. Run it with: mvn -B test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {
	@Test
	@Config(qualifiers = "w320dp-h480dp-port-mdpi")
	public void telefono() throws Exception {
		abre("target/inicio-telefono.png");
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void pantallaGrande() throws Exception {
		abre("target/inicio-pantalla-grande.png");
	}

	private void abre(String png) throws Exception {
		InicioActivity app = Uso.conBiblioteca();
		Uso.espera(() -> {
			for (int i = 0; i < app.listaCatalogos.size(); i++) {
				View cover = app.inicio.findViewById(i);
				if (cover instanceof ImageDownloaderView && ((ImageDownloaderView) cover).estado == 1)
					return false;
			}
			// large screens: the big covers slide in once their three images are ready
			return app.inicio.findViewWithTag("Loading_Portadas_Grandes") == null;
		});
		Uso.pasa(2000);
		System.out.println("Catálogos en pantalla (" + png + "):");
		for (CatalogoBiblioteca c : app.listaCatalogos) {
			System.out.println("  " + c.title + " - " + c.description);
		}
		View root = app.getWindow().getDecorView();
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("Pantalla en " + png);
	}
}
