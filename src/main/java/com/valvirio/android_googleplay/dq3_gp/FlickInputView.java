/*
 * Turns touch events into per-frame input state for up to five pointer ids: taps, press and
 * release edges, and four-way flicks with a speed. onTouchEvent writes into the live touchPoints
 * slots as events arrive. update(), called once per frame, rebuilds bit masks where bit i is
 * pointer id i, then pushes the live slots into a ten-frame history. Queries read the masks or
 * history as of the last update(), with history frame 0 the newest.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class FlickInputView extends View {
	/**
	 * Pointer ids at or above this are ignored; every per-pointer array and mask is sized by it.
	 */
	static final int TOUCH_NUMBERS = 5;
	static final int HISTORY_NUMBERS = 10;
	static final int A_BUTTON = 1;
	/**
	 * Minimum averaged movement for a release to count as a fast flick; more than double this
	 * marks a strong flick.
	 */
	static final float FAST_SPEED_RATE = (float) 8.8;
	
	
	private ArrayList<Slot[]> frameHistory = new ArrayList<Slot[]>(HISTORY_NUMBERS);
	private TimedValue tapStates[] = TimedValue.createArray(TOUCH_NUMBERS);
	private Slot[] touchPoints = Slot.createPool(TOUCH_NUMBERS);
	private Vector2[] moveDists = Vector2.createArray(TOUCH_NUMBERS);
	private ItemList[] flickStates = ItemList.createArray(TOUCH_NUMBERS);
	private Vector2 origin = new Vector2();
	private Vector2 scale = new Vector2(1, 1);
	private boolean touched;
	private int tapTime;
	private int tapInter;
	private int pressedMask;
	private int prevPressedMask;
	private int tapMask;
	private int fastMask;
	private int strongFlickMask;
	private int keyMask;
	private int prevKeyMask;
	private float updateRatio;
	
	public FlickInputView(Context context){
		super(context);
		reset();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction() is not masked, so the pointer variants are matched as separate constants.
		// Down or up of pointer index 3 and above falls to the default case and changes nothing.
		final int action = event.getAction();
		boolean press;
		switch(action){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_POINTER_1_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
		case MotionEvent.ACTION_POINTER_3_DOWN:
			press = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_1_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_POINTER_3_UP:
			press = false;
			break;
		default:
			return true;
		}
		int id;
		final long now = System.currentTimeMillis();
		for (int i = 0; i < event.getPointerCount(); i++) {
			id = event.getPointerId(i);
			if (id < TOUCH_NUMBERS) {
				if (press) {
					touchPoints[id].active = true;
					// Maps view pixels into input space: subtract origin, then divide by the scale
					// given to setScale.
					touchPoints[id].position.x = (event.getX(i) - origin.x) / scale.x;
					touchPoints[id].position.y = (event.getY(i) - origin.y) / scale.y;
					// Only the pointer going down stamps a start time; a move keeps the earlier value.
					if (action != MotionEvent.ACTION_MOVE && i == event.getActionIndex()) {
						touchPoints[id].timestamp = now;
						tapStates[id].startTick = now;
					}
				} else if (action == MotionEvent.ACTION_CANCEL || i == event.getActionIndex()) {
					// Only the pointer going up is released; a cancel releases every pointer.
					touchPoints[id].active = false;
					tapStates[id].endTick = now;
				}
			}
		}
		touched = true;
		return true;
	}

	public void reset() {
		touched = false;
		// A press shorter than tapTime counts as a tap. tapInter is how long after a release the
		// tap count survives. Both are in milliseconds, matching the System.currentTimeMillis
		// stamps.
		tapTime = 200;
		tapInter = 500;
		frameHistory.clear();
		// Fills the history with ten empty frames, so frames 0 through 9 exist from the first
		// update.
		for( int i = 0; i < HISTORY_NUMBERS; ++i )
		{
			Slot[] touchPoint = Slot.createPool(TOUCH_NUMBERS);
			frameHistory.add( touchPoint );
		}

		touchPoints = Slot.createPool(TOUCH_NUMBERS);
		pressedMask = 0;
		// update() overwrites this on its first call, so it only affects edge queries made before
		// then, where isPressStarted is false for every index.
		prevPressedMask = -1;
		tapMask = 0;
		keyMask = 0;
		origin = new Vector2(0, 0);
		updateRatio = 1;
		scale.set(1, 1);
	}
	
	public int getFlickDirection(int index){
		return flickStates[index].direction;
	}
	
	public float getFlickSpeed(int index){
		return flickStates[index].speed;
	}
	
	public Slot getHistoryPoint(int frame, int id){
		// Frame 0 is the newest snapshot and 9 the oldest; any frame or id outside those ranges
		// throws.
		return frameHistory.get(frame)[id];
	}

	public Vector2 getMoveDistAt(int index){
		// getTouchPosition returns a fresh vector, so subtracting the press-start point leaves the
		// history intact. The result is the displacement since the press began.
		final Vector2 position = getTouchPosition(0, index);
		position.subtract(moveDists[index]);
		return position;
	}
	
	public Vector2 getTouchPosition(int frame, int id){
		final Slot touchPoint = getHistoryPoint(frame, id);
		return new Vector2(touchPoint.position.x, touchPoint.position.y);
	}
	
	public long getTouchStartTime(int frame , int id ){
		final Slot touchPoint = getHistoryPoint(frame, id);
		return touchPoint.timestamp;
	}
	
	public void update() {
		long now = SLFunc.getTick();
		
		// Edges come from comparing this frame's pressed mask with the last one, so each mask
		// restarts from zero.
		prevPressedMask = pressedMask;
		pressedMask = 0;
		tapMask = 0;
		fastMask = 0;
		strongFlickMask = 0;
		prevKeyMask = keyMask;
		keyMask = 0;
		final double fastSpeed = FAST_SPEED_RATE;
		int i;
		for(i = 0;i < touchPoints.length;++i){
			if(touchPoints[i].active){
				pressedMask |= 1 << i;
			}else{
				// For example, down at 1000 and up at 1150 with tapTime 200 gives a hold of 150,
				// which sets the tap bit.
				long heldTime = tapStates[i].endTick - tapStates[i].startTick;
				if(heldTime > 0 && heldTime < this.tapTime){
					tapMask |= 1 << i;
					++tapStates[i].tapCount;
					// Moving the start to the end makes the hold 0, so one release reports a tap
					// on a single frame only.
					tapStates[i].startTick = tapStates[i].endTick;
				}else if(now - tapStates[i].endTick > tapInter){
					tapStates[i].tapCount = 0;
				}
			}
			// フリック
			if(isPressed(i)){
				final Vector2 position = new Vector2(touchPoints[i].position);
				if(isPressStarted(i)){
					// Saves the press-start point that getMoveDistAt measures against.
					moveDists[i].copyFrom(position);
					flickStates[i].items.add(new Vector2(0, 0));
				}else{
					// History frame 0 still holds the previous update's slots, so this is the
					// movement over one frame, stored newest first.
					position.subtract(getTouchPosition(0, i));
					flickStates[i].items.add(0, position);
				}
			}else if(isReleased(i)){
				float speed = 0;
				final float ratio = updateRatio;
				Vector2 dist = new Vector2(0, 0);
				int flickDir = 0;
				// Sums up to the five newest deltas but always divides by five times updateRatio.
				// For example, five deltas of (10, 0) with ratio 1 give speed 10: fast, but not
				// strong, since 10 is not above 17.6.
				final int count = Math.min(flickStates[i].items.size(), 5);
				for( int j = 0; j < count; ++j){
					dist.add(flickStates[i].items.get(j));
				}
				dist.x = dist.x / (ratio * 5);
				dist.y = dist.y / (ratio * 5);
				speed = MathUtils.magnitude(dist);
				if( speed >= FAST_SPEED_RATE){
					// Y is negated because view y grows downward. After adding 45 and wrapping,
					// below 90 gives 1, below 180 gives 8, below 270 gives 2, and the rest give 4.
					float angle = MathUtils.angleDegrees(dist.x, -dist.y);
					angle += 45.0f;
					if(angle >= 360)angle -= 360;
					if(angle < 90){
						flickDir = 1;
					}else if(angle < 180){
						flickDir = 8;
					}else if(angle < 270){
						flickDir = 2;
					}else{
						flickDir = 4;
					}
					fastMask |= 1 << i;
					if(speed > fastSpeed * 2){
						strongFlickMask |= 1 << i;
					}
					// Speed is kept only for fast flicks, while direction is written on every
					// release and is 0 when the flick is too slow.
					flickStates[i].speed = speed;
				}
				flickStates[i].direction = flickDir;
				flickStates[i].items.clear();
			}
		}
		
		
		Slot[] lastPool;
		// Recycles the oldest frame. The live slots become frame 0, and the old pool takes a copy
		// of them and becomes the new live slots, so pointer state carries over without
		// allocating.
		final int lastIndex = frameHistory.size() - 1;
		lastPool = frameHistory.get(lastIndex);
		frameHistory.remove(lastIndex);
		frameHistory.add( 0, touchPoints );
		
		for( i = 0; i < lastPool.length; ++i )
		{
			lastPool[i].copyFrom(touchPoints[i]);
		}
		touchPoints = lastPool;
		
	}
	
	public boolean isTouched(){
		return touched;
	}
	
	public boolean isStrongFlick(int id){
		return (strongFlickMask & (1 << id)) != 0;
	}
	
	public boolean isFlickFast(int id){
		return (fastMask & (1 << id)) != 0;
	}
	
	public boolean isTapDetected(int id){
		return (tapMask & (1 << id)) != 0;
	}

	public boolean isPressed(int index) {
		return (pressedMask & (1 << index)) != 0;
	}

	public boolean isReleased(int index) {
		return (prevPressedMask & (1 << index)) != 0 && !isPressed(index);
	}

	public boolean isPressStarted(int index) {
		return (prevPressedMask & (1 << index)) == 0 && isPressed(index);
	}	

	public void setKeyPush(int mask){
		// Bits accumulate until the next update, which moves them to prevKeyMask.
		keyMask |= mask;
	}
	
	public boolean wasKeyPushed(){
		// Reads keys pushed before the last update, so a push is seen for one frame after it.
		return (prevKeyMask & A_BUTTON) != 0;
	}

	public void setScale(float f) {
		scale.set(f, f);
	}
	
	public void clearTouchPoints(){
		// Clears only the live slots; history frames keep their values.
		for(int i = 0;i < touchPoints.length;++i){
			touchPoints[i].reset();
		}
	}

	public int getTapInter() {
		return tapInter;
	}

	public int getTapTime() {
		return tapTime;
	}

	public float getUpdateRatio() {
		return updateRatio;
	}
	
	public void setTapInter(int tapInter) {
		this.tapInter = tapInter;
	}

	public void setTapTime(int tapTime) {
		this.tapTime = tapTime;
	}

	public void setUpdateRatio(float updateRatio) {
		// Divisor in the flick speed; a larger ratio lowers the speed for the same movement.
		this.updateRatio = updateRatio;
	}


	public Slot getNowData() {
		return getTouchPoint(0);
	}

	public Vector2 getMoveDist() {
		return getMoveDistAt(0);
	}

	public Vector2 getNowPos() {
		return getPositionOf(0);
	}

	public long getNowTime() {
		return getTouchTime(0);
	}

	public boolean isPrimaryPressStarted() {
		return isPressStarted(0);
	}

	public boolean isPrimaryPressed() {
		return isPressed(0);
	}

	public boolean isPrimaryTapped() {
		return isTapDetected(0);
	}
	
	public Vector2 getPosition(int index){
		return getTouchPosition(0, index);
	}

	public Slot getTouchPoint(int id){
		return getHistoryPoint(0, id);
	}

	public Vector2 getPositionOf(int index) {
		return getPosition(index);
	}

	public long getTouchTime(int id){
		return getTouchStartTime(0, id);
	}
}
