/*
 * Queues 2D draw commands for a stack of up to three render layers and replays them through OpenGL
 * ES 2.0. The builders (quads, bitmaps, glyph runs, triangle strips, clip and sampler commands)
 * take a MeshBuffer from a 1024-entry ring, write vertices into slices of the shared spriteBuffer,
 * and record the layer's scale, rotation, colour and depth. They then append it through
 * addCommand, which stamps the layer's render-state bits onto it. flush builds the projection,
 * binds and clears the target, and walks the current layer's list in order, switching depth test,
 * shader, blend mode, textures and stencil clips only when a command needs a change. initialize
 * must run before any drawing; pushLayer and renderAndPop move currentLayer up to an offscreen
 * bitmap and back down.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class SpriteRenderer {
    /**
     * Colour arrives as unsigned bytes that setColorPointer passes without normalising, so
     * dividing by 255 maps each channel into 0..1.
     */
    private static final String VS_SPRITE = "uniform mat4 u_projMatrix;uniform mat4 u_modelMatrix;attribute vec4 a_pos;attribute vec4 a_texCoord;attribute vec4 a_color;varying highp vec2 v_texCoord;varying highp vec4 v_color;varying float v_bclip;uniform bool u_bclip;uniform bool u_bclip1;uniform bool u_bclip2;uniform bool u_bclip3;uniform bool u_bclip4;uniform vec4 u_clipPlane2;uniform vec4 u_clipPlane3;uniform vec4 u_clipPlane4;void main(){\tgl_Position = u_projMatrix * u_modelMatrix * a_pos;\t\tv_texCoord = a_texCoord.xy;\tv_color = a_color/255.0;\t\t\t\t\t\t}";
    /**
     * u_flag0 picks textured colour (texel times vertex colour) or plain vertex colour; u_flag1
     * has no effect in this variant.
     */
    private static final String FS_BASIC = "precision mediump float;\tvarying highp vec2 v_texCoord;varying highp vec4 v_color;varying float v_bclip;uniform lowp sampler2D s_texture0;uniform int u_flag0;uniform int u_flag1;void main(){\tif( u_flag0 != 0 ){\t\tgl_FragColor\t= texture2D(s_texture0, v_texCoord) * v_color;\t}else{\t\tgl_FragColor\t= v_color;\t}}";
    /**
     * With u_flag1 set, fragments whose alpha is 0 or less are discarded, so they write nothing to
     * colour, depth or stencil.
     */
    private static final String FS_ALPHA_TEST = "precision mediump float;\tvarying highp vec2 v_texCoord;varying highp vec4 v_color;varying float v_bclip;uniform lowp sampler2D s_texture0;uniform int u_flag0;uniform int u_flag1;void main(){\tvec4 baseColor;\t\t \tif( u_flag0 != 0 ){\t\tbaseColor\t= texture2D(s_texture0, v_texCoord) * v_color; \t}else{ \t\tbaseColor\t= v_color;\t}\t\t\t \tif( u_flag1 != 0 && baseColor.a <= 0.0){\t \t\tdiscard;\t \t}else{\t\tgl_FragColor\t= baseColor;\t}}";

    /**
     * Every attribute and uniform lookup goes through this program, so flush or useShader must
     * have set it before any pointer or matrix upload.
     */
    private static ShaderProgram currentShader;
    /**
     * Bit 0 drives u_flag0 (sample the texture) and bit 1 drives u_flag1 (discard transparent
     * fragments); lastUniformFlags holds the value last uploaded so applyUniformFlags can skip
     * unchanged uploads.
     */
    private static int uniformFlags;
    private static int lastUniformFlags;
    /**
     * Index 0..2 into every per-layer array; 0 draws to the default framebuffer, higher values to
     * layerBitmaps.
     */
    private static int currentLayer;
    /**
     * Counts commands accepted since layer 0 was last prepared, summed across all layers.
     */
    private static int drawCount;
    /**
     * Ring of reusable commands; poolIndex wraps at 1024, so a slot is handed out again after 1024
     * further allocations even if a queued command still points at it.
     */
    private static MeshBuffer[] commandPool;
    private static int poolIndex;
    /**
     * Per-layer paint state: the colour used for quads, strips and bitmap alpha, and the text size
     * that picks a TextBatcher.
     */
    private static ClipState[] clipStates = new ClipState[3];
    private static TextBatcher[] textBatchers = new TextBatcher[2];
    /**
     * Per-layer clear colour, read by flush for glClearColor.
     */
    private static Color2[] colors = Color2.createArray(3);
    /**
     * Offsets are kept within -255..255 and levels are stored as level << 6; their sum becomes a
     * command's depth.
     */
    private static int[] layerOffsets = new int[3];
    private static int[] depthLevels = new int[3];
    private static int[] clipIndices = new int[3];
    private static Vector2[] scales = Vector2.createArray(3);
    private static float[] rotations = new float[3];
    /**
     * Per-layer flags copied into commands by addCommand. Set by the setters below: 1 additive, 2
     * alpha mode, 4 blending off, 16 depth test off, 32 alpha test off, 256 perspective camera.
     */
    private static BitFlags[] renderStates = BitFlags.createArray(3);
    private static MeshBuffer[] commandCache = MeshBuffer.newArray(1024);
    /**
     * Per layer, records which clip rectangle owns which stencil bit so a repeated clip reuses its
     * bit.
     */
    private static RectCache[] stencilStacks = RectCache.createArray(3);
    /**
     * Vertex, colour and texcoord storage sliced out per command and shared by all layers.
     */
    private static MeshBuffer2 spriteBuffer = new MeshBuffer2();
    /**
     * One quad with opaque white colours, reused for stencil rectangles and the full-screen invert
     * quad.
     */
    private static MeshBuffer2 stencilBuffer = new MeshBuffer2();
    /**
     * Per-layer command lists; addCommand stops accepting at 1024 entries.
     */
    private static MeshBuffer[][] commandLists = new MeshBuffer[3][1024];
    private static int[] commandCounts = new int[3];
    /**
     * Offscreen target for layers 1 and 2; flush binds its framebuffer.
     */
    private static SLBitmap[] layerBitmaps = new SLBitmap[3];
    /**
     * Used by flush only while the layer's bit 256 is set.
     */
    private static Camera[] cameras = new Camera[3];
    /**
     * Applied to the base model matrix of layer 0 only.
     */
    private static Vector2 viewScale = new Vector2(1.0f, 1.0f);
    private static MatrixStack projMatrix = new MatrixStack();
    private static MatrixStack modelMatrix = new MatrixStack();
    private static float[] scratchMatrix = new float[16];
    private static float[] scratchMatrix2 = new float[16];
    private static ShaderProgram[] shaders = new ShaderProgram[2];
    private static int[] layerStack = new int[8];
    /**
     * Multiplied by SLFunc.getDisplayScale() to get the viewport and projection size in pixels.
     */
    public static int virtualWidth = 512;
    public static int virtualHeight = 512;
    public static float virtualScale = 1.0f;
    /**
     * portraitWidth replaces the screen width in the perspective focal length for layers above 0.
     */
    public static int portraitWidth = 320;
    public static int portraitHeight = 480;
    /**
     * Shifts the orthographic projection right when the overlay is visible; renderAndPop sets
     * cameraLocked for its flush so the shift is skipped there.
     */
    public static int cameraOffsetX = 0;
    public static boolean cameraLocked = false;

    /**
     * Nulls each released slot, so a later call skips those slots; initialize must run again
     * before drawing.
     */
    public static void releaseResources() {
        if (textBatchers[0] != null) {
            SLFunc.release(textBatchers[0]);
            textBatchers[0] = null;
        }
        if (textBatchers[1] != null) {
            SLFunc.release(textBatchers[1]);
            textBatchers[1] = null;
        }
        for (int i = 0; i < 3; i++) {
            if (clipStates[i] != null) {
                SLFunc.release(clipStates[i]);
                clipStates[i] = null;
            }
        }
        spriteBuffer.release();
        for (int i = 0; i < 2; i++) {
            if (shaders[i] != null) {
                SLFunc.release(shaders[i]);
                shaders[i] = null;
            }
        }
        stencilBuffer.release();
    }

    /**
     * Restricts later draws to the given rectangle using one stencil bit. A rectangle already
     * known on this layer just reselects its bit; a new one is rasterised into a freshly claimed
     * bit first.
     */
    public static void applyStencilClip(float x, float y, float width, float height) {
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        int bit = stencilStacks[currentLayer].find(x, y, width, height);
        if (bit == -1) {
            int newBit = stencilStacks[currentLayer].insert(x, y, width, height);
            if (newBit == -1) {
                // All stencil bits are in use: wipe them and start over
                GLES20.glStencilMask(255);
                GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);
                newBit = 0;
            }
            // Turns the bit index into a one-bit mask, e.g. bit 3 gives 8; writing through it
            // leaves the bits of other clips untouched.
            int mask = 1 << newBit;
            GLES20.glStencilMask(mask);
            // With the depth test forced on and GL_NEVER, every fragment fails depth, so nothing
            // reaches colour or depth, yet the zfail REPLACE op still writes the mask bit into
            // stencil.
            GLES20.glDepthFunc(GLES20.GL_NEVER);
            boolean depthWasDisabled = false;
            if (!GLES20.glIsEnabled(GLES20.GL_DEPTH_TEST)) {
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                depthWasDisabled = true;
            }
            GLES20.glDepthMask(false);
            GLES20.glStencilFunc(GLES20.GL_ALWAYS, mask, mask);
            GLES20.glStencilOp(GLES20.GL_REPLACE, GLES20.GL_REPLACE, GLES20.GL_REPLACE);
            // Y is negated because callers measure y downward while the projection's y points up.
            float top = -y;
            float bottom = -(y + height);
            float right = x + width;
            stencilBuffer.putVertices(0, new float[]{x, top, 0.0f, x, bottom, 0.0f, right, top, 0.0f, right, bottom, 0.0f});
            // Colour comes from the white stencilBuffer colours; only the covered area matters
            // here.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            setPositionPointer(3, stencilBuffer.vertexBuffer);
            setColorPointer(4, stencilBuffer.colorBuffer);
            // Uses whatever model matrix is current; inside flush that is the base matrix,
            // including viewScale on layer 0.
            uploadModelMatrix();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // Restores the depth settings flush uses, then passes only pixels whose mask bit is
            // set, i.e. inside the rectangle.
            GLES20.glDepthMask(true);
            GLES20.glDepthFunc(GLES20.GL_LEQUAL);
            GLES20.glStencilFunc(GLES20.GL_EQUAL, mask, mask);
            GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
            // Puts the depth test back to how it was found, so perspective layers, which draw with
            // it off, keep it off.
            if (depthWasDisabled) {
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            }
            return;
        }
        // Known rectangle: its bit already holds the shape, so only the write mask and the test
        // change.
        int mask = 1 << bit;
        GLES20.glStencilMask(mask);
        GLES20.glStencilFunc(GLES20.GL_EQUAL, mask, mask);
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
    }

    /**
     * ORs the bits into the current set and uploads straight away if the set changed.
     */
    public static final void setUniformFlags(int flags) {
        uniformFlags |= flags;
        applyUniformFlags();
    }

    /**
     * Sets the layer's clear colour for the next flush; paint colour is set with setPaintColor.
     */
    public static void setColor(int packedColor) {
        colors[currentLayer].setPacked(packedColor);
    }

    /**
     * Also zeroes the rotation, which command builders store in params[6].
     */
    public static void resetScale() {
        scales[currentLayer].set(1.0f, 1.0f);
        rotations[currentLayer] = 0.0f;
    }

    /**
     * Builds batchers, per-layer clip states, vertex storage and both shader programs; every
     * layer's clear colour starts as packed 255.
     */
    public static void initialize() {
        textBatchers[0] = new TextBatcher(16);
        textBatchers[1] = new TextBatcher(32);
        commandPool = MeshBuffer.newArray(1024);
        poolIndex = 0;
        for (int i = 0; i < 3; i++) {
            clipStates[i] = new ClipState();
            commandCounts[i] = 0;
            colors[i].setPacked(255);
        }
        spriteBuffer.allocate(4096, 1024);
        // The stencil quad's 4 vertices × 4 RGBA bytes are all (byte) -1, i.e. 255, making it
        // opaque white.
        stencilBuffer.allocateSingle(1);
        byte b = (byte) -1;
        stencilBuffer.putColors(0, new byte[]{b, b, b, b, b, b, b, b, b, b, b, b, b, b, b, b});
        currentLayer = 0;
        String[] fragmentShaders = new String[]{FS_BASIC, FS_ALPHA_TEST};
        for (int i = 0; i < 2; i++) {
            shaders[i] = new ShaderProgram(VS_SPRITE, fragmentShaders[i]);
            shaders[i].setup();
            // These ids are what getAttribLocation takes elsewhere: 0 projection, 1 model, 2
            // position, 3 texcoord, 4 colour, 5 sampler, 6 and 7 the flags.
            shaders[i].bindAttribute(0, "u_projMatrix");
            shaders[i].bindAttribute(1, "u_modelMatrix");
            shaders[i].bindAttribute(2, "a_pos");
            shaders[i].bindAttribute(4, "a_color");
            shaders[i].bindAttribute(3, "a_texCoord");
            shaders[i].bindAttribute(5, "s_texture0");
            // u_flag0 at 6 and u_flag1 at 7 match applyUniformFlags, which uploads bit i to id i +
            // 6.
            shaders[i].bindAttribute(6, "u_flag0");
            shaders[i].bindAttribute(7, "u_flag1");
        }
    }

    /**
     * Renders the current layer's queued commands; the list is left in place and is cleared only
     * by prepareLayer.
     */
    public static void flush() {
        spriteBuffer.clearCounters();
        float screenWidth = virtualWidth * SLFunc.getDisplayScale();
        float screenHeight = virtualHeight * SLFunc.getDisplayScale();
        projMatrix.reset();
        // Bit 256, set by setCamera, selects the perspective path.
        boolean perspective = renderStates[currentLayer].hasBits(256);
        Camera camera = cameras[currentLayer];
        float focalLength;
        if (perspective) {
            Vector3 position = camera.getPosition();
            float fov = camera.getFov();
            float halfWidth = screenWidth / 2.0f;
            float halfHeight = screenHeight / 2.0f;
            // Offsets the viewport by half the screen minus the camera position, e.g. width 512
            // and position.x 0 give a viewport x of -256.
            GLES20.glViewport((int) -(halfWidth - position.x), (int) -(halfHeight - position.y), (int) screenWidth, (int) screenHeight);
            if (currentLayer == 0) {
                // Focal length is the width over tan(fov / 2) in radians; a 90° fov gives tan 45°
                // = 1, so a 512-pixel screen yields 512.
                focalLength = screenWidth / (float) Math.tan(fov * 0.5d * 3.141592653d / 180.0d);
                projMatrix.frustum(-halfWidth, halfWidth, -halfHeight, halfHeight, focalLength, 65536.0f);
            } else {
                float width = portraitWidth;
                focalLength = width / (float) Math.tan(fov * 0.5d * 3.141592653d / 180.0d);
                // Top and bottom are swapped relative to layer 0, flipping y for the offscreen
                // target.
                projMatrix.frustum(-halfWidth, halfWidth, halfHeight, -halfHeight, focalLength, 65536.0f);
            }
            // Pushes the scene back so the z = 0 plane sits focalLength + 240 from the eye.
            projMatrix.translate(0.0f, 0.0f, -(240.0f + focalLength));
        } else {
            GLES20.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
            if (currentLayer == 0) {
                // Centred ortho, then shifted below so the origin is the top-left corner: x runs
                // 0..width and y runs 0..-height, which is why builders negate y.
                projMatrix.ortho(-screenWidth / 2.0f, screenWidth / 2.0f, -screenHeight / 2.0f, screenHeight / 2.0f, -100.0f, 65536.0f);
            } else {
                projMatrix.ortho(-screenWidth / 2.0f, screenWidth / 2.0f, screenHeight / 2.0f, -screenHeight / 2.0f, -100.0f, 65536.0f);
            }
            // The overlay shift applies only when it is unlocked and the Game instance's overlay
            // exists and is visible.
            if (!cameraLocked && ((Game) SLFunc.getInstance()).overlay != null && ((Game) SLFunc.getInstance()).overlay.isVisible()) {
                projMatrix.translate(-screenWidth / 2.0f + cameraOffsetX, screenHeight / 2.0f, 0.0f);
            } else {
                projMatrix.translate(-screenWidth / 2.0f, screenHeight / 2.0f, 0.0f);
            }
            focalLength = 1.0f;
        }
        if (perspective) {
            Vector3 position = camera.getPosition();
            Vector3 velocity = camera.getVelocity();
            float factor = MathUtils.cosDegrees(camera.getFov() / 2.0f);
            // The cosine cancels, leaving (f + 240) / f, e.g. f = 512 gives about 1.469. This
            // undoes the f / (f + 240) shrink from the extra distance, so the z = 0 plane keeps
            // unit scale.
            float zoom = (focalLength + 240.0f) * factor / (focalLength * factor);
            projMatrix.scale(zoom, zoom, 1.0f);
            float depth = -position.z;
            projMatrix.translate(0.0f, 0.0f, depth);
            // Tilts the scene about the x axis by the camera's velocity.x value, then moves by the
            // camera x and y.
            projMatrix.rotate(velocity.x, 1.0f, 0.0f, 0.0f);
            projMatrix.translate(-position.x, position.y, 0.0f);
            // Perspective layers draw with the depth test off, and depthZ is forced to 0 below, so
            // submission order alone decides overlap.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        } else {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        if (currentLayer == 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, layerBitmaps[currentLayer].getFramebufferId());
        }
        // The clear colour comes from the layer's colors entry, which setColor sets.
        float[] clearColor = new float[4];
        colors[currentLayer].toFloats(clearColor);
        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        // All stencil bits become free again and the full 8-bit mask is enabled so the clear wipes
        // every bit.
        clipIndices[currentLayer] = 0;
        stencilStacks[currentLayer].invalidateAll();
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        GLES20.glStencilMask(255);
        GLES20.glClearStencil(0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Starts with the alpha-test program and flag bit 1 on, matching the loop's initial
        // alphaTest = true. Only position and colour arrays are enabled here; setTexCoordPointer
        // enables texcoords when first needed.
        currentShader = shaders[1];
        currentShader.useProgram();
        for (int attribute : new int[]{2, 4}) {
            GLES20.glEnableVertexAttribArray(currentShader.getAttribLocation(attribute));
        }
        // Zeroing both values makes the next call see a change. uniformFlags becomes 2, so u_flag0
        // = 0 and u_flag1 = 1 are uploaded.
        uniformFlags = 0;
        lastUniformFlags = 0;
        setUniformFlags(2);
        applyUniformFlags();
        uploadProjectionMatrix();
        // A base matrix is pushed; each draw pushes and pops above it, and the final pop at the
        // end keeps the stack balanced.
        modelMatrix.reset();
        modelMatrix.push();
        if (currentLayer == 0) {
            modelMatrix.scale(viewScale.x, viewScale.y, 1.0f);
        }
        if (!perspective) {
            if (currentLayer == 0) {
                int width = portraitWidth;
                int height = portraitHeight;
            } else {
                layerBitmaps[currentLayer].getImageWidth();
                layerBitmaps[currentLayer].getImageHeight();
            }
        } else {
            camera.getPosition();
        }
        // blendMode tracks the blend currently set (0 normal alpha), depthTest and alphaTest
        // mirror the GL state as set above, and boundTexture lets texture rebinds be skipped.
        int index = 0;
        int blendMode = 0;
        int lastType = -1;
        boolean depthTest = true;
        boolean alphaTest = true;
        int boundTexture = 0;
        while (index < commandCounts[currentLayer]) {
            MeshBuffer command = commandLists[currentLayer][index];
            // Per-type setup (texture flag, binding, line width) runs only when this differs from
            // the previous command's type, or after an invert quad has cleared that state.
            boolean typeChanged = command.type != lastType;
            // Later commands sit slightly in front so equal depths keep submission order
            float depthZ = index / 16.0f + (command.depth * 128 + -61568.0f);
            // Example: index 32 with depth 64 gives 2 + 8192 - 61568 = -53374; perspective layers
            // discard this because their depth test is off.
            if (perspective) {
                depthZ = 0.0f;
            } else if (command.state.hasBits(16) == depthTest) {
                depthTest = !command.state.hasBits(16);
                if (depthTest) {
                    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                } else {
                    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                }
            }
            // Same pattern for bit 32: clear selects program 1 with u_flag1 on, set selects
            // program 0 with it off.
            if (command.state.hasBits(32) == alphaTest) {
                alphaTest = !command.state.hasBits(32);
                useShader(alphaTest ? 1 : 0);
                if (alphaTest) {
                    setUniformFlags(2);
                } else {
                    clearUniformFlags(2);
                }
            }
            // Command bit 4 gives replace (ONE, ZERO), bit 1 additive, bit 2 a subtractive run,
            // anything else normal alpha.
            if (command.state.hasBits(4)) {
                if (blendMode != 4) {
                    if (blendMode == 2) {
                        // Leaving a bit-2 run draws the second invert quad that closes it.
                        drawFullScreenQuad();
                        typeChanged = true;
                    }
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
                }
                blendMode = 4;
            } else if (command.state.hasBits(1)) {
                if (blendMode != 1) {
                    if (blendMode == 2) {
                        drawFullScreenQuad();
                        typeChanged = true;
                    }
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                }
                blendMode = 1;
            } else if (command.state.hasBits(2)) {
                if (blendMode != 2) {
                    drawFullScreenQuad();
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                    // The invert quad unbinds the texture and clears flag bit 0, so the next
                    // command must redo its type setup.
                    typeChanged = true;
                }
                blendMode = 2;
            } else {
                if (blendMode != 0) {
                    if (blendMode == 2) {
                        drawFullScreenQuad();
                        typeChanged = true;
                    }
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                }
                blendMode = 0;
            }
            // Types 0 lines, 1 and 3 untextured strips, 4 and 5 textured strips, 6 clip on, 7 clip
            // off, 8 and 9 filter changes.
            switch (command.type) {
                case 0:
                    if (typeChanged) {
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                        clearUniformFlags(1);
                        // The width is set only when the previous command was not a line, so a run
                        // of lines uses the first one's params[7].
                        GLES20.glLineWidth(command.params[7]);
                    }
                    // Lines carry 2-component positions and get only the depth offset, with no
                    // scale or rotation.
                    setPositionPointer(2, command.positions);
                    setColorPointer(4, command.colors);
                    modelMatrix.push();
                    modelMatrix.translate(0.0f, 0.0f, depthZ);
                    uploadModelMatrix();
                    GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2);
                    modelMatrix.pop();
                    break;
                case 1:
                case 3: {
                    if (typeChanged) {
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                        clearUniformFlags(1);
                    }
                    setPositionPointer(3, command.positions);
                    setColorPointer(4, command.colors);
                    float[] params = command.params;
                    // The pivot in params[0..1], times |scale|, is added to the position so
                    // rotation and scaling happen about it. Example: a 40-wide quad at x 10 with
                    // scale 2 centres at 10 + 20 × 2 = 50 and spans 10..90; with scale -2 it
                    // covers the same span mirrored.
                    float offsetX = params[0] * MathUtils.absFloat(params[4]);
                    float offsetY = params[1] * MathUtils.absFloat(params[5]);
                    modelMatrix.push();
                    modelMatrix.translate(params[2] + offsetX, -(params[3] + offsetY), depthZ);
                    // Rotation about -z turns positive angles clockwise on screen.
                    modelMatrix.rotate(params[6], 0.0f, 0.0f, -1.0f);
                    modelMatrix.scale(params[4], params[5], 1.0f);
                    uploadModelMatrix();
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, command.vertexCount);
                    modelMatrix.pop();
                    break;
                }
                case 4:
                case 5: {
                    if (typeChanged) {
                        // Sets flag bit 0 so the shader samples the texture; later commands of the
                        // same type rebind only when the id changes.
                        setUniformFlags(1);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, command.textureId);
                    } else if (boundTexture != command.textureId) {
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, command.textureId);
                    }
                    setTexCoordPointer(2, command.texCoords);
                    setPositionPointer(3, command.positions);
                    setColorPointer(4, command.colors);
                    float[] params = command.params;
                    float offsetX = params[0] * MathUtils.absFloat(params[4]);
                    float offsetY = params[1] * MathUtils.absFloat(params[5]);
                    modelMatrix.push();
                    modelMatrix.translate(params[2] + offsetX, -(params[3] + offsetY), depthZ);
                    modelMatrix.rotate(params[6], 0.0f, 0.0f, -1.0f);
                    modelMatrix.scale(params[4], params[5], 1.0f);
                    uploadModelMatrix();
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, command.vertexCount);
                    modelMatrix.pop();
                    boundTexture = command.textureId;
                    break;
                }
                case 6: {
                    float[] params = command.params;
                    // Clip rectangle x, y, width and height come from params[2..5], as written by
                    // addClipCommand.
                    applyStencilClip(params[2], params[3], params[4], params[5]);
                    break;
                }
                case 7:
                    // Stencil bits are kept, so a later clip with the same rectangle reuses its
                    // bit without redrawing it.
                    disableStencilTest();
                    break;
                case 8:
                case 9:
                    // Sampler commands bind their texture and set its mag filter. Type 8 uses
                    // nearest and 9 uses linear.
                    if (boundTexture != command.textureId) {
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, command.textureId);
                    }
                    if (command.type == 8) {
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                    } else {
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    }
                    boundTexture = command.textureId;
                    break;
                default:
                    break;
            }
            lastType = command.type;
            index++;
        }
        // A bit-2 run still open at the end needs its closing invert, or the framebuffer would
        // stay inverted.
        if (blendMode == 2) {
            drawFullScreenQuad();
        }
        disableStencilTest();
        modelMatrix.pop();
    }

    /**
     * Clears the layer's queue and resets scale, rotation, offsets and render-state bits, so
     * perspective needs a new setCamera. spriteBuffer is reset only for layer 0, the bottom of the
     * stack; pushed layers leave it alone, so lower layers' slices stay intact while their
     * commands are queued.
     */
    public static void prepareLayer() {
        if (currentLayer == 0) {
            spriteBuffer.reset();
            drawCount = 0;
        }
        commandCounts[currentLayer] = 0;
        resetScale();
        resetOffsets();
        resetRenderState();
    }

    /**
     * Sets layer bit 2 and clears the additive bit 1; setAdditiveState does the opposite, so the
     * two never both stay set through these setters.
     */
    public static void enableAlphaMode() {
        renderStates[currentLayer].addBits(2);
        renderStates[currentLayer].removeBits(1);
    }

    /**
     * Clears both mode bits and clears bit 4, so flush draws with normal alpha blending.
     */
    public static void setDefaultState() {
        renderStates[currentLayer].removeBits(2);
        renderStates[currentLayer].removeBits(1);
        setBlendEnabled(true);
    }

    public static void setAdditiveState() {
        renderStates[currentLayer].addBits(1);
        renderStates[currentLayer].removeBits(2);
    }

    /**
     * Draws the current layer with cameraLocked set, so no overlay shift applies, then drops to
     * the layer below; at layer 0 it stays there.
     */
    public static void renderAndPop() {
        clearLayer();
        cameraLocked = true;
        flush();
        cameraLocked = false;
        if (currentLayer > 0) {
            currentLayer--;
        }
    }

    /**
     * Example: uniformFlags 3 uploads 1 to both id 6 and id 7; nothing is sent when the value
     * matches the last upload.
     */
    public static final void applyUniformFlags() {
        if (uniformFlags != lastUniformFlags) {
            for (int i = 0; i < 2; i++) {
                boolean enabled = (uniformFlags & (1 << i)) != 0;
                GLES20.glUniform1i(currentShader.getAttribLocation(i + 6), enabled ? 1 : 0);
            }
            lastUniformFlags = uniformFlags;
        }
    }

    /**
     * Must be called after each model-matrix change and before the draw; a program without the
     * uniform (location -1) is skipped.
     */
    public static final void uploadModelMatrix() {
        int attribLocation = currentShader.getAttribLocation(1);
        if (attribLocation != -1) {
            GLES20.glUniformMatrix4fv(attribLocation, 1, false, modelMatrix.getMatrix(), 0);
        }
    }

    public static final void uploadProjectionMatrix() {
        int attribLocation = currentShader.getAttribLocation(0);
        if (attribLocation != -1) {
            GLES20.glUniformMatrix4fv(attribLocation, 1, false, projMatrix.getMatrix(), 0);
        }
    }

    public static void disableStencilTest() {
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
    }

    /**
     * Queues type 7, which makes flush disable the stencil test at that point in the list.
     */
    public static void addStencilDisable() {
        MeshBuffer meshBuffer = commandPool[poolIndex];
        meshBuffer.reset();
        poolIndex++;
        if (poolIndex >= 1024) {
            poolIndex = 0;
        }
        meshBuffer.type = 7;
        addCommand(meshBuffer);
    }

    /**
     * Draws a white quad over the whole screen with glBlendFunc(ONE_MINUS_DST_COLOR, ZERO), which
     * inverts what is already drawn; it also clears the texture flag.
     */
    private static void drawFullScreenQuad() {
        // Covers 0..width and 0..-height, the whole screen in the top-left-origin projection flush
        // builds.
        float screenWidth = virtualWidth * SLFunc.getDisplayScale();
        float screenHeight = virtualHeight * SLFunc.getDisplayScale();
        float right = screenWidth + 0.0f;
        float top = -0.0f;
        float bottom = -(screenHeight + 0.0f);
        clearUniformFlags(1);
        // The white quad gives 1 × (1 - dst) + 0 × dst = 1 - dst for each channel.
        GLES20.glBlendFunc(GLES20.GL_ONE_MINUS_DST_COLOR, GLES20.GL_ZERO);
        stencilBuffer.putVertices(0, new float[]{0.0f, top, 0.0f, 0.0f, bottom, 0.0f, right, top, 0.0f, right, bottom, 0.0f});
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        setPositionPointer(3, stencilBuffer.vertexBuffer);
        setColorPointer(4, stencilBuffer.colorBuffer);
        uploadModelMatrix();
        // The quad writes no depth, so it hides nothing drawn after it.
        GLES20.glDepthMask(false);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDepthMask(true);
    }

    public static void resetOffsets() {
        layerOffsets[currentLayer] = 0;
        depthLevels[currentLayer] = 0;
    }

    public static void resetRenderState() {
        // Clears every bit, including bit 256, so the layer falls back to the orthographic path.
        renderStates[currentLayer].setBits(0);
    }

    /**
     * Levels 0..7 are stored times 64, e.g. 3 becomes 192; out-of-range values are ignored and the
     * old level stays.
     */
    public static void setLayerDepth(int level) {
        if (level >= 0 && level < 8) {
            depthLevels[currentLayer] = level << 6;
        }
    }

    public static void setDepthEnabled(boolean enabled) {
        // The bit is the inverse of the flag: enabled clears bit 16, disabled sets it.
        renderStates[currentLayer].updateBits(16, !enabled);
    }

    public static void setTextSize(float size) {
        clipStates[currentLayer].setSize(size);
    }

    /**
     * Queues type 6; flush passes params[2..5] to applyStencilClip.
     */
    public static void addClipCommand(float x, float y, float width, float height) {
        MeshBuffer meshBuffer = commandPool[poolIndex];
        meshBuffer.reset();
        poolIndex++;
        if (poolIndex >= 1024) {
            poolIndex = 0;
        }
        meshBuffer.type = 6;
        meshBuffer.params[2] = x;
        meshBuffer.params[3] = y;
        meshBuffer.params[4] = width;
        meshBuffer.params[5] = height;
        addCommand(meshBuffer);
    }

    /**
     * Enables the array here because flush and useShader enable only position and colour; the
     * stride is size floats of 4 bytes each.
     */
    public static final void setTexCoordPointer(int size, FloatBuffer floatBuffer) {
        int attribLocation = currentShader.getAttribLocation(3);
        if (attribLocation != -1) {
            GLES20.glEnableVertexAttribArray(attribLocation);
            GLES20.glVertexAttribPointer(attribLocation, size, GLES20.GL_FLOAT, false, size * 4, floatBuffer);
        }
    }

    /**
     * Returns false once layer 2 is current. Otherwise it prepares the next layer and records the
     * bitmap that flush will render into.
     */
    public static boolean pushLayer(SLBitmap bitmap) {
        if (currentLayer >= 2) {
            return false;
        }
        currentLayer++;
        prepareLayer();
        layerBitmaps[currentLayer] = bitmap;
        return true;
    }

    /**
     * Bytes go in unnormalised with a stride of size bytes; the vertex shader divides by 255.
     */
    public static final void setColorPointer(int size, ByteBuffer byteBuffer) {
        int attribLocation = currentShader.getAttribLocation(4);
        if (attribLocation != -1) {
            GLES20.glVertexAttribPointer(attribLocation, size, GLES20.GL_UNSIGNED_BYTE, false, size, byteBuffer);
        }
    }

    /**
     * GL uniforms belong to each program, so a switch re-uploads the projection. Zeroing
     * lastUniformFlags makes any set flag bits upload again, and position and colour arrays are
     * re-enabled because locations can differ between programs.
     */
    public static void useShader(int index) {
        if (shaders[index] != currentShader) {
            currentShader = shaders[index];
            currentShader.useProgram();
            for (int attribute : new int[]{2, 4}) {
                GLES20.glEnableVertexAttribArray(currentShader.getAttribLocation(attribute));
            }
            lastUniformFlags = 0;
            applyUniformFlags();
            uploadProjectionMatrix();
        }
    }

    public static void setPaintColor(int packedColor) {
        clipStates[currentLayer].setPackedColor(packedColor);
    }

    public static final void clearUniformFlags(int flags) {
        // flags ^ -1 is the bitwise complement, e.g. clearing 1 from 3 leaves 3 & ~1 = 2.
        uniformFlags &= flags ^ (-1);
        applyUniformFlags();
    }

    public static final void setPositionPointer(int size, FloatBuffer floatBuffer) {
        int attribLocation = currentShader.getAttribLocation(2);
        if (attribLocation != -1) {
            GLES20.glVertexAttribPointer(attribLocation, size, GLES20.GL_FLOAT, false, size * 4, floatBuffer);
        }
    }

    /**
     * Layer bit 4 becomes command bit 4; otherwise layer bit 1 (additive) becomes command bit 2,
     * which flush draws as a subtractive run. Bits 16 and 32 copy across, and layer bit 2 is not
     * copied. When the layer already holds 1024 commands it returns false and the command is not
     * queued.
     */
    public static boolean addCommand(MeshBuffer meshBuffer) {
        if (commandCounts[currentLayer] >= 1024) {
            return false;
        }
        if (renderStates[currentLayer].hasBits(4)) {
            meshBuffer.state.addBits(4);
        } else if (renderStates[currentLayer].hasBits(1)) {
            meshBuffer.state.addBits(2);
        }
        if (renderStates[currentLayer].hasBits(16)) {
            meshBuffer.state.addBits(16);
        }
        if (renderStates[currentLayer].hasBits(32)) {
            meshBuffer.state.addBits(32);
        }
        commandLists[currentLayer][commandCounts[currentLayer]] = meshBuffer;
        commandCounts[currentLayer]++;
        drawCount++;
        return true;
    }

    public static void setBlendEnabled(boolean enabled) {
        // Disabling sets bit 4, which makes flush use ONE, ZERO, i.e. replace without blending.
        renderStates[currentLayer].updateBits(4, !enabled);
    }

    public static void setRotation(float rotation) {
        rotations[currentLayer] = rotation;
    }

    /**
     * (level + offset) × 128, the same scale flush applies to command.depth; e.g. 64 + 2 gives
     * 8448.
     */
    public static int getLayerZ() {
        return ((depthLevels[currentLayer] + layerOffsets[currentLayer]) * 4) * 32;
    }

    /**
     * Queues a command that switches the bitmap's texture to nearest filtering.
     */
    public static void addNearestSampler(SLBitmap bitmap) {
        MeshBuffer meshBuffer = commandPool[poolIndex];
        meshBuffer.reset();
        poolIndex++;
        if (poolIndex >= 1024) {
            poolIndex = 0;
        }
        meshBuffer.type = 8;
        meshBuffer.textureId = bitmap.getTextureId();
        addCommand(meshBuffer);
    }

    public static void setAlphaTestEnabled(boolean enabled) {
        renderStates[currentLayer].updateBits(32, !enabled);
    }

    /**
     * Turns on the perspective path for this layer until resetRenderState clears bit 256.
     */
    public static void setCamera(Camera camera) {
        renderStates[currentLayer].addBits(256);
        cameras[currentLayer] = camera;
    }

    public static void setPaintColor(int red, int green, int blue, int alpha) {
        clipStates[currentLayer].setColor(red, green, blue, alpha);
    }

    /**
     * Passes no bitmap, so no texcoords are written and the run is queued as type 1 with glyph
     * colours only. The count × 6 - 2 vertices are 4 corners per glyph plus 2 joining repeats
     * between neighbours, e.g. 3 glyphs give 16.
     */
    public static void drawGlyphs(float x, float y, float pivotX, float pivotY, Glyph[] glyphs, int count) {
        if (count > 0) {
            MeshBuffer2 slice = spriteBuffer.createSlice(count);
            MeshBuffer meshBuffer = commandPool[poolIndex];
            meshBuffer.reset();
            poolIndex++;
            if (poolIndex >= 1024) {
                poolIndex = 0;
            }
            // Vertices are stored relative to the pivot, and flush adds pivot × |scale| back, so a
            // glyph at gx with scale 1 lands at x + gx.
            fillGlyphBuffers(null, pivotX, pivotY, glyphs, slice, count);
            meshBuffer.positions = slice.positionSlice();
            meshBuffer.texCoords = slice.texCoordSlice();
            meshBuffer.colors = slice.colorSlice();
            meshBuffer.vertexCount = (short) (count * 6 - 2);
            meshBuffer.type = 1;
            meshBuffer.params[0] = pivotX;
            meshBuffer.params[1] = pivotY;
            meshBuffer.params[2] = x;
            meshBuffer.params[3] = y;
            meshBuffer.params[4] = scales[currentLayer].x;
            meshBuffer.params[5] = scales[currentLayer].y;
            meshBuffer.params[6] = rotations[currentLayer];
            addCommand(meshBuffer);
        }
    }

    /**
     * Builds a centred quad in the layer's paint colour, placed like a sprite by its top-left
     * corner x, y via the half-size pivot.
     */
    public static void addQuad(float x, float y, float width, float height) {
        MeshBuffer2 slice = spriteBuffer.createSlice(1);
        MeshBuffer meshBuffer = commandPool[poolIndex];
        meshBuffer.reset();
        poolIndex++;
        if (poolIndex >= 1024) {
            poolIndex = 0;
        }
        meshBuffer.type = 1;
        meshBuffer.positions = slice.positionSlice();
        float halfWidth = width / 2.0f;
        float halfHeight = height / 2.0f;
        float[] vertices = slice.vertexData;
        int offset = slice.vertexOffset;
        float left = -halfWidth;
        float bottom = -halfHeight;
        // Corner order top-left, bottom-left, top-right, bottom-right forms the two triangles of a
        // 4-vertex strip.
        vertices[offset + 0] = left;
        vertices[offset + 1] = halfHeight;
        vertices[offset + 2] = 0.0f;
        vertices[offset + 3] = left;
        vertices[offset + 4] = bottom;
        vertices[offset + 5] = 0.0f;
        vertices[offset + 6] = halfWidth;
        vertices[offset + 7] = halfHeight;
        vertices[offset + 8] = 0.0f;
        vertices[offset + 9] = halfWidth;
        vertices[offset + 10] = bottom;
        vertices[offset + 11] = 0.0f;
        // A quad slice spans 18 floats, six 3-float vertex slots.
        slice.setVertexCount(offset + 18);
        // Depth uses the same level plus offset sum as getLayerZ before scaling.
        meshBuffer.depth = (short) (depthLevels[currentLayer] + layerOffsets[currentLayer]);
        meshBuffer.params[0] = halfWidth;
        meshBuffer.params[1] = halfHeight;
        meshBuffer.params[2] = x;
        meshBuffer.params[3] = y;
        meshBuffer.params[4] = scales[currentLayer].x;
        meshBuffer.params[5] = scales[currentLayer].y;
        meshBuffer.params[6] = rotations[currentLayer];
        meshBuffer.colors = slice.colorSlice();
        for (int i = 0; i < 4; i++) {
            slice.putColor(i, clipStates[currentLayer].getColor());
        }
        addCommand(meshBuffer);
    }

    public static void addQuadWithColor(float x, float y, float width, float height, int packedColor) {
        // Saves the paint colour, draws with the given one, then restores it, so the layer's
        // colour is unchanged afterwards.
        int previousColor = clipStates[currentLayer].getColor().packed;
        setPaintColor(packedColor);
        addQuad(x, y, width, height);
        setPaintColor(previousColor);
    }

    /**
     * Fewer than 3 points draw nothing. Points use absolute coordinates, since the translate in
     * flush is zero, but the layer's scale and rotation still apply about the origin.
     */
    public static void addTriangleStrip(float[] xs, float[] ys, int count) {
        if (count >= 3) {
            // Slices come in 6-vertex units, rounded up, e.g. 7 points need 2.
            MeshBuffer2 slice = spriteBuffer.createSlice((count + 5) / 6);
            Color2 color = clipStates[currentLayer].getColor();
            byte red = (byte) (color.red & 255);
            byte green = (byte) (color.green & 255);
            byte blue = (byte) (color.blue & 255);
            byte alpha = (byte) (color.alpha & 255);
            float[] vertices = slice.vertexData;
            int vertexOffset = slice.vertexOffset;
            byte[] colorData = slice.colorData;
            int colorOffset = slice.colorOffset;
            for (int i = 0; i < count; i++) {
                // Alternate between the front and the back of the outline to build a strip
                int source;
                // Example with 5 points: the order is 0, 4, 1, 3, 2, zigzagging across the
                // outline.
                if (i % 2 == 0) {
                    source = i / 2;
                } else {
                    source = count - 1 - i / 2;
                }
                vertices[vertexOffset + 0] = xs[source];
                // Y is negated to match the y-up projection.
                vertices[vertexOffset + 1] = -ys[source];
                vertices[vertexOffset + 2] = 0.0f;
                vertexOffset += 3;
                // Writes the 4 colour bytes that the strip reads per vertex.
                colorData[colorOffset + 0] = red;
                colorData[colorOffset + 1] = green;
                colorData[colorOffset + 2] = blue;
                colorData[colorOffset + 3] = alpha;
                colorOffset += 4;
            }
            slice.setVertexCount(slice.vertexOffset + (slice.quadCount * 18));
            MeshBuffer meshBuffer = commandPool[poolIndex];
            meshBuffer.reset();
            poolIndex++;
            if (poolIndex >= 1024) {
                poolIndex = 0;
            }
            meshBuffer.type = 3;
            meshBuffer.positions = slice.positionSlice();
            meshBuffer.colors = slice.colorSlice();
            meshBuffer.depth = (short) (depthLevels[currentLayer] + layerOffsets[currentLayer]);
            meshBuffer.params[0] = 0.0f;
            meshBuffer.params[1] = 0.0f;
            meshBuffer.params[2] = 0.0f;
            meshBuffer.params[3] = 0.0f;
            meshBuffer.params[4] = scales[currentLayer].x;
            meshBuffer.params[5] = scales[currentLayer].y;
            meshBuffer.params[6] = rotations[currentLayer];
            meshBuffer.vertexCount = (short) count;
            addCommand(meshBuffer);
        }
    }

    public static void addTriangleStripWithColor(float[] xs, float[] ys, int count, int packedColor) {
        int previousColor = clipStates[currentLayer].getColor().packed;
        setPaintColor(packedColor);
        addTriangleStrip(xs, ys, count);
        setPaintColor(previousColor);
    }

    public static void drawText(String text, float x, float y) {
        // Sizes above 16 use the batcher built with 32, others the one built with 16, e.g. size 16
        // picks index 0.
        int index = clipStates[currentLayer].getSize() > 16.0f ? 1 : 0;
        textBatchers[index].drawText(text, x, y, clipStates[currentLayer]);
    }

    /**
     * The batcher is chosen by the current layer's text size, while layout uses the clipState
     * passed in.
     */
    public static void drawTextSpaced(String text, float x, float y, float spacing, ClipState clipState) {
        int index = clipStates[currentLayer].getSize() > 16.0f ? 1 : 0;
        textBatchers[index].layoutText(text, x, y, true, spacing, clipState);
    }

    /**
     * Fills a textured quad (type 5) for a sub-rectangle of the bitmap; it does nothing for a null
     * buffer and leaves queueing to the caller.
     */
    public static void fillSpriteCommand(MeshBuffer meshBuffer, SLBitmap bitmap, float x, float y, float srcX, float srcY, float srcWidth, float srcHeight, float scaleX, float scaleY, float rotation, int alpha, int depth) {
        if (meshBuffer == null) {
            return;
        }
        float textureWidth = bitmap.getTextureWidth();
        float textureHeight = bitmap.getTextureHeight();
        // A negative source size means the whole image dimension.
        if (srcWidth < 0.0f) {
            srcWidth = bitmap.getImageWidth();
        }
        if (srcHeight < 0.0f) {
            srcHeight = bitmap.getImageHeight();
        }
        // Clamps the source to the texture edge, e.g. srcX 200 and width 100 on a 256-wide texture
        // become width 56.
        if (srcX + srcWidth > textureWidth) {
            srcWidth = textureWidth - srcX;
        }
        if (srcY + srcHeight > textureHeight) {
            srcHeight = textureHeight - srcY;
        }
        MeshBuffer2 slice = spriteBuffer.createSlice(1);
        meshBuffer.type = 5;
        float[] vertices = slice.vertexData;
        int offset = slice.vertexOffset;
        float halfWidth = srcWidth / 2.0f;
        float halfHeight = srcHeight / 2.0f;
        float left = -halfWidth;
        vertices[offset + 0] = left;
        vertices[offset + 1] = halfHeight;
        vertices[offset + 2] = 0.0f;
        vertices[offset + 3] = left;
        float bottom = -halfHeight;
        vertices[offset + 4] = bottom;
        vertices[offset + 5] = 0.0f;
        vertices[offset + 6] = halfWidth;
        vertices[offset + 7] = halfHeight;
        vertices[offset + 8] = 0.0f;
        vertices[offset + 9] = halfWidth;
        vertices[offset + 10] = bottom;
        vertices[offset + 11] = 0.0f;
        slice.setVertexCount(offset + 18);
        meshBuffer.params[0] = halfWidth;
        meshBuffer.params[1] = halfHeight;
        byte[] colorData = slice.colorData;
        int colorOffset = slice.colorOffset;
        // Colour is white with the given alpha, so only transparency modulates the texels.
        for (int i = 0; i < 4; i++) {
            colorData[colorOffset + 0] = -1;
            colorData[colorOffset + 1] = -1;
            colorData[colorOffset + 2] = -1;
            colorData[colorOffset + 3] = (byte) alpha;
            colorOffset += 4;
        }
        meshBuffer.depth = (short) depth;
        // Stores alpha minus 1, floored at 0, e.g. 255 gives 254 and 0 stays 0.
        meshBuffer.alphaLevel = (byte) (alpha > 0 ? alpha - 1 : 0);
        // Inset by a quarter texel to avoid sampling neighbouring pixels
        float texelX = 1.0f / (textureWidth * 4.0f);
        float texelY = 1.0f / (4.0f * textureHeight);
        float[] texCoords = slice.texCoordData;
        int texOffset = slice.texCoordOffset;
        // Texcoords follow the vertex order; e.g. srcX 0 on a 256-wide texture gives u = 1/1024.
        texCoords[texOffset + 0] = srcX / textureWidth + texelX;
        texCoords[texOffset + 1] = srcY / textureHeight + texelY;
        texCoords[texOffset + 2] = texCoords[texOffset + 0];
        texCoords[texOffset + 3] = (srcY + srcHeight) / textureHeight - texelY;
        texCoords[texOffset + 4] = (srcX + srcWidth) / textureWidth - texelX;
        texCoords[texOffset + 5] = texCoords[texOffset + 1];
        texCoords[texOffset + 6] = texCoords[texOffset + 4];
        texCoords[texOffset + 7] = texCoords[texOffset + 3];
        meshBuffer.positions = slice.positionSlice();
        meshBuffer.texCoords = slice.texCoordSlice();
        meshBuffer.colors = slice.colorSlice();
        meshBuffer.params[2] = x;
        meshBuffer.params[3] = y;
        meshBuffer.params[4] = scaleX;
        meshBuffer.params[5] = scaleY;
        meshBuffer.params[6] = rotation;
        meshBuffer.textureId = bitmap.getTextureId();
    }

    public static void setLayerOffset(int offset) {
        if (offset <= 255 && offset >= -255) {
            layerOffsets[currentLayer] = offset;
        }
    }

    /**
     * Writes one 6-vertex slot (18 floats) per glyph into the slice and, when a bitmap is given,
     * matching texcoords. Each glyph's z is (depth level + glyph depth) × 128.
     */
    public static void fillGlyphBuffers(SLBitmap bitmap, float pivotX, float pivotY, Glyph[] glyphs, MeshBuffer2 slice, int count) {
        int vertexOffset = slice.vertexOffset;
        int colorOffset = slice.colorOffset;
        float[] vertices = slice.vertexData;
        byte[] colorData = slice.colorData;
        int vertexIndex = 0;
        int colorIndex = 0;
        for (int i = 0; i < count; i++) {
            float width = glyphs[i].width;
            float height = glyphs[i].height;
            float srcX = glyphs[i].srcX;
            float srcY = glyphs[i].srcY;
            float drawWidth = glyphs[i].drawWidth;
            float drawHeight = glyphs[i].drawHeight;
            // A nonzero drawWidth or drawHeight changes only the quad size, while texcoords still
            // use width and height, so the glyph image is stretched to fit.
            if (drawWidth != 0.0f) {
                width = drawWidth;
            }
            if (drawHeight != 0.0f) {
                height = drawHeight;
            }
            float z = (depthLevels[currentLayer] + glyphs[i].depth) * 128;
            int base = vertexIndex + vertexOffset;
            vertices[base + 0] = glyphs[i].x - pivotX;
            // The top edge is the negated glyph y plus the pivot, consistent with the y-up
            // projection.
            vertices[base + 1] = -glyphs[i].y + pivotY;
            vertices[base + 2] = z;
            vertices[base + 3] = vertices[base + 0];
            vertices[base + 4] = vertices[base + 1] - height;
            vertices[base + 5] = z;
            vertices[base + 6] = vertices[base + 0] + width;
            vertices[base + 7] = vertices[base + 1];
            vertices[base + 8] = z;
            vertices[base + 9] = vertices[base + 6];
            vertices[base + 10] = vertices[base + 4];
            vertices[base + 11] = z;
            // Repeat the last corner, and the first corner into the previous glyph's
            // spare slot, so all glyphs form one strip joined by degenerate triangles
            vertices[base + 12] = vertices[base + 9];
            vertices[base + 13] = vertices[base + 10];
            vertices[base + 14] = z;
            if (i > 0) {
                vertices[base - 3] = vertices[base + 0];
                vertices[base - 2] = vertices[base + 1];
                vertices[base - 1] = vertices[base + 2];
            }
            vertexIndex += 18;
            Color2 color = glyphs[i].color;
            for (int j = 0; j < 4; j++) {
                int position = colorOffset + colorIndex;
                colorData[position + 0] = (byte) (color.red & 0xff);
                colorData[position + 1] = (byte) (color.green & 0xff);
                colorData[position + 2] = (byte) (color.blue & 0xff);
                colorData[position + 3] = (byte) (color.alpha & 0xff);
                colorIndex += 4;
            }
            // Each slot has 6 vertices × 4 colour bytes = 24; 16 are written and 8 skipped,
            // because the joining vertices form zero-area triangles whose colour never shows.
            colorIndex += 8;
        }
        if (bitmap != null) {
            float[] texCoords = slice.texCoordData;
            int texOffset = slice.texCoordOffset;
            float textureWidth = bitmap.getTextureWidth();
            float textureHeight = bitmap.getTextureHeight();
            float texelX = 1.0f / (textureWidth * 4.0f);
            float texelY = 1.0f / (4.0f * textureHeight);
            int texIndex = 0;
            for (int i = 0; i < count; i++) {
                float width = glyphs[i].width;
                float height = glyphs[i].height;
                float srcX = glyphs[i].srcX;
                float srcY = glyphs[i].srcY;
                int base = texOffset + texIndex;
                texCoords[base + 0] = srcX / textureWidth + texelX;
                texCoords[base + 1] = srcY / textureHeight + texelY;
                texCoords[base + 2] = texCoords[base + 0];
                texCoords[base + 3] = (srcY + height) / textureHeight - texelY;
                texCoords[base + 4] = (srcX + width) / textureWidth - texelX;
                texCoords[base + 5] = texCoords[base + 1];
                texCoords[base + 6] = texCoords[base + 4];
                texCoords[base + 7] = texCoords[base + 3];
                // 6 vertices × 2 texcoords per slot; the 4 corners fill the first 8.
                texIndex += 12;
            }
        }
        slice.setVertexCount(slice.vertexOffset + count * 18);
    }

    /**
     * Same layout as drawGlyphs but textured with the bitmap and queued as type 5 for the sampling
     * path.
     */
    public static void drawBitmapGlyphs(SLBitmap bitmap, float x, float y, float pivotX, float pivotY, Glyph[] glyphs, int count) {
        if (count <= 0) {
            return;
        }
        MeshBuffer2 slice = spriteBuffer.createSlice(count);
        MeshBuffer meshBuffer = commandPool[poolIndex];
        meshBuffer.reset();
        poolIndex++;
        if (poolIndex >= 1024) {
            poolIndex = 0;
        }
        fillGlyphBuffers(bitmap, pivotX, pivotY, glyphs, slice, count);
        meshBuffer.positions = slice.positionSlice();
        meshBuffer.texCoords = slice.texCoordSlice();
        meshBuffer.colors = slice.colorSlice();
        meshBuffer.vertexCount = (short) (count * 6 - 2);
        meshBuffer.type = 5;
        meshBuffer.params[0] = pivotX;
        meshBuffer.params[1] = pivotY;
        meshBuffer.params[2] = x;
        meshBuffer.params[3] = y;
        meshBuffer.params[4] = scales[currentLayer].x;
        meshBuffer.params[5] = scales[currentLayer].y;
        meshBuffer.params[6] = rotations[currentLayer];
        meshBuffer.textureId = bitmap.getTextureId();
        addCommand(meshBuffer);
    }

    /**
     * A zero width or height draws nothing. Uses the layer's clip-state alpha, scale and rotation.
     */
    public static void drawBitmap(SLBitmap bitmap, float x, float y, float srcX, float srcY, float srcWidth, float srcHeight) {
        if (bitmap == null) {
            return;
        }
        if (srcWidth != 0.0f && srcHeight != 0.0f) {
            MeshBuffer meshBuffer = commandPool[poolIndex];
            meshBuffer.reset();
            poolIndex++;
            if (poolIndex >= 1024) {
                poolIndex = 0;
            }
            // Scale, rotation and alpha come from the current layer; depth is its level plus
            // offset.
            float scaleX = scales[currentLayer].x;
            float scaleY = scales[currentLayer].y;
            float rotation = rotations[currentLayer];
            int alpha = clipStates[currentLayer].getColor().alpha;
            fillSpriteCommand(meshBuffer, bitmap, x, y, srcX, srcY, srcWidth, srcHeight, scaleX, scaleY, rotation, alpha, depthLevels[currentLayer] + layerOffsets[currentLayer]);
            addCommand(meshBuffer);
        }
    }

    public static void drawBitmapAt(SLBitmap bitmap, float x, float y) {
        // -1 sizes make fillSpriteCommand use the full image width and height.
        drawBitmap(bitmap, x, y, 0.0f, 0.0f, -1.0f, -1.0f);
    }

    public static void setScale(float scaleX, float scaleY) {
        scales[currentLayer].set(scaleX, scaleY);
    }

    public static void setScaleAndRotation(float scaleX, float scaleY, float rotation) {
        scales[currentLayer].set(scaleX, scaleY);
        rotations[currentLayer] = rotation;
    }

    /**
     * Like addNearestSampler, for linear filtering.
     */
    public static void addLinearSampler(SLBitmap bitmap) {
        MeshBuffer meshBuffer = commandPool[poolIndex];
        meshBuffer.reset();
        poolIndex++;
        if (poolIndex >= 1024) {
            poolIndex = 0;
        }
        meshBuffer.type = 9;
        meshBuffer.textureId = bitmap.getTextureId();
        addCommand(meshBuffer);
    }

    public static void setViewScale(float scale) {
        // Only layer 0's base model matrix uses this scale.
        viewScale.set(scale, scale);
    }

    public static void clearLayer() {
    }
}
