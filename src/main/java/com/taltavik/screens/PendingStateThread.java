/*
 * Builds the screen stored in GameFlow.pendingState on a separate thread.
 */
package com.taltavik.screens;

class PendingStateThread extends Thread
{
  PendingStateThread()
  {
    super();
  }

  @Override
  public void run()
  {
    GameFlow.createState(GameFlow.pendingState);
  }
}
