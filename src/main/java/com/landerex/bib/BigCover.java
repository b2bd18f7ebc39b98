/*
 * Builds a large catalog cover cell: it fetches the catalog's thumbnail, cover and mask, caches
 * them in a per-catalog folder, cuts the cover through the mask, and places a shadow behind it and
 * a download badge over it. startDownloadImage reads cached files when both cover and mask exist.
 * Otherwise finishDownloadImage chains the cover download into the mask download and then into the
 * same disk read. setMult later rescales the laid-out views, and free releases bitmaps and pending
 * downloads.
 */
package com.landerex.bib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landerex.R;
import com.landerex.globales.Auxiliar;
import com.landerex.globales.ImageDownloader;
import com.landerex.globales.ScalingBitmap;

import java.io.File;

public class BigCover extends Cover
{
	/**
	 * Request codes given to each ImageDownloader and handed back to finishDownloadImage to tell
	 * which file arrived.
	 */
	static final int CON_DOWNLOAD_PORTADA = 1;
	static final int CON_DOWNLOAD_MASCARA = 2;
	static final int CON_DOWNLOAD_THUMB = 3;
	
	/**
	 * Its id names the cache folder and its cover, coverMask and thumbnail name the files; it must
	 * be set before startDownloadImage and is cleared by free.
	 */
	CatalogoBiblioteca catalogo;
	BigCoverCaller caller;
	
	/**
	 * Bounds imageProcess fits the cover and mask into; set them before any image is processed.
	 */
	public int anchoMaxImagenes;
	public int altoMaxImagenes;

	private ImageDownloader imageDownloaderPortada = null;
	private ImageDownloader imageDownloaderMascara = null;
	private ImageDownloader imageDownloaderThumb = null;

	/**
	 * Current cell size in pixels and the factor it was built for; setMult rescales from these.
	 */
	int ancho;
	int alto;
	float mult;

	// ---------------------------------------
	// CONSTRUCTOR
	// ---------------------------------------
	public BigCover(Context context, String url, int widht, int height, Boolean online, float multi) 
	{
		super(context, url, widht, height, online, null);
	    ancho = widht;
	    alto = height;
	    mult = multi;
	}

	// ---------------------------------------
	// LEO IMAGEN GUARDADA EN DISCO, LA ESCALO
	// Y CREO LA SOMBRA
	// ---------------------------------------
	void getDownloadedImage()
	{
		String [] rutas;
		String coverPath;
		String coverMaskPath;
		Bitmap portadaImg;
		Bitmap mascaraImg;
		
		rutas = new String[] { "portadas", catalogo.id };
		coverPath = Auxiliar.getPathForFile(catalogo.cover, rutas); 
	    coverMaskPath = Auxiliar.getPathForFile(catalogo.coverMask, rutas); 
	    
	    // Portada
	    portadaImg = Auxiliar.getImageDownloaded(coverPath, ancho, alto);
	    mascaraImg = Auxiliar.getImageDownloaded(coverMaskPath, ancho, alto);
	    
	    // If either decode fails or is recycled, nothing is composed and the caller is never
	    // notified.
	    if((mascaraImg != null) && (portadaImg != null) && (!mascaraImg.isRecycled()) && (!portadaImg.isRecycled()))
	    	imageProcess(portadaImg, mascaraImg);
	}
	
	// ---------------------------------------
	// DESCARCA DE IMAGEN
	// ---------------------------------------
	public void startDownloadImage()
	{
		String thumbPath;
		String coverPath;
		String coverMaskPath;
		String [] rutas;
		File thumbFile;
		File cover;
		File coverMask;
		
		// Trato de cargar el thumbnail de la biblioteca.
		rutas = new String[] { "portadas", catalogo.id };
		thumbPath = Auxiliar.getPathForFile(catalogo.thumbnail, rutas); 
	    thumbFile = new File(thumbPath);
	    
	    // The thumbnail is only fetched and saved, apart from the cover; nothing here displays it.
	    if(!thumbFile.exists())
	    {
	    	imageDownloaderThumb = new ImageDownloader(CON_DOWNLOAD_THUMB, this);
	    	imageDownloaderThumb.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, catalogo.thumbnail);	    	
	    }
	    
	    // Trato de cargar la portada
	    coverPath = Auxiliar.getPathForFile(catalogo.cover, rutas); 
	    coverMaskPath = Auxiliar.getPathForFile(catalogo.coverMask, rutas); 
	    cover = new File(coverPath);
	    coverMask = new File(coverMaskPath);

