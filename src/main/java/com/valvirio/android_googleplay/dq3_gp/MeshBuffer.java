/*
 * Holds the data for one mesh draw: its type, texture id, position and texture-coordinate float
 * buffers, a colour byte buffer, depth, alpha level and state bits. newArray fills an array with
 * fresh instances.
 */
package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLBit;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class MeshBuffer {
	public int type;
	public FloatBuffer texCoords;
	public FloatBuffer positions;
	public ByteBuffer colors;
	public int textureId;
	/**
	 * These eight floats are not touched by reset, so they keep earlier values.
	 */
	public float params[] = new float[8];
	public short vertexCount;
	public short depth;
	public byte alphaLevel;
	public SLBit state;

	public MeshBuffer() {
		// state must exist before reset runs, since reset calls state.clear().
		state = new SLBit();
		reset();
	}

	/**
	 * Returns to defaults: no type (-1), no buffers, vertex count 4, and cleared state bits.
	 */
	public void reset() {
		type = -1;
		texCoords = null;
		positions = null;
		colors = null;
		textureId = 0;
		vertexCount = 4;
		depth = 0;
		alphaLevel = 0;
		state.clear();
	}

	public static MeshBuffer[] newArray(int size) {
		MeshBuffer buffers[] = new MeshBuffer[size];
		for (int i = 0; i < size; i++)
			buffers[i] = new MeshBuffer();

		return buffers;
	}
}
