/*
 * Float 2D math and hit tests for SLVec2 points. Angles follow GetRadian: they are measured from
 * +y toward +x, so direction a is (sin a, cos a). LineCross solves two lines, and both
 * LineHitPolygon and the ray test PolygonHitPoint are built on it. PolygonHitCircle and
 * PolygonHitPolygon combine those. Polygons are vertex arrays whose last vertex links back to the
 * first.
 */
package com.valvirio.android_googleplay.lib;

import android.graphics.Matrix;

final public class SLMath {
	final public static float F_PI = 3.141592f;
	final public static float RAD_90 = F_PI*(90.0f/180);
	final public static float RAD_270 = 4.712388f;
	final public static float RAD_180 = F_PI;
	final public static float RAD_360 = F_PI*2.0f;
	final public static float RAD_0 = 0;
	
	public static float SinRad(float rad) {
		return (float)Math.sin(rad);
	}

	public static float SinDeg(float deg) {
		return (float)Math.sin(F_PI*deg/180);
	}
	
	public static float CosRad(float rad) {
		return (float)Math.cos(rad);
	}

	public static float CosDeg(float deg) {
		return (float)Math.cos(F_PI*deg/180);
	}
	
	public static float Dot(SLVec2 v1,SLVec2 v2) {
		return v2.x*v1.x+v2.y*v1.y;
	}

	public static float Dist(SLVec2 v1) {
		return (float)Math.sqrt(Dot(v1,v1));
	}
	
	public static float Dist(SLVec2 v1,SLVec2 v2) {
		SLVec2 v = SLVec2.Sub(v2, v1);
		return (float)Math.sqrt(Dot(v,v));
	}
	
	/**
	 * Returns an angle in [0, RAD_360): (0,1) gives 0, (1,0) gives RAD_90, (0,-1) gives RAD_180,
	 * and the zero vector gives 0.
	 */
	public static float GetRadian(float x,float y) {
		float	nRad;

		if(y==0) {
			if(x==0) {
				nRad = 0;
			} else if(x > 0) {
				nRad = RAD_90;
			} else {
				nRad = RAD_270;
			}
		} else {
			// atan only spans ±90°, so a negative y adds RAD_180 and negatives wrap. For example,
			// (1,-1) gives -pi/4+RAD_180 = 3pi/4, and (-1,1) gives -pi/4+RAD_360 = 7pi/4.
			nRad = (float)Math.atan(x/y);
			if(y<0) {
				nRad += RAD_180;
			}
			if(nRad<0) {
				nRad += RAD_360;
			} else if(nRad>=RAD_360) {
				nRad -= RAD_360;
			}
		}
		
		return nRad;
	}
	
	public static float GetDegree(float x,float y) {
		return GetRadian(x, y)*180/F_PI;
	}
	
	final public static int Abs(int val) {
		return Math.abs(val);
	}
	final public static float Abs(float val) {
		return Math.abs(val);
	}
	final public static float Min(float num1,float num2) {
		return Math.min(num1,num2);
	}
	final public static int Min(int num1,int num2) {
		return Math.min(num1,num2);
	}
	final public static float Max(float num1,float num2) {
		return Math.max(num1,num2);
	}
	final public static int Max(int num1,int num2) {
		return Math.max(num1,num2);
	}
	/**
	 * Clamps num to [min,max], so Range(0,10,15) is 10. If min exceeds max, the result is max.
	 */
	final public static float Range(float min,float max,float num) {
		return Math.min(max, Math.max(min, num));
	}
	final public static int Range(int min,int max,int num) {
		return Math.min(max, Math.max(min, num));
	}
	
	
	final public static boolean IsZero(SLVec2 v) {
		return (v.x==0&&v.y==0);
	}
	final public static boolean IsZero(SLVec3 v) {
		return (v.x==0&&v.y==0&&v.z==0);
	}
	
