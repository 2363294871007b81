/*
 * Draws and reads a touch direction pad built from seven quads: a base, four arrows set a distance
 * d from the centre and rotated to face outward, and two stacked knob quads. Each frame,
 * checkState() takes the touch from the FlickInputView and measures it from the pad centre, or
 * from the point where a touch began outside the pad. It sorts that offset into one of four
 * 90-degree sectors or none, lights the matching arrow and moves the knobs. containsPoint() sets
 * the phase that checkState() reads, and getFacingCode() turns direction, lastDirection and
 * stateEx into a bit code.
 */
package com.valvirio.android_googleplay.dq3_gp;

class MoveController extends SceneNode
{
	public MoveController(BmpImage[] images, FlickInputView inputView)
	{
		this.input = inputView;
		
		// Arrow offset from the centre: for a 200-tall base and an 80-tall two-frame arrow sheet,
		// (200 + 80 - 40) / 2 = 120.
		int d = (images[0].getHeight() + 80 - images[1].getHeight()/2)/2;
		Vector2 psize = new Vector2();
		psize.x = images[1].getWidth();
		psize.y = images[1].getHeight()/2;
		
		for(int i=0;i<7;++i)
		{						
			TexturedQuad node = null;
			
			switch(i)
			{
			case 0: node = new TexturedQuad(images[0]); break;
			// Arrow and knob sheets hold two frames stacked vertically; frame 1 is the lit state
			// set in checkState().
			case 1: case 2: case 3: case 4: node = new TexturedQuad(images[1]); node.setGrid(1, 2, 0); break;
			case 5: case 6: node = new TexturedQuad(images[2]); node.setGrid(1, 2, 0); break;
			}
			
			if(node == null)
				continue;
			
			switch(i)
			{
			// Arrows 1 and 2 sit above and below the centre, 3 and 4 to the left and right;
			// checkState() lights node direction + 1.
			case 1: node.setPosition(0, -d); break;
			case 2: node.setPosition(0, d); node.setRotation(180); break;
			case 3: node.setPosition(-d, 0); node.setRotation(270); break;
			case 4: node.setPosition(d, 0); node.setRotation(90); break;
			}
			
			node.resetAlignment();
			nodes[i] = node;			
			addChild(node);
		}
		
		timer = new Interpolator();
		
		active = false;
		// Radius is half the base width; containsPoint() and the knob travel in checkState() both
		// depend on it.
		setRadius(nodes[0].getSize().x / 2);
		resetAlignment();
		setTouchFocus(true);
		// resetState() runs before checkState() so the anchors, reachRadius and phase hold their
		// start values.
		resetState();
		checkState();
	}
	
	@Override
	public boolean isEndAnim()
	{
		if(!active)
			return true;
		
		return timer.isFinished();
	}
	
	@Override
	public boolean updateAnim()
	{
		timer.advance();
		refreshVisuals();
		return isEndAnim();
	}
	
	@Override
	public boolean containsPoint(Vector2 position)
	{
		// The hit radius is the pad radius times its scale; below 150/screenScale it is remapped
		// linearly into 70..150 (divided by screenScale), e.g. scale 1 and radius 100 give 70 + 80
		// * 100/150 ≈ 123.
		float pscale = SLFunc.getScreenScale();
		float pradius = radius*this.scale.x;

		float scaledRadius = 150f/pscale;
		float sliderRadius = 70f/pscale;
		
		if(pradius < scaledRadius)
			pradius = sliderRadius + (scaledRadius-sliderRadius)*(pradius/scaledRadius);

		Vector2 vc = new Vector2();
		Vector2 p = new Vector2();

		p.x = (bounds.left + bounds.right)/2.0F - position.x + hitMargin;
		p.y = (bounds.top + bounds.bottom)/2.0F - position.y;
		
		vc.x = 0;
		vc.y = 0;
		
		Vector2 distp = new Vector2(p);
		
		// A touch outside the circle with no phase starts a floating stick: state is reset and the
		// touch point kept as anchorOffset in phase 2. In phase 2 the touch is accepted only once
		// it has moved reachRadius from that anchor.
		if(MathUtils.length(distp) > pradius)
		{
			if(phase == 0)
			{
				long time = input.getTouchTime(0);
				this.resetState();
				startTime = time;
				phase = 2;
				anchorOffset.copyFrom(position);
			}
			else if(phase == 2)
			{
				Vector2 np = new Vector2(position);
				np.x -= anchorOffset.x;
				np.y -= anchorOffset.y;
				
				if(MathUtils.length(np) >= reachRadius)
					return true;
			}

			return false;		
		}
		
		// Touches inside the circle mark phase 1, so checkState() measures from the pad position.
		if(phase == 0)
			phase = 1;
		
		return true;
	}
	
	public void startTimer(float dir)
	{
		timer.setSpeedAndUpdate(SLFunc.getClock().getSpeed());
		timer.setMax(60);
		timer.setDirectionAndUpdate(dir);
		timer.setLooping(true);
		timer.rewind();
	}

	public void setRadius(float value)
	{
		radius = value;
	}

