package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLBit;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class MeshBuffer {
	public int bufferId;
	public FloatBuffer vertexBuffer;
	public FloatBuffer texCoordBuffer;
	public ByteBuffer indexBuffer;
	public int indexCount;
	public float extents[] = new float[8];
	public short stride;
	public short offset;
	public byte mode;
	public SLBit state;

	public MeshBuffer() {
		state = new SLBit();
		reset();
	}

	/**
	 * Returns to defaults: no buffer id (-1), no buffers, stride 4, and cleared state bits.
	 */
	public void reset() {
		bufferId = -1;
		vertexBuffer = null;
		texCoordBuffer = null;
		indexBuffer = null;
		indexCount = 0;
		stride = 4;
		offset = 0;
		mode = 0;
		state.clear();
	}

	/**
	 * Every slot holds its own reset instance, so no array entry is null.
	 */
	public static MeshBuffer[] newArray(int size) {
		MeshBuffer ameshbuffer[] = new MeshBuffer[size];
		for (int i = 0; i < size; i++)
			ameshbuffer[i] = new MeshBuffer();

		return ameshbuffer;
	}
}
