/*
 * Boxed Integer keys for the game's sounds, the rest numbered from 801 to 810. END_OF_LEVEL and
 * CHECKPOINT take their values from EventCodes, so a change there moves these keys too; FinishFlag
 * plays EventCodes.eventReset directly.
 */
package com.taltavik.screens;

/**
 * Keys of the sounds SoundManager loads. Where EventCodes already holds a sound's code, that value
 * is used.
 */
public class SoundIds
{
	public final static Integer JUMP		= Integer.valueOf(801);
	public final static Integer DIE			= Integer.valueOf(802);
	public final static Integer STAR		= Integer.valueOf(803);
	public final static Integer SPRING		= Integer.valueOf(804);
	public final static Integer RAILING		= Integer.valueOf(805);
	public final static Integer TROPHY		= Integer.valueOf(806);
	public final static Integer JUMP_STUNT	= Integer.valueOf(807);
	public final static Integer END_OF_LEVEL	= EventCodes.eventReset;
	public final static Integer THREE_STARS	= Integer.valueOf(808);
	public final static Integer CHECKPOINT	= EventCodes.eventCheckpoint;
	public final static Integer FAIL_SCREEN	= Integer.valueOf(809);
	public final static Integer HIGHSCORE	= Integer.valueOf(810);
}
