/*
 * Draws a resizable frame from cells of a texture: an optional center fill (a translucent octagon
 * in mode 0, a stretched inner cell otherwise), four 8-pixel edge strips and four 8x8 corners.
 * frameFlags hide edges or corners, and barrier 5 splits the side edges and drops the corners it
 * covers. The static init pre-renders ten 24-pixel-wide variants for every distinct height into
 * one shared render target. In mode 1, render draws three quads from that strip whenever setSize
 * matched a cached height. Every setter that changes state posts flag 64 to SelectionPanel, and
 * the static buffers are shared by all instances during render.
 */
package com.valvirio.android_googleplay.dq3_gp;

class ListCursor extends TexturedQuad {
	/**
	 * Parallel to itemOffsets: entry i holds a distinct height drawn by init, and itemOffsets[i]
	 * is the y where its band starts in sharedBitmap; only the first entryCount entries are valid.
	 */
	protected static int[] cachedHeights = new int[32];
	protected static int[] itemOffsets = new int[32];
	
	public static SLBitmap sharedBitmap;

	/**
	 * Refilled on each render; the largest batch is one center quad, two segments for each of four
	 * edges and four corners, so 13 of the 20 slots.
	 */
	private static SpriteVertex[] quadBatch = SpriteVertex.newArray(20);
	private static Rect2[] rectBuffer = Rect2.createArray(20);
	private static Vector2[] pointBuffer = Vector2.createArray(20);
	/**
	 * Indexed [edge][segment][start, end], with edges 0 top, 1 bottom, 2 left, 3 right; render
	 * points it at pointBuffer entries 0 to 15 in order, so editing a grid point edits the shared
	 * buffer.
	 */
	private static Vector2[][][] edgeGrid = new Vector2[4][2][2];
	private static Vector2 originOffset = new Vector2();
	private static Vector2 scratchOffset = new Vector2();

	public static void releaseFrameImage()
	{
		if (sharedBitmap != null)
		{
			// Nulling the field means a second call releases nothing.
			SLFunc.release(sharedBitmap);
			sharedBitmap = null;
		}
	}
	
	protected static int entryCount;
	
	private int mode;
	private int rowIndex;
	/**
	 * Index into cachedHeights for the current height, or -1 when none matched, which forces the
	 * texture path.
	 */
	private int heightIndex;
	private boolean dimmed;
	/**
	 * Fill color of the mode 0 octagon; resetState sets it to black with alpha 128.
	 */
	private ClipState basePaint = new ClipState();
	private boolean pushed;
	/**
	 * Bit 0x1 << edge hides that edge, the corner masks in render add 0x100 to 0x800, and
	 * 0x10000000 enables barrier 5.
	 */
	private BitFlags frameFlags = new BitFlags();
	private Rect2[] barriers = new Rect2[6];
	
	public void resetState(BmpImage image )
	{
		mode = 0;
		dimmed = false;
		rowIndex = 0;
		basePaint.setRgba( 0, 0, 0, 128 );
		frameFlags.setBits( 0 );
		pushed = false;
		setTexture( image );
		setAlpha( 255 );
		heightIndex = -1;
	}

	public void setFlag( int flag, boolean enable )
	{
		// Flag 64 is posted only when the bit really changes.
		if ( frameFlags.hasBits( flag ) != enable )
		{
			frameFlags.updateBits( flag, enable );
			SelectionPanel.addFlags( 64 );
		}
	}
	
	@Override
	public void setSize( float x, float y )
	{
		super.setSize( x, y );
		// The match uses the height truncated to int, so 40.7 selects a cached 40; with no match,
		// or while entryCount is 0, heightIndex stays -1.
		heightIndex = -1;
		for ( int i = 0; i < entryCount; ++i )
		{
			if ( cachedHeights[i] == ( int )y )
			{
				heightIndex = i;
				break;
			}
		}
	}
	
	public void resetBarriers()
	{
		frameFlags.removeBits( 0x08000000 );
		frameFlags.removeBits( 0x10000000 );
		frameFlags.removeBits( 0x0FF00000 );
		SelectionPanel.addFlags( 64 );
	}
	
