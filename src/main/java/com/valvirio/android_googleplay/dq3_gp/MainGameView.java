package com.valvirio.android_googleplay.dq3_gp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import com.valvirio.android_googleplay.PortalSettings;

class MainGameView extends GameView {
	private TouchViewBase scene2;
	private SceneNode textureSource;

	public MainGameView(Context context, Point screenSize) {
		super(context, screenSize);
		this.setFocusable(true);
		this.requestFocus();
	}

	@Override
	public void update() {
		// The frame runs under this view's lock, as exitToPortal does, so the scene is never
		// released mid-frame.
		synchronized(this) {
			if(this.scene2 == null) {
				return;
			}

			long startMillis = SLFunc.getTimeMillis();
			this.overlay.update();
			this.scene2.processInput();
			this.scene2.updateState();
			SLSound.update();
			this.scene2.postUpdate();
			SpriteRenderer.prepareLayer();

			// Layers 0 to 2 are drawn in order, then overlay, root node and loading screen on
			// layer 3 with depth and filtering off.
			for(int layerIdx = 0; layerIdx < 3; ++layerIdx) {
				SpriteRenderer.setLayerDepth(layerIdx);
				SpriteRenderer.setBaseOffset(0);
				this.scene2.drawLayer(layerIdx);
			}

			SpriteRenderer.resetScale();
			SpriteRenderer.resetOffsets();
			SpriteRenderer.resetRenderState();
			SpriteRenderer.setClipRect(255, 255, 255, 255);
			SpriteRenderer.setLayerDepth(3);
			this.scene2.drawOverlay();
			SpriteRenderer.resetScale();
			SpriteRenderer.setLayerDepth(3);
			SpriteRenderer.setDepthEnabled(false);
			SpriteRenderer.setFilterEnabled(false);
			SpriteRenderer.setClipRect(255, 255, 255, 255);
			this.textureSource.render();
			SpriteRenderer.setClipRect(255, 255, 255, 255);
			this.scene2.drawLoadingScreen(this.loadingScreen);
			SpriteRenderer.resetScale();
			SpriteRenderer.clearLayer();
			SpriteRenderer.flush();
			// Only the update and draw time is recorded, not the time spent exiting.
			int elapsedTime = (int)(SLFunc.getTimeMillis() - startMillis);
			this.scene.recordFrameTime((long)elapsedTime);
			Activity activity;
			if(ExitFlag.isSet()) {
				if(PortalSettings.shouldReturnToPortal()) {
					Context context = SLFunc.getContext();
					Intent intent = new Intent();
					intent.setClassName("com.valvirio.android_googleplay.dqportal_gp", "com.valvirio.android_googleplay.dqportal_gp.PortalActivity");
					// These flags start the portal as a new task and clear the existing one.
					intent.setFlags(268468224);

					try {
						context.startActivity(intent);
						activity = (Activity)SLFunc.getContext();
						this.exitToPortal();
						activity.finish();
					} catch (ActivityNotFoundException e) {
						// With no portal to go to, the game exits as it does without one.
						activity = (Activity)SLFunc.getContext();
						this.exitToPortal();
						activity.finish();
					}
				} else {
					activity = (Activity)SLFunc.getContext();
					this.exitToPortal();
					activity.finish();
				}
			}

		}
	}

	@Override
	public void firstLoad() {
		// The root node must exist before the scene is wired to it below.
		this.textureSource = new SceneNode();
		super.firstLoad();
		this.scene2 = new DefaultTouchView();
		this.scene2.setOverlay(this.overlay);
		this.overlay.setUpdateRatio(this.scene.getUpdateRatio());
		this.scene2.setScreenSize(320.0F, this.viewHeight);
		this.scene2.setRootNode(this.textureSource);
		this.scene2.setScene(this.scene);
		this.scene2.prepare();
		this.scene2.prepare();
	}

	@Override
	public void pause() {
		super.pause();
		if(this.isLoaded()) {
			SLSound.pause();
			this.overlay.clearTouchPoints();
			this.scene2.onPause();
		}
	}

	@Override
	public void resume() {
		super.resume();
		if(this.isLoaded()) {
			SLSound.resume();
			TouchViewBase view = this.scene2;
			if(view != null) {
				view.onResume();
			}
		}
	}

	public void pushKey() {
		if(this.overlay != null) {
			this.overlay.setKeyPush(1);
		}

	}

	public synchronized void exitToPortal() {
		// The initialized flag here marks teardown done, so a second call does nothing.
		if(this.initialized) {
			return;
		}

		Activity activity = (Activity)SLFunc.getContext();
		this.destroyRenderer();
		this.scene2.release();
		this.scene2 = null;
		this.releaseResources();
		this.initialized = true;
	}
}
