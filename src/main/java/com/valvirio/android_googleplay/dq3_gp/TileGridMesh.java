/*
 * Builds one mesh of textured square tiles cut from a bitmap. setup sizes the tile grid and
 * texture scale, reset empties it, addTile appends one quad per tile to the shared buffer, and
 * finishMesh points the mesh at the written data with its vertex count; getMesh returns that mesh.
 * Quads are written six vertices apart and linked by repeated vertices so they draw as one strip.
 */
package com.valvirio.android_googleplay.dq3_gp;

import java.util.Arrays;

class TileGridMesh {
	private MeshBuffer2 buffer = new MeshBuffer2();
	private MeshBuffer mesh = new MeshBuffer();
	
	private int tilesAcross;
	private int tilesDown;
	private int tileSize;
	private SLBitmap bitmap;
	private int quadCount;
	private float[] cellSizes = new float[2];	
	private float uOffset = 0, vOffset = 0;
	private float bitmapWidth = 0.0f, bitmapHeight = 0.0f;
	
	
	private void initFields() {
		tilesAcross = 0;
		tilesDown = 0;
		tileSize = 0;
		bitmap = null;
		quadCount = 0;
	}

	
	public TileGridMesh(int minQuadCount) {
		initFields();
		buffer.allocate(minQuadCount, 1);
		buffer.clearCounters();
	}
	
	
	public void setBitmap(SLBitmap newBitmap) {
		bitmap = newBitmap;
		mesh.textureId = newBitmap.getTextureId();
	}
	
	
	public void reset() {
		quadCount = 0;
		buffer.clearCounters();
	}

	
	public void finishMesh() {
		buffer.clearCounters();
		
		if (bitmap != null && quadCount > 0) {
			// Drops the last quad's two trailing vertices, which have no following quad to link
			// to; three quads give 16.
			mesh.vertexCount = (short) (quadCount * 6 - 2);
		} else {
			mesh.vertexCount = 0;
		}
		buffer.setVertexCount(quadCount * 18);
		buffer.flush();
		
		mesh.positions = buffer.nextVertexBuffer();
		mesh.texCoords = buffer.nextTexCoordBuffer();
		mesh.colors = buffer.nextColorBuffer();
		
		float[] params = mesh.params;
		params[0] = 0.0f;
		params[1] = 0.0f;
		params[2] = 0.0f;
		params[3] = 0.0f;
		params[4] = 1.0f;
		params[5] = 1.0f;
		params[6] = 0.0f;
	}
	
