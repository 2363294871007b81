/*
 * Draws text through a glyph cache kept in one GL texture atlas. The atlas is a square grid of
 * cells, each holding one glyph rasterized at scale times its size. One Entry per cell records the
 * UTF-8 sequence, font size and font id it holds; entries sit both in hash chains keyed by the
 * sequence's first byte and in a least-recently-used list. layoutText walks the text, finds or
 * renders each glyph, writes one quad per glyph into a shared static array and hands them to
 * SpriteRenderer as a single glyph command.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextBatcher extends SLBitmap {
    // Cached glyph slot: chained by the first UTF-8 byte and kept in an LRU list.
    class Entry {
        /**
         * Integer font size the glyph was rasterized for; part of the cache key.
         */
        int size = 0;
        int key = 0;
        int fontId = 0;
        /**
         * Horizontal advance in hundredths of a pixel at the unscaled size.
         */
        float advance = 0.0f;
        short lruNext = 0;
        short lruPrev = 0;
        short hashNext = 0;
        /**
         * batchNo of the last layoutText call that used this cell.
         */
        int batch = 0;
    }

    private ClearableCanvas canvas;
    private Bitmap glyphBitmap;
    private int fontSize;
    private int slotSize;
    private int gridSize;
    private int scale;
    /**
     * Head cell index for each possible first byte, or -1 when the chain is empty.
     */
    private short[] hashHeads;
    private Entry[] entries;
    /**
     * lruHead is the most recently used cell; lruTail is the next cell to be overwritten.
     */
    private short lruHead;
    private short lruTail;
    /**
     * Incremented once per layoutText call so cells used in the current call can be told apart.
     */
    private int batchNo;
    private ClipState textStyle;

    /**
     * Shared by all instances and refilled on each layoutText call.
     */
    private static SpriteVertex[] glyphQuads;

    public TextBatcher(int fontSize) {
        this.textStyle = new ClipState();
        this.hashHeads = new short[256];
        this.fontSize = fontSize;
        // A cell is a quarter larger than the font; e.g. fontSize 16 gives slotSize 20 and
        // gridSize 256/20 = 12, so 144 cells.
        this.slotSize = this.fontSize + this.fontSize / 4;
        this.gridSize = 256 / this.slotSize;
        int scale = (int) SpriteRenderer.virtualScale;
        this.scale = scale;
        // Glyphs are rasterized at least twice their size, whatever the virtual scale.
        if (scale < 2) {
            this.scale = 2;
        }
        this.entries = new Entry[this.gridSize * this.gridSize];
        for (int entryCnt = 0; entryCnt < this.entries.length; entryCnt++) {
            this.entries[entryCnt] = new TextBatcher.Entry();
        }

        for (int headCnt = 0; headCnt < this.hashHeads.length; headCnt++) {
            this.hashHeads[headCnt] = -1;
        }

        // The list starts linked in index order, so the highest-numbered cell is the first to be
        // overwritten.
        this.lruHead = 0;
        this.lruTail = (short) (this.gridSize * this.gridSize - 1);

        int tmpI;
        for (tmpI = 0; tmpI < this.gridSize * this.gridSize; ++tmpI) {
            this.entries[tmpI].hashNext = -1;
            this.entries[tmpI].lruPrev = (short) (tmpI - 1);
            this.entries[tmpI].lruNext = (short) (tmpI + 1);
            // A font id of -1 keeps the unused slots from matching a lookup whose font id is a real
            // value.
            this.entries[tmpI].fontId = -1;
        }

        this.entries[this.lruHead].lruPrev = -1;
        this.entries[this.lruTail].lruNext = -1;
        tmpI = this.scale;
        // The atlas is 256*scale pixels square; glyphs are later written into its texture one cell
        // at a time.
        this.allocate(0, 256 * tmpI, 256 * tmpI, true);
        this.createBitmap();
        this.createTexture();
        this.recycleBitmap();
        this.clearPixelBuffer();
        tmpI = this.slotSize * this.scale;
        // Scratch bitmap exactly one scaled cell in size, reused for every glyph.
        this.glyphBitmap = Bitmap.createBitmap(tmpI, tmpI, Bitmap.Config.ARGB_8888);
        this.canvas = new ClearableCanvas(this.glyphBitmap);
        // Glyphs are rendered white and antialiased; each quad then gets its color from the
        // caller's style.
        this.textStyle.setArgb(255, 255, 255, 255);
        this.textStyle.getPaint().setAntiAlias(true);
    }

    public void drawText(String text, float x, float y, ClipState state) {
        this.layoutText(text, x, y, false, 0.0f, state);
    }

    @Override
    public void release() {
        this.glyphBitmap = null;
        if (this.canvas != null) {
            // The canvas is released before the base class frees the atlas.
            SLFunc.release(this.canvas);
            this.canvas = null;
        }

        super.release();
    }

    public void layoutText(String text, float x, float y, boolean spaced, float spacePerChar, ClipState state) {
        byte[] bytes;
        try {
            // If encoding fails, nothing is drawn.
            bytes = text.getBytes("UTF-8");
        } catch (Exception e) {
            return;
        }
        int packedColor = state.getColor().packed;
        int quadCount = 0;
        boolean textureBound = false;
        int sizeKey = (int) state.getFont().getSize();
        // Text is rasterized at scale times the requested size, and the draw scale below shrinks
        // it back by the same factor.
        this.textStyle.setTextSize(state.getTextSize() * this.scale);
        SpriteRenderer.setScaleAndRotation(1.0F / this.scale, 1.0F / this.scale, 0.0F);
        float cellSize = (float) this.slotSize * this.scale;
        float baseY = state.getBaselineOffset();

        float yOffset = y + baseY;
        SpriteVertex[] quads = TextBatcher.glyphQuads;
        int fontId = state.getFont().getId();
        int byteIdx = 0;
        // Marks this call, so the full-cache check below can spot cells claimed earlier in the
        // same call.
        this.batchNo++;

        Entry entry;
        short cacheIdx;
        int advance100;
        for (int i = 0; byteIdx < bytes.length; byteIdx += i) {
            // sequence length from the UTF-8 lead byte
            if ((bytes[byteIdx] & 255) < 128) {
                // A zero byte ends the text.
                if (bytes[byteIdx] == 0) {
                    break;
                }

                i = 1;
            } else if ((bytes[byteIdx] & 255) < 224) {
                i = 2;
            } else if ((bytes[byteIdx] & 255) < 240) {
                i = 3;
            } else {
                i = 4;
            }

            byte[] seq = new byte[]{bytes[byteIdx + 0], i >= 2 ? bytes[byteIdx + 1] : (byte) 0, i >= 3 ? bytes[byteIdx + 2] : (byte) 0,
                    i >= 4 ? bytes[byteIdx + 3] : (byte) 0, 0};
            // Packs up to four bytes with the first byte lowest; missing bytes are zero, e.g. a
            // two-byte sequence b0,b1 gives b0 | b1<<8.
            int key = seq[0] & 255 | (seq[1] & 255) << 8 | (seq[2] & 255) << 16 | (seq[3] & 255) << 24;

            // Only the chain for this first byte is searched; a hit needs the same key, size and
            // font id.
            for (cacheIdx = this.hashHeads[bytes[byteIdx] & 255]; cacheIdx != -1; cacheIdx = this.entries[cacheIdx].hashNext) {
                if (this.entries[cacheIdx].key == key && this.entries[cacheIdx].size == sizeKey && this.entries[cacheIdx].fontId == fontId) {
                    break;
                }
            }

            // When every slot already holds a glyph of this call, none can be reused before the
            // batched command: this glyph is only measured and left out, so the earlier ones stay right.
            if (cacheIdx == -1 && this.entries[this.lruTail].batch == this.batchNo) {
                advance100 = (int) (this.textStyle.getPaint().measureText(new String(seq, 0, i)) * 100.0F / this.scale);
                x += spaced ? sizeKey + spacePerChar : advance100 / 100.0F;
                continue;
            }

            if (cacheIdx == -1) {
                // not cached: render the glyph into the least recently used slot
                cacheIdx = this.lruTail;
                // Side of one atlas cell in raster pixels.
                int cacheWidth = this.slotSize * this.scale;
                String str = new String(seq, 0, i);
                advance100 = (int) (this.textStyle.getPaint().measureText(str) * 100.0F / this.scale);
                this.canvas.clear();
                this.canvas.drawText(str, 0.0F, 0.0F, this.textStyle.getPaint());
                if (!textureBound) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.getTextureId());
                    textureBound = true;
                }

                // The cell's origin follows from its index; e.g. gridSize 12 and cacheIdx 25 give
                // column 1, row 2.
                GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, cacheIdx % this.gridSize * cacheWidth, cacheIdx / this.gridSize * cacheWidth, this.glyphBitmap);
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

                // The reused cell is pushed onto the head of the chain for the new first byte.
                bucket = key & 255;
                entry = this.entries[cacheIdx];
                entry.key = key;
                entry.size = sizeKey;
                entry.fontId = fontId;
                entry = this.entries[cacheIdx];
                entry.hashNext = this.hashHeads[bucket];
                // Stored so later hits skip measuring; e.g. a measured width of 30 at scale 2
                // stores 1500, an advance of 15.00.
                entry.advance = advance100;
                this.hashHeads[bucket] = (short) cacheIdx;
            } else {
                advance100 = (short) ((int) this.entries[cacheIdx].advance);
            }

            // move the slot to the front of the LRU list
            this.entries[cacheIdx].batch = this.batchNo;
            // Unlinks the cell from the LRU list, handling the head and tail ends.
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
            // Relinks the cell at the head, marking it as most recently used.
            this.entries[cacheIdx].lruNext = this.lruHead;
            entry = this.entries[this.lruHead];
            entry.lruPrev = (short) cacheIdx;
            this.lruHead = (short) cacheIdx;
            // Column and row of the cell in the atlas grid.
            float u = cacheIdx % this.gridSize;
            float v = cacheIdx / this.gridSize;
            // Positions are in raster pixels to match the scaled atlas; srcX/srcY carry the atlas
            // cell origin and srcWidth/srcHeight the cell size.
            quads[quadCount].dstX = x * this.scale;
            quads[quadCount].dstY = yOffset * this.scale;
            quads[quadCount].srcX = u * cellSize;
            quads[quadCount].srcY = v * cellSize;
            quads[quadCount].srcWidth = cellSize;
            quads[quadCount].srcHeight = cellSize;
            quads[quadCount].color.setPacked(packedColor);
            quads[quadCount].depth = 0;
            ++quadCount;
            // Spaced text advances by a fixed font size plus spacePerChar and ignores the measured
            // width.
            if (spaced) {
                x += sizeKey + spacePerChar;
            } else {
                x += advance100 / 100.0F;
            }
        }

        // All quads of this call go out as one command, after every new glyph has been uploaded.
        SpriteRenderer.addGlyphCommand(this, 0.0F, 0.0F, 0.0F, 0.0F, quads, quadCount);
        SpriteRenderer.setPaintColor(255, 255, 255, 255);
        // Undoes the 1/scale draw scale set at the start.
        SpriteRenderer.resetScale();
    }

    static {
        glyphQuads = SpriteVertex.newArray(1024);
    }
}
