package com.landerex.catalogo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.landerex.globales.Auxiliar;
import com.landerex.globales.ImageDownloadTask;
import com.landerex.globales.ImageDownloader;

public class ImageTouch extends ImageView implements View.OnTouchListener,ImageDownloadTask  {

	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	int mode = NONE;
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist;

	private float[] matrixValues=new float[9];

	private RectF viewRect;

	private static final int DOUBLE_TAP_TIMEOUT = 500; //tiempo en milisegundos cerrar un doble tap
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final String TAG_LOG = "ImageTouch";


	private long lastTouchTime;

	private float altoPantalla,anchoPantalla,height,width;

	private boolean smallDevice; //para comprobar si es una pantalla pequeña

	private int lastAction=0;

	boolean imagenesHiresCargadas=false;
	boolean imagenesHiresLanzadas=false;

	Bitmap lowImage=null; //aqui guardamos la imagen 1:1 para revivir luego las escalas
	Bitmap bmNormalLandscape=null; //aqui guardaremos la imagen normal en landscape

	protected float scaleInicial;
	public float minZoom;
	private float maxZoom ,scaleInicialNormales=0;

	private CatalogoView caller;
	private ImageDownloader taskHiresPortrait;
	private ImageDownloader taskHiresLandscape;
    private ImageDownloader taskNormal;
    private ImageDownloader taskNormalIzq;
    private ImageDownloader taskNormalDer;

    public final static int TIPO_PORTADA=1;
    public final static int TIPO_THUMB=2;
    public final static int TIPO_NORMAL=3,TIPO_NORMAL_IZQ=4,TIPO_NORMAL_DER=5;
    public final static int TIPO_HIRES_PORTRAIT=6,TIPO_HIRES_LANDSCAPE=7;

	public  ItemAnimation itemAnimation;