	/**
	 * Returns the corners of a rectangle of the given size centred on the origin, mapped by mtx,
	 * in the order (-w,-h),(-w,h),(w,h),(w,-h). With an identity mtx, size (4,2) gives
	 * (-2,-1),(-2,1),(2,1),(2,-1). Without mirroring, this winding points each PolygonHitPoint ray
	 * outward at its edge.
	 */
	public static SLVec2[] GetSquare(SLVec2 size,Matrix mtx) {
		SLVec2[] v = new SLVec2[]{new SLVec2(0, 0),new SLVec2(0, 0),new SLVec2(0, 0),new SLVec2(0, 0)};
		float w = size.x/2;
		float h = size.y/2;
		float[] vv = new float[]{-w,-h,-w,h,w,h,w,-h};
		mtx.mapPoints(vv);
		for(int i = 0;i<4;i++) {
			int num = i*2;
			v[i].set(vv[num],vv[num+1]);
		}
		return v;
	}
	//	戻り値: bit0=対象1の始点が対象2より含内側にあるか, bit1=対象1の終点が対象2より内側にあるか,
	//			bit4=対象2の始点が対象1より内側にあるか, bit5=対象2の終点が対象1より内側にあるか
	
	public static int LineCross(	float x1, float y1, float f1, float g1,
						 		float x2, float y2, float f2, float g2, SLVec2 pOut) {
		// Intersects the lines (x1,y1)+t1*(f1,g1) and (x2,y2)+s*(f2,g2), and sets CROSS_ bits
		// showing which parameters lie in [0,1], ends included.
		float t0;
		float t1;
		float dy;
		float dx;
		int ret = CROSS_NONE;
		
		// t0 starts as the cross product of the two directions. Zero means the lines are parallel
		// or zero-length, which gives CROSS_NONE and leaves pOut untouched.
		t0 = f2*g1-f1*g2;
		if (t0==0) {
			ret = CROSS_NONE;
		} else {
			dx = x2-x1;
			dy = y2-y1;
			
			// Uses Cramer's rule, with t0 reused for s. Example: (0,0)+(2,0) against (1,-1)+(0,2)
			// gives cross -4, dx 1, dy -1, so t1 = s = 0.5, the result is 0x33 and pOut is (1,0).
			t1 = (f2*dy-g2*dx)/t0;
			t0 = (f1*dy-g1*dx)/t0;
			
			if(t1<=1)	ret |= CROSS_S1HIT;
			if(t1>=0)	ret |= CROSS_E1HIT;
			if(t0<=1)	ret |= CROSS_S2HIT;
			if(t0>=0)	ret |= CROSS_E2HIT;
			// pOut is set from t1 even when t1 lies outside [0,1].
			if(pOut!=null) {
				pOut.x = x1+ f1*t1;
				pOut.y = y1+ g1*t1;
			}
		}
		
		return ret;
	}
	public static boolean LineCross(SLVec2 LPos1S,SLVec2 LPos1E,SLVec2 LPos2S,SLVec2 LPos2E,SLVec2 pOut) {
		return LineCross(	LPos1S.x, LPos1S.y, LPos1E.x-LPos1S.x, LPos1E.y-LPos1S.y,
				LPos2S.x, LPos2S.y, LPos2E.x-LPos2S.x, LPos2E.y-LPos2S.y,
				pOut)==SLMath.CROSS_ALL_HIT;
	}
	/**
	 * True when the ray from LPos2S in direction rad meets segment LPos1S-LPos1E, which needs t1
	 * in [0,1] and a non-negative ray parameter. len only scales the ray, so the sign that is
	 * tested does not change.
	 */
	public static boolean LineCross(SLVec2 LPos1S,SLVec2 LPos1E,SLVec2 LPos2S,float rad,SLVec2 pOut) {
		float f1 = LPos1E.x-LPos1S.x;
		float g1 = LPos1E.y-LPos1S.y;
		float len = (Math.abs(f1)+Math.abs(g1))/2;
		float f2 = SLMath.SinRad(rad)*len;
		float g2 = SLMath.CosRad(rad)*len;
		int ret = LineCross(LPos1S.x, LPos1S.y,f1, g1,
						  	LPos2S.x, LPos2S.y,f2, g2,
						  	pOut);
		
		return (ret&(SLMath.CROSS_S1HIT|SLMath.CROSS_E1HIT))==(SLMath.CROSS_S1HIT|SLMath.CROSS_E1HIT) &&
					(ret&SLMath.CROSS_E2HIT)!=0;
	}
	