	    // Only when both files are cached is the network skipped; if only one exists, the cover is
	    // fetched again and the mask follows.
	    if(cover.exists() && coverMask.exists())
	    {
	    	getDownloadedImage();
	    }
	    else
	    {
			imageDownloaderPortada = new ImageDownloader(CON_DOWNLOAD_PORTADA, this);
			imageDownloaderPortada.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, catalogo.cover);	    			    	
	    }
	} 

	// *****************************************************************************************************
	// Escalar la celda
	// *****************************************************************************************************
	public void setMult(float factor)
	{
		RelativeLayout.LayoutParams params;
		RelativeLayout.LayoutParams params1;
		
		// Imagen
		ImageView imagen = (ImageView)findViewWithTag("Imagen"); 
		params = (RelativeLayout.LayoutParams) imagen.getLayoutParams();
		// Stored sizes already include the old factor, so dividing by mult rescales from the base:
		// 200 px at mult 1.0 with factor 1.5 becomes 300 px. mult must be nonzero.
		params.width = Math.round((params.width * factor) / mult); 
		params.height = Math.round((params.height * factor) / mult); 
		
		// Sombra
		ImageView sombra = (ImageView)findViewWithTag("SOMBRA"); 
		// The shadow exists only after imageProcess has run.
		if(sombra != null)
		{
			params1 = (RelativeLayout.LayoutParams) sombra.getLayoutParams();
			params1.width = Math.round((params1.width * factor) / mult); 
			params1.height = Math.round((params1.height * factor) / mult); 
			// Centred as imageProcess does, against the cover's composed bitmap.
			params1.topMargin = Math.round(((BitmapDrawable) imagen.getDrawable()).getBitmap().getHeight() - params.height) / 2;
		}
		
		// Aviso de descarga
		ImageView descarga = (ImageView)findViewWithTag(Cover.TAG_AVISO_DESCARGA_Cover); 
		params1 = (RelativeLayout.LayoutParams) descarga.getLayoutParams();
		// Keeps the badge 45 dip above the bottom and 45 dip plus 82 scaled pixels in from the
		// right of the resized image.
		params1.topMargin = params.height - Auxiliar.getDip(45);
		params1.leftMargin = params.width - Auxiliar.getDip(45) - Math.round((82*factor));
		
		// Circulos
		posicionaCirculos(params.width, params.height);

		ancho = params.width;
		alto = params.height;
		mult = factor;
	}

	// ***************************************************************************
	// Proceso la imagen recien descargada crear sombra
	// ***************************************************************************
	private void imageProcess(Bitmap decodedBitmap, Bitmap decodedMask)
	{
		Bitmap portadaImagen;
		Bitmap mascaraImagen;
		Bitmap bmOverlay;
		
		// Both are fitted into the same bounds so mask pixels line up with cover pixels; the
		// overlay takes the mask's scaled size.
		portadaImagen = ScalingBitmap.createScaledBitmap(decodedBitmap, anchoMaxImagenes, altoMaxImagenes, "FIT");
		mascaraImagen = ScalingBitmap.createScaledBitmap(decodedMask, anchoMaxImagenes, altoMaxImagenes, "FIT");
		bmOverlay = Bitmap.createBitmap(mascaraImagen.getWidth(), mascaraImagen.getHeight(), Bitmap.Config.ARGB_8888);

		if(!decodedBitmap.isRecycled())
			decodedBitmap.recycle();
		if(!decodedMask.isRecycled())
			decodedMask.recycle();
		
		Canvas canvas = new Canvas(bmOverlay);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		
        // Colour outputs are zeroed and alpha becomes A - R - G - B on a 0-255 scale, clamped: an
        // opaque black mask pixel gives 255, an opaque white one gives 255 - 765, clamped to 0.
        float[] colorArray = new float[] { 
        		0, 0, 0, 0, 0, 
        		0, 0, 0, 0, 0, 
        		0, 0, 0, 0, 0, 
        		-1, -1, -1, 1, 0 };
        ColorMatrix colorMatrix = new ColorMatrix( colorArray );
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter( colorFilter );		
		
		// DST_IN keeps the already drawn cover only where the filtered mask has alpha, so the
		// cover survives under dark mask areas and is cleared under light ones.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
		canvas.drawBitmap(portadaImagen, 0, 0, null);
		canvas.drawBitmap(mascaraImagen, 0, 0, paint);
		paint.setXfermode(null);
		
		// Safe to recycle here because their pixels are already drawn into bmOverlay.
		if(!mascaraImagen.isRecycled())
			mascaraImagen.recycle();
		if(!portadaImagen.isRecycled())
			portadaImagen.recycle();
		
        ImageView sombra = new ImageView(getContext());
        sombra.setTag("SOMBRA");
        sombra.setImageBitmap(Auxiliar.getDrawable(getContext(), R.drawable.sombra, ancho, alto));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ancho, alto);
        params.topMargin = Math.round(bmOverlay.getHeight()-alto) / 2;
        // Index 0 puts the shadow under the other children; the margin centres it against the
        // overlay, e.g. overlay height 300 with alto 260 gives 20.
        addView(sombra,0, params);

        
        ImageView imagen = (ImageView)findViewWithTag("Imagen"); 
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ancho, alto);
        imagen.setLayoutParams(params1);
        if(imagen != null)
        {
        	imagen.setImageBitmap(bmOverlay);
        }
        
        // Aviso de descarga
        params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.topMargin = alto - Auxiliar.getDip(45);
        params1.leftMargin = ancho - Auxiliar.getDip(45) - Math.round((82*mult)) + 1;
        ImageView descarga = (ImageView)findViewWithTag(Cover.TAG_AVISO_DESCARGA_Cover); 
        descarga.setLayoutParams(params1);
        
        // A downloaded catalog shows the badge; one still downloading sets the inherited state to
        // 2 instead.
        if(catalogo.descargado==CatalogoBiblioteca.CON_CATALOGO_DESCARGADO)
        	showDownloadedIcon();

        if(catalogo.descargado==CatalogoBiblioteca.CON_CATALOGO_DESCARGANDOSE)
        	estadoDescarga=2;
        
        // The owner is told only after image, shadow and badge are in place.
        caller.endImageProcess();
	}

	// ---------------------------------------
	// LIBERAR VARIABLES
	// ---------------------------------------
	@Override
	public void free()
	{
		Bitmap bm;
		ImageView imagen;
		
		// The shadow's and the cover's bitmaps are recycled, so these views must not be drawn
		// after free.
		imagen = (ImageView)findViewWithTag("SOMBRA"); 
		if(imagen!=null)
		{
			if(imagen.getDrawable()!=null)
			{
				bm = ((BitmapDrawable) imagen.getDrawable()).getBitmap();
				if(bm!=null) if(!bm.isRecycled()) bm.recycle();
			}				
		}
		
		imagen = (ImageView)findViewWithTag("Imagen"); 
		if(imagen!=null)
		{
			if(imagen.getDrawable()!=null)
			{
				bm = ((BitmapDrawable) imagen.getDrawable()).getBitmap();
				if(bm!=null) if(!bm.isRecycled()) bm.recycle();
			}				
		}
		
	
		// Dropping the caller and cancelling every pending download, with interruption allowed,
		// detaches the cell.
		caller = null;
		
		
		if(imageDownloaderPortada!=null)
			imageDownloaderPortada.cancel(true);
		imageDownloaderPortada = null;

		if(imageDownloaderMascara!=null)
			imageDownloaderMascara.cancel(true);
		imageDownloaderMascara = null;

		if(imageDownloaderThumb!=null)
			imageDownloaderThumb.cancel(true);
		imageDownloaderThumb = null;
		
		catalogo=null;
	}

	/**
	 * Saves each result to the catalog's folder. The cover's arrival starts the mask download, and
	 * the mask's arrival reads both back from disk at the current size to compose them.
	 */
	@Override
	public void finishDownloadImage(int con, Bitmap bitmap) {
		String [] rutas;
		
		rutas = new String[] { "portadas", catalogo.id };

		if(con==CON_DOWNLOAD_PORTADA)
		{
    		imageDownloaderPortada = null;
    		Auxiliar.saveToFile(bitmap, catalogo.cover, rutas);
    		
			imageDownloaderMascara = new ImageDownloader(CON_DOWNLOAD_MASCARA, this);
			imageDownloaderMascara.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, catalogo.coverMask);		
		}
		
		if(con==CON_DOWNLOAD_MASCARA)
		{
    		imageDownloaderMascara = null;
    		Auxiliar.saveToFile(bitmap, catalogo.coverMask, rutas);
    		
    		getDownloadedImage();
		}

		if(con==CON_DOWNLOAD_THUMB)
		{
    		imageDownloaderThumb = null;
    		Auxiliar.saveToFile(bitmap, catalogo.thumbnail, rutas);
		}		
	}


}
