package com.valvirio.android_googleplay.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

/**
 * Process-wide holder for the context, frame-rate object, UI scale and random source. Setters are
 * package-private, so only this package changes them.
 */
public final class SLFunc {
	
    private static Context context = null;
    private static SLFps fpsObj = null;
    
    private static String encoding = "UTF-8";
    private static float dpiScale = 1.0f;
    private static float dpiRatio = 1.0f;
    static Dialog loadingDialog = null;

    static {
    	// Runs when the class is first used. The native methods below cannot link until this
    	// library is loaded.
    	System.loadLibrary("dq3_SLLib");
    }

    public static native String GetCompileDate();
    public static native String GetCompileTime();
    
	public static void dismissDialog() {
		// Clearing the reference makes a second call do nothing.
		if (loadingDialog == null) return;
		loadingDialog.dismiss(); loadingDialog = null;
	}

    public static Context GetContext() {
        return context;
    }
    
    public static float GetDpiRatio() {
        return dpiRatio;
    }
    
    public static float GetDpiScale() {
        return dpiScale;
    }
    
    public static SLFps GetFpsObj() {
    	return fpsObj;
    }
    
    public static final long GetSysTime() {
    	return System.currentTimeMillis();
    }
    
    public static final long getNanoTime() {
    	return System.nanoTime();
    }
    
    private static Random random = null;
    public static void Initialize() {
    	random = new Random();
    }

    static void SetContext(Context newContext) {
        context = newContext;
    }

    static void SetDpiScale(float scale) {
        dpiScale = scale;
    }

    public static String GetResourceName(int resourceId) {
        return context.getResources().getResourceEntryName(resourceId);
    }

    /**
     * Returns null when no context is set or the asset cannot be opened. The caller owns the
     * returned stream.
     */
    public static InputStream openAsset(String assetName) {
	    Context ctx = context;
	    if (ctx == null) return null;
	    AssetManager am = ctx.getResources().getAssets();
	    try {
	      return am.open(assetName);
	    } catch (final Exception e) {}
	    return null;
    }
    
    public static int GetResourceId(String fileName) {
        // Only the text before the first dot is used, so "bgm.ogg" looks up raw resource "bgm". A
        // name without a dot is used whole.
        String rawResourceName = fileName.split("\\.")[0];
        return context.getResources().getIdentifier(rawResourceName, "raw", context.getPackageName());
    }

    public static byte[] toUtf8Bytes(String str) {
        try {
            return str.getBytes("UTF-8");
        } catch (final Exception e) {

        }
        return null;
    }
    
    /**
     * The length is the UTF-8 byte count, not the character count: "é" gives 2.
     */
    public static SLBinary createBinary(String strTarget) {
        byte[] buf = toUtf8Bytes(strTarget);
    	return new SLBinary(buf, buf.length);
    }
    
    public static void noOp(Object obj) {
    }

    static void SetFpsObj(SLFps fps) {
    	fpsObj = fps;
    }

    public static FileInputStream openInternalInput(String fileName) {
        Context ctx = context;
        if (ctx == null) return null;
        try {
            return ctx.openFileInput(fileName);
        } catch (final Exception e) {}
    	return null;
    }

    public static FileOutputStream openInternalOutput(String fileName) {
        Context ctx = context;
        if (ctx == null) return null;
        try {
            return ctx.openFileOutput(fileName, 0);
        } catch (final Exception e) {}
    	return null;
    }

    static void SetDpiRatio(float ratio) {
        dpiRatio = ratio;
    }

    public static InputStream openRawResource(int resourceId) {
        Context ctx = context;
        if (ctx == null) {
            return null;
        }
        return ctx.getResources().openRawResource(resourceId);
    }

    /**
     * Initialize must run first, because random is null until then. value must be positive, and
     * the result lies in 0..value-1.
     */
    public static int randomInt(int value) {
        return random.nextInt(value);
    }
    
