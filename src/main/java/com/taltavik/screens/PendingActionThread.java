/*
 * Runs on its own thread the level action named by GameFlow.pendingAction after an ad returns,
 * then resets pendingAction to the idle value 50.
 */
package com.taltavik.screens;

class PendingActionThread extends Thread
{
  PendingActionThread()
  {
    super();
  }

  @Override
  public void run()
  {
    switch (GameFlow.pendingAction) {
    case 51:
      LevelScreen.instance.player.updateDeathFall();
      break;
    case 52:
      LevelScreen.instance.onAdShown();
      break;
    case 53:
      LevelScreen.instance.showResultMenu();
      break;
    case 54:
      LevelScreen.instance.captureLevelState();
      break;
    }

    GameFlow.pendingAction = 50;
  }
}