	public void checkState()
	{
		setTargetPos(input.getNowPos());
		
		long time = input.getTouchTime(0);
		
		// A new touch clears the state and restarts the clock that dt measures from.
		if(isTouchStarted())
		{
			this.resetState();
			startTime = time;
		}
		
		int[] frames = new int[7];
		for(int i=1;i<=6;i++)
			frames[i] = 0;
		
		if(!isTouchDown())
		{
			if(isTouchOver())
				pressed = true;
		}
		
		int olddir = direction;
		
		int dt = (int)(SLFunc.currentTimeMillis() - startTime);
		
		if(isTouchDown())
		{
			// While held, the base and arrows are dimmed and the knobs drawn above them; the
			// chosen arrow goes back to 255 below.
			for(int i=0;i<7;i++)
				if(i != 5 && i != 6)
					nodes[i].setAlpha(165);
			
			nodes[5].setZOrder(1);
			nodes[6].setZOrder(1);
			
			Vector2 pts = new Vector2(targetPos);
			
			// Adding hitMargin back cancels the one setTargetPos() subtracted, leaving raw touch
			// minus anchor.
			if(phase == 2)
			{
				pts.x -= anchorOffset.x;
				pts.x += hitMargin;
				pts.y -= anchorOffset.y;
			}
			else
			{
				pts.x -= position.x;
				pts.y -= position.y;
			}
			
			float dist = MathUtils.length(pts);
			float baseAngle = MathUtils.angle(pts.x, -pts.y);
			// The 45-degree shift makes each 90-degree band of rad one direction, centred on an
			// axis of baseAngle.
			float rad = baseAngle + 45;
			if(rad >= 360)
				rad -= 360;
			
			// Inside reachRadius no direction is chosen and anchors[0] follows the finger, so turn
			// detection starts from the latest point.
			if(dist < reachRadius)
			{
				direction = -1;
				anchors[0].copyFrom(targetPos);
			}
			else
			{
				if(rad < 90)
					direction = 0;
				else if(rad < 180)
					direction = 3;
				else if(rad < 270)
					direction = 1;
				else
					direction = 2;
				
				// Offset of the angle within its 90-degree sector
				float sub = rad + 90;
				while(sub >= 90)
					sub -= 90;
			
				// Only in the middle 25 degrees of a sector is it used as is; nearer a boundary,
				// motion since anchors[0] may switch it. For example rad 100 gives sub 10, close
				// to the boundary at 90.
				if(!(sub < 32.5F || sub >= 57.5F))
					turning = false;
				else
				{
					Vector2 v = new Vector2();
					v.x = targetPos.x - anchors[0].x;
					v.y = targetPos.y - anchors[0].y;
					// After more than 10 units of motion, its angle is turned into the sector's
					// frame, wrapped to (-180, 180) and mirrored for the upper half, so -90 or
					// less means moving back across the nearer boundary; direction then takes the
					// neighbouring sector on that side.
					if(MathUtils.length(v) > 10)
					{				
						float ang = MathUtils.angle(v.x, -v.y);
						float shifted;
						if(sub < 45)
							shifted = ang;
						else
							shifted = ang + 90;
						
						if(direction == 1)
						{
							if(sub < 45)
								ang = shifted - 180;
							else
								ang = shifted - 270;
						}
						else if(direction == 2)
						{
							if(sub < 45)
								ang = shifted - 270;
						}
						else if(direction == 3)
						{
							if(sub < 45)
								ang = shifted - 90;
							else
								ang = shifted - 180;
						}
						
						if(ang <= -180)
							ang += 360;
						else if(ang >= 180)
							ang -= 360;
						
						if(sub >= 45)
							ang *= -1;
						
						if(ang < 0 && MathUtils.abs(ang) >= 90)
						{
							if(direction == 0)
							{
								if(sub < 45)
									direction = 2;
								else
									direction = 3;
							}
							else if(direction == 1)
							{
								if(sub < 45)
									direction = 3;
								else
									direction = 2;
							}
							else if(direction == 2)
							{
								if(sub < 45)
									direction = 1;
								else
									direction = 0;
							}
							else if(direction == 3)
							{
								if(sub < 45)
									direction = 0;
								else
									direction = 1;
							}
								
							
							turning = true;
						}
						
						anchors[0].copyFrom(targetPos);
					}
					else if(turning)
						direction = olddir;
				}
				
				
				int id = (direction == 0) ? 1 : ((direction == 1) ? 2 : ((direction == 2) ? 3 : ((direction == 3) ? 4 : -1)));
			
				if(id != -1)
				{
					frames[id] = 1;
					nodes[id].setAlpha(255);
					frames[5] = 1;
				}
			}
			
			Vector2 pos = new Vector2();
			// Knob travel is capped at radius - 70: with radius 100 a 50-unit drag moves it 30.
			float len = dist > radius-70 ? radius-70 : dist;
			pos.x = MathUtils.cosDeg(baseAngle)*len;
			pos.y = MathUtils.sinDeg(baseAngle)*-len;
			
			nodes[5].setPosition(pos);
			nodes[6].setPosition(pos);
		}
		else
		{
			for(int i=0;i<7;i++)
				if(i != 5 && i != 6)
					nodes[i].setAlpha(102);
			
			nodes[5].setPosition(0,0);
			nodes[6].setPosition(0,0);
			
			direction = -1;
		}
		
		// Once a direction is picked, reachRadius drops from scale * tapRadius to 20, so the
		// finger must come much closer to clear it.
		if(direction == 0 || direction == 1 || direction == 2 || direction == 3)
			reachRadius = 20;
		
		// A release within reachRadius of the pad position counts as a tap, reported as direction
		// 4.
		if(isTouchEnded())
		{
			Vector2 pos = new Vector2(targetPos);
			pos.x -= this.position.x;
			pos.y -= this.position.y;
			float dist = MathUtils.length(pos);
			
			if(dist < reachRadius)
				direction = 4;
		}
		
		stateEx = 0;
		
		if(direction != 4)
		{
			// stateEx: 2 means released after a direction was held, 1 means within 100ms of touch
			// start. getFacingCode() reports 0 while it is 1.
			if(isTouchEnded() && lastDirection != -1)
				stateEx = 2;
			else if(dt < 100)
			{
				stateEx = 1;
				// lastDirection only takes directions seen in the first 100 ms of a touch.
				if(direction != -1)
					lastDirection = direction;
			}
		}
		
		for(int i=1;i<=6;i++)
			nodes[i].setFrame(frames[i]);
		
		refreshVisuals();
	}
	
