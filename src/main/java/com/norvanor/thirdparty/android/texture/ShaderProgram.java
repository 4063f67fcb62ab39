package com.norvanor.thirdparty.android.texture;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The GL program, its attribute and uniform locations, the texture and the quad that
 * TextureRenderer draws with.
 */
final class ShaderProgram {
    /** One full-screen quad as a triangle strip: x, y, z, then u, v for each vertex. */
    private static final float[] QUAD = {
            -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
            1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
    };

    final FloatBuffer triangleVertices;
    final float[] mvpMatrix = new float[16];
    final float[] stMatrix = new float[16];
    int programHandle;
    int textureId;
    int uMVPMatrixHandle;
    int uSTMatrixHandle;
    int aPositionHandle;
    int aTextureCoordHandle;

    ShaderProgram() {
        this.triangleVertices = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.triangleVertices.put(QUAD).position(0);
        android.opengl.Matrix.setIdentityM(this.stMatrix, 0);
    }

    /**
     * Compiles one shader of the given type; returns 0 when it cannot be created or compiled.
     */
    static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == GLES20.GL_FALSE) {
            Log.e("TextureRender", "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Throws when the last GL call left an error.
     */
    static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("TextureRender", op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }
}
