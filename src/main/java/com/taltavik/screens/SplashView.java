/*
 * Shows a logo and a loading bar while resources load, then moves on to state 201. phase is the
 * target percentage, set through the static setPhase. Each draw advances progress by a fixed step
 * toward phase without passing it. While phase is 0, update keeps calling loadResources. Once
 * progress equals 100, update pauses, clears the splash flag, stops the background loop, requests
 * the next state, and resets phase for later use.
 */
package com.taltavik.screens;

import android.graphics.Canvas;
import com.taltavik.core.GameScreen;
import com.taltavik.core.Point;
import com.taltavik.core.ScreenConfig;
import com.taltavik.platform.GameBitmap;
import com.taltavik.platform.NativeBridge;

public class SplashView extends GameScreen {

    /**
     * Static, so code without a reference to this screen can raise the target through setPhase;
     * the constructor resets it to 0.
     */
    private static int phase;
    private GameBitmap logoImage;
    private Point logoPosition;
    /**
     * Percentage from 0 to 100, written in draw and read in update.
     */
    private volatile float progress;
    private final float progressStep = 0.15f;
    int barX;
    int barY;
    int barWidth;
    int barHeight;
    int fillX;
    int fillY;
    int fillWidth;
    int fillHeight;

    public SplashView() {
        super();
        setPhase(0);
        progress = 0;
        screenId = 202;
        barX = GameFlow.percentOfWidth(20);
        barY = GameFlow.percentOfHeight(80);
        barHeight = GameFlow.percentOfHeight(3);
        // The bar spans 20% to 80% of the width; the fill is inset by 1% on each side.
        barWidth = GameFlow.percentOfWidth(80) - barX;
        fillX = barX + GameFlow.percentOfWidth(1);
        fillY = barY + GameFlow.percentOfHeight(1);
        fillWidth = barWidth - GameFlow.percentOfWidth(2);
        fillHeight = barHeight - GameFlow.percentOfHeight(2);
        logoImage = new GameBitmap("/Images/GUI/SplashView/company_logo.png");
        logoPosition = new Point(GameFlow.percentOfWidth(50) - (logoImage.getWidth() / 2), GameFlow.percentOfHeight(50) - (logoImage.getHeight() / 2));
        ScreenConfig.splashActive = true;
        NativeBridge.startBackgroundLoop();
    }

    @Override
    public void update() {
        // Phase 0 keeps calling loadResources every update until phase is changed.
        if (phase == 0) {
            GameFlow.loadResources();
        } else {
            // progress is clamped to phase in draw, so it equals exactly 100 only after phase is
            // set to 100 and progress catches up. At 0.15 per frame, going from 0 to 100 takes
            // about 667 frames.
            if (progress == 100) {
                NativeBridge.sleepMillis(500);
                ScreenConfig.splashActive = false;
                NativeBridge.stopBackgroundLoop();
                GameFlow.requestState(201);
                setPhase(0);
            }
        }
    }

    public static void setPhase(int i) {
        phase = i;
    }

    @Override
    public void draw(Canvas canvas, float alpha) {
        //background
        GameBitmap.fillRect(canvas, 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight, 255, 255, 255);
        //draw logo
        GameBitmap.drawAt(canvas, logoImage, logoPosition.x, logoPosition.y);
        //progress bar outer border
        GameBitmap.fillRect(canvas, barX, barY, barWidth, barHeight, 225, 225, 225);
        //update progress
        progress += progressStep;
        // Clamping also stops the bar from moving while phase is still 0.
        if (progress >= phase) {
            progress = phase;
        }
        //fill progress
        GameBitmap.fillRect(canvas, fillX, fillY, (int) (progress * fillWidth / 100f), fillHeight, 255, 140, 0);
    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {
    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {
    }

    @Override
    public void onTouchMove(int pointerId, int x, int y) {
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onKeyDown(int key) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        logoImage = null;
        logoPosition = null;
    }

    @Override
    public void onSensor(double x, double y, double z, double min, double max) {

    }
}