	/**
	 * True when the segment comes strictly closer than Dist to Pos. n1 = v·c picks the nearest
	 * point: LPos1 if n1 is negative, LPos2 if n1 passes n2, otherwise the foot of the
	 * perpendicular.
	 */
	public static boolean LineHitCircle(	SLVec2 LPos1, SLVec2 LPos2,
							   				SLVec2 Pos,float Dist,SLVec2 pOut) {
		boolean	ret;
		SLVec2 v = SLVec2.Sub(LPos2,LPos1);
		SLVec2 c = SLVec2.Sub(Pos,LPos1);
		float	n1 = SLMath.Dot(v,c);
		
		if (n1<0) {
			SLVec2 vd = SLVec2.Sub(LPos1,Pos);
			float dist = SLMath.Dist(vd);
			if(dist<Dist) {
				ret = true;
			} else {
				ret = false;
			}
		} else {
			float	n2 = SLMath.Dot(v, v);
			if(n1>n2) {
				SLVec2 vd = SLVec2.Sub(LPos2,Pos);
				float dist = SLMath.Dist(vd);
				if(dist*dist<Dist*Dist) {
					ret = true;
				} else {
					ret = false;
				}
			} else {
				float	n3 = SLMath.Dot(c, c);
				// This is the squared perpendicular distance. Example: segment (0,0)-(4,0), Pos
				// (2,1), Dist 2 gives n1 8, n2 16, n3 5, and 5-4 = 1 < 4, so it is a hit.
				if(n3-n1/n2*n1<Dist*Dist) {
					ret = true;
				} else {
					ret = false;
				}
			}
		}
		if(ret && pOut!=null) {
			float len = SLMath.Dist(v);
			SLVec2 pos1 = new SLVec2();
			SLVec2 pos2 = new SLVec2();
			// A probe through Pos, perpendicular to the segment and 2*Dist long each way, finds
			// the foot. In the example above it runs from (2,-3) to (2,5) and pOut becomes (2,0).
			// If the probe misses, pOut takes the segment end nearer to pos1.
			float rad = GetRadian(v.x,v.y)+RAD_90;
			float dist = Dist*2;
			float x = SLMath.SinRad(rad)*dist;
			float y = SLMath.CosRad(rad)*dist;
			pos1.x = Pos.x+x;
			pos1.y = Pos.y+y;
			pos2.x = Pos.x-x;
			pos2.y = Pos.y-y;

			SLVec2 vv = new SLVec2();
			if(LineCross(LPos1,LPos2,pos1,pos2, vv)) {
				pOut.set(vv);
			} else {
				float d1 = Dist(pos1,LPos1);
				float d2 = Dist(pos1,LPos2);
				if(d1<d2) {
					pOut.set(LPos1);
				} else{
					pOut.set(LPos2);
				}
			}
		}
		return	ret;
	}
	/**
	 * Without pOut, returns 1 at the first edge crossing, or 0. With pOut, stores each crossing
	 * and returns the count, which is at most vtxCnt. A crossing at a vertex meets both adjacent
	 * edges, so it is stored twice.
	 */
	public static int LineHitPolygon(SLVec2 pos1,SLVec2 pos2,SLVec2[] vtx,int vtxCnt,SLVec2[] pOut) {
		int			idx=0;
		for(int i=0;i<vtxCnt;i++) {
			int	no = i+1;
			if (no>=vtxCnt) {
				no = no-vtxCnt;
			}
			SLVec2 vv = null;
			if (pOut!=null) {
				vv = new SLVec2();
			}
			if(LineCross(vtx[i],vtx[no],pos1,pos2,vv)) {
				if(pOut==null) {
					idx = 1;
					break;
				} else {
					pOut[idx] = new SLVec2(vv); 
					idx++;
				}
			}
		}
		return	idx;
	}
	/**
	 * For each edge, casts a ray from pos along the edge direction turned back by RAD_90, and
	 * passes only if every ray meets its edge. A point lying on an edge passes that edge's test.
	 * Every edge is checked, and pOut[i] gets the end vertex index of each edge that failed.
	 */
	public static boolean PolygonHitPoint(SLVec2[] vertex, int vertexCnt, SLVec2 pos, int[] pOut) {
		boolean ck;
		
		float colRot[] = new float[vertexCnt];
		for(int i=0;i<vertexCnt;i++) {
			int	nNo = i+1;
			if (nNo>=vertexCnt) {
				nNo = nNo-vertexCnt;
			}
			colRot[i] = GetRadian(vertex[nNo].x-vertex[i].x,vertex[nNo].y-vertex[i].y);
			colRot[i] -= RAD_90;
			if (colRot[i]<0) {
				colRot[i] += RAD_360;
			}
		}
		ck = true;
		for(int i=0;i<vertexCnt;i++) {
			int nNo = i+1;
			if (nNo>=vertexCnt) {
				nNo = nNo-vertexCnt;
			}
			if(!LineCross(vertex[i],vertex[nNo],pos,colRot[i],null)) {
				ck = false;
				if(pOut!=null) {
					pOut[i] = nNo;
				}
			}
		}
		return	ck;
	}
	public static boolean SquareHitPoint(SLVec2[] vertex,SLVec2 pos) {
		return PolygonHitPoint(vertex,4,pos,null);
	}
	/**
	 * If pos passes the point test, pOut becomes pos. Otherwise only the edges that failed are
	 * tried, and the first one the circle reaches sets pOut.
	 */
	public static boolean PolygonHitCircle(SLVec2[] vertex, int vertexCnt, SLVec2 pos, float dist,SLVec2 pOut) {
		boolean ret;
		// Entries start at -1, so only edges that failed the point test are tried below.
		int[] out = new int[vertexCnt];
		java.util.Arrays.fill(out, -1);
		ret = PolygonHitPoint(vertex, vertexCnt, pos, out);
		if(!ret) {
			for(int i=0;i<vertexCnt;i++) {
				if(out[i]!=-1) {
					SLVec2 v = new SLVec2(0,0);
					if(LineHitCircle(vertex[i],vertex[out[i]],pos,dist,v)) {
						if(pOut!=null) {
							pOut.set(v);
						}
						ret = true;
						break;
					}
				}
			}
		} else {
			ret = true;
			if(pOut!=null) {
				pOut.set(pos);
			}
		}
		return ret;
	}
	public static boolean TriangleHitCircle(SLVec2[] vertex,SLVec2 pos,float dist,SLVec2 pOut) {
		return PolygonHitCircle(vertex,3,pos,dist,pOut);
	}
	public static boolean SquareHitCircle(SLVec2[] vertex,SLVec2 pos,float dist,SLVec2 pOut) {
		return PolygonHitCircle(vertex,4,pos,dist,pOut);
	}