	public int getMode()
	{
		return mode;
	}
	
	public void setRowIndex( int index )
	{
		if ( index != rowIndex )
		{
			rowIndex = index;
			SelectionPanel.addFlags( 64 );
		}
	}
	
	public boolean isPushed()
	{
		return pushed;
	}
	
	public void setDimmed( boolean enable )
	{
		if ( dimmed != enable )
		{
			dimmed = enable;
			SelectionPanel.addFlags( 64 | 32 );
		}
	}
	
	public void resetFrameOff()
	{
		if ( frameFlags.hasBits( 0x00000F0F ) ) SelectionPanel.addFlags( 64 );
		frameFlags.updateBits( 0x00000F0F, false );
	}
	
	public void setPushed( boolean enable )
	{
		if ( pushed != enable )
		{
			pushed = enable;
			SelectionPanel.addFlags( 64 );
		}
	}

	public void setMode( BmpImage image, int value )
	{
		if ( value != mode )
		{
			// resetState clears rowIndex, pushed, dimmed, alpha and all frame flags before the new
			// mode is stored, so a mode change starts from defaults.
			resetState( image );
			mode = value;
			SelectionPanel.addFlags( 64 );
		}
	}
	
	public void setBarrierFive( Rect2 rect )
	{
		barriers[5] = rect;
		frameFlags.addBits( 0x10000000 );
		SelectionPanel.addFlags( 64 );
	}
	
	public void setBarrier( int index, Rect2 rect )
	{
		barriers[index] = rect;
		frameFlags.addBits( 0x08000000 );
		// Index 0 sets 0x00100000 and index 5 sets 0x02000000, all inside the 0x0FF00000 mask that
		// resetBarriers removes.
		frameFlags.addBits( 0x00100000 << index );
		SelectionPanel.addFlags( 64 );
	}
	
	public ListCursor( BmpImage image )
	{
		super( image );
		resetState( image );
	}
	