	public void setActive(boolean value)
	{
		if(active != value)
		{
			active = value;
			
			if(value)
				startTimer(1.0F);
			
			refreshVisuals();
		}
	}
	
	protected void refreshVisuals()
	{
		if(isTouchDown())
		{
			nodes[5].setAlpha(331);
			nodes[6].disable();
		}
		else
		{
			if(!active)
			{
				nodes[5].setAlpha(204);
				nodes[6].disable();
			}
			else
			{
				// Folds timer progress into a triangle wave capped at 1; at value 0 it is 1,
				// giving knob 5 alpha 0 and knob 6 alpha 204, and at half the length it is 0,
				// giving knob 5 alpha 204 and knob 6 alpha 0.
				float tval = (timer.getValue() * 2.6F / timer.getLength()) + 1.3F;
				if(tval >= 2.6F)
					tval -= 2.6F;
				if(tval > 1.3F)
					tval = 2.6F - tval;
				if(tval > 1)
					tval = 1;
				
				float inv = 1 - tval;
				float tval2 = 1 - inv*inv;
				tval = 1 - (tval*tval);
				
				nodes[5].setAlpha((int)(255*tval*releaseAlpha));
				nodes[6].setAlpha((int)(255*tval2*releaseAlpha));
				nodes[6].enable();
				nodes[6].setFrame(1);
			}
		}
	}
	
	/**
	 * Maps direction 0→2, 1→8, 2→1, 3→4 and a tap→16, or 0 for none; after a release with stateEx
	 * 2 and no current direction, lastDirection is reported.
	 */
	public int getFacingCode()
	{
		int code = 0;

		if(stateEx == 1)
			return 0;
		
		int tempdir = direction;
		
		if(stateEx == 2 && tempdir == -1)
			tempdir = lastDirection;
		
		if(tempdir == 0)
			code = 2;
		else if(tempdir == 1)
			code = 8;
		else if(tempdir == 2)
			code = 1;
		else if(tempdir == 3)
			code = 4;
		else if(tempdir == 4)
			code = 16;
		
		return code;
	}
	
	public void setTargetPos(Vector2 pos)
	{ targetPos.set(pos.x-hitMargin,pos.y); }
	
	public Vector2 getRealSize()
	{ Vector2 size = nodes[0].getSize(); size.x *= scale.x; size.y *= scale.y; return size; }
	
	/**
	 * resetScale() runs before scale.x is read, so the tap radius uses the reset scale.
	 */
	public void resetState()
	{
		anchors[0].copyFrom(targetPos);
		anchors[1].copyFrom(targetPos);
		
		direction = -1;
		lastDirection = -1;
		
		turning = false;
		pressed = false;
		
		resetScale();
		
		reachRadius = scale.x*tapRadius;
		
		phase = 0;
	}
	
	private final float pushAlpha = 1.3F;
	private final float pushButtonAlpha = 1;
	private final float releaseAlpha = 0.8F;
	private final float tapRadius = 75;

	private Interpolator timer;

	private TexturedQuad[] nodes = new TexturedQuad[7];
	
	private int stateEx;

	private boolean turning;
	/**
	 * -1 is none, 0..3 a sector, 4 a tap.
	 */
	private int direction;
	private int lastDirection;

	private Vector2 targetPos = new Vector2();

	/**
	 * anchors[0] is the reference point for turn detection.
	 */
	private Vector2[] anchors = Vector2.createArray(2);
	
	private long startTime;
	
	private float radius;
	private float reachRadius;
	
	/**
	 * 0 means no touch claimed, 1 began inside the pad, 2 began outside and is measured from
	 * anchorOffset.
	 */
	private int phase;
	private Vector2 anchorOffset = new Vector2();
	
	private FlickInputView input;

	private boolean active;
}
