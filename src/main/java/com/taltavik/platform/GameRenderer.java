/*
 * Shows the game's software-drawn frame through OpenGL ES 2.0. onSurfaceCreated builds a textured
 * shader program and a texture filled from GameView.frameBuffer, and onSurfaceChanged sets the
 * viewport, an orthographic pixel projection and a full-screen quad. On each frame, onDrawFrame
 * sleeps to hold the target frame rate, lets GameView.update step the engine and redraw
 * frameBuffer, then reuploads that bitmap into the texture and draws the quad. Shader handles are
 * shared through ShaderCompiler statics, and the screen size through GameMIDlet.instance.
 */
package com.taltavik.platform;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer{

    /**
     * Source of the frame bitmap, the target fps and the per-frame update.
     */
    private GameView gameView;
    
    // mvp matrix is the result of multiplying the model, view, and projection matrices
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    
    public GameRenderer(GameView gw) {
        super();
        gameView = gw;

        // Read once, at construction: at 60 fps this is 16 ms, so a later setFps does not change
        // this renderer's pacing.
        frameIntervalMs = 1000/gameView.fps;
        lastFrameTime = System.currentTimeMillis();
    }
    
    private int frameIntervalMs;
    private long lastFrameTime;
    @Override
    public void onDrawFrame(GL10 unused) {
        // Measured from the end of the previous frame's sleep, so the time this frame sleeps is
        // counted in the next frame's timeSpent; with a 16 ms interval and 10 ms elapsed, the
        // renderer sleeps 6 ms.
        long timeSpent = System.currentTimeMillis() - lastFrameTime;
        int waitTime = (int) (frameIntervalMs-timeSpent);
        if(waitTime>0)
        {
            try {
                Thread.sleep(waitTime);
            } catch(Exception e) {}
        }
        
        // Marked after the sleep and before update, so update and drawing time count toward the
        // next frame's wait.
        lastFrameTime = System.currentTimeMillis();
        gameView.update(timeSpent);

        
        // Runs after update, so the texture upload in drawQuad picks up the frame that update just
        // drew.
        drawQuad(mvpMatrix);
        
    }
    
    /**
     * Draws the full-screen quad with the textured program; loadTexture must already have
     * allocated the texture, because texSubImage2D only replaces pixels of an existing texture of
     * the same size.
     */
    private void drawQuad(float[] mvpMatrix)
    {
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, gameView.frameBuffer);
        
        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT);
        // Attribute and uniform locations are looked up by name on every frame from the program
        // linked in onSurfaceCreated.
        int h_position = GLES20.glGetAttribLocation(ShaderCompiler.programHandle, "vPosition"); 
        GLES20.glEnableVertexAttribArray(h_position);
        GLES20.glVertexAttribPointer(h_position, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        
        int texCoordAttribute = GLES20.glGetAttribLocation(ShaderCompiler.programHandle, "a_texCoord");
        GLES20.glEnableVertexAttribArray( texCoordAttribute );
        GLES20.glVertexAttribPointer( texCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer );
        
        int h_mvp = GLES20.glGetUniformLocation(ShaderCompiler.programHandle, "uMVPMatrix");
        GLES20.glUniformMatrix4fv(h_mvp, 1, false, mvpMatrix, 0);
        
        int h_texture =  GLES20.glGetUniformLocation(ShaderCompiler.programHandle, "s_texture");
        // Sampler unit 0 matches the GL_TEXTURE0 unit that loadTexture binds the texture on.
        GLES20.glUniform1i( h_texture, 0 );
        
        // Six indices make the two triangles that buildQuad defines.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        GLES20.glDisableVertexAttribArray(h_position);
        GLES20.glDisableVertexAttribArray(texCoordAttribute);
    }
    
    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // Adjust the viewport based on geometry changes, such as screen rotation
       GameMIDlet.instance.screenWidth = width;
       GameMIDlet.instance.screenHeight = height;
       
       // The viewport covers the whole surface in pixels, so the design-size texture is stretched
       // over it with the linear filters.
       GLES20.glViewport(0, 0, GameMIDlet.instance.screenWidth, GameMIDlet.instance.screenHeight);

       
       for(int i = 0; i < 16; i++)
       {
           projectionMatrix[i] = 0;
           viewMatrix[i] = 0;
           mvpMatrix[i] = 0;
       }
       
        // Maps x from 0 to width and y from height down to 0, so y grows downward as on a Canvas;
        // the quad at z 0, seen from the camera at z 1, lies inside the 0 to 50 depth range.
        Matrix.orthoM(projectionMatrix, 0, 0, GameMIDlet.instance.screenWidth, GameMIDlet.instance.screenHeight, 0, 0, 50);
        
        // Set the camera position (View matrix)
            
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f);

        // Calculate the projection and view transformation
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

        
        // Rebuilt so that the quad matches the new surface size.
        buildQuad(0, 0, GameMIDlet.instance.screenWidth, GameMIDlet.instance.screenHeight);

    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Runs before onSurfaceChanged, so the quad first uses the screen size stored in
        // GameMIDlet.instance, which onSurfaceChanged later updates.
        buildQuad(0, 0, GameMIDlet.instance.screenWidth, GameMIDlet.instance.screenHeight);
        loadTexture();
        // Opaque white clear colour; glClear in drawQuad fills with it before the quad covers the
        // screen.
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        GLES20.glDisable(GLES20.GL_DITHER);
        
        GLES20.glDisable(GL10.GL_LIGHTING);
        
        int vertexShaderHandle = ShaderCompiler.compileShader( GLES20.GL_VERTEX_SHADER, 
                "uniform " +
                        "\tmat4 " + 
                        "\t\tuMVPMatrix;" +
                    "attribute " +
                    "\tvec4 " + 
                    "\t\tvPosition;" +
                "void main() {" +
                    "  gl_Position = uMVPMatrix * vPosition;" +
                "}" );
        
        int fragmentShaderHandle = ShaderCompiler.compileShader( GLES20.GL_FRAGMENT_SHADER, 
                "precision mediump float;" +
                    "void main() {" +
                    "  gl_FragColor = vec4(0.5,0,0,1);" + 
                "}" );
        
        // create empty OpenGL ES Program
        ShaderCompiler.shaderHandle = GLES20.glCreateProgram();  
        
        // add the vertex shader to program
        GLES20.glAttachShader( ShaderCompiler.shaderHandle, vertexShaderHandle); 
        
        // add the fragment shader to program
        GLES20.glAttachShader( ShaderCompiler.shaderHandle, fragmentShaderHandle);                   
        
        // creates OpenGL ES program executables
        GLES20.glLinkProgram( ShaderCompiler.shaderHandle);
        
        // The program that drawQuad uses: it passes the texture coordinates through and samples
        // s_texture for each fragment.
        int vertexShader2Handle = ShaderCompiler.compileShader( GLES20.GL_VERTEX_SHADER, 
                "uniform mat4 uMVPMatrix;" +
                    "attribute vec4 vPosition;" +
                    "attribute vec2 a_texCoord;" +
                    "varying vec2 v_texCoord;" +
                "void main() {" +
                    "  gl_Position = uMVPMatrix * vPosition;" +
                    "  v_texCoord = a_texCoord;" +
                "}" );
        
        int fragmentShader2Handle = ShaderCompiler.compileShader( GLES20.GL_FRAGMENT_SHADER, 
                "precision mediump float;" +
                        "varying vec2 v_texCoord;" +
                        "uniform sampler2D s_texture;" +
                    "void main() {" +
                        "  gl_FragColor = texture2D( s_texture, v_texCoord );" + 
                "}" );
        
        // create empty OpenGL ES Program
        ShaderCompiler.programHandle = GLES20.glCreateProgram();  
        
        // add the vertex shader to program
        GLES20.glAttachShader( ShaderCompiler.programHandle, vertexShader2Handle); 
        
        // add the fragment shader to program
        GLES20.glAttachShader( ShaderCompiler.programHandle, fragmentShader2Handle);                   
        
        // creates OpenGL ES program executables
        GLES20.glLinkProgram( ShaderCompiler.programHandle);
        
        // Leaves the textured program bound, and drawQuad relies on it staying bound.
        GLES20.glUseProgram( ShaderCompiler.programHandle);
        
        
    }
    
    /**
     * Four UV pairs, one per quad vertex in buildQuad's order; (0,0) goes to the top-left vertex,
     * so the bitmap's first row is at the top of the screen.
     */
    public static float[] texCoords;
    public void loadTexture() {
        // the texture map
        if ( textureIds != null )
        {
            //unload old texture resource
            GLES20.glDeleteTextures( 1, textureIds, 0 ); 
        }
        
        texCoords=new float[]{
                0.0f, 0.0f,
                1.0f, 0.0f,
                1.0f, 1.0f,
                0.0f, 1.0f
        };
        
        // 4 bytes per float * number of coord values
        ByteBuffer bb = ByteBuffer.allocateDirect( texCoords.length * 4 ); 
        // use the device hardware's native byte order
        bb.order( ByteOrder.nativeOrder() );
        // create a floating point buffer from the ByteBuffer
        texCoordBuffer = bb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        texCoordBuffer.put( texCoords );
        // set the buffer to read the first coordinate
        texCoordBuffer.position( 0 );
        // Creates one texture name, binds it to unit 0, and texImage2D then sizes it to
        // frameBuffer and fills it from that bitmap.
        textureIds = new int[1];
        
        GLES20.glGenTextures( 1, textureIds, 0 );
        
            
            //Create Linear Filtered Texture           
            GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
            // Later glTexParameteri calls and the texImage2D upload apply to whichever texture is
            // bound here.
            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textureIds[0] );
            
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
            // The design size is not a power of two, so the wrap mode must clamp to edge, too.
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
            
            //Use Android GLUtils to specify a two-dimensional texture image from our bitmap [NB not using Mip Maps]
            
            GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0/*mip level*/, gameView.frameBuffer, 0 );
    }
    
    /**
     * Corners in screen pixels, x, y and z for each vertex, in order top-left, top-right,
     * bottom-right, bottom-left for a quad at (0, 0).
     */
    public static float[] vertices;
    public static short[] indices;

    public FloatBuffer vertexBuffer;
    public ShortBuffer indexBuffer;
    public FloatBuffer texCoordBuffer;
    
    /**
     * Null until the first loadTexture; after that, a repeat call deletes the old texture before
     * it makes a new one.
     */
    int[] textureIds;
    
    /**
     * Builds the quad in pixel coordinates; the ortho projection from onSurfaceChanged turns them
     * into clip space.
     */
    public void buildQuad(int x, int y, int width, int height) {
            vertices = new float[4 * 3];     // Allocate 3 floats for each vertex:
            vertices[0] = x;            // Vertex 1
            vertices[1] = y;
            vertices[2] = 0;

            vertices[3] = x+width;            // Vertex 2
            vertices[4] = y;
            vertices[5] = 0;

            vertices[6] = x+width;            // Vertex 3
            vertices[7] = y+height;
            vertices[8] = 0;

            vertices[9] = x;            // Vertex 4
            vertices[10] = y+height;
            vertices[11] = 0;
     
            // Create indices buffer
            indices = new short[2 * 3];      // Two triangles that
            // Triangles 0-1-2 and 0-3-2 share the 0-2 diagonal and together cover the rectangle.
            indices[0] = 0;                  // reference the above vertices.
            indices[1] = 1;
            indices[2] = 2;
            indices[3] = 0;
            indices[4] = 3;
            indices[5] = 2;
         
            

            // GL reads vertex data from direct buffers in native byte order, at 4 bytes per float
            // and 2 per short; position(0) rewinds them after the put.
            ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
            byteBuf.order(ByteOrder.nativeOrder());
            vertexBuffer = byteBuf.asFloatBuffer();
            vertexBuffer.put(vertices);

            vertexBuffer.position(0);
            
            ByteBuffer indicesBuf = ByteBuffer.allocateDirect(indices.length * 2);
            indicesBuf.order(ByteOrder.nativeOrder());
            indexBuffer = indicesBuf.asShortBuffer();
            indexBuffer.put(indices);

            indexBuffer.position(0);
        }
}
