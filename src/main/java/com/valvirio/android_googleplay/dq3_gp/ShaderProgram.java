/*
 * Wraps a GLES20 program built from vertex and fragment source: setup() drops any earlier GL
 * objects, compiles both shaders and links them, after which bindAttribute() caches locations in
 * eight slots read by getAttribLocation(). release() deletes the GL objects and zeroes every
 * handle; like all GLES20 calls, these need a current GL context.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.opengl.GLES20;

class ShaderProgram extends SLObject
{	
	protected int[] attribLocations;
	protected String vertexSource;
	protected String fragmentSource;
	protected int vertexShader;
	protected int fragmentShader;
	protected int program;

	public ShaderProgram(String vs, String fs)
	{
		attribLocations = new int[8];
		vertexSource = vs;
		fragmentSource = fs;
	}
	
	private void clearHandles()
	{
		for(int i=0;i<8;i++)
			attribLocations[i] = 0;
		
		program = 0;
		vertexShader = 0;
		fragmentShader = 0;
	}
	
	public final int getAttribLocation(int index)
	{
		return attribLocations[index];
	}

	@Override
	public void release()
	{
		super.release();		
		// GL ignores deletion of name 0, so releasing before the first setup() is harmless.
		GLES20.glDeleteProgram(program);
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		clearHandles();
	}

	public void setup()
	{
		release();
		vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, this.vertexSource);
        fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, this.fragmentSource);
        program = linkProgram(vertexShader, fragmentShader);
	}
	
	public void useProgram()
	{ GLES20.glUseProgram(program); }
	
	public static int linkProgram(int vertexShader, int fragmentShader)
	{		
        int program = GLES20.glCreateProgram();
        
        // glCreateProgram returns 0 on failure, and that 0 is passed back.
        if(program == 0)
        	return program;
        
        if(vertexShader != 0)
        	GLES20.glAttachShader(program, vertexShader);
        
        if(fragmentShader != 0)
        	GLES20.glAttachShader(program, fragmentShader);
        
        GLES20.glLinkProgram(program);
  
        int[] result = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, result, 0);
        // A failed link deletes the program and yields 0.
        if(result[0] != GLES20.GL_TRUE)
        {
        	GLES20.glDeleteProgram(program);
        	program = 0;
        }
        
        return program;
	}
	
	public void bindAttribute(int location, String attribName)
	{
		attribLocations[location] = GLES20.glGetAttribLocation(program, attribName);
		
		// Names not found as attributes fall back to a uniform location; -1 stays if neither
		// exists.
		if(attribLocations[location] == -1)
			attribLocations[location] = GLES20.glGetUniformLocation(program, attribName);
	}
	
	public static int compileShader(int type, String shaderCode)
	{
        int shader = GLES20.glCreateShader(type);
 
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        
        return shader;
    }
}