	//Initializes the texture tile rendering scheme.
	public boolean setup(SLBitmap newBitmap, int newTileSize) {
		if (newBitmap == null) {
			return false;
		}
		
		// Tile counts round up, so a 100-pixel-wide image with 16-pixel tiles gives 7 columns.
		int tileH = (newBitmap.getImageWidth() + newTileSize - 1) / newTileSize;
		int tileV = (newBitmap.getImageHeight() + newTileSize - 1) / newTileSize;
		bitmap = newBitmap;
		tileSize = newTileSize;
		tilesAcross = tileH;
		tilesDown = tileV;
		quadCount = 0;
		
		//Reset the buffer and point the mesh at the bitmap's texture.
		buffer.clearCounters();
		mesh.textureId = newBitmap.getTextureId();
		mesh.type = 5;
		
		// Sets 24 colour bytes per quad slot, four for each of its six vertices, to 0xFF.
		Arrays.fill(buffer.colors, 0, buffer.capacity * 24, (byte) 0xFF);
		
		//Set up the cell sizes that map to each tile size index.
		cellSizes[0] = tileSize;
		cellSizes[1] = tileSize * 2;
		
		float bitmapWidth = newBitmap.getTextureWidth();
		float bitmapHeight = newBitmap.getTextureHeight();
		// Quarter-texel insets keep each tile's texture corners inside its own cell; a 256-wide
		// texture gives an inset of 1/1024.
		uOffset = 1.0f / (4.0f * bitmapWidth);
		vOffset = 1.0f / (4.0f * bitmapHeight);
		
		this.bitmapWidth = bitmapWidth;
		this.bitmapHeight = bitmapHeight;
		return true;	
	}
	
	
	/**
	 * Only span 1 or 2 works, since cellSizes has two entries; a span-2 quad is twice the size and
	 * covers a 2x2 block of source cells. Depth is scaled by 128, so layer 2 sits at z 256, and y
	 * is negated so a larger canvasY goes downward.
	 */
	public boolean addTile(int canvasX, int canvasY, int srcX, int srcY, int span, int depth) {
		if (srcX < 0 | srcX >= tilesAcross) {
			return false;
		} else if (srcY < 0 | srcY >= tilesDown) {
			return false;
		}
		
		//Depth of this tile's layer.
		depth *= 128;
		
		int vPtr = quadCount * 18;
		int vPtrFan = vPtr;
		int tPtr = quadCount * 12;
		MeshBuffer2 buf = buffer;
		
		//Update position buffer.
		float[] vVal = buf.vertices;
		float[] tVal = buf.texCoords;
		float xPos = tileSize * canvasX;
		float yPos = tileSize * -canvasY;
		int tileSizeIndex = span - 1;
		// Writes top-left, bottom-left, top-right and bottom-right, then repeats bottom-right as
		// the fifth vertex; the next quad fills the sixth.
		vVal[vPtrFan++] = xPos; vVal[vPtrFan++] = yPos; vVal[vPtrFan++] = depth;
		float tileWidth = cellSizes[tileSizeIndex];
		float tileHeight = cellSizes[tileSizeIndex];
		vVal[vPtrFan++] = vVal[vPtr + 0]; vVal[vPtrFan++] = vVal[vPtr + 1] - tileHeight; vVal[vPtrFan++] = depth;
		vVal[vPtrFan++] = vVal[vPtr + 0] + tileWidth; vVal[vPtrFan++] = vVal[vPtr + 1]; vVal[vPtrFan++] = depth;
		vVal[vPtrFan++] = vVal[vPtr + 6];  vVal[vPtrFan++] = vVal[vPtr + 4]; vVal[vPtrFan++] = depth;
		vVal[vPtrFan++] = vVal[vPtr + 9];  vVal[vPtrFan++] = vVal[vPtr + 10]; vVal[vPtrFan++] = depth;
		
		// Copies this quad's first vertex into the previous quad's sixth slot, which links the two
		// quads through repeated vertices.
		if (quadCount > 0) {
			vVal[vPtr - 3] = vVal[vPtr + 0];
			vVal[vPtr - 2] = vVal[vPtr + 1];
			vVal[vPtr - 1] = vVal[vPtr + 2];
		}
		
		//Calculate texture coordinates.
		float bitmapWidth = this.bitmapWidth;
		float bitmapHeight = this.bitmapHeight;
		float uOffset = this.uOffset;
		float vOffset = this.vOffset;
		// For example, with tileSize 16, srcX 2, span 1 and a 256-wide texture, u runs from 32/256
		// + 1/1024 to 48/256 - 1/1024.
		tVal[tPtr++] = (tileSize * srcX) / bitmapWidth + uOffset;
		tVal[tPtr++] = (tileSize * srcY) / bitmapHeight + vOffset;
		tVal[tPtr++] = tVal[tPtr - 3];
		tVal[tPtr++] = tileSize * (srcY + tileSizeIndex + 1) / bitmapHeight - vOffset;
		tVal[tPtr++] = tileSize * (srcX + tileSizeIndex + 1) / bitmapWidth - uOffset;
		tVal[tPtr++] = tVal[tPtr - 5];
		tVal[tPtr++] = tVal[tPtr - 3];
		tVal[tPtr++] = tVal[tPtr - 5];
		
		//Count the added quad.
		quadCount++;
		return true;
	}
	
	
	public MeshBuffer getMesh() {
		return mesh;
	}
}
