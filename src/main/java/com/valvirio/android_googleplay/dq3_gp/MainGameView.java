/*
 * Hosts the game on a GameView. firstLoad builds a root scene node and a DefaultTouchView wired to
 * the overlay, the scene and the screen size. update then runs one frame per call: input, state,
 * sound, three layers, the overlay, the scene graph and the loading screen, then a flush and a
 * record of the frame time. When the exit flag is set, the frame ends by tearing the view down and
 * finishing the activity, first opening the portal app if the settings ask for it. pause and
 * resume pass on to sound, overlay and game once the view is loaded.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import com.valvirio.android_googleplay.PortalSettings;

class MainGameView extends GameView {
	private TouchViewBase game;
	private SceneNode rootNode;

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
			if(this.game == null) {
				return;
			}

			// The timing covers both the update and all drawing in this frame.
			long startMillis = SLFunc.getTimeMillis();
			this.overlay.update();
			this.game.processInput();
			this.game.updateState();
			SLSound.update();
			this.game.postUpdate();
			SpriteRenderer.prepareLayer();

			// Layers 0 to 2 each get their depth and a zero base offset before the game draws
			// them.
			for(int layerIdx = 0; layerIdx < 3; ++layerIdx) {
				SpriteRenderer.setLayerDepth(layerIdx);
				SpriteRenderer.setBaseOffset(0);
				this.game.drawLayer(layerIdx);
			}

			SpriteRenderer.resetScale();
			SpriteRenderer.resetOffsets();
			SpriteRenderer.resetRenderState();
			SpriteRenderer.setPaintColor(255, 255, 255, 255);
			// Overlay, scene graph and loading screen all draw at depth 3, above the game layers.
			SpriteRenderer.setLayerDepth(3);
			this.game.drawOverlay();
			SpriteRenderer.resetScale();
			SpriteRenderer.setLayerDepth(3);
			SpriteRenderer.setDepthEnabled(false);
			SpriteRenderer.setAlphaTestEnabled(false);
			SpriteRenderer.setPaintColor(255, 255, 255, 255);
			this.rootNode.render();
			SpriteRenderer.setPaintColor(255, 255, 255, 255);
			this.game.drawLoadingScreen(this.loadingScreen);
			SpriteRenderer.resetScale();
			SpriteRenderer.clearLayer();
			SpriteRenderer.flush();
			int elapsedTime = (int)(SLFunc.getTimeMillis() - startMillis);
			this.scene.recordFrameTime((long)elapsedTime);
			Activity activity;
			if(ExitFlag.isSet()) {
				if(PortalSettings.shouldReturnToPortal()) {
					Context context = SLFunc.getContext();
					Intent intent = new Intent();
					intent.setClassName("com.valvirio.android_googleplay.dqportal_gp", "com.valvirio.android_googleplay.dqportal_gp.PortalActivity");
					// The portal starts in a fresh task that replaces the current one.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

					try {
						context.startActivity(intent);
						// The activity is fetched before exitToPortal, which releases the renderer
						// and the game.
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
		this.rootNode = new SceneNode();
		super.firstLoad();
		this.game = new DefaultTouchView();
		this.game.setOverlay(this.overlay);
		this.overlay.setUpdateRatio(this.scene.getUpdateRatio());
		// The game is laid out on a 320-unit-wide screen, with the view's height.
		this.game.setScreenSize(320.0F, this.viewHeight);
		this.game.setRootNode(this.rootNode);
		this.game.setScene(this.scene);
		this.game.prepare();
		this.game.prepare();
	}

	@Override
	public void pause() {
		super.pause();
		if(this.isLoaded()) {
			SLSound.pause();
			this.overlay.clearTouchPoints();
			this.game.onPause();
		}
	}

	@Override
	public void resume() {
		super.resume();
		if(this.isLoaded()) {
			SLSound.resume();
			TouchViewBase view = this.game;
			// game can already be null if exitToPortal ran.
			if(view != null) {
				view.onResume();
			}
		}
	}

	public void pushKey() {
		if(this.overlay != null) {
			// Feeds an A-button press into the overlay as if it had been pushed.
			this.overlay.setKeyPush(FlickInputView.A_BUTTON);
		}

	}

	public synchronized void exitToPortal() {
		// The released flag marks teardown done, so a second call does nothing.
		if(this.released) {
			return;
		}

		Activity activity = (Activity)SLFunc.getContext();
		// Teardown order: renderer first, then the game, then the view's resources.
		this.destroyRenderer();
		this.game.release();
		this.game = null;
		this.releaseResources();
		this.released = true;
	}
}
