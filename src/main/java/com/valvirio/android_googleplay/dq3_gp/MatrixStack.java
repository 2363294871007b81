/*
 * Stack of 4x4 matrices kept as 16-float arrays in android.opengl.Matrix layout, with top always
 * the last element. push duplicates top, so later edits leave the saved copy unchanged. translate,
 * scale and rotate multiply top in place, while frustum, ortho and reset replace it.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.opengl.Matrix;

import java.util.ArrayList;

public class MatrixStack extends SLObject {
	public void pop() {
		// The bottom matrix is never removed, so extra pops leave one entry.
		if (stack.size() <= 1) {
			return;
		}

		stack.remove(stack.size() - 1);

		top = stack.get(stack.size() - 1);
	}

	public void push() {
		float[] t = new float[16];
		System.arraycopy(top, 0, t, 0, 16);
		top = t;
		stack.add(top);
	}

	public final void reset() {
		Matrix.setIdentityM(top, 0);
	}

	private void init() {
		stack.clear();

		top = new float[16];
		stack.add(top);

		Matrix.setIdentityM(top, 0);

		reset();
	}

	public MatrixStack() {
		stack = new ArrayList<float[]>();
		top = null;
		init();
	}

	/**
	 * Returns the live array, which later operations change until the next push or pop.
	 */
	public float[] getMatrix() {
		return top;
	}

	public final void frustum(float left, float right, float bottom, float top, float n, float f) {
		Matrix.frustumM(this.top, 0, left, right, bottom, top, n, f);
	}

	public final void ortho(float left, float right, float bottom, float top, float n, float f) {
		Matrix.orthoM(this.top, 0, left, right, bottom, top, n, f);
	}

	public final void translate(float tx, float ty, float tz) {
		Matrix.translateM(top, 0, tx, ty, tz);
	}

	public final void scale(float sx, float sy, float sz) {
		Matrix.scaleM(top, 0, sx, sy, sz);
	}

	public final void rotate(float a, float x, float y, float z) {
		Matrix.rotateM(top, 0, a, x, y, z);
	}

	protected ArrayList<float[]> stack;
	protected float[] top;

}
