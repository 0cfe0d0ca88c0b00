package com.taltavik.screens;

/**
 * Integer event codes passed to SoundManager.play. The numbering skips 702 and 712.
 */
public class EventCodes
{
	public static int eventCounter		= 0;	
	
	/**
	 * Created with new Integer, so each constant is its own object. Compare these with equals
	 * rather than == against other Integers.
	 */
	public final static Integer eventSpawn		=new Integer(701);
	public final static Integer eventHit		=new Integer(703);
	public final static Integer eventDone		=new Integer(704);
	
	
	public final static Integer eventStart		=new Integer(705);
	public final static Integer eventPause		=new Integer(706);
	public final static Integer eventResume		=new Integer(707);
	public final static Integer eventReset		=new Integer(708);
	public final static Integer eventCheckpoint	=new Integer(709);
	public final static Integer eventWin		=new Integer(710);
	public final static Integer eventLose		=new Integer(711);
	
	public final static Integer eventBonus		=new Integer(713);
	public final static Integer eventEnd		=new Integer(714);
}
