package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLVec3;

/**
 * Camera with position, velocity and zoom limits; no method shown here applies the limits.
 */
public class Camera extends SLObject
{
	private SLVec3 position = new SLVec3();
	private float   zoom;
	private SLVec3 velocity = new SLVec3();
	private float   maxZoom;
	private float   minZoom;

	public Camera()
	{
		init();
	}

	//-------------------------------------------------------------
	// Initialize members.
	// ---
	// In  : None.
	// Out : None.
	//-------------------------------------------------------------
	private void init()
	{
		minZoom = 1.0f;
		maxZoom = 100.0f;
		// The zoom starts at 40, which lies inside the default range of 1 to 100.
		zoom = 40.0f;
	}

	//-------------------------------------------------------------
	// Set zoom.
	//  In  : zoom
	//  Out : None.
	//-------------------------------------------------------------
	public void setZoom( float zoom )
	{
		// Stored as given, with no check against minZoom or maxZoom.
		this.zoom = zoom;
	}

	//-------------------------------------------------------------
	// Set minimal zoom.
	//  In  : minZoom
	//  Out : None.
	//-------------------------------------------------------------
	public void setMinZoom( float minZoom )
	{
		this.minZoom = minZoom;
	}

	//-------------------------------------------------------------
	// Set position X.
	//  In  : x Position X
	//  Out : None.
	//-------------------------------------------------------------
	public void setPositionX( float x )
	{
		position.x = x;
	}

	//-------------------------------------------------------------
	// Set position Y.
	//  In  : y Position Y
	//  Out : None.
	//-------------------------------------------------------------
	public void setPositionY( float y )
	{
		this.position.y = y;
	}

	//-------------------------------------------------------------
	// Set position Z.
	//  In  : z Position Z
	//  Out : None.
	//-------------------------------------------------------------
	public void setPositionZ( float z )
	{
		position.z = z;
	}

	//-------------------------------------------------------------
	// Getting zoom.
	//  In  : None.
	//  Out : zoom value.
	//-------------------------------------------------------------
	public float getZoom()
	{
		return zoom;
	}

	//-------------------------------------------------------------
	// Gets position.
	//  In  : None.
	//  Out : position value.
	//-------------------------------------------------------------
	public SLVec3 getPosition()
	{
		// Returns a copy, so changing the result does not move the camera.
		return new SLVec3( position );
	}

	//-------------------------------------------------------------
	// Gets velocity.
	//  In  : None.
	//  Out : Velocity
	//-------------------------------------------------------------
	public SLVec3 getVelocity()
	{
		// A copy as well; velocity can only be changed through setVelocityX.
		return new SLVec3( velocity );
	}

	//-------------------------------------------------------------
	// Sets velocity X.
	//  In  : x
	//  Out : None
	//-------------------------------------------------------------
	public void setVelocityX( float x )
	{
		velocity.x = x;
	}

}//end of class.
