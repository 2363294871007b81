/*
 * Steps a float value by a cached step of speed times direction, toward maxValue or, with a
 * negative direction, toward minValue. It clamps at the bound and counts each arrival in
 * loopCount. When looping is set, advance wraps a value at the end bound back to the start, and
 * isFinished stays false. setSpeed and setDirection recompute the step only when asked to.
 */
package com.valvirio.android_googleplay.dq3_gp;

public class Interpolator extends SLObject  {
	public void setValue(float val) {
		value = val;
	}

	public void setMax(float val) {
		maxValue = val;
	}

	public float getValue() {
		return value;
	}

	public float getLength() {
		return maxValue;
	}

	/**
	 * By default value, minValue and maxValue are all 0, so a new instance reads as finished.
	 */
	public boolean isFinished() {
		if((flags & 1) != 0)
			return false;
		if(direction >= 0.0f) {
			return value == maxValue;
		} else {
			return value == minValue;
		}
	}

	public void rewind() {
		if(direction >= 0.0f) {
			setValue(minValue);
		} else {
			setValue(maxValue);
		}
		loopCount = 0;
	}

	/**
	 * The paused field is only ever set to false here, so the step is always applied. In loop
	 * mode a value sitting at the end bound wraps to the start bound before stepping. Returns
	 * isFinished() afterwards.
	 */
	public boolean advance() {
		if(paused == false) {
			float lastValue = value;
			if((flags & 1) != 0) {
				if(direction >= 0.0f) {
					if(value == maxValue) {
						value = minValue;
					}
				} else {
					if(value == minValue) {
						value = maxValue;
					}
				}
			}
			// With min 0, max 10 and step 4, the values go 0, 4, 8, 10; the last step clamps and
			// adds 1 to loopCount. When looping, the next call wraps 10 to 0 and gives 4.
			value += step;
			if(direction >= 0.0f) {
				if(value >= maxValue) {
					value = maxValue;
					if(value > lastValue) {
						loopCount++;
					}
				}
			} else if(direction < 0.0f) {
				if(value <= minValue) {
					value = minValue;
					if(value < lastValue) {
						loopCount++;
					}
				}
			}
		}
		return isFinished();
	}
	protected void updateStep() {
		step = speed * direction;
	}

	public void setSpeed(float spd, boolean update) {
		speed = spd;
		if(update) {
			updateStep();
		}
	}

	public void setSpeedAndUpdate(float spd) {
		setSpeed(spd, true);
	}

	public void setDirection(float dir, boolean update) {
		direction = dir;
		if(update) {
			updateStep();
		}
	}

	public void setDirectionAndUpdate(float dir) {
		setDirection(dir, true);
	}
	public void setLooping(boolean looping) {
		if(looping) {
			flags |= 1;
		} else {
			flags &= ~1;
		}
	}

	private void resetValues() {
		loopCount = 0;
		value = 0.0f;
		minValue = 0.0f;
		maxValue = 0.0f;
		paused = false;
		flags = 0;
		setSpeed(1.0f, false);
		setDirection(1.0f, false);
		updateStep();
	}

	private void initialize() {
		resetValues();
	}

	public Interpolator()  {
		initialize();
	}

	protected int loopCount;
	protected float value;
	protected float minValue;
	protected float maxValue;
	protected float speed;
	protected float direction;
	protected float step;
	protected boolean paused;
	protected short flags;

}
