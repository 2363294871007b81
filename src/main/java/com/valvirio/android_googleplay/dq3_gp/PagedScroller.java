/*
 * Scrolls content horizontally between fixed-width pages. onStateChanged picks a target page once
 * the touch is no longer over and no scroll runs, scrollTo sets a constant per-axis velocity, and
 * updateAnim advances pagePos each frame. On arrival, endScrollAnim rounds to the nearest page and
 * setPageIndex wraps the index and snaps the position. Offsets and position writes are folded into
 * pagePos, and each visible change posts flag 32 to SelectionPanel.
 */
package com.valvirio.android_googleplay.dq3_gp;

/**
 * Horizontal pager. pagePos is the content scroll, and pageIndex is the page whose left edge is
 * at -pageIndex * pageSize.x.
 */
public class PagedScroller extends SceneNode
{
	protected int pageIndex;
	protected int pageCount;
	
	protected Vector2 pageSize = new Vector2();
	protected Vector2 pagePos = new Vector2();

	protected boolean moving;
	protected Vector2 endPos = new Vector2();
	protected Vector2 velocity = new Vector2();
	protected float speed;
	
	public PagedScroller( float x, float y, float pageWidth, float pageHeight, int pageCount )
	{
		super();
		initState();
		setPosition( x, y );
		setPageSize( pageWidth, pageHeight );
		setPageCount( pageCount );
	}
	
	private void initState()
	{
		pageIndex = 0;
		pageCount = 1;
		pageSize.set( 100, 100 );
		pagePos.set( 0, 0 );
		SelectionPanel.addFlags( 1024 );
		SelectionPanel.addFlags( 16384 );
		setDrawEnabled( true );
		moving = false;
		endPos.set( 0, 0 );
		velocity.set( 0, 0 );
		speed = 1;
	}
	
	@Override
	public boolean isEndAnim()
	{
		if ( !isAtRest() ) return false;
		return true;
	}
		
	@Override
	public boolean updateAnim()
	{
		boolean value = true;
		// Steps one frame toward endPos and clamps each axis so it never passes the target. This
		// method returns false until the target is reached.
		if ( moving )
		{
			pagePos.add( velocity );
			if ( velocity.x < 0 )
			{
				if ( pagePos.x < endPos.x ) pagePos.x = endPos.x;
			}
			else if ( pagePos.x > endPos.x )
			{
				pagePos.x = endPos.x;
			}
			if ( velocity.y < 0 )
			{
				if ( pagePos.y < endPos.y ) pagePos.y = endPos.y;
			}
			else if ( pagePos.y > endPos.y )
			{
				pagePos.y = endPos.y;
			}
			Vector2 diff = new Vector2( pagePos );
			diff.subtract( endPos );
			// On arrival it snaps exactly to the nearest page through endScrollAnim.
			moving = !MathUtils.isWithinBounds( diff );
			if ( !moving )
			{
				endScrollAnim();
			}
			else
			{
				value = false;
			}
			SelectionPanel.addFlags( 32 );
		}
		// A false result from the base animation overrides value.
		return super.updateAnim() ? value : false;
	}
	
	protected void scrollTo( Vector2 dest, float speed )
	{
		this.speed = speed;
		// The step is computed once from the current frame scale, so it stays fixed for the whole
		// scroll.
		final float step = this.speed * SLFunc.getTimer().getFrameScale();
		endPos.copyFrom( dest );
		// An axis already at its target gets a negative step, which the clamp in updateAnim undoes
		// on the first frame.
		if ( pagePos.x < endPos.x )
		{
			velocity.x = step;
		}
		else
		{
			velocity.x = -step;
		}
		if ( pagePos.y < endPos.y )
		{
			velocity.y = step;
		}
		else
		{
			velocity.y = -step;
		}
		moving = true;
	}
	
	@Override
	public void calc()
	{
		// Width spans all pages, e.g. 3 pages of 100 make 300.
		setSize( pageSize.x * pageCount, pageSize.y );
		super.calc();
	}
	
