/*
 * Tests three things: SLView child ordering by priority, SLTextView line joining, and SLRender3D's
 * glyph cache. For the glyph cache, GLUtils uploads are recorded by a Robolectric shadow, and a
 * long string must be drawn without any cell being uploaded twice.
 */
package com.valvirio.android_googleplay.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

@RunWith(RobolectricTestRunner.class)
public class ViewTest
{
	@Test
	public void childrenResortWhenManyShareAPriority()
	{
		SLView root = new SLView();
		SLView[] children = new SLView[100];
		for (int i = 0; i < children.length; i++) {
			children[i] = new SLView();
			root.addChild(children[i]);
		}
		// each change re-sorts the children, most of which share a priority
		Random random = new Random(0);
		// The fixed seed 0 makes the same changes on every run. With priorities 0 to 2 over 100
		// children, many children share a priority.
		for (int i = 0; i < 100; i++) children[random.nextInt(100)].setPriority(random.nextInt(3));
		SLView[] sorted = root.getChildList();
		// Only the non-decreasing order is checked, not the order among children of equal
		// priority.
		for (int i = 1; i < sorted.length; i++) assertTrue(sorted[i - 1].getPriority() <= sorted[i].getPriority());
	}

	@Test
	public void textViewWithNoTextReadsEmptyAndTakesAnAddedLineAsItsFirst()
	{
		SLTextView view = new SLTextView();
		assertEquals("", view.getText());
		view.addText("one");
		assertEquals("one", view.getText());
		view.addText("two");
		// A later line is joined to the text with a newline.
		assertEquals("one\ntwo", view.getText());
		// the text's pieces, trailing empty ones too
		assertEquals(2, SLFunc.countOccurrences("one\ntwo\n", "\n"));
	}

	@Implements(GLUtils.class)
	public static class GlyphUploads
	{
		/**
		 * Holds each upload's x,y cell position as a string, so a repeated key means a cell was
		 * written twice.
		 */
		static final Set<String> cells = new HashSet<>();
		static boolean reused;

		@Implementation
		protected static void texSubImage2D(int target, int level, int x, int y, Bitmap bitmap)
		{
			// add returns false for a position already seen, which sets reused.
			reused |= !cells.add(x + "," + y);
		}
	}

	@Test
	@Config(shadows = GlyphUploads.class)
	public void stringWithMoreCharactersThanGlyphCellsKeepsTheCellsItDraws()
	{
		SLRender3D.Initialize();
		SLRender3D.SetTextSize(32);
		// the large text cache has 36 cells; this string has 40 distinct characters
		SLRender3D.DrawText("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmn", 0, 0);
		// Exactly 36 distinct cells receive uploads and none receives two, so the four characters
		// beyond the cache's room do not overwrite cells the string already uses.
		assertEquals(36, GlyphUploads.cells.size());
		assertTrue(!GlyphUploads.reused);
	}
}