	/**
	 * Crosses every vtx1 edge with vtx2. Without pOut, the first crossing returns true; with it,
	 * pOut is the average of all crossings, so (1,0) and (3,2) give (2,1). If there are no
	 * crossings, the polygon with the larger bounding-box side (vtx2 on a tie) is tested for
	 * containing the other's first vertex, which then becomes pOut.
	 */
	public static boolean PolygonHitPolygon(SLVec2[] vtx1,int vtx1Cnt,SLVec2[] vtx2,int vtx2Cnt,SLVec2 pOut) {
		SLVec2[]		tmpPos=null;
		SLVec2[]		colPos=null;
		int					hitCnt;
		boolean				ck;

		
		//	バウンドチェック
		if(pOut!=null) {
			tmpPos = new SLVec2[4];
			// Hit buffer with tmpPos.length slots for each vtx1 edge.
			colPos = new SLVec2[tmpPos.length*vtx1Cnt];
			for(int i=0;i<colPos.length;i++) {
				colPos[i] = new SLVec2();
			}
		}
		hitCnt = 0;
		SLVec2 v1Min = new SLVec2(vtx1[0]);
		SLVec2 v1Max = new SLVec2(vtx1[0]);
		for(int i=0;i<vtx1Cnt;i++) {
			int no = i+1;
			if(no>=vtx1Cnt) {
				no -= vtx1Cnt;
			}
			if(v1Min.x>vtx1[i].x) {
				v1Min.x = vtx1[i].x;
			} else if(v1Max.x<vtx1[i].x){
				v1Max.x = vtx1[i].x;
			}
			if(v1Min.y>vtx1[i].y) {
				v1Min.y = vtx1[i].y;
			} else if(v1Max.y<vtx1[i].y){
				v1Max.y = vtx1[i].y;
			}
			int	cnt = LineHitPolygon(vtx1[i],vtx1[no],vtx2,vtx2Cnt,tmpPos);
			if(cnt>0) {
				if(pOut==null) {
					return true;
				} else {
					for(int j=0;j<cnt;j++) {
						colPos[hitCnt+j].set(tmpPos[j]);
					}
					hitCnt += cnt;
				}
			}
		}
		if(hitCnt>0) {
			ck = true;
			pOut.set(0,0);
			for(int i=0;i<hitCnt;i++) {
				pOut.add(colPos[i]);
			}
			pOut.x /= hitCnt;
			pOut.y /= hitCnt;
		} else {
			SLVec2 v2Min = new SLVec2(vtx2[0]);
			SLVec2 v2Max = new SLVec2(vtx2[0]);
			for(int i=0;i<vtx2Cnt;i++) {
				if(v2Min.x>vtx2[i].x) {
					v2Min.x = vtx2[i].x;
				} else if(v2Max.x<vtx2[i].x){
					v2Max.x = vtx2[i].x;
				}
				if(v2Min.y>vtx2[i].y) {
					v2Min.y = vtx2[i].y;
				} else if(v2Max.y<vtx2[i].y){
					v2Max.y = vtx2[i].y;
				}
			}
			v1Max.sub(v1Min);
			v2Max.sub(v2Min);
			
			float max1,max2;
			if(v1Max.x>v1Max.y) {
				max1 = v1Max.x;
			} else {
				max1 = v1Max.y;
			}
			if(v2Max.x>v2Max.y) {
				max2 = v2Max.x;
			} else {
				max2 = v2Max.y;
			}
			SLVec2[] vtx;
			int cnt;
			SLVec2 pos;
			if(max1>max2) {
				vtx = vtx1;
				cnt = vtx1Cnt;
				pos = vtx2[0]; 
			} else {
				vtx = vtx2;
				cnt = vtx2Cnt;
				pos = vtx1[0];
			}
			if(PolygonHitPoint(vtx,cnt,pos,null)) {
				if(pOut!=null) {
					pOut.set(pos);
				}
				ck = true;
			} else {
				ck = false;
			}
		}

		return	ck;
	}
	public static boolean SquareHitSquare(SLVec2[] vtx1,SLVec2[] vtx2,SLVec2 pOut) {
		return PolygonHitPolygon(vtx1,4,vtx2,4,pOut);
	}

	/**
	 * Cubic Hermite curve from pos1 at t=0 to pos2 at t=1, with slopes v1 and v2. Going from 0 to
	 * 1 with zero slopes gives 0.5 at t=0.5.
	 */
	public static float Hermite(float pos1,float v1,float pos2,float v2,float t) {
		float t2 = t*t;
		float t3 = t2*t;
		
		return (2*pos1+v1-2*pos2+v2)*t3+(-3*pos1-2*v1+3*pos2-v2)*t2+v1*t+pos1;
	}
	/**
	 * Each line has a bit pair: S means its parameter is ≤ 1 and E means it is ≥ 0, so both bits
	 * set means [0,1]. 0x33 sets both pairs.
	 */
	public static final int	CROSS_NONE = 0;
	public static final int	CROSS_S1HIT = 0x01;
	public static final int	CROSS_E1HIT = 0x02;
	public static final int	CROSS_1HIT = 0x03;
	public static final int	CROSS_S2HIT = 0x10;
	public static final int	CROSS_E2HIT = 0x20;
	public static final int	CROSS_2HIT = 0x30;
	public static final int	CROSS_ALL_HIT	= 0x33;
}