	@Override
	public void render( float width, float height )
	{
		originOffset.set( width, height );
		scratchOffset.copyFrom( drawScale );
		SpriteRenderer.setScaleAndRotation( scratchOffset.x, scratchOffset.y, 0 );
		// Draw from the cached strip
		if (heightIndex != -1 && mode == 1)
		{
			SpriteRenderer.setPaintColor( 255, 255, 255, tintColor );
			final int stripHeight = cachedHeights[heightIndex];
			int x = rowIndex * 24 + (pushed ? 128 : 0), y =  itemOffsets[heightIndex];
			final SpriteVertex[] vertices = quadBatch;
			final int quadCount = 3;
			for ( int i = 0; i < quadCount; ++i )
			{
				vertices[i].reset();
				vertices[i].srcWidth = 8;
				vertices[i].srcHeight = stripHeight;
				vertices[i].color.set( 255, 255, 255, tintColor );
			}
			// Example: rowIndex 2 pushed gives x = 176; at width 100 column 176 is drawn at vertex
			// 0's reset destination, column 184 is stretched over 84 pixels from 8, and column 192
			// lands at 92.
			vertices[0].srcX = x;
			vertices[0].srcY = y;
			vertices[1].dstX = size.x - 8;
			vertices[1].srcX = x + 16;
			vertices[1].srcY = y;
			vertices[2].dstX = 8;
			vertices[2].srcX = x + 8;
			vertices[2].srcY = y;
			vertices[2].dstWidth = size.x - 16;
			SpriteRenderer.addGlyphCommand( sharedBitmap, originOffset.x, originOffset.y, 0, 0, vertices, quadCount );
			return;
		}
		
		if ( texture == null ) return;
		
		final SpriteVertex[] vertices = quadBatch;
		final int batchSize = 20;
		for ( int i = 0; i < batchSize; ++i ) vertices[i].reset();
		
		int x = 0, y = 0;
		int disp = rowIndex;
		// Mode 2 always uses cell column 3, ignoring rowIndex.
		if ( mode == 2 ) disp = 3;
		
		SpriteRenderer.setPaintColor( 255, 255, 255, tintColor );
		
		// Render base surface
		int rectSize;
		// Mode 0 uses a full-height square per row. Other modes use half-height squares, with the
		// lower half used when pushed.
		if ( mode == 0 )
		{
			rectSize = texture.getImageHeight();
			x = disp * rectSize;
			y = 0;
		}
		else
		{
			// Example: a texture 64 high with disp 2 gives 32-pixel cells at x = 64, and y = 32
			// when pushed.
			rectSize = texture.getImageHeight() / 2;
			x = disp * rectSize;
			if ( pushed ) y = rectSize;
		}
	
		// Order is top-left, top-right, bottom-right, bottom-left, matching the corner rects and
		// positions set later; each mask holds the bits of its two adjoining edges.
		boolean[] cornerHidden = {
				frameFlags.hasBits( 0x00000105 )
				,frameFlags.hasBits( 0x00000209 )
				,frameFlags.hasBits( 0x0000040A )
				,frameFlags.hasBits( 0x00000806 )
		};
		
		float verticalOffset[] = {
				1.5f
				,1.5f
				,1.5f
				,1.5f
		};
		
		// A visible corner pulls the adjoining edges and the octagon back by 7 pixels; a hidden
		// one lets them run to the frame's edge.
		float horizontalOffset[] = {
				cornerHidden[0] ? 0 : 7,
				cornerHidden[1] ? 0 : 7,
				cornerHidden[2] ? 0 : 7,
				cornerHidden[3] ? 0 : 7,
		};
		
		int quadCount;
		if ( mode == 0 )
		{
			Vector2[] v2 = pointBuffer;
			// Eight perimeter points inset 1.5 from every side, with 7-pixel cuts at visible
			// corners; the loop leaves i at 8, the point count.
			v2[0].set( horizontalOffset[0] + verticalOffset[2], verticalOffset[0] );
			v2[1].set( size.x - horizontalOffset[1] - verticalOffset[3], verticalOffset[0] );
			v2[2].set( size.x - verticalOffset[3], horizontalOffset[1] + verticalOffset[0] );
			v2[3].set( size.x - verticalOffset[3], size.y - horizontalOffset[2] - verticalOffset[1] );
			v2[4].set( size.x - horizontalOffset[2] - verticalOffset[3], size.y - verticalOffset[1] );
			v2[5].set( horizontalOffset[3] + verticalOffset[2], size.y - verticalOffset[1] );
			v2[6].set( verticalOffset[2], size.y - horizontalOffset[3] - verticalOffset[1] );
			v2[7].set( verticalOffset[2], horizontalOffset[0] + verticalOffset[0] );
			
			float[] xx = new float[10];
			float[] yy = new float[10];
			int i;
			for ( i = 0; i < 8; ++i )
			{
				xx[i] = originOffset.x + v2[i].x;
				yy[i] = originOffset.y + v2[i].y;
			}
			SpriteRenderer.addTriangleStripWithColor( xx, yy, i, basePaint.getState().value );
			quadCount = 0;
		}
		else
		{
			vertices[0].dstX = 8;
			vertices[0].dstY = 8;
			vertices[0].srcX = x + 8;
			vertices[0].srcY = y + 8;
			// Samples the cell minus its 8-pixel border and stretches it to the frame minus the
			// same border.
			vertices[0].srcWidth = vertices[0].srcHeight = rectSize - 16;
			vertices[0].dstWidth = size.x - 16;
			vertices[0].dstHeight = size.y - 16;
			quadCount = 1;
		}
		Vector2[] v2 = pointBuffer;
		// Segment 0 of each edge spans the length between corner insets; each segment 1 is
		// zero-sized and skipped unless the barrier split fills it.
		v2[0].set( horizontalOffset[0], 0 );
		v2[1].set( size.x - horizontalOffset[1], 8 );
		v2[2].set( 0, 0 );
		v2[3].set( 0, 0 );
		v2[4].set( horizontalOffset[3], size.y - 8 );
		v2[5].set( size.x - horizontalOffset[2], size.y );
		v2[6].set( 0, 0 );
		v2[7].set( 0, 0 );
		v2[8].set( 0, horizontalOffset[0] );
		v2[9].set( 8, size.y - horizontalOffset[3] );
		v2[10].set( 0, 0 );
		v2[11].set( 0, 0 );
		v2[12].set( size.x - 8, horizontalOffset[1] );
		v2[13].set( size.x, size.y - horizontalOffset[2] );
		v2[14].set( 0, 0 );
		v2[15].set( 0, 0 );
		int index = 0;
		for ( int j = 0; j < edgeGrid.length; ++j )
		{
			for ( int k = 0; k < edgeGrid[j].length; ++k )
			{
				for ( int l = 0; l < edgeGrid[j][k].length; ++l )
				{
					edgeGrid[j][k][l] = v2[index++];
				}
			}
		}
		// From here rectSize is the inner cell size, so the edge rects are the border strips
		// between the cell's corners.
		rectSize -= 16;
		Rect2[] r2 = rectBuffer;
		r2[0].set( x + 8, y, rectSize, 8 );
		r2[1].set( x + 8, y + rectSize + 8, rectSize, 8 );
		r2[2].set( x + 0, y + 8, 8, rectSize );
		r2[3].set( x + rectSize + 8, y + 8, 8, rectSize );
		
		// Left and right edges are queued before top and bottom.
		int[] edgeIndexCache = {2, 3, 0, 1};
		
		Vector2 p2, p3;
		for ( int i = 0; i < 4; ++i )
		{
			index = edgeIndexCache[i];
			if ( frameFlags.hasBits( 0x00000001 << index ) ) continue;
			if ( frameFlags.hasBits( 0x10000000 ) )
			{
				// Split the edge around the overlapping barrier
				if ( barriers[5].x < edgeGrid[index][0][1].x && barriers[5].x + barriers[5].width > edgeGrid[index][0][0].x
					&& barriers[5].y < edgeGrid[index][0][1].y && barriers[5].y + barriers[5].height > edgeGrid[index][0][0].y
					&& index >= 2 )
				{
					for ( int l = 0; l < edgeGrid[index][1].length; ++l )
					{
						edgeGrid[index][1][l].copyFrom( edgeGrid[index][0][l] );
					}
					// Example: a left edge from y 7 to 93 and a barrier at y 40, 20 high give
					// segments 7 to 40 and 60 to 93; pointBuffer is reset each render, so the
					// split does not persist.
					edgeGrid[index][0][1].y = barriers[5].y;
					edgeGrid[index][1][0].y = barriers[5].y + barriers[5].height;
				}
			}
			for ( int l = 0; l < 2; ++l )
			{
				p2 = edgeGrid[index][l][0];
				p3 = edgeGrid[index][l][1];
				// Skips zero, inverted or fully cut segments, including an unfilled segment 1.
				if ( p2.x >= p3.x || p2.y >= p3.y ) continue;
				final float x1 = p3.x - p2.x, y1 = p3.y - p2.y;
				vertices[quadCount].dstX = p2.x;
				vertices[quadCount].dstY = p2.y;
				vertices[quadCount].srcX = r2[index].x;
				vertices[quadCount].srcY = r2[index].y;
				vertices[quadCount].srcWidth = r2[index].width;
				vertices[quadCount].srcHeight = r2[index].height;
				vertices[quadCount].dstWidth = x1;
				vertices[quadCount].dstHeight = y1;
				++quadCount;
			}
		}
		SpriteRenderer.resetScale();
		v2 = pointBuffer;
		r2 = rectBuffer;
		// 8x8 squares at the cell's corners; with 32-pixel cells at x 64, the top-right one reads
		// x 88.
		r2[0].set( x + 0, y, 8, 8 );
		r2[1].set( x + rectSize + 8, y, 8, 8 );
		r2[2].set( x + rectSize + 8, y + rectSize + 8, 8, 8 );
		r2[3].set( x + 0, y + rectSize + 8, 8, 8 );
		v2[0].set( 0, 0 );
		v2[1].set( size.x - 8, 0 );
		v2[2].set( size.x - 8, size.y - 8 );
		v2[3].set( 0, size.y - 8 );
		for ( int i = 0; i < 4; ++i )
		{		
			if ( cornerHidden[i] ) continue;
			if ( frameFlags.hasBits( 0x10000000 ) )
			{
				// A corner whose 8x8 box overlaps barrier 5 is not drawn.
				if ( barriers[5].x < v2[i].x + 8 && barriers[5].x + barriers[5].width > v2[i].x
					&& barriers[5].y < v2[i].y + 8 && barriers[5].y + barriers[5].height > v2[i].y )
				{
					continue;
				}
			}
			vertices[quadCount].dstX = v2[i].x;
			vertices[quadCount].dstY = v2[i].y;
			vertices[quadCount].srcX = r2[i].x;
			vertices[quadCount].srcY = r2[i].y;
			vertices[quadCount].srcWidth = r2[i].width;
			vertices[quadCount].srcHeight = r2[i].height;
			++quadCount;
		}
	
		if ( quadCount > 0 )
		{
			for ( int i = 0; i < quadCount; ++i )
				vertices[i].color.set( 255, 255, 255, tintColor );
			SpriteRenderer.addGlyphCommand( texture, originOffset.x, originOffset.y, 0, 0, vertices, quadCount );
		}
	}
	
