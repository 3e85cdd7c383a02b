/*
 * Holds GLES 2 helpers. Two checks throw a RuntimeException: one on a pending GL error and one on
 * a missing shader location. Program building compiles both shaders, links them and returns 0
 * after logging when either step fails. floatBuffer copies vertex data into direct, native-order
 * memory that glVertexAttribPointer can read.
 */
package com.video.codec;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers shared by the programs in this package.
 */
public final class BufferUtil {
    private static final String TAG = "BufferUtil";

    public static void checkGlError() {
        // glGetError returns and clears one recorded error, so only the first error since the last
        // check is reported.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException("glError 0x" + Integer.toHexString(error));
        }
    }

    public static void checkLocation(int location, String label) {
        if (location < 0) {
            throw new RuntimeException("Unable to locate '" + label + "' in program");
        }
    }

    /**
     * Returns the linked program, or 0 when a shader does not compile or the program does not link.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // GL silently ignores glDeleteShader(0), so this frees whichever shader did compile
        // without checking which one failed.
        if (vertexShader == 0 || fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        // This catches a failed glCreateProgram before shaders are attached to an invalid name.
        checkGlError();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // On a link failure the program and both shaders are freed, so a 0 return leaves no GL
        // objects behind.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        // On success the shaders stay attached and are not deleted here.
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        checkGlError();
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A compile status of 0 is GL_FALSE; the info log is logged with the numeric shader type
        // before the shader is deleted.
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float, so 8 values take 32 bytes. The memory must be direct and in native
        // byte order because GL reads it in place.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding to 0 makes GL read from the first value rather than past the end of what was
        // put.
        buffer.put(values).position(0);
        return buffer;
    }
}
