/*
 * Renders frames that a producer writes into a Surface by drawing them as a textured quad with
 * OpenGL ES 2.0. The constructor compiles and links an external-texture shader program, looks up
 * its attribute and uniform handles, creates the external OES texture, and wraps it in a
 * SurfaceTexture and the public Surface given to producers. onFrameAvailable sets a flag under a
 * lock when a frame arrives; awaitFrame blocks on that flag, clears it and latches the frame, and
 * drawFrame then draws it. The constructor, awaitFrame and drawFrame issue GL calls, so they need
 * a current GL context on the calling thread.
 */
package com.norvanor.thirdparty.android.texture;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.nio.Buffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class TextureRenderer implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * The EGL handles start as the EGL14 "no" sentinels; release destroys them only when the
     * display is set, then resets all three.
     */
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * Guarded by lock: set by onFrameAvailable, consumed and cleared by awaitFrame.
     */
    private boolean frameAvailable;
    private Object lock = new Object();
    private ShaderProgram program = new ShaderProgram();
    private SurfaceTexture surfaceTexture;
    /**
     * Public so a producer can render into it; frames written here reach surfaceTexture, which
     * then calls onFrameAvailable.
     */
    public Surface surface;

    public TextureRenderer() {
        ShaderProgram shaderProgram = this.program;
        // Compile the vertex and fragment shaders and link them into a program
        int vertexShader = ShaderProgram.loadShader(GLES20.GL_VERTEX_SHADER, "uniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n");
        int programHandle;
        // A zero handle from either shader load means failure; it flows through as programHandle
        // 0, and the check after the link block throws.
        if (vertexShader == 0) {
            programHandle = 0;
        } else {
            // Sampling an external texture needs the OES extension declared in the source.
            int fragmentShader = ShaderProgram.loadShader(GLES20.GL_FRAGMENT_SHADER, "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n");
            if (fragmentShader == 0) {
                programHandle = 0;
            } else {
                programHandle = GLES20.glCreateProgram();
                ShaderProgram.checkGlError("glCreateProgram");
                if (programHandle == 0) {
                    Log.e("TextureRender", "Could not create program");
                }
                GLES20.glAttachShader(programHandle, vertexShader);
                ShaderProgram.checkGlError("glAttachShader");
                GLES20.glAttachShader(programHandle, fragmentShader);
                ShaderProgram.checkGlError("glAttachShader");
                GLES20.glLinkProgram(programHandle);
                int[] linkStatus = new int[1];
                // A failed link deletes the program so no half-built
                // handle is kept.
                GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
                if (linkStatus[0] != GLES20.GL_TRUE) {
                    Log.e("TextureRender", "Could not link program: ");
                    Log.e("TextureRender", GLES20.glGetProgramInfoLog(programHandle));
                    GLES20.glDeleteProgram(programHandle);
                    programHandle = 0;
                }
            }
        }
        shaderProgram.programHandle = programHandle;
        if (shaderProgram.programHandle == 0) {
            throw new RuntimeException("failed creating program");
        }
        // A location of -1 means the name is missing from the linked program, and the constructor
        // throws rather than draw with an invalid handle.
        shaderProgram.aPositionHandle = GLES20.glGetAttribLocation(shaderProgram.programHandle, "aPosition");
        ShaderProgram.checkGlError("glGetAttribLocation aPosition");
        if (shaderProgram.aPositionHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aPosition");
        }
        shaderProgram.aTextureCoordHandle = GLES20.glGetAttribLocation(shaderProgram.programHandle, "aTextureCoord");
        ShaderProgram.checkGlError("glGetAttribLocation aTextureCoord");
        if (shaderProgram.aTextureCoordHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aTextureCoord");
        }
        shaderProgram.uMVPMatrixHandle = GLES20.glGetUniformLocation(shaderProgram.programHandle, "uMVPMatrix");
        ShaderProgram.checkGlError("glGetUniformLocation uMVPMatrix");
        if (shaderProgram.uMVPMatrixHandle == -1) {
            throw new RuntimeException("Could not get attrib location for uMVPMatrix");
        }
        shaderProgram.uSTMatrixHandle = GLES20.glGetUniformLocation(shaderProgram.programHandle, "uSTMatrix");
        ShaderProgram.checkGlError("glGetUniformLocation uSTMatrix");
        if (shaderProgram.uSTMatrixHandle == -1) {
            throw new RuntimeException("Could not get attrib location for uSTMatrix");
        }
        // One texture name is generated and bound to GL_TEXTURE_EXTERNAL_OES, the target read by
        // the fragment shader's samplerExternalOES.
        int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        shaderProgram.textureId = textureIds[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, shaderProgram.textureId);
        ShaderProgram.checkGlError("glBindTexture mTextureID");
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        ShaderProgram.checkGlError("glTexParameter");
        // Built on the texture just configured, so each updateTexImage writes the newest frame
        // into that texture.
        this.surfaceTexture = new SurfaceTexture(this.program.textureId);
        this.surfaceTexture.setOnFrameAvailableListener(this);
        this.surface = new Surface(this.surfaceTexture);
    }

    public final void release() {
        // The EGL objects are destroyed only when a display was set; the Surface and
        // SurfaceTexture are released in every case.
        if (this.display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(this.display, this.eglSurface);
            EGL14.eglDestroyContext(this.display, this.eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(this.display);
        }
        this.surface.release();
        this.surfaceTexture.release();
        this.display = EGL14.EGL_NO_DISPLAY;
        this.eglContext = EGL14.EGL_NO_CONTEXT;
        this.eglSurface = EGL14.EGL_NO_SURFACE;
        // The fields are nulled after release, so a later awaitFrame or drawFrame fails instead of
        // reusing freed objects.
        this.program = null;
        this.surface = null;
        this.surfaceTexture = null;
    }

    public final void awaitFrame() {
        synchronized (this.lock) {
            // The loop waits at most one 500 ms period: if the flag is still false when the wait
            // returns, it throws instead of waiting again.
            while (!this.frameAvailable) {
                try {
                    this.lock.wait(500);
                    if (!this.frameAvailable) {
                        throw new RuntimeException("Surface frame wait timed out");
                    }
                } catch (InterruptedException e) {
                    // An interrupt is rethrown unchecked, so callers need not declare
                    // InterruptedException.
                    throw new RuntimeException(e);
                }
            }
            // Clearing the flag under the lock lets the next onFrameAvailable set it without
            // tripping its already-set check.
            this.frameAvailable = false;
        }
        ShaderProgram.checkGlError("before updateTexImage");
        // Runs outside the lock and latches the newest frame into the external texture; it must
        // run on the thread whose GL context owns that texture.
        this.surfaceTexture.updateTexImage();
    }

    public final void drawFrame() {
        ShaderProgram shaderProgram = this.program;
        SurfaceTexture texture = this.surfaceTexture;
        ShaderProgram.checkGlError("onDrawFrame start");
        // The transform for the latched frame goes into stMatrix and then into uSTMatrix, which
        // maps the quad's texture coordinates onto the frame.
        texture.getTransformMatrix(shaderProgram.stMatrix);
        // Clears color and depth to opaque green, so any area the quad does not cover
        // shows green.
        GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(shaderProgram.programHandle);
        ShaderProgram.checkGlError("glUseProgram");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, shaderProgram.textureId);
        // Interleaved vertices: 3 position floats then 2 texture coordinate floats
        ((Buffer) shaderProgram.triangleVertices).position(0);
        // Stride 20 bytes = 5 floats × 4 bytes.
        GLES20.glVertexAttribPointer(shaderProgram.aPositionHandle, 3, GLES20.GL_FLOAT, false, 20, shaderProgram.triangleVertices);
        ShaderProgram.checkGlError("glVertexAttribPointer maPosition");
        GLES20.glEnableVertexAttribArray(shaderProgram.aPositionHandle);
        ShaderProgram.checkGlError("glEnableVertexAttribArray maPositionHandle");
        ((Buffer) shaderProgram.triangleVertices).position(3);
        GLES20.glVertexAttribPointer(shaderProgram.aTextureCoordHandle, 2, GLES20.GL_FLOAT, false, 20, shaderProgram.triangleVertices);
        ShaderProgram.checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(shaderProgram.aTextureCoordHandle);
        ShaderProgram.checkGlError("glEnableVertexAttribArray maTextureHandle");
        // An identity MVP leaves vertex positions as given, so the quad's coordinates are used
        // directly in clip space.
        Matrix.setIdentityM(shaderProgram.mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(shaderProgram.uMVPMatrixHandle, 1, false, shaderProgram.mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(shaderProgram.uSTMatrixHandle, 1, false, shaderProgram.stMatrix, 0);
        // Four vertices drawn as a triangle strip cover one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        ShaderProgram.checkGlError("glDrawArrays");
        // Blocks until drawing completes, so the frame is fully rendered when drawFrame returns.
        GLES20.glFinish();
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this.lock) {
            // A frame that arrives while the previous one is still unconsumed throws, so
            // awaitFrame must take each frame before the producer sends the next.
            if (this.frameAvailable) {
                throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
            }
            this.frameAvailable = true;
            // Wakes awaitFrame, which waits on the same lock.
            this.lock.notifyAll();
        }
    }
}