	public void setBaseColor( int color, boolean push )
	{
		// The pushed state is applied whether or not the color changed.
		if ( basePaint.toggle( color ) )
		{
			SelectionPanel.addFlags( 64 );
		}
		setPushed( push );
	}
	
	// Renders each distinct height once into the shared bitmap
	public static void init( BmpImage image, int[] heights, int count )
	{
		// Creates a 256x512 render target that holds every cursor variant. It is drawn once here
		// and then sampled by render in mode 1.
		sharedBitmap = SLBitmap.createRenderTarget( 0x100, 0x200 );
		image.setPersistent( true );
		ListCursor p = new ListCursor( image );
		p.setMode( image, 1 );
		// entryCount stays 0 until the loop ends, so this temporary cursor never matches a cached
		// height and always draws from image.
		entryCount = 0;
		sharedBitmap.createTexture();
		SpriteRenderer.pushLayer( sharedBitmap );
		SpriteRenderer.setBlendEnabled( false );
		SpriteRenderer.setColor( 0 );
		SpriteRenderer.setLayerDepth( 3 );
		int h, y, j, bi;
		// Each distinct height in heights gets one band of the bitmap, and repeated heights are
		// skipped. Only 32 distinct heights fit in cachedHeights and itemOffsets.
		for ( h = 0, y = 0, j = 0; h < count; ++h )
		{
			int i;
			for ( i = 0; i < j; ++i )
			{
				if ( cachedHeights[i] == heights[h] ) break;
			}
			if ( i == j )
			{
				cachedHeights[j] = heights[h];
				itemOffsets[j] = y;
				p.setSize( 24, heights[h] );
				// Ten variants per height: i % 5 is the row and i / 5 picks pushed. They are
				// placed at x = row * 24 + pushed * 128, the same formula render uses to
				// read them back. For example, row 3 pushed lands at x = 200.
				for ( i = 0; i < 10; ++i )
				{
					p.setRowIndex( i % 5 );
					bi = i / 5;
					p.setBaseColor( 0, ( bi == 1 ) );
					p.calc();
					// The widest variant, row 4 pushed, spans 224 to 248, inside the 256-pixel
					// width.
					p.setCorners( new Vector2( (i % 5) * 24 + bi * 128, y ), new Vector2( 1, 1 ) );
				}
				// Bands stack downward in first-seen order; heights {40, 40, 56} give 40 at y 0
				// and 56 at y 40, with entryCount 2.
				y += heights[h];
				++j;
			}
		}
		entryCount = j;
		SLFunc.release( p );
		SpriteRenderer.renderAndPop();
	}
}
