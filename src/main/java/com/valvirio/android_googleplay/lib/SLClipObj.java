/*
 * Caches up to eight clip rectangles in fixed slots; a slot is in use when its idx entry holds its
 * own slot number and free when it holds -1. setRect fills the first free slot, checkRect finds a
 * stored rectangle by its exact values and returns its slot, and clear frees every slot but leaves
 * the coordinates in place.
 */
package com.valvirio.android_googleplay.lib;

class SLClipObj {
	public SLRect[] rect = new SLRect[8];
	public int[] idx = new int[8];


	public SLClipObj()
	{
		for (int i = 0; i < rect.length; i++) {
			rect[i] = new SLRect();
			idx[i] = -1;
		}
	}

	/**
	 *
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @return
	 */
	public int checkRect(float x, float y, float w, float h)
	{
		int ret = -1;

		for (int i = 0; i < rect.length; i++) {
			if (idx[i] != -1) {
				// Matching uses exact float equality on all four values, so only the same numbers
				// that were stored will match.
				if (rect[i].x == x
				    && rect[i].y == y
				    && rect[i].w == w
				    && rect[i].h == h) {
					ret = idx[i];

					break;
				}
			}
		}

		return(ret);
	}

	/**
	 *
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @return 空きがあったときはその番地、無かったときは -1
	 */
	public int setRect(float x, float y, float w, float h)
	{
		int idxNo = -1;

		for (int i = 0; i < rect.length; i++) {
			if (idx[i] == -1) {
				idxNo = i;

				break;
			}
		}

		int ret = idxNo;

		// When all eight slots are in use, every slot is freed and slot 0 is overwritten, but the
		// caller still gets -1 because ret was read before this reset.
		if (idxNo == -1) {
			// 全て空きが無いときは 0 番地を置き換え
			for (int i = 0; i < rect.length; i++) {
				idx[i] = -1;
			}
			idxNo = 0;
		}

		rect[idxNo].set(x, y, w, h);

		idx[idxNo] = idxNo;		// 使用状態にする

		return(ret);
	}

	/**
	 *
	 */
	public void clear()
	{
		for (int i = 0; i < rect.length; i++) {
			idx[i] = -1;
		}
	}


	public static SLClipObj[] CreateArray(int n)
	{
		SLClipObj[] obj = new SLClipObj[n];

		for (int i = 0; i < n; i++) {
			obj[i] = new SLClipObj();
		}

		return(obj);
	}

}