	//El width y height de la pantalla se pasan por parametro
	public ImageTouch(Context context, int width, int height, CatalogoView owner) {
		super(context);

		this.altoPantalla = height;
		this.anchoPantalla =  width;

		setOnTouchListener(this);

		maxZoom = 2f;
		smallDevice=false;
		// Screens under 500 px on either side get 4x zoom instead of 2x.
		if(altoPantalla<500 || anchoPantalla<500){
			maxZoom=4f;
			smallDevice=true;
		}

		minZoom = 1f;

		imagenesHiresCargadas=false;
		imagenesHiresLanzadas=false;

		matrix.setTranslate(1f, 1f);
		setImageMatrix(matrix);

		itemAnimation=new ItemAnimation();

		//guardamos una referencia del objeto que llama para poder hacer ciertas acciones
		caller = owner;

	}


	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		if(hasWindowFocus){ //ahora ya pilla los datos buenos de ancho y alto de la pantalla
			init();
		}
	}


	/**
	 * Recycles the shown bitmap and the saved normal one. Afterwards caller is null, so the view
	 * no longer reacts to touch.
	 */
	public void free(){
		itemAnimation.free();
		cancelarDescargas();
		if(getDrawable()!=null) {
            Bitmap bm=((BitmapDrawable) getDrawable()).getBitmap();
            if(bm!=null){
                bm.recycle();
                setImageBitmap(null);
                setVisibility(View.INVISIBLE);

                imagenesHiresLanzadas=false;
                imagenesHiresCargadas=false;
                if(lowImage!=null){
                    lowImage.recycle();
                    lowImage=null;
                }
                bmNormalLandscape=null;
            }
		}
		caller=null;
	}


	/**
	 * Sets zoom limits relative to the fit scale. The normal image allows 1x to 2x fit, or 4x on
	 * small screens. With hi-res loaded scaleInicial is already 2x fit, so scaleInicial/2 ..
	 * scaleInicial gives the same range. Nothing happens until a drawable is set, and the drag and
	 * checkPosition clamps read viewRect, which is only created here.
	 */
	public void init(){
		if(getDrawable()!=null) {

			if(imagenesHiresCargadas){
				minZoom = scaleInicial/2;
				maxZoom=scaleInicial;
				if(smallDevice)
					maxZoom*=2;
			}else{ //si no estamos en modo hires
				minZoom = scaleInicial;
				maxZoom=2*scaleInicial;
				if(smallDevice)
					maxZoom=4*scaleInicial;
			}

			height = getDrawable().getIntrinsicHeight();
			width = getDrawable().getIntrinsicWidth();

			viewRect = new RectF(0,0, anchoPantalla, altoPantalla);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action;

		// free() clears caller, so touches after it are not handled.
		if(caller==null) //si ya se ha llamado a free()
			return false;
		if(caller.findViewWithTag(CatalogoView.TAG_HORIZONTAL_SCROLL)==null) //para que no pete por eso a veces al salir
			return false;
		MiScroll scroll= (MiScroll) caller.findViewWithTag(CatalogoView.TAG_HORIZONTAL_SCROLL);
		if(scroll==null)
			return false;

		// Returning false leaves the touch to the thumbnail panel.
		if(scroll.hayThumb) //si estamos en panel de thumbs no hacemos nada para que funcione el ontouch de las miniaturas
		{
			caller.hideShowBarras(); //por si cerramos el panel de thumbnails
			return false;
		}


		ImageTouch view = (ImageTouch) v;
		//--------------------------

		action=event.getAction();
		// Masking drops the pointer index bits, so a second finger shows up as
		// ACTION_POINTER_DOWN.
		action = action & MotionEvent.ACTION_MASK;

		//TODO --> Comprobar después de hacer zoom que no se quede ahí centrada si la imagen es mucho más pequeña y dejar el centrado con un equilibrio en los márgenes.

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:

                // Save the matrix
              	savedMatrix.set(matrix);
                // Save the start point
                start.set(event.getX(), event.getY());
                mode = DRAG;

                this.lastAction = MotionEvent.ACTION_DOWN;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

			    long thisTime = System.currentTimeMillis();
                // The interval is measured between successive releases, not presses. A release
                // within 500 ms of the previous one counts as a double tap.
                if (thisTime - lastTouchTime < DOUBLE_TAP_TIMEOUT) {
                    // Double tap
                    lastTouchTime = -1; //para que una tercera pulsacion no cuente como doble tap

                    matrix.getValues(matrixValues);
					float currentScale = matrixValues[Matrix.MSCALE_X];

                	// Posting a scale of target/current leaves the absolute scale at the target,
                	// anchored at the tap point. For example, current 0.5 and target 1.0 give a
                	// factor of 2.
                	if (Math.round(width*currentScale) <= anchoPantalla && Math.round(height*currentScale) <= altoPantalla) {
						caller.setZoom(true);

					if(imagenesHiresCargadas)
						matrix.postScale(scaleInicial * 1 / currentScale, scaleInicial * 1 / currentScale, start.x, start.y);
					else
						matrix.postScale(scaleInicial * 2 / currentScale, scaleInicial * 2 / currentScale, start.x, start.y);

                    } else {
						caller.setZoom(false);

					// In hi-res mode scaleInicial fits the image to twice the screen. Half of it
					// is therefore the fit-to-screen scale, and scaleInicial itself equals the
					// normal mode's 2x zoom.
					if(imagenesHiresCargadas)//que se quede la mitad que bien que hemos hecho scale inicial*2
						matrix.postScale(scaleInicial*0.5f / currentScale, scaleInicial*0.5f / currentScale, start.x, start.y);
					else
						matrix.postScale(scaleInicial / currentScale, scaleInicial / currentScale, start.x, start.y);
                    }
					checkPosition(0,0);
					checkCenter();
                } else {
                    // para mostrar u ocultar las barras con un solo toque
                    if (lastAction == MotionEvent.ACTION_DOWN && event.getAction() == MotionEvent.ACTION_UP) {
                    			lastAction = MotionEvent.ACTION_UP;
                    			caller.hideShowBarras();
                    		}
                	lastAction=MotionEvent.ACTION_UP;
                	lastTouchTime = thisTime;
                }

				matrix.getValues(matrixValues);
				float currentScale = matrixValues[Matrix.MSCALE_X];

				//voy a lanzar la carga de las imagenes hires
				if(!imagenesHiresCargadas){
					// The hi-res load starts the first time a release leaves the normal image
					// zoomed past its fit scale.
					if(currentScale>scaleInicial*1){
						lanzarCargaHires();
					}
				}

                // This also runs after the double-tap branch, so it decides the zoom state the
                // caller is left with.
                if (Math.round(width*currentScale) <= anchoPantalla && Math.round(height*currentScale) <= altoPantalla) {
					caller.setZoom(false);
				}else{
					caller.setZoom(true);
				}
                break;


			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);

				// Pinches starting closer than 10 px leave mode at DRAG. spacing returns 0 with
				// fewer than two pointers, which also fails this test.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}

				lastAction = MotionEvent.ACTION_POINTER_DOWN;
				break;
				
			case MotionEvent.ACTION_MOVE:
				if(mode == DRAG){

                	//pillamos el width actual de la img:
					matrix.getValues(matrixValues);
					currentScale = matrixValues[Matrix.MSCALE_X];

					// While the whole image fits on screen, one-finger drags are consumed without
					// moving it.
					if((width*currentScale <= anchoPantalla) && (height*currentScale <= altoPantalla) && event.getPointerCount()==1 ){

						if(Math.abs((event.getX() - start.x)*1f)>2 || Math.abs((event.getY() - start.y)*1f)>2)
						{
						}

						return true;
					}else{
						// Moves under 5 px on both axes are ignored so a tap does not nudge the
						// image.
						if(Math.abs((event.getX() - start.x)*1f)<5 && Math.abs((event.getY() - start.y)*1f)<5)
							return true;
					}

					//partimos de la matriz guardada antes de mover para que guarde siempre los ejes
					//sin desplazar 
					matrix.set(savedMatrix);
					matrix.getValues(matrixValues);

					float currentMaxY = matrixValues[Matrix.MTRANS_Y];
					float currentMaxX = matrixValues[Matrix.MTRANS_X];
					currentScale = matrixValues[Matrix.MSCALE_X];


					float currentHeight = height*currentScale;
					float currentWidth = width*currentScale;

                	float x = (event.getX() - start.x)*1f;
                	float y = (event.getY() - start.y)*1f;
                
                	RectF currentRect = new RectF(currentMaxX + x, currentMaxY + y, currentMaxX + x + currentWidth, currentMaxY + y + currentHeight);

                //calculate max x,y minimums and maximums
                	float maxY = Math.max(viewRect.bottom - currentRect.bottom, viewRect.top - currentRect.top);
                	float minY = Math.min(viewRect.bottom - currentRect.bottom, viewRect.top - currentRect.top);
                	float maxX = Math.max(viewRect.left - currentRect.left,viewRect.right - currentRect.right);
                	float minX = Math.min(viewRect.left - currentRect.left,viewRect.right - currentRect.right);
				
                	if (minY > 0) {
                		y += minY;
                	}
   
                	if (maxY < 0) {
                		y += maxY;
                	}

                	if (minX > 0) {
                		x += minX;
                	}
   
                	if (maxX < 0) {
                		x += maxX;
                	}

                	matrix.postTranslate(x, y);


             		//para mantener margenes solo si es portada
					comprobarMargenesPortada();

                	lastAction = MotionEvent.ACTION_MOVE;
                
                	view.setImageMatrix(matrix);
            		//para que mantenga el centrado en ejeY:
            		centrarImagen();
            		return true;

				} // MOVE FIN
				else if (mode == ZOOM) {
               	float newDist = spacing(event);
               	if (newDist > 10) { //para evitar activar el zoom cuando detecta 2 puntos falsos por ejemplo al sacar el dedo
                    matrix.set(savedMatrix);

                    // The ratio is taken against the distance at ACTION_POINTER_DOWN and applied
                    // to the saved matrix. It is then clamped so the total scale stays within
                    // minZoom..maxZoom. At scale 1.0 with maxZoom 2, a ratio of 3 becomes 2.
                    float scale = (newDist / oldDist);
                    matrix.getValues(matrixValues);
                    currentScale = matrixValues[Matrix.MSCALE_X];

					caller.setZoom(true);

					if (currentScale * scale > maxZoom) {
                         scale = (maxZoom / currentScale);
					} else if (currentScale * scale < minZoom) {
                         scale = (minZoom / currentScale);
                    }
                    
                    	matrix.postScale(scale, scale, mid.x, mid.y);

                  //comprobar que no se salga de la pantalla y hacer los ajustes oportunos
                    checkPosition(0,0);
					lastAction=MotionEvent.ACTION_MOVE;
				}
          	}
           	break;
		}
			
		// DOWN, UP, POINTER_DOWN and pinch moves reach this point. Drag moves return earlier after
		// applying the matrix themselves.
		view.setImageMatrix(matrix);

		//para que mantenga el centrado en ejeY:
		centrarImagen();
        return true;
    }
	
    /** Determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
    	if (event.getPointerCount()>=2){
    		float x = event.getX(0) - event.getX(1);
    		float y = event.getY(0) - event.getY(1);
    		return (float) Math.sqrt(x * x + y * y);
    	}
    	return 0;
    }    
    
    

	/** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event) {
    	// Needs two pointers. It is only called after spacing has found them more than 10 px
    	// apart.
    	float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    
    
    
   /**
    * Checks bounds of image when scaled.
    * Idea: Use RectF (rectangles)
    */
  private void checkPosition(float imgSizeWidth, float imgSizeHeigth){
      //para saber el tamaño final de la imagen
      matrix.getValues(matrixValues);

      float currentMaxY = matrixValues[Matrix.MTRANS_Y];
      float currentMaxX = matrixValues[Matrix.MTRANS_X];
      float currentScale = matrixValues[Matrix.MSCALE_X];
      float currentHeight = height*currentScale;
      float currentWidth = width*currentScale;

      float x = imgSizeWidth;
      float y = imgSizeHeigth;
      float newRight = currentMaxX + x + currentWidth;
      float newBottom = currentMaxY + y + currentHeight;

      RectF currentRect = new RectF(currentMaxX + x, currentMaxY + y, newRight, newBottom);
      //calculate max x,y minimums and maximums
      float maxY = Math.max(viewRect.bottom - currentRect.bottom, viewRect.top - currentRect.top);
      float minY = Math.min(viewRect.bottom - currentRect.bottom, viewRect.top - currentRect.top);
      float maxX = Math.max(viewRect.left - currentRect.left,viewRect.right - currentRect.right);
      float minX = Math.min(viewRect.left - currentRect.left,viewRect.right - currentRect.right);

	    //ajustar los bordes
	    if (minY > 0) {
	      y += minY;
	    }

	    if (maxY < 0) {
	      y += maxY;
	    }

	    if (minX > 0) {
	      x += minX;
	    }

	    if (maxX < 0) {
	      x += maxX;
	    }

      matrix.postTranslate(x, y);
      setImageMatrix(matrix);
  }    
    
  protected void checkCenter() {
	  float x=0, y=0;
	  matrix.getValues(matrixValues);

	  float currentMaxY = matrixValues[Matrix.MTRANS_Y];
	  float currentMaxX = matrixValues[Matrix.MTRANS_X];
	  float currentScale = matrixValues[Matrix.MSCALE_X];
	  
	  float currentHeight = height*currentScale;
	  float currentWidth = width*currentScale;


	    if (currentWidth < anchoPantalla) {
	      if (currentMaxX < 0) {
	        x = -currentMaxX;
	      }


	      float maxX = currentMaxX + currentWidth;
	      if (maxX > anchoPantalla) {
	        x = anchoPantalla - maxX;
	      }
	    }
	    
	    if (currentHeight < altoPantalla) {
	      if (currentMaxY < 0) {
	        y = -currentMaxY;
	      }

	      float maxY = currentMaxY + currentHeight;
	      if (maxY > altoPantalla) {
	        y = altoPantalla - maxY;
	      }
	    }

	    matrix.postTranslate(x, y);
		setImageMatrix(matrix);
	}

	/**
	 * Only acts on the normal image. In landscape on page 0, the right edge is held at the
	 * screen's right edge while half the image fits on screen. When the image is wider, its middle
	 * is kept no further right than the screen's left edge. Other landscape pages get no
	 * horizontal change. In portrait, the right edge is never left short of the screen's right
	 * edge. In every case, a bottom edge above the screen's bottom is moved down to it.
	 */
	public void comprobarMargenesPortada() {
		//TODO revisar que está muy complicada esta función
		float x=0, y=0;
		matrix.getValues(matrixValues);

		float currentMaxY = matrixValues[Matrix.MTRANS_Y];
		float currentMaxX = matrixValues[Matrix.MTRANS_X];
		float currentScale = matrixValues[Matrix.MSCALE_X];

		float currentHeight = height*currentScale;
		float currentWidth = width*currentScale;

			if(!imagenesHiresCargadas){ //si es una imagen cargada en modo normal

				MiScroll scroll= (MiScroll) caller.findViewWithTag(CatalogoView.TAG_HORIZONTAL_SCROLL);
				if (anchoPantalla>altoPantalla){
					if(scroll.actualPage!=0){//que no es portada
						x=0;
					}else{
						if((currentMaxX+currentWidth)>anchoPantalla){/// para que no funcione en portada mientras sea mas grande que la actual pagina
							if(currentWidth/2 <anchoPantalla){
								x=(anchoPantalla-currentWidth)-currentMaxX;
							}else{
								if ((currentWidth/2+currentMaxX)>0){ //si currentMaxX es lo suficiente negativo
									x=-(currentWidth/2+currentMaxX); //lo sumas realmente y queda a 0
								}else
									x=0;
							}
						}else
							x=0;

						if ((currentMaxX+currentWidth)<anchoPantalla){
							x=(anchoPantalla-currentWidth)-currentMaxX;
						}

					}

				}else{
					if(currentMaxX+currentWidth<anchoPantalla)
						x= (anchoPantalla-currentWidth)-currentMaxX;
					else
						x=0;
				}

				if((currentMaxY+currentHeight)<altoPantalla){ //esto sí es para entrar en ambos modos horizontal o vertical
					y= (altoPantalla-currentHeight) - currentMaxY;
				}
			}


     	matrix.postTranslate(x, y);
        setImageMatrix(matrix);
	}

	public float getActualY() {
		matrix.getValues(matrixValues);
		float y = matrixValues[Matrix.MTRANS_Y];

		return y;
	}
	
	public float getActualX() {
		matrix.getValues(matrixValues);
		float x = matrixValues[Matrix.MTRANS_X];

		return x;
	}
	
	/**
	 * Centres the image vertically when it is shorter than the screen. In landscape with hi-res
	 * loaded, page 0 is placed as the right half of a centred two-page block and the last spread
	 * (numPaginas/2) as the left half. With a 1000 px screen and a 300 px wide image, page 0
	 * starts at (1000-600)/2+300 = 500.
	 */
	public void centrarImagen(){

		float x=0, y=0;
		matrix.getValues(matrixValues);

		float currentMaxY = matrixValues[Matrix.MTRANS_Y];
		float currentMaxX = matrixValues[Matrix.MTRANS_X];
		float currentScale = matrixValues[Matrix.MSCALE_X];

		float currentHeight = height*currentScale;
		float currentWidth = width*currentScale;

			if(currentHeight<altoPantalla){
				y=(altoPantalla-currentHeight)/2f - currentMaxY;
			}

			//centrarX
			if(currentWidth<=anchoPantalla){
                if(imagenesHiresCargadas && anchoPantalla>altoPantalla){
				MiScroll scroll= (MiScroll) caller.findViewWithTag(CatalogoView.TAG_HORIZONTAL_SCROLL);
					if (scroll.actualPage==0){ //si es portada
						if(2 * currentWidth>anchoPantalla){
							x=anchoPantalla-currentWidth - currentMaxX;
						}
						else{
							x=(anchoPantalla-currentWidth*2f)/2f+currentWidth - currentMaxX;
						}
					}else
						if(scroll.actualPage==caller.numPaginas/2){ //si es contraportada
							if(currentWidth*2>anchoPantalla) x=-currentMaxX;
							else{
								x=(anchoPantalla-currentWidth*2f)/2f - currentMaxX;
							}

						}
						else x=(anchoPantalla-currentWidth)/2f - currentMaxX;

				}
				else x = (anchoPantalla-currentWidth)/2f - currentMaxX;
			}

	    matrix.postTranslate(x, y);
	    this.setImageMatrix(matrix);
	}


	/*
		Para poner de nuevo la imagen normal guardada en lugar de la de alta resolucion
	*/
	public void ponerNormales(){	
			cancelarDescargas();
			imagenesHiresLanzadas=false;
			imagenesHiresCargadas = false;
			Bitmap bm = ((BitmapDrawable) getDrawable()).getBitmap();
			if (bm != null) {

				matrix.getValues(matrixValues);
				float currentMaxY = matrixValues[Matrix.MTRANS_Y];
				float currentMaxX = matrixValues[Matrix.MTRANS_X];

				setImageBitmap(lowImage);

                lowImage=null;

				matrix.setScale(scaleInicialNormales, scaleInicialNormales);
				matrix.postTranslate(currentMaxX,currentMaxY);
				setImageMatrix(matrix);
				savedMatrix.set(matrix);
				scaleInicial = scaleInicialNormales;
				init();
				}
		centrarImagen();
	}

	private void lanzarCargaHires(){

		// The two flags ensure the hi-res load starts only once. ponerNormales clears them to
		// allow another.
		if(!imagenesHiresLanzadas && !imagenesHiresCargadas) {
            imagenesHiresLanzadas=true;
            // This also cancels any normal-image tasks still running for this view.
            cancelarDescargas();
            // Orientation comes from the screen size, and the parent's id is used as the page
            // index.
            if (Auxiliar.getWidthScreen(getContext()) < Auxiliar.getHeightScreen(getContext())) { //si estamos en portrait
                int i=((View) getParent()).getId();
                // Portrait files are numbered from 1, so index i loads i+1.
                downloadImage(TIPO_HIRES_PORTRAIT, caller.rutaImagenesHires.replace("%i",("" + (i + 1))));

            }
            else // si estamos en landscape
            {
                if (getDrawable() == null)
                    return;

				int i=((View) getParent()).getId();
				String rutaDownload;
				// Landscape files are chosen by index: index 0 loads "1", index numPaginas/2 loads
				// numPaginas, and any other index i loads "2i-(2i+1)". Index 3 therefore loads
				// "6-7".
				if (i==0){
					rutaDownload=caller.rutaImagenesHiresLand.replace("%i","1");
				}else if (i==caller.numPaginas/2) {
					rutaDownload =caller.rutaImagenesHiresLand.replace("%i",""+caller.numPaginas);
				}else{
					rutaDownload= caller.rutaImagenesHiresLand.replace("%i",""+(2*i)+"-"+(2*i+1));
				}
				downloadImage(TIPO_HIRES_LANDSCAPE,rutaDownload);
            }
        }
	}

	/**
	 * cancel(true) may interrupt a running task. Every field is cleared even if no task was
	 * running.
	 */
	public void cancelarDescargas(){
        if(taskNormal!=null){
            taskNormal.cancel(true);
        }
        taskNormal=null;

        if(taskNormalIzq!=null){
            taskNormalIzq.cancel(true);
        }
        taskNormalIzq=null;

        if(taskNormalDer!=null){
            taskNormalDer.cancel(true);
        }
        taskNormalDer=null;

        if(taskHiresPortrait!=null){
            taskHiresPortrait.cancel(true);
        }
		taskHiresPortrait=null;
        if(taskHiresLandscape!=null){
            taskHiresLandscape.cancel(true);
        }
		taskHiresLandscape=null;
    }

    public void downloadImage(int tipo,String ruta)
    {
        // Local copies load synchronously and call finishDownloadImage directly. A missing file
        // leaves the view unchanged.
        if(caller.descargado){ //si descargado a local
            Bitmap bm= Auxiliar.getImageDownloaded(ruta);
            if(bm!=null) {
				if (tipo==TIPO_HIRES_PORTRAIT || tipo==TIPO_HIRES_LANDSCAPE)
					saveLowImage();
                finishDownloadImage(tipo,bm);
            }
        }else{
	        if (tipo == TIPO_NORMAL) {
		        taskNormal = new ImageDownloader(tipo,this);
		        taskNormal.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,ruta);
	        }

	        if (tipo == TIPO_NORMAL_IZQ) {
		        taskNormalIzq = new ImageDownloader(tipo,this);
		        taskNormalIzq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,ruta);
	        }

	        if (tipo == TIPO_NORMAL_DER) {
		        taskNormalDer = new ImageDownloader(tipo,this);
		        taskNormalDer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,ruta);
	        }
	        // The normal image is kept before the hi-res one replaces it, so ponerNormales can
	        // restore it.
	        if(tipo==TIPO_HIRES_PORTRAIT) {
		        saveLowImage();
		        taskHiresPortrait = new ImageDownloader(tipo, this);
		        taskHiresPortrait.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ruta);
	        }
	        if(tipo==TIPO_HIRES_LANDSCAPE) {
		        saveLowImage();
		        taskHiresLandscape = new ImageDownloader(tipo, this);
		        taskHiresLandscape.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ruta);
	        }
        }
    }

	/**
	 * Keeps only the first bitmap. Later calls leave it unchanged until ponerNormales or free
	 * clears it.
	 */
	private void saveLowImage(){
		// Guardamos la imagen normal para luego volver a ella
			if (lowImage == null)
				if(getDrawable()!=null)
					lowImage = ((BitmapDrawable) getDrawable()).getBitmap();
	}


	private void setImageBitmapLandscape(){
		//hacer scale inicial inicial para que encaje en pantalla
		int heightToDraw = Math.round(bmNormalLandscape.getHeight());
		int widthToDraw = Math.round(bmNormalLandscape.getWidth());

		// Fits the image to the screen: if the bitmap scaled to the screen width is no taller than
		// the screen, the width sets the scale, otherwise the height does. On 1280x720, a
		// 2000x1400 bitmap would be 896 px high at width fit, so the scale is 720/1400, about
		// 0.51.
		float zoomInicialY = this.anchoPantalla* heightToDraw /widthToDraw;

		if(zoomInicialY<=altoPantalla) {
			scaleInicial = this.anchoPantalla / widthToDraw;
		}
		else {
			scaleInicial = this.altoPantalla / heightToDraw;
		}

		scaleInicialNormales=scaleInicial;

		// postScale composes with the current matrix, so the result equals scaleInicial only when
		// the matrix held unit scale.
		matrix.postScale(scaleInicial,scaleInicial,0,0);
		this.setImageMatrix(matrix);

		this.setImageBitmap(bmNormalLandscape);

	}

	@Override
	public void finishDownloadImage(int tipo, Bitmap bm) {
		// A failed download changes nothing.
		if(bm==null) return;
		Canvas comboImage;
		if (tipo==TIPO_NORMAL) {
			//hacer scale inicial inicial para que encaje en pantalla
			int heightToDraw = Math.round(bm.getHeight());
			int widthToDraw = Math.round(bm.getWidth());

			float zoomInicialY = this.anchoPantalla* heightToDraw /widthToDraw;

            if(zoomInicialY>altoPantalla) {
                scaleInicial = altoPantalla/ heightToDraw;
            }
            else {
                scaleInicial = this.anchoPantalla / widthToDraw;
            }

			matrix.postScale(scaleInicial,scaleInicial,0,0);

            //guardamos el scale de la imagen normal para poder volver a ella
            scaleInicialNormales=scaleInicial;

            this.setImageMatrix(matrix);
			this.setImageBitmap(bm);

            init();
            if(caller!=null)    caller.finishDownloadImage(this.getId());

		}

		if (tipo==TIPO_NORMAL_IZQ) {
            if(bmNormalLandscape!=null) { //la imagen izquierda
				comboImage = new Canvas(bmNormalLandscape);
				comboImage.drawBitmap(bm, 0f, 0f, null);
				bm.recycle();
				bm = null;
				setImageBitmapLandscape();
				caller.finishDownloadLandscape(this.getId());
                bmNormalLandscape=null; //para que en el siguiente tipo lo cree en vez de overlay

			}
            else{
				int widthToDraw = Math.round(bm.getWidth());
				// The combined spread is twice the width of whichever half arrives first. The left
				// half is drawn at x 0 and the right half at its own width, and the second half to
				// arrive completes the spread.
				bmNormalLandscape = Bitmap.createBitmap(widthToDraw * 2, bm.getHeight(), Bitmap.Config.ARGB_8888);
				comboImage = new Canvas(bmNormalLandscape);

				comboImage.drawBitmap(bm, 0f, 0f, null);
				bm.recycle();
                bm = null;
				// The last spread (id numPaginas/2) has only a left page, so it completes on this
				// half alone.
				if((this.getId()+1)==caller.numPaginas/2+1){
					setImageBitmapLandscape();
					caller.finishDownloadLandscape(this.getId());
				}
            }
        }

		//solo para imagen derecha
		if (tipo==TIPO_NORMAL_DER){
			if(bmNormalLandscape!=null) { //la imagen derecha
                    comboImage = new Canvas(bmNormalLandscape);
                    comboImage.drawBitmap(bm, bm.getWidth(), 0f, null);
                    bm.recycle();
                    bm = null;
                    setImageBitmapLandscape();
                    caller.finishDownloadLandscape(this.getId());
            }
            else{//la imagen derecha --> si no hay NormalLandscape hecho
                int widthToDraw = Math.round(bm.getWidth());

                bmNormalLandscape = Bitmap.createBitmap(widthToDraw * 2, bm.getHeight(), Bitmap.Config.ARGB_8888);
                comboImage = new Canvas(bmNormalLandscape);
                comboImage.drawBitmap(bm, bm.getWidth(), 0f, null);
                bm.recycle();
                bm = null;
                // Page 0 has only a right page, so it completes on this half alone.
                if(this.getId()==0){
					setImageBitmapLandscape();
					init();
					centrarImagen();
					caller.finishDownloadLandscape(this.getId());
				}

            }

        }

		if(tipo== TIPO_HIRES_PORTRAIT){ //
            this.matrix.getValues(matrixValues);

            float currentMaxY = matrixValues[Matrix.MTRANS_Y];
            float currentMaxX = matrixValues[Matrix.MTRANS_X];
            float currentScale = matrixValues[Matrix.MSCALE_X];

			imagenesHiresCargadas = true;

			int heightToDraw = Math.round(bm.getHeight());
			int widthToDraw = Math.round(bm.getWidth());
			float scaleX1, scaleY1;
			scaleX1 = (this.anchoPantalla * 2) / widthToDraw;
			scaleY1 = (this.altoPantalla * 2) / heightToDraw;

			float nuevaScale;
			float zoomInicialY = (this.anchoPantalla * 2) * heightToDraw / widthToDraw;
			if (zoomInicialY <= altoPantalla * 2) {
				nuevaScale = scaleX1;
			} else {
				nuevaScale = scaleY1;
			}
			//se mantiene el zoom visible respecto al scale inicial anterior
			currentScale=currentScale*nuevaScale /(scaleInicial*2);

			matrix.setScale(currentScale, currentScale);
			matrix.postTranslate(currentMaxX, currentMaxY);
			savedMatrix.set(matrix);
            this.setImageMatrix(matrix);
			this.setImageBitmap(bm);
			scaleInicial = nuevaScale;
			init();

		}

		if(tipo== TIPO_HIRES_LANDSCAPE){ // solo para landscape
            this.matrix.getValues(matrixValues);

            float currentMaxY = matrixValues[Matrix.MTRANS_Y];
            float currentMaxX = matrixValues[Matrix.MTRANS_X];
            float currentScale = matrixValues[Matrix.MSCALE_X];

			imagenesHiresCargadas = true;

			int heightToDraw = Math.round(bm.getHeight());
			int widthToDraw = Math.round(bm.getWidth());
			float scaleX1, scaleY1;
			scaleX1 = (this.anchoPantalla * 2) / widthToDraw;
			scaleY1 = (this.altoPantalla * 2) / heightToDraw;

			float nuevaScale;
			float zoomInicialY = (this.anchoPantalla * 2) * heightToDraw / widthToDraw;
			if (zoomInicialY <= altoPantalla * 2) {
				nuevaScale = scaleX1;
			} else {
				nuevaScale = scaleY1;
			}
			//se mantiene el zoom visible respecto al scale inicial anterior
			currentScale=currentScale*nuevaScale /(scaleInicial*2);

			matrix.setScale(currentScale, currentScale);
			matrix.postTranslate(currentMaxX, currentMaxY);
			savedMatrix.set(matrix);
            this.setImageMatrix(matrix);
			this.setImageBitmap(bm);
			scaleInicial = nuevaScale;
			init();

		}
	}

}
