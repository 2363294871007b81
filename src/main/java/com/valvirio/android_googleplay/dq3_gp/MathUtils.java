/*
 * Static float and int helpers: clamp, min, max and abs wrappers, 2D dot product and length, trig
 * in degrees and radians, an angle kept between 0 and 2π, and the mapped corners of a rectangle
 * centred on the origin.
 */
package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLVec2;

import android.graphics.Matrix;

public final class MathUtils {
	/**
	 * The arguments come in the order value, upper bound, lower bound.
	 */
	public static final float clamp(float x, float max, float min) {
		return Math.min(max, Math.max(x, min));
	}

	public static final float maxFloat(float x, float y) {
		return Math.max(x, y);
	}

	public static final float minFloat(float x, float y) {
		return Math.min(x, y);
	}

	public static final int maxInt(int x, int y) {
		return Math.max(x, y);
	}

	public static final int minInt(int x, int y) {
		return Math.min(x, y);
	}

	public static final float absFloat(float x) {
		return Math.abs(x);
	}

	public static final int absInt(int x) {
		return Math.abs(x);
	}

	public static float dot(SLVec2 a, SLVec2 b) {
		float result = a.x;
		result *= b.x;
		float temp = a.y;
		temp *= b.y;
		result += temp;
		return result;
	}

	public static float length(SLVec2 vec) {
		return (float)Math.sqrt(MathUtils.dot(vec, vec));
	}

	public static final boolean isZero(SLVec2 vec) {
		if(vec.x == 0 && vec.y == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Degrees are converted with π taken as 3.141592.
	 */
	public static float cosDegrees(float x) {
    	return (float)Math.cos(x * 3.141592f / 180.0f);
	}

	public static float cosRadians(float x) {
		return (float)Math.cos(x);
	}

	public static float sinDegrees(float x) {
    	return (float)Math.sin(x * 3.141592f / 180.0f);
	}

	public static float sinRadians(float x) {
		return (float)Math.sin(x);
	}

	/**
	 * Returns an angle from 0 up to 2π, not atan2's -π to π. When x is 0, positive y gives π/2,
	 * negative y gives 3π/2 and the origin gives 0. For y 1 and x -1, atan gives -0.785 and adding
	 * π gives 2.356; for y -1 and x 1, adding 2π gives 5.498.
	 */
	public static float atan2Radians(float y, float x) {
		float f;
		if(x == 0) {
			if(y != 0) {
				f = x;
				if(y <= f) {
					f = 4.712388f;
				} else {
					f = 1.570796f;
				}
			} else {
				f = 0.0f;
			}
		} else {
			f = (float)Math.atan(y / x);
			if(x < 0.0f) {
				f += 3.141592f;
			}
			if(f < 0.0f) {
				f += 6.283184f;
			} else if(f >= 6.283184f) {
				f -= 6.283184f;
			}
		}
		return f;
	}

	/**
	 * The result lies from 0 up to 360; y -1 with x 1 gives about 315.
	 */
	public static float angleDegrees(float y, float x) {
		float a = atan2Radians(y, x);
		a *= 180.0f;
		a /= 3.141592f;
		return a;
	}

	/**
	 * Corners of a size.x by size.y rectangle centred on the origin, in the order (-w/2, -h/2),
	 * (-w/2, h/2), (w/2, h/2), (w/2, -h/2), each mapped through matrix.
	 */
	public static SLVec2[] transformCorners(SLVec2 size, Matrix matrix) {
        SLVec2[] corners = new SLVec2[4];
        corners[0] = new SLVec2(0, 0);
        corners[1] = new SLVec2(0, 0);
        corners[2] = new SLVec2(0, 0);
        corners[3] = new SLVec2(0, 0);

        float halfWidth = (size.x / 2.0f);
        float halfHeight = (size.y / 2.0f);
        float[] vertices = new float[8];

        vertices[0] = -halfWidth; vertices[1] = -halfHeight;
        vertices[2] = -halfWidth; vertices[3] = (halfHeight);
        vertices[4] = (halfWidth); vertices[5] = (halfHeight);
        vertices[6] = (halfWidth); vertices[7] = -halfHeight;

        matrix.mapPoints(vertices);

        for (int i=0; i < 4; i++) {
            corners[i].set(vertices[i*2], vertices[i*2+1]);
        }

        return corners;
    }
}
