/*
 * Compiles a GLES 2.0 shader from source on the calling thread's current GL context.
 */
package com.taltavik.platform;

import android.opengl.GLES20;

public class ShaderCompiler {
	public static int shaderHandle, programHandle;
	/**
	 * Compile a shader of the given type and source and return its handle.
	 */
    public static int compileShader(int shaderType, String shaderSrc) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, shaderSrc);
        GLES20.glCompileShader(shader);

        // No compile status is read here, so the caller checks GL_COMPILE_STATUS itself.
        return shader;
    }
}
