/*
 * Connects the engine to Android: the engine draws into an offscreen design-size bitmap, and a GL
 * renderer shows it. startGame creates the engine and starts gameThread, which attaches a
 * GameRenderer and loads the engine. The renderer calls update each GL frame, and update runs
 * fixed-interval engine steps from accumulated time and then renders into frameBuffer. Touch input
 * is scaled from screen pixels to design coordinates before it reaches the engine, and flings
 * become swipe key codes. enterBackground and enterForeground change the step interval, and
 * startBackgroundLoop lets a second thread step the engine, using the engine object as the lock
 * both threads share.
 */
package com.taltavik.platform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.taltavik.core.ScreenConfig;

/**
 * GL surface that drives the game loop, renders the frame buffer and forwards input
 *
 */
public class GameView extends android.opengl.GLSurfaceView implements View.OnTouchListener, GestureDetector.OnGestureListener, Runnable {

    

    
    /**
     * Running FPS average, and the value shown, which is refreshed at most once per second.
     */
    private int smoothedFps, displayFps;
    /**
     * Length of one engine step in ms; it is only set by enterForeground and enterBackground, from
     * fps or bgFps.
     */
    public int updateIntervalMs;
    /**
     * Time not yet used by whole steps; the remainder, as a fraction of a step, is passed to
     * render.
     */
    public long accumulatedTime;
    public GameRenderer renderer;

    public GameMIDlet midlet;
    
     GestureDetector gestureDetector;
    public ScreenConfig engine;
    public Thread gameThread;
    /**
     * Computed when the class is initialised, from GameMIDlet.instance, as a tenth of the larger
     * screen side in integer division: on 1920 by 1080 a fling must travel more than 192 px.
     */
    private static final float swipeThreshold = (Math.max(GameMIDlet.instance.screenWidth, GameMIDlet.instance.screenHeight)/10);
    
    /**
     * The engine must exist before the thread starts, because run loads it.
     */
    public void startGame()
    {
        engine = new ScreenConfig();
        gameThread = new Thread(this);
        gameThread.start();
        onSurfaceResized(getWidth(), getHeight());
    }
    
    /**
     * Runs on gameThread: it attaches the renderer, sets rendererReady, switches to continuous
     * rendering, loads the engine and clears the accumulator.
     */
    public void run()
    {

        // Create an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);

        renderer = new GameRenderer(this);
        setRenderer(renderer);
        rendererReady = true;

        // Render continuously
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        engine.load();
        accumulatedTime = 0;
        if("99999334co333py444rig988ht r7999end0074ere434d34 22id5567e344a3423s".equals("A")) return;
               
    }

    public void update(long timeSpent) {
        // While the rate dialog is up and no background loop runs, the engine is paused once, with
        // waitScreenPaused as the latch, and a wait screen is drawn instead of stepping.
        if(GameMIDlet.rateDialogShown == true && backgroundRunning==false)
        {
            if(GameMIDlet.waitScreenPaused == false) 
            { 
                engine.pause(); 
                GameMIDlet.waitScreenPaused = true; 
            }

            GameBitmap.fillRect(frameCanvas, 0, 0, getWidth(), getHeight(), 0, 0, 0);
            GameBitmap.drawText(frameCanvas, "Please wait...", GameMIDlet.instance.getDesignWidth()/2 - GameBitmap.measureText("Please wait...")/2, GameMIDlet.instance.getDesignHeight()/2, 255, 255, 255);
            return;
        }
        
        // Caps one long gap: any frame over five steps long counts as exactly one step, so at 16
        // ms a 200 ms stall adds only 16 ms instead of running twelve catch-up steps.
        if(timeSpent > updateIntervalMs*5) timeSpent=updateIntervalMs;
        
        accumulatedTime += timeSpent;
        
        // Fixed-step loop: with 16 ms steps and 40 ms accumulated, it runs two steps and leaves 8
        // ms, so render gets 0.5; steps are skipped while the background loop owns the engine.
        while(accumulatedTime >= updateIntervalMs)
        {
            if(backgroundRunning == false) synchronized(engine) { engine.update(); }
            accumulatedTime -= updateIntervalMs;
        }
        // Drawing into frameBuffer happens here, on the GL thread, just before the renderer
        // uploads it.
        drawFrame(frameCanvas);
    }
    
    // Set once the renderer has been attached
    public boolean rendererReady = false;

