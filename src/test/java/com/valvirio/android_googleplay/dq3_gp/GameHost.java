package com.valvirio.android_googleplay.dq3_gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.vending.expansion.downloader.Helpers;
import com.valvirio.android_googleplay.lib.SLGameView;
import com.valvirio.android_googleplay.lib.SLRect;
import com.valvirio.android_googleplay.lib.SLRender3D;
import com.valvirio.android_googleplay.lib.SLTextView;
import com.valvirio.android_googleplay.lib.SLTouchPanel;
import com.valvirio.android_googleplay.lib.SLView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part for a running Game under Robolectric: starts the activity (directly, or through
 * ExtensionActivity with the expansion file delivered), gives it window
 * focus and plays the GL thread on the calling thread (onSurfaceCreated, then onDrawFrame per
 * frame); sends taps at logical points and the Back key; lists the views under the 2D root.
 */
public class GameHost
{
	public final ActivityController<Game> controller;
	public final Game game;
	final GameLoop loop;
	final SLTouchPanel panel;
	final GLSurfaceView.Renderer renderer;

	public GameHost()
	{
		this(null);
	}

	/** Starts Game with the intent that starts it (null: none). */
	public GameHost(Intent intent)
	{
		controller = Robolectric.buildActivity(Game.class, intent).setup();
		game = controller.get();
		controller.windowFocusChanged(true);
		ViewGroup list = (ViewGroup)((ViewGroup)game.findViewById(android.R.id.content)).getChildAt(0);
		loop = (GameLoop)list.getChildAt(0);
		panel = (SLTouchPanel)list.getChildAt(2);
		renderer = (GLSurfaceView.Renderer)field(SLGameView.class, loop, "mSLView");
		renderer.onSurfaceCreated(null, null);
	}

	/** The expansion file as delivered: a sparse file of the size ExtensionActivity expects. Returns its path. */
	public static String deliver() throws IOException
	{
		Application app = RuntimeEnvironment.getApplication();
		String obb = Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, ExtensionActivity.xAPKS.mFileVersion));
		new File(obb).getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(obb, "rw")) {
			f.setLength(ExtensionActivity.xAPKS.mFileSize);
		}
		return obb;
	}

	/** Launches ExtensionActivity with the file delivered, then Game from the intent it sends. */
	public static GameHost launch() throws IOException
	{
		deliver();
		ExtensionActivity gate = Robolectric.buildActivity(ExtensionActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(gate).getNextStartedActivity();
		if (next == null) throw new AssertionError("ExtensionActivity started no activity");
		return new GameHost(next);
	}

	static Object field(Class<?> c, Object obj, String name)
	{
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(obj);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public GameMain main()
	{
		return (GameMain)field(GameLoop.class, loop, "mpGame");
	}

	public SLView root()
	{
		return (SLView)field(GameLoop.class, loop, "mpView2D");
	}

	public void frames(int n)
	{
		for (int i = 0; i < n; i++) {
			renderer.onDrawFrame(null);
			ShadowLooper.idleMainLooper();
		}
	}

	void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x * SLRender3D.RENDER_SCALE, y * SLRender3D.RENDER_SCALE, 0);
		panel.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Down, two frames held 20 ms apart, up and one frame. The 20 ms pass on the host's clock and
	 * on the wall clock too, which the panel stamps touches with: a tap must last over 0 ms.
	 */
	public void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		SystemClock.sleep(20);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	/** Taps the centre of the first visible text view showing text. */
	public void tap(String text)
	{
		SLRect r = rect(find(text));
		tap((r.x + r.w) / 2, (r.y + r.h) / 2);
	}

	public void back()
	{
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Screen bounds: left, top, right, bottom. */
	static SLRect rect(SLView v)
	{
		return (SLRect)field(SLView.class, v, "mHitRect");
	}

	/** Visible views under v, v first, depth first. */
	public static List<SLView> visible(SLView v)
	{
		List<SLView> out = new ArrayList<>();
		if (v.isVisible()) {
			out.add(v);
			for (SLView c : v.getChildList()) out.addAll(visible(c));
		}
		return out;
	}

	public <T extends SLView> T find(Class<T> c)
	{
		for (SLView v : visible(root())) if (c.isInstance(v)) return c.cast(v);
		return null;
	}

	public SLTextView find(String text)
	{
		for (SLView v : visible(root())) {
			if (text.equals(text(v))) return (SLTextView)v;
		}
		throw new AssertionError("no text view shows " + text);
	}

	/** A text view's text (null if none was set), null for other views. */
	static String text(SLView v)
	{
		return v instanceof SLTextView ? (String)field(SLTextView.class, v, "mText") : null;
	}

	/** Texts of the visible text views under v. */
	public static List<String> texts(SLView v)
	{
		List<String> out = new ArrayList<>();
		for (SLView t : visible(v)) if (text(t) != null) out.add(text(t));
		return out;
	}

	/** One line per visible view under the 2D root: class, position, size and text. */
	public String dump()
	{
		StringBuilder sb = new StringBuilder();
		dump(sb, root(), "");
		return sb.toString();
	}

	static void dump(StringBuilder sb, SLView v, String indent)
	{
		if (!v.isVisible()) return;
		SLRect r = rect(v);
		sb.append(String.format("%s%s (%.0f,%.0f) %.0fx%.0f", indent, v.getClass().getSimpleName(), r.x, r.y, r.w - r.x, r.h - r.y));
		if (text(v) != null) sb.append(" \"").append(text(v)).append('"');
		sb.append('\n');
		for (SLView c : v.getChildList()) dump(sb, c, indent + "  ");
	}
}
