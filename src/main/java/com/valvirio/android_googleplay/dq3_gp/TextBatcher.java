package com.valvirio.android_googleplay.dq3_gp;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextBatcher extends SLBitmap {
    // Cached glyph slot: chained by the first UTF-8 byte and kept in an LRU list.
    class Entry {
        int style = 0;
        int key = 0;
        int color = 0;
        float advance = 0.0f;
        short lruNext = 0;
        short lruPrev = 0;
        short hashNext = 0;
        int batch = 0;
    }

    private ClearableCanvas canvas;
    private Bitmap bitmap2;
    private int cacheSize;
    private int slotSize;
    private int gridSize;
    private int scale;
    private short[] hashHeads;
    private Entry[] entries;
    private short lruHead;
    private short lruTail;
    private int batchNo;
    private ClipState textStyle;

    private static SpriteVertex[] glyphQuads;

    public TextBatcher(int fontSize) {
        this.textStyle = new ClipState();
        this.hashHeads = new short[256];
        this.cacheSize = fontSize;
        // Each slot is a quarter larger than the font size to leave padding; for a font size of 16
        // the slot is 20 and the grid holds 256 / 20 = 12 slots per row, so 144 entries.
        this.slotSize = this.cacheSize + this.cacheSize / 4;
        this.gridSize = 256 / this.slotSize;
        int scale = (int) SpriteRenderer.virtualScale;
        this.scale = scale;
        // Glyphs are rasterised at least at twice the virtual size so that downscaled text stays
        // sharp; UVs are later scaled back by 1 / scale.
        if (scale < 2) {
            this.scale = 2;
        }
        // Slot indices are stored as short, so the grid must stay below 32768 entries; a font size
        // above 204 makes gridSize zero and leaves no slots.
        this.entries = new Entry[this.gridSize * this.gridSize];
        for (int entryCnt = 0; entryCnt < this.entries.length; entryCnt++) {
            this.entries[entryCnt] = new TextBatcher.Entry();
        }

        // A head of -1 marks an empty bucket; buckets are indexed by the first UTF-8 byte of a
        // glyph.
        for (int headCnt = 0; headCnt < this.hashHeads.length; headCnt++) {
            this.hashHeads[headCnt] = -1;
        }

        this.lruHead = 0;
        int lastIdx = this.gridSize * this.gridSize - 1;
        this.lruTail = (short) lastIdx;

        int tmpI;
        // Entries start chained in index order, so the first glyphs fill slots from the highest
        // index downwards, since new glyphs always take the tail.
        for (tmpI = 0; tmpI < this.gridSize * this.gridSize; ++tmpI) {
            this.entries[tmpI].hashNext = -1;
            this.entries[tmpI].lruPrev = (short) (tmpI - 1);
            this.entries[tmpI].lruNext = (short) (tmpI + 1);
            // A colour of -1 keeps the unused slots from matching a lookup whose font id is a real
            // value.
            this.entries[tmpI].color = -1;
        }

        this.entries[this.lruHead].lruPrev = -1;
        this.entries[this.lruTail].lruNext = -1;
        tmpI = this.scale;
        // The atlas is 256 scaled texels square; the pixel data is only needed to create the
        // texture and is freed right after.
        this.allocate(0, 256 * tmpI, 256 * tmpI, true);
        this.createBitmap();
        this.createTexture();
        this.recycleBitmap();
        this.clearPixelBuffer();
        tmpI = this.slotSize * this.scale;
        // The scratch bitmap holds one slot; each new glyph is drawn here and then copied into its
        // atlas cell.
        this.bitmap2 = Bitmap.createBitmap(tmpI, tmpI, Bitmap.Config.ARGB_8888);
        this.canvas = new ClearableCanvas(this.bitmap2);
        this.textStyle.setArgb(255, 255, 255, 255);
        this.textStyle.getPaint().setAntiAlias(true);
    }

    public void drawText(String text, float x, float y, ClipState state) {
        this.layoutText(text, x, y, false, 0.0f, state);
    }

    @Override
    public void release() {
        this.bitmap2 = null;
        if (this.canvas != null) {
            SLFunc.release(this.canvas);
            this.canvas = null;
        }

        super.release();
    }

    /**
     * Batches one quad per UTF-8 character into the shared glyphQuads array, which holds 1024
     * quads; longer strings overrun it. When spaced, each glyph advances by the font size plus
     * spacePerChar instead of its measured width.
     */
    public void layoutText(String text1, float x2, float y2, boolean spaced, float spacePerChar, ClipState state2) {
        byte[] cacheSize;
        try {
            // An encoding failure draws nothing rather than throwing.
            cacheSize = text1.getBytes("UTF-8");
        } catch (Exception e) {
            return;
        }
        int gridSize = state2.getColor().packed;
        int bIdx = 0;
        boolean scale = false;
        int styleKey = (int) state2.getFont().getSize();
        this.textStyle.setTextSize(state2.getTextSize() * (float) this.scale);
        SpriteRenderer.setUvScaleAndAlpha(1.0F / (float) this.scale, 1.0F / (float) this.scale, 0.0F);
        float slotSize = (float) this.slotSize * (float) this.scale;
        float baseY = state2.getBaselineOffset();

        float yOffset = y2 + baseY;
        SpriteVertex[] quads = TextBatcher.glyphQuads;
        int colorKey = state2.getFont().getId();
        int bIdx1 = 0;
        this.batchNo++;

        Entry entry;
        short cacheIdx;
        int advance100;
        for (int i = 0; bIdx1 < cacheSize.length; bIdx1 += i) {
            // sequence length from the UTF-8 lead byte
            if ((cacheSize[bIdx1] & 255) < 128) {
                // A zero byte ends the string early, as in C strings.
                if (cacheSize[bIdx1] == 0) {
                    break;
                }

                i = 1;
            } else if ((cacheSize[bIdx1] & 255) < 224) {
                i = 2;
            } else if ((cacheSize[bIdx1] & 255) < 240) {
                i = 3;
            } else {
                i = 4;
            }

            // The lead byte decides the length; a truncated sequence at the end of the array would
            // index past it.
            byte[] seq = new byte[]{cacheSize[bIdx1 + 0], i >= 2 ? cacheSize[bIdx1 + 1] : (byte) 0, i >= 3 ? cacheSize[bIdx1 + 2] : (byte) 0,
                    i >= 4 ? cacheSize[bIdx1 + 3] : (byte) 0, 0};
            // Up to four bytes are packed little endian into one int, so the low byte is the lead
            // byte and doubles as the hash bucket.
            int key = seq[0] & 255 | (seq[1] & 255) << 8 | (seq[2] & 255) << 16 | (seq[3] & 255) << 24;

            for (cacheIdx = this.hashHeads[cacheSize[bIdx1] & 255]; cacheIdx != -1; cacheIdx = this.entries[cacheIdx].hashNext) {
                if (this.entries[cacheIdx].key == key && this.entries[cacheIdx].style == styleKey && this.entries[cacheIdx].color == colorKey) {
                    break;
                }
            }

            // When every slot already holds a glyph of this call, none can be reused before the
            // batched command: this glyph is only measured and left out, so the earlier ones stay right.
            if (cacheIdx == -1 && this.entries[this.lruTail].batch == this.batchNo) {
                advance100 = (int) (this.textStyle.getPaint().measureText(new String(seq, 0, i)) * 100.0F / this.scale);
                x2 += spaced ? (float) styleKey + spacePerChar : (float) advance100 / 100.0F;
                continue;
            }

            if (cacheIdx == -1) {
                // not cached: render the glyph into the least recently used slot
                cacheIdx = this.lruTail;
                int cacheWidth = this.slotSize * this.scale;
                String str = new String(seq, 0, i);
                // Advance is stored in hundredths of a virtual pixel so it is unaffected by the
                // raster scale.
                advance100 = (int) (this.textStyle.getPaint().measureText(str) * 100.0F / this.scale);
                this.canvas.clear();
                this.canvas.drawText(str, 0.0F, 0.0F, this.textStyle.getPaint());
                // The atlas texture is bound only once per call, on the first cache miss.
                if (!scale) {
                    GLES20.glBindTexture(3553, this.getTextureId());
                    scale = true;
                }

                // Slot n sits at column n % gridSize and row n / gridSize of the atlas.
                GLUtils.texSubImage2D(3553, 0, cacheIdx % this.gridSize * cacheWidth, cacheIdx / this.gridSize * cacheWidth, this.bitmap2);
                // unlink the evicted slot from its old hash chain
                int bucket = this.entries[cacheIdx].key & 255;
                short prevIdx = this.hashHeads[bucket];
                if (prevIdx != -1) {
                    if (prevIdx == cacheIdx) {
                        this.hashHeads[bucket] = this.entries[cacheIdx].hashNext;
                    } else {
                        while (this.entries[prevIdx].hashNext != -1) {
                            if (this.entries[prevIdx].hashNext == cacheIdx) {
                                this.entries[prevIdx].hashNext = this.entries[cacheIdx].hashNext;
                                break;
                            }

                            prevIdx = this.entries[prevIdx].hashNext;
                        }
                    }
                }

                bucket = key & 255;
                entry = this.entries[cacheIdx];
                entry.key = key;
                entry.style = styleKey;
                entry.color = colorKey;
                entry = this.entries[cacheIdx];
                // The slot is pushed at the head of its new bucket.
                entry.hashNext = this.hashHeads[bucket];
                entry.advance = advance100;
                this.hashHeads[bucket] = (short) cacheIdx;
            } else {
                advance100 = (short) ((int) this.entries[cacheIdx].advance);
            }

            // move the slot to the front of the LRU list
            this.entries[cacheIdx].batch = this.batchNo;
            if (this.entries[cacheIdx].lruPrev == -1) {
                this.lruHead = this.entries[cacheIdx].lruNext;
            } else {
                this.entries[this.entries[cacheIdx].lruPrev].lruNext = this.entries[cacheIdx].lruNext;
            }

            if (this.entries[cacheIdx].lruNext == -1) {
                this.lruTail = this.entries[cacheIdx].lruPrev;
            } else {
                this.entries[this.entries[cacheIdx].lruNext].lruPrev = this.entries[cacheIdx].lruPrev;
            }

            this.entries[cacheIdx].lruPrev = -1;
            this.entries[cacheIdx].lruNext = this.lruHead;
            entry = this.entries[this.lruHead];
            entry.lruPrev = (short) cacheIdx;
            this.lruHead = (short) cacheIdx;
            float u = (float) (cacheIdx % this.gridSize);
            float v = (float) (cacheIdx / this.gridSize);
            // Positions are in raster pixels to match the scaled atlas; x1/y1 carry the atlas cell
            // origin and u0/v0 the cell size.
            quads[bIdx].x0 = x2 * (float) this.scale;
            quads[bIdx].y0 = yOffset * (float) this.scale;
            quads[bIdx].x1 = u * slotSize;
            quads[bIdx].y1 = v * slotSize;
            quads[bIdx].u0 = slotSize;
            quads[bIdx].v0 = slotSize;
            quads[bIdx].color.setPacked(gridSize);
            quads[bIdx].flags = 0;
            ++bIdx;
            if (spaced) {
                x2 += (float) styleKey + spacePerChar;
            } else {
                x2 += (float) advance100 / 100.0F;
            }
        }

        // All glyphs from this call are submitted as one command, then the renderer's clip and
        // scale are restored.
        SpriteRenderer.addGlyphCommand(this, 0.0F, 0.0F, 0.0F, 0.0F, quads, bIdx);
        SpriteRenderer.setClipRect(255, 255, 255, 255);
        SpriteRenderer.resetScale();
    }

    static {
        glyphQuads = SpriteVertex.newArray(1024);
    }
}