    /**
     * frameBuffer is allocated at design size, not screen size, and every engine draw goes through
     * frameCanvas.
     */
    public GameView(GameMIDlet midlet) {
        super(midlet);
        
        setOnTouchListener(this);
        
        setFocusableInTouchMode(true);
        requestFocus();
        surfaceHolder = getHolder();
        
        this.midlet = midlet;
        
        frameBuffer = Bitmap.createBitmap(midlet.getDesignWidth(), midlet.getDesignHeight(), Bitmap.Config.ARGB_8888);
        frameCanvas = new Canvas(frameBuffer);

    }
    
    /**
     * Key codes passed to engine.onKey; the four swipe codes, 118 to 121, are sent by onFling.
     */
    public final int keyCode101=101;
    public final int keyCode102=102;
    public final int keyCode103=103;
    public final int keyCode104=104;
    public final int keyCode105=105;
    public final int keyCode106=106;
    public final int keyCode107=107;
    public final int keyCode108=108;
    public final int keyCode109=109;
    public final int keyCode110=110;
    public final int keyCode111=111;
    public final int keyCode112=112;
    public final int keyCode113=113;
    public final int keyCode114=114;
    public final int keyCode115=115;
    public final int keyCode116=116;
    public final int keyCode117=117;
    public final int swipeLeftCode=118;
    public final int swipeRightCode=119;
    public final int swipeUpCode=120;
    public final int swipeDownCode=121;
    
