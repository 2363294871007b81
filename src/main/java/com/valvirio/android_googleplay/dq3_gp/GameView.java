/*
 * Hosts the game display. The constructor scales the screen against a 320-wide design, gives the
 * virtual size to SpriteRenderer and ScreenConfig, and stacks this view, an OpenGL ES 2 view and a
 * FlickInputView overlay in a FrameLayout. A game thread runs run. Once the first focus change has
 * come, the surface is ready and the view is not paused, run calls scene.update and requests a
 * render on each pass. The renderer gets this view as its Ticker. tick loads resources on its
 * first call after that focus change and then ends the loading phase.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valvirio.android_googleplay.config.ScreenConfig;

public class GameView extends SurfaceView implements Runnable, Ticker{
	protected boolean released;
	private boolean waitingForLoad; private FrameLayout layout;

	private Paint paint;
	protected Scene scene;
	protected FlickInputView overlay;
	protected final int designWidth = 320;
	protected final int designHeight = 420;
	protected int viewWidth;
	protected int viewHeight;
	protected float scale;
	private PositionRect viewport;
	private Color2 clearColor;
	private Matrix matrix;
	private Bitmap bitmap;

	protected ClearableCanvas loadingScreen;
	private GLSurfaceView glView;
	private boolean paused;
	private boolean firstFrame;
	protected SLBitmap bitmapBuffer;
	private GameRenderer renderer;
	protected Thread gameThread;
	private Display display;

	public GameView(Context context, Point size) {
		super(context);
		viewHeight = designHeight;
	    viewWidth = designWidth;
	    scale = 1.0f;
		viewport = new PositionRect(0, 0, designWidth, designHeight);
		layout = null;
		paint = null;
		clearColor = new Color2(0xff,0xff,0xff);
		scene = null;
		overlay = null;
		matrix = new Matrix();
		bitmap = null;
		loadingScreen = null;
		glView = null;
		renderer = null;
		display = null;
		paused = false;
		firstFrame = true;
		waitingForLoad = true;
		bitmapBuffer = new SLBitmap();

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		SLFunc.setContext(context);

		// Scale is screen width over 320, and the virtual height follows from it. For 1080 x 1920
		// the scale is 3.375 and viewHeight is 1920 / 3.375 = 568 after truncation, so
		// virtualHeight becomes 1024.
		int w = size.x;
		int h = size.y;
		float ratio = (float)w / 1.0f;
		ratio /= designWidth;
		scale = ratio;
		viewWidth = designWidth;
		float scaledHeight = (float)h;
		scaledHeight /= scale;
		viewHeight = (int)scaledHeight;
		if (ScreenConfig.getInstance().isFixedAspect()) {
			float viewWidthF = (float)w;
			float viewHeightF = (float)h;
        	float aspect = viewWidthF / viewHeightF;
        	int offsetX;
        	int margin;

        	// screens wider than 2:3 are fitted to a height of 480
        	if (aspect > 0.6666667f) {
        		scale = (float)h / 480.0f;

        		viewHeight = 480;

        		float ww = (float)w;
        		ww /= scale;
        		viewWidth = (int)ww;

        		offsetX = (int)(((float)w - (float)h * 0.6666667f) / 2.0f);
        		margin = (int)((320.0f - 320.0f / (aspect * 480.0f) * 320.0f) / 2.0f);
        	} else {
        		margin = 0;
        		offsetX = 0;
        	}
        	SpriteRenderer.cameraOffsetX = offsetX;
        	SceneNode.hitMargin = margin;
        }
		ScreenConfig.getInstance().setScale(scale);

		SpriteRenderer.portraitWidth = viewWidth;
		SpriteRenderer.portraitHeight = viewHeight;
		if(viewHeight > 512) {
			SpriteRenderer.virtualHeight = 1024;
		}

		layout = new FrameLayout(context);
		layout.addView(this);
		FrameLayout.LayoutParams layoutParam;
		int widthPx = w;
		int heightPx = h;
		layoutParam = new FrameLayout.LayoutParams(widthPx, heightPx);
		// Both margins come to 0, so the GL view and the overlay cover the full w by h area.
		int leftMargin = (widthPx - widthPx) / 2;
		int bottomMargin = (heightPx - heightPx);
		layoutParam.setMargins(leftMargin, bottomMargin, 0, 0);


		glView = new GLSurfaceView(context);
		glView.setEGLContextClientVersion(2);
		// 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
		renderer = new GameRenderer(context, this);
		glView.setRenderer(renderer);
		// Frames are drawn only when requestRender is called, which the game thread does on each
		// pass of its loop.
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		layout.addView(glView, layoutParam);

		overlay = new FlickInputView(context);
		layout.addView(overlay, layoutParam);
		paused = false;
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Initializes the static subsystems first and only then pushes the computed scale and virtual
	 * size into them; it runs through firstLoad, on the render side.
	 */
	public final boolean setupResources() {
		boolean success = false;
		paused = false;
 		released = false;
		SLFunc.init();
		GlobalState.init();
		SLFile.initBuffers();
		WorkBuffers.init();
		ObjectTable.init();
		SLSound.init();
		SpriteRenderer.initialize();

		SLFunc.setScale(scale);
		SpriteRenderer.virtualHeight = viewHeight;
		SpriteRenderer.virtualWidth = viewWidth;
		SpriteRenderer.virtualScale = scale;
		DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    // Text scale is scale * 326 / (2 * densityDpi); for a scale of 3.375 at 480 dpi that is
	    // 1100.25 / 960, about 1.146.
	    float textScale = scale * 326.0f;

	    int dpi = metrics.densityDpi << 0x1;
	    textScale /= dpi;
	    SLFunc.setDensityScale(textScale);
	    SpriteRenderer.setViewScale(scale);

		overlay.setScale(scale);

		paint = new Paint();
		paint.setAntiAlias(true);
		if (paint != null) {
			success = true;
		}

		scene = new Scene(30);
		SLFunc.setScene(scene);

		return success;
	}

	public final void releaseResources() {
		paint = null;
		SLFile.releaseAllBuffers();
		SLSound.release();
		SpriteRenderer.releaseResources();
		SLFunc.setContext((Context) null);
	}

	public void firstLoad() {
		setupResources();
		loadingScreen = new ClearableCanvas();
	}

	public boolean isLoaded() {
		return waitingForLoad == false;
	}

	public synchronized void destroyRenderer() {
		renderer.finalize();
	}

	/**
	 * pause sets paused, so run stops updating until resume clears it.
	 */
	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 让View透明
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// The first focus change, whether gained or lost, clears firstFrame, which both run and
		// tick wait on.
		if (firstFrame) {
			firstFrame = false;
		}
        super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public final void run() {
		// Busy-loops without sleeping while waitingForLoad is set; tick, on the render side, ends
		// the loading. The loop ends once teardown has set released.
		while (!released) {
			if ((paused) || (firstFrame) || (renderer.isSurfaceReady() == false)) {
				try {
					Thread.sleep(100);
					// 暂停100毫秒
				} catch (Exception exc) {
				}
				continue;
			}
			if (waitingForLoad) {
        		glView.requestRender();
				continue;
			}
			scene.update();
			glView.requestRender();
		}
	}

	/**
	 * Does nothing while firstFrame is set. The next call runs firstLoad and clears
	 * waitingForLoad, which lets the game thread start calling scene.update; later calls go to
	 * update.
	 */
	@Override
	public void tick() {
		if(firstFrame) {
		} else {
			if(waitingForLoad) {
				firstLoad();
				waitingForLoad = false;
			} else {
				update();
			}
		}
	}

	public void update() {
		throw null;
	}
	public ViewGroup getLayout() {
		return layout;
	}

}