    public static String ValueToStr(int intValue) {
    	return Integer.toString(intValue);
    }

    private static SLPaint textPainter = new SLPaint();

    /**
     * A rough estimate: the font's point size as a fixed per-character width times the character
     * count, ignoring glyph shapes.
     */
    public static float TextWidthEx(String text, SLFont font) {
        return font.pointSize * text.length();
    }
    
    public static float TextWidth(String text, SLFont font) {
        Paint pntDest = font.paint();
        float textSize = pntDest.getTextSize();
		// The cast truncates, and the scale is raised to at least 2. With textSize 12 and
		// RENDER_SCALE 3, text is measured at 36 and the result divided by 3.
		int phyScaleX = (int)SLRender3D.RENDER_SCALE;
		if (phyScaleX <2)phyScaleX = 2;
        // All calls share one static SLPaint, so its text size is overwritten on every call.
        SLPaint tp = textPainter;
        tp.setTextSize(phyScaleX * textSize);
		float fWidth = tp.get().measureText(text);
        return fWidth / phyScaleX;
    }
    
	public static void ObjRelease(Object holder) {
		// Only an SLObject is released; a String, an SLCanvas or null is left as it is.
		if (holder instanceof SLObject) ((SLObject)holder).release();
    }
	
	public static void clearInts(int[] buffer) {
        Arrays.fill(buffer, 0, buffer.length, 0);
	}

	public static void clearBytes(byte[] buffer) {
        Arrays.fill(buffer, 0, buffer.length, (byte) 0);
	}

	public static void clearIntArrays(int[][] buffers) {
		for (int i = 0; i < buffers.length; i++) {
			clearInts(buffers[i]);
		}
	}

	public static void clearByteArrays(byte[][] buffers) {
		for (int i = 0; i < buffers.length; i++) {
			clearBytes(buffers[i]);
		}
	}
	
	/**
	 * Returns null when the offset or length falls outside the buffer, since that exception is
	 * caught here.
	 */
	public static String CreateString(byte[] buffer, int startOffset, int length) {
		String ret = null;
		try {
			ret = new String(buffer, startOffset, length, "UTF-8");
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Reads up to the first zero byte or the end of the buffer; the terminator is not included. An
	 * offset equal to the buffer length gives "".
	 */
	public static String readCString(byte[] buffer, int startOffset) {
		int nextOffset = startOffset;
		while (true) {
			if (nextOffset >= buffer.length) {
				break;
			}
			if (buffer[nextOffset] == 0) {
				break;
			}
			nextOffset ++;
		}
		return CreateString(buffer, startOffset, nextOffset - startOffset);
	}
	
	/**
	 * The pattern is matched literally, but replaceAll still treats "$" and backslash in the
	 * replacement as special.
	 */
	public static String replaceLiteral(String source, String pattern, String replacement) {
		String escapedPattern = GetEscapeString(pattern);
		return source.replaceAll(escapedPattern, replacement);
	}
	
	public static int countOccurrences(String source, String pattern) {
		String escapedPattern = GetEscapeString(pattern);
		String[] splitted = source.split(escapedPattern, -1);
		// The limit -1 keeps trailing empty pieces.
		// For example, source "a#b##c" will be splited into 
		// "a", "b", "", "c".
		//          ^   ^   ^
		// and "a#b#", into "a", "b", "".

		return splitted.length - 1;
	}
	
	/**
	 * Each character from the list gets a backslash prefix, so "a.b" becomes "a\.b". Other
	 * characters pass unchanged.
	 */
	public static String GetEscapeString(String pattern) {
		String special = "\\*+.?{}()[]^$-|";
		String ret = "";
		for (int i = 0; i < pattern.length(); i++) {
			String char1 = pattern.substring(i, i + 1);
			int specialDex = special.indexOf(char1);
			if (0 <= specialDex) {
				ret += "\\" + char1;
			} else {
				ret += char1;
			}
		}
		return ret;
	}
}