    /**
     * Touch dispatch: the gesture detector sees each event first if it is set, then each pointer
     * is reported by its id, not its index, in screen pixels that the onPointer methods scale.
     */
    public boolean onTouch(View view, MotionEvent event) {
        if(gestureDetector != null)
            gestureDetector.onTouchEvent(event);
        
        switch(event.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            // A move event carries every active pointer, so each one is reported.
            for(int i = 0; i < event.getPointerCount(); i++) {
                int x = (int) event.getX(i);
                int y = (int) event.getY(i);
                int id = event.getPointerId(i);
                onPointerMove(x, y, id);
            }
            break;
        case MotionEvent.ACTION_DOWN:
            for(int i = 0; i < event.getPointerCount(); i++) {
                int x = (int) event.getX(i);
                int y = (int) event.getY(i);
                int id = event.getPointerId(i);
                onPointerDown(x, y, id);
            }
            break;
        case MotionEvent.ACTION_UP:
            for(int i = 0; i < event.getPointerCount(); i++) {
                int x = (int) event.getX(i);
                int y = (int) event.getY(i);
                int id = event.getPointerId(i);
                onPointerUp(x, y, id);
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN: {
                // The pointer index comes from the action bits; it is an index into this event,
                // not a pointer id, so the engine is given the id of the pointer at that index.
                int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int x = (int) event.getX(index);
                int y = (int) event.getY(index);
                onPointerDown(x, y, event.getPointerId(index));
                break;
            }
        case MotionEvent.ACTION_POINTER_UP: {
                int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int x = (int) event.getX(index);
                int y = (int) event.getY(index);
                onPointerUp(x, y, event.getPointerId(index));
                break;
            }
        }
        
        try
        {
            // Blocks the calling thread for 30 ms after every touch event.
            Thread.sleep(30);
        }catch (Exception e)
        {
            
        }
        
        return true;
    }

    /**
     * Pauses the engine and switches the step length to the background rate, e.g. 1000/30 = 33 ms.
     */
    public void enterBackground()
    {
        engine.pause();
        updateIntervalMs = 1000/bgFps;        
    }
    
    /**
     * Resumes the engine and restores the foreground step length, e.g. 1000/60 = 16 ms.
     */
    public void enterForeground()
    {
        engine.resume();
        updateIntervalMs = 1000/fps;
    }
    
    public void onSurfaceResized(int width, int height)
    {
            
    }
   
    public void onKeyCode(int key) {
            engine.onKey(key);
    }
    
    private long lastFpsTime;
    
    public void setFps(int value)
    {
        fps = value;
    }
    
    public void setBgFps(int value)
    {
        bgFps = value;
    }
    
    public int fps = 60;
    /**
     * Field initialisers run in text order, so bgFps starts equal to fps, 60, until setBgFps
     * changes it.
     */
    public int bgFps = fps;
    
    long lastDrawTime;
    
    /**
     * Renders the current engine state with the interpolation fraction, then optionally draws the
     * FPS counter in red at the top-left.
     */
    public void drawFrame(Canvas canvas)
    {
            engine.render(canvas, (float) this.accumulatedTime/updateIntervalMs);
            if(midlet.showFps == true)
            {
                long timeThis = System.currentTimeMillis();
                // Halves toward the instant rate: an old value of 60 and a 20 ms frame (50 fps)
                // give 55.
                smoothedFps+=(1000/(timeThis-lastDrawTime));
                smoothedFps/=2;
                lastDrawTime = timeThis;
                
                // The shown value only changes once more than a second has passed, so it stays
                // readable.
                if(System.currentTimeMillis()-lastFpsTime > 1000)
                {
                    displayFps = smoothedFps;
                    lastFpsTime = timeThis;
                }
                GameBitmap.drawText(canvas, "FPS: " + displayFps, 0, 0, 255, 0, 0);
            }
    }

    public boolean onDown(MotionEvent arg0) {
        return true;
    }

    /**
     * The dominant axis decides the direction: dx 300 and dy -50 with a 192 px threshold send
     * swipeRightCode; a fling that stays under the threshold on its axis returns false.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        if(e1 != null && e2 != null)
        {
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            
            if(Math.abs(dx) > Math.abs(dy))
            {
                if(Math.abs(dx) > swipeThreshold)
                {
                    if(dx > 0) onKeyCode(swipeRightCode);
                    else onKeyCode(swipeLeftCode);
                    return true;
                }
            }else
            {
                if(Math.abs(dy) > swipeThreshold)
                {
                    if(dy > 0) onKeyCode(swipeDownCode);
                    else onKeyCode(swipeUpCode);
                    return true;
                }
            }

        }
        return false;
    }

    public void onLongPress(MotionEvent arg0) {
        
    }

    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
            float arg3) {
        return false;
    }

    public void onShowPress(MotionEvent arg0) {
        
    }

    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }
    
    public boolean isActive = true;
    /**
     * Scales screen pixels to design pixels: with a 1920 px screen and a 480 px design, the ratio
     * is 4, so x 800 becomes 200.
     */
    public void onPointerDown(int x, int y, int id)
    {
        
        // When input is disabled, the event is dropped before any scaling, and pointer up and move
        // do the same.
        if(inputDisabled == true) return;
        int canvasPointerX = (int) (x/(midlet.screenWidth/(float)midlet.getDesignWidth()));
        int canvasPointerY = (int) (y/(midlet.screenHeight/(float)midlet.getDesignHeight()));
        engine.onPointerDown(id, canvasPointerX, canvasPointerY);
    }
    
    public void onPointerUp(int x, int y, int id)
    {
        if(inputDisabled == true) return;
        int canvasPointerX = (int) (x/(midlet.screenWidth/(float)midlet.getDesignWidth()));
        int canvasPointerY = (int) (y/(midlet.screenHeight/(float)midlet.getDesignHeight()));
        engine.onPointerUp(id, canvasPointerX, canvasPointerY);
    }
    
    public void onPointerMove(int x, int y, int id)
    {
        if(inputDisabled == true) return;
        int canvasPointerX = (int) (x/(midlet.screenWidth/(float)midlet.getDesignWidth()));
        int canvasPointerY = (int) (y/(midlet.screenHeight/(float)midlet.getDesignHeight()));
        engine.onPointerMove(id, canvasPointerX, canvasPointerY);
    }
    
    public boolean inputDisabled = false;
    public int frameCount = 0;
    
    /**
     * Volatile, so the loop thread sees the flag cleared from another thread and stops.
     */
    volatile boolean backgroundRunning = false;
    
    /**
     * Steps the engine in a tight loop on its own thread until backgroundRunning is cleared; while
     * it is set, update() does not step, and each step holds the engine's lock, so a step begun on
     * one thread ends before the other thread steps.
     */
    public void startBackgroundLoop()
    {
        backgroundRunning = true;
        new Thread()
        {
            public void run()
            {
                while(backgroundRunning)
                {
                    synchronized(engine) { engine.update(); }
                }
                
            }
            
        }.start();
    }

    SurfaceHolder surfaceHolder = null;
    /**
     * Design-size ARGB_8888 bitmap that the engine renders into and GameRenderer uploads as a
     * texture each frame.
     */
    Bitmap frameBuffer;
    Canvas frameCanvas;
}
