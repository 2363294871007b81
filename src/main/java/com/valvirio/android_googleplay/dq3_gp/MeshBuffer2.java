/*
 * Stages quad data for drawing. allocate, which must run before any other use, makes a root with
 * native-order direct buffers and matching Java arrays sized for a pool of quads. createSlice
 * hands out child slices that share those arrays and point back to the root. Data is written into
 * the arrays at a slice's offsets, flush copies the unflushed range into the direct buffers, and
 * the next methods rotate through duplicate views so several users can hold different positions on
 * the same memory.
 */
package com.valvirio.android_googleplay.dq3_gp;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MeshBuffer2 {
	public static ByteBuffer allocateByteBuffer (int length) {

		// Direct memory in the device's native byte order, so multi-byte values keep their native
		// layout.
		ByteBuffer bb = ByteBuffer.allocateDirect(length);
		bb.order(ByteOrder.nativeOrder());

		return bb;
	}

	public static FloatBuffer allocateFloatBuffer (int length) {
		// length counts floats at 4 bytes each: 100 floats take 400 bytes.
		return allocateByteBuffer(length * 4).asFloatBuffer();
	}

	/**
	 * Where this slice's data starts; clearCounters sets these back to the bases.
	 */
	public int vertexPos;
	public int texPos;
	public int colorPos;
	public int quadCount;
	/**
	 * Space already given to child slices, in floats or bytes; spriteCount counts those quads.
	 */
	public int vertexUsed;
	public int texUsed;
	public int colorUsed;
	public int spriteCount;

	/**
	 * Start offsets of this slice inside the root arrays, set by createSlice and left at zero for
	 * a root.
	 */
	public int vertexBase;
	public int texBase;
	public int colorBase;
	private boolean initialized;
	public FloatBuffer vertexBuffer;
	public ByteBuffer colorBuffer;
	public FloatBuffer texCoordBuffer;
	public float[] vertexArray;
	public byte[] colorArray;
	public float[] texCoordArray;
	/**
	 * Number of vertex floats to flush, written through setVertexCount on the root.
	 */
	public int vertexCount;
	/**
	 * Quad index where the next flush begins copying.
	 */
	public int flushIndex;
	// ring cursors: vertex, tex-coord and color buffer views, then child slices
	public int[] cursors = null;
	public FloatBuffer[] vertexBuffers = null;
	public FloatBuffer[] texCoordBuffers = null;
	public ByteBuffer[] colorBuffers = null;
	public MeshBuffer2[] children = null;
	public MeshBuffer2 root;
	public int bufferCount;

	public MeshBuffer2 () {
		reset();
	}

	public void allocate (int poolSize, int sliceCount)
	{
		// six vertices per quad: 3 floats, 2 tex coords and 4 color bytes each
		vertexBuffer = allocateFloatBuffer(poolSize * 18);
		texCoordBuffer = allocateFloatBuffer(poolSize * 12);
		colorBuffer = allocateByteBuffer(poolSize * 24);
		vertexArray = new float[poolSize * 18];
		texCoordArray = new float[poolSize * 12];
		colorArray = new byte[poolSize * 24];
		vertexBuffers = new FloatBuffer[sliceCount];
		texCoordBuffers = new FloatBuffer[sliceCount];
		colorBuffers = new ByteBuffer[sliceCount];
		children = new MeshBuffer2[sliceCount];
		// Each slot gets its own duplicate, which shares content but keeps its own position, plus
		// one reusable child object.
		for (int i = 0; i < sliceCount; i++) {
			vertexBuffers[i] = vertexBuffer.duplicate();
			texCoordBuffers[i] = texCoordBuffer.duplicate();
			colorBuffers[i] = colorBuffer.duplicate();
			children[i] = new MeshBuffer2();
		}
		this.cursors = new int[4];
		this.bufferCount = sliceCount;
		quadCount = poolSize;
		initialized = true;
		// Only the root owns cursors and the duplicate arrays; slices reach them through root.
		root = this;
		clearCounters();
	}

	public void allocateSingle (int count)
	{
		allocate(count, count);
	}

	public void release ()
	{
		if (!initialized) {
		}
		initialized = false;
	}

	private final void resetPositions ()
	{
		vertexPos = vertexBase;
		texPos = texBase;
		colorPos = colorBase;
	}

	public void clearCounters ()
	{
		vertexUsed = 0;
		texUsed = 0;
		colorUsed = 0;
		spriteCount = 0;
		flushIndex = 0;
		vertexCount = 0;
		resetPositions();
	}

	public MeshBuffer2 createSlice (int quadCount)
	{
		MeshBuffer2 r = root;
		// Children are reused in a ring, so the (bufferCount + 1)th call returns the same object
		// as the first and changes its offsets.
		MeshBuffer2 mb = r.children[r.cursors[3]];
		if (++r.cursors[3] >= r.bufferCount) {
			r.cursors[3] = 0;
		}
		// A slice starts after the space already given out: from a root, a 2-quad slice gets
		// vertexBase 0 and a following 3-quad slice gets vertexBase 36.
		mb.vertexBase = vertexBase + vertexUsed;
		mb.texBase = texBase + texUsed;
		mb.colorBase = colorBase + colorUsed;
		mb.quadCount = quadCount;
		mb.vertexArray = vertexArray;
		mb.texCoordArray = texCoordArray;
		mb.colorArray = colorArray;
		mb.clearCounters();
		mb.root = root;
		vertexUsed += quadCount * 18;
		texUsed += quadCount * 12;
		colorUsed += quadCount * 24;
		spriteCount += quadCount;

		return mb;
	}

	public void reset ()
	{
		vertexBuffers = null;
		texCoordBuffers = null;
		colorBuffers = null;
		children = null;
		vertexPos = 0;
		texPos = 0;
		colorPos = 0;
		quadCount = 0;
		initialized = false;
		root = null;
		// clearCounters runs last, so positions end at the bases, not at the zeroes set above.
		clearCounters();
	}

	public void flush ()
	{
		int vo = flushIndex * 18;
		int to = flushIndex * 12;
		int co = flushIndex * 24;
		int vl = vertexCount;
		// Converts vertex floats to vertices, then to texture floats; vertexCount 36 with
		// flushIndex 0 copies 36 vertex floats, 24 texture floats and 48 colour bytes.
		int tl = (vl / 3) * 2;
		int cl = (vl / 3) * 4;
		vl -= vo;
		tl -= to;
		cl -= co;
		((Buffer) vertexBuffer).position(vo);
		((Buffer) texCoordBuffer).position(to);
		((Buffer) colorBuffer).position(co);
		vertexBuffer.put(vertexArray, vo, vl);
		texCoordBuffer.put(texCoordArray, to, tl);
		colorBuffer.put(colorArray, co, cl);
		((Buffer) vertexBuffer).position(vertexPos);
		((Buffer) texCoordBuffer).position(texPos);
		((Buffer) colorBuffer).position(colorPos);
		flushIndex = vertexPos / 18;
	}


	public final void setVertexCount (int count)
	{
		root.vertexCount = count;
	}

	public void putColor (int vi, Color2 color)
	{
		// vi is a vertex index in the slice: vi 2 writes bytes colorPos + 8 to + 11.
		vi *= 4;
		this.colorArray[this.colorPos + vi] = (byte)(color.red & 0xFF);
		this.colorArray[this.colorPos + vi + 1] = (byte)(color.green & 0xFF);
		this.colorArray[this.colorPos + vi + 2] = (byte)(color.blue & 0xFF);
		this.colorArray[this.colorPos + vi + 3] = (byte)(color.alpha & 0xFF);
	}

	public final void putVertices (int offset, float[] vertices)
	{
		((Buffer) vertexBuffer).position(vertexPos + offset);
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(vertexPos);
	}

	public final void putColors (int offset, byte[] colors)
	{
		((Buffer) colorBuffer).position(colorPos + offset);
		colorBuffer.put(colors);
		((Buffer) colorBuffer).position(colorPos);
	}

	public FloatBuffer nextVertexBuffer ()
	{
		MeshBuffer2 r = root;
		// Each call moves the shared ring cursor, so consecutive callers get different views,
		// which return after bufferCount calls.
		FloatBuffer fb = r.vertexBuffers[r.cursors[0]];
		if (++r.cursors[0] >= r.bufferCount) {
			r.cursors[0] = 0;
		}
		((Buffer) fb).position(vertexPos);
		return fb;
	}

	public FloatBuffer nextTexCoordBuffer ()
	{
		MeshBuffer2 r = root;
		FloatBuffer fb = r.texCoordBuffers[r.cursors[1]];
		if (++r.cursors[1] >= r.bufferCount) {
			r.cursors[1] = 0;
		}
		((Buffer) fb).position(texPos);
		return fb;
	}

	public ByteBuffer nextColorBuffer ()
	{
		MeshBuffer2 r = root;
		ByteBuffer bb = r.colorBuffers[r.cursors[2]];
		if (++r.cursors[2] >= r.bufferCount) {
			r.cursors[2] = 0;
		}
		((Buffer) bb).position(colorPos);
		return bb;
	}
}