	// Snaps to the page nearest to the current position
	public void endScrollAnim()
	{
		int pageWidth = ( int )( pageSize.x );
		// Adding pageCount - 1 pages keeps value non-negative for drags up to that far right, so
		// int division and remainder round to the nearest page. Example: 3 pages of 100 at
		// pagePos.x -160 give value 360, index 4, page 2; at +70 they give 130, index 1, page -1,
		// which setPageIndex wraps to 2.
		int value = ( int )( -pagePos.x + ( ( pageCount - 1 ) * pageWidth ) );
		int targetIndex = value / pageWidth;
		if ( ( value % pageWidth ) >= pageWidth / 2 ) ++targetIndex;
		setPageIndex( targetIndex - ( pageCount - 1 ) );
	}
	
	@Override
	public void setPositionVec( Vector2 position )
	{
		// Position writes through this override go to the scroll position.
		setPagePos( position.x, position.y );
	}

	public int getPageIndex()
	{
		return pageIndex;
	}

	public void setPagePos( float x, float y )
	{
		if ( pagePos.x == x && pagePos.y == y )
		{
			return;
		}
		pagePos.set( x, y );
		SelectionPanel.addFlags( 32 );
	}

	public int getPageCount() 
	{
		return pageCount;
	}

	public void setPageSize( float x, float y )
	{
		pageSize.set( x, y );
		SelectionPanel.addFlags( 32 );
	}
	
	public void setPageIndex( int index )
	{
		if ( index < 0 )
		{
			// Wraps by one page count only: -1 becomes pageCount - 1 and pageCount becomes 0.
			index += pageCount;
		}
		else if ( index >= pageCount )
		{
			index -= pageCount;
		}
		if ( pageIndex != index )
		{
			pageIndex = index;
			SelectionPanel.addFlags( 32 );
		}
		// Any running scroll stops and pagePos.x snaps to the page; y is kept.
		moving = false;
		setPagePos( -pageIndex * pageSize.x, pagePos.y );
	}

	public boolean isAtRest()
	{
		return !moving;
	}
	
	public void setPageCount( int value )
	{
		if ( value < 1 ) value = 1;
		if ( pageCount != value ) 
		{
			pageCount = value;
			SelectionPanel.addFlags( 32 );
		}
	}
	
	@Override
	public void onStateChanged( )
	{
		if ( !isTouchable() ) return;
		// A new touch cancels a running scroll.
		if ( isTouchBegan() ) moving = false;
		if ( !isTouchOver() && !moving )
		{
			float speed;
			int index;
			int pageWidth = ( int )( pageSize.x );
			// Same nearest-page rounding as endScrollAnim, without the wrap.
			int value = ( int )( -pagePos.x + ( ( pageCount - 1 ) * pageWidth ) );
			index = value / pageWidth;
			if ( ( value % pageWidth ) >= pageWidth / 2 ) ++index;
			index -= ( pageCount - 1 );
			if ( hasInteraction() )
			{
				index = pageIndex;
				// Steps from pageIndex: bit 0x1000 advances one page when pagePos.x is left of it,
				// 0x2000 goes back when right of it, and inputValue sets the speed. Example: page
				// 2 of 3, width 100, pagePos.x -230 with 0x1000 targets -300, and on arrival
				// endScrollAnim wraps page 3 to 0.
				if ( ( this.state & 0x00001000 ) != 0 ) 
				{
					if ( -index * pageSize.x > pagePos.x ) ++index;
					speed = this.inputValue;
				}
				else if ( ( this.state & 0x00002000 ) != 0 ) 
				{
					if ( -index * pageSize.x < pagePos.x ) --index;
					speed = this.inputValue;
				}
				else
				{
					speed = 10;
				}
			}
			else
			{
				speed = 10;
			}
			// Speed is at least 10.
			if ( speed < 10 ) speed = 10;
			scrollTo( new Vector2( -index * pageSize.x, pagePos.y ), speed );
		}
	}
	
	@Override
	public Vector2 getOffsetPosition()
	{
		Vector2 vector = super.getOffsetPosition();
		// The result includes the current scroll.
		vector.add( pagePos );
		return vector;
	}
	
	@Override
	public Vector2 getPositionClone()
	{
		return new Vector2( pagePos );
	}
	
	@Override
	public void applyOffset()
	{
		// Folds the full offset into the scroll and clears it.
		setPagePos( pagePos.x + offset.x, pagePos.y + offset.y );
		setOffset( 0, 0 );
	}
	
	@Override
	public void applyOffsetX()
	{
		setPagePos( pagePos.x + offset.x, pagePos.y );
		// Only x is folded into pagePos. The y offset is kept for the caller.
		setOffset( 0, offset.y );
	}
}
