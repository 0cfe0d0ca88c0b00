/*
 * Keeps a list of floating text messages that update moves each tick and removes once their
 * duration has passed, adding 10 or 100 to LevelInfo.score when a "+10" or "+100" text expires.
 * Positions and the homing target are held in thousandths of a pixel, and draw divides them by
 * 1000. draw grows each message's font scale over the first half of its duration and shrinks it
 * over the second, choosing a font per text and game mode. The shared fields messageFont and scale
 * are rewritten while drawing, and clear sets the list to null, so update or draw must not run
 * after it unless messages is reassigned.
 */
package com.taltavik.core;

import android.graphics.Canvas;

import com.taltavik.platform.ObjectList;
import com.taltavik.platform.Log;
import com.taltavik.platform.NativeBridge;
import com.taltavik.screens.GameFlow;
import com.taltavik.screens.LevelInfo;
import com.taltavik.screens.LevelScreen;

public class MessageQueue  
{
	public ObjectList messages = new ObjectList();
	public BitmapFont messageFont;

	private boolean dirty;
	private float scale;	
	
	/**
	 * Eight percent of screen width and five percent of height, multiplied by 1000 to match the
	 * units of message positions.
	 */
	Point target = new Point(GameFlow.percentOfWidth(8)*1000, GameFlow.percentOfHeight(5)*1000);
	
	public MessageQueue()
	{
		updateScale();
	}	
	
	/**
	 * scale divides the duration in draw, so 1.5 makes a font grow 1.5 times faster than 1 does.
	 */
	private void updateScale()
	{
		if (LevelScreen.gameMode == 601)
			scale = 1.5f;
		else 
			scale = 1;
	}

	public void addMessage(String message, int duration, Point position, Point speed, boolean font)
	{
		Message msg = new Message(message, duration, position, speed, font);
		messages.add(msg);		
		
		// Setting messageFont here is what lets draw pass its null check, which runs before
		// updateFont picks the font for each message.
		if (message.equals("GO!!") || message.equals("HighScore"))
		{
			messageFont = GameFlow.checkpointFont;
		}
		else
		{
			if(LevelScreen.gameMode == 601)
			{
				messageFont = GameFlow.checkpointFont;
			}
			else
			{
				messageFont = GameFlow.gameplayFont;
			}
		}
		
		dirty = false;

	}
	
	
	public void update()
	{
		Message msg;
		for (int i = 0; i < messages.size(); i++)
		{					
			msg = (Message) messages.get(i);			
			long elapsedTime = NativeBridge.currentTimeMillis() - msg.startTime;				
						
			if (elapsedTime > msg.duration/2)
			{	
				// In gameMode 602, plain messages in their second half ignore velocity and home on
				// target, moving up to 10 pixels per axis per update.
				if (LevelScreen.gameMode == 602 && !( msg.text.equals("GO!!") || msg.text.equals("HighScore")) )
				{
					msg.position = Point.moveTowards( msg.position, target, 10000);
				}
				else
				{
					msg.position.x += msg.velocity.x;
					msg.position.y += msg.velocity.y;
				}
			}
			else
			{
				msg.position.x += msg.velocity.x;
				msg.position.y += msg.velocity.y;
			}				
			
			if (elapsedTime >= msg.duration)
			{
				// When "+10" or "+100" expires, its value is added to LevelInfo.score.
				if (msg.text.equals("+10"))
					LevelInfo.score += 10;
				else if (msg.text.equals("+100"))
					LevelInfo.score += 100;
				
				// Decrementing i keeps the next message, which shifts into this slot, from being
				// skipped.
				messages.removeAt(i--);
			}
		}
		
	}
	
	public void draw(Canvas g)
	{		
		Message msg;
		float fontScale;
		
		for (int i = 0, count = messages.size(); i < count; i++)
		{
			msg = (Message) messages.get(i);
			// The break skips every remaining message this frame, not just this one.
			if (messageFont == null) 
			{
				Log.print("Warning!!! MessageFont is not set in MessageQueue.java");
				break;
			}
			
			long elapsedTime = NativeBridge.currentTimeMillis() - msg.startTime;				
			if (elapsedTime > msg.duration/2)
			{			
				// fontScale is 2 × scale × elapsed / duration while rising and mirrors that while
				// falling; for example duration 1000, scale 1 and elapsed 250 give 0.5, and at 500
				// it reaches 1.
				fontScale = (msg.duration - elapsedTime) / (msg.duration/scale);
				fontScale *= 2;
			}
			else
			{
				fontScale = (elapsedTime) / (msg.duration/scale);
				fontScale *= 2;
			}
			
			if (msg.text.equals("GO!!"))
			{
				// scale is assigned after this message's fontScale is computed, so the value 10
				// takes effect for the next message or the next frame.
				scale = 10;
				if (fontScale > 1.8f)
					fontScale = 2;
			}
			else if (msg.text.equals("HighScore"))
			{
				scale = 10;
				if (fontScale > 1.4f)
					fontScale = 1.4f;
			}
			else
			{
				updateScale();
				if (fontScale > 0.9f)
					fontScale = 1;
			}
			
			
			updateFont(msg);
			// In mode 601 a message below 0.4 is not drawn; otherwise it is drawn at no less than
			// 0.4. Text is centred on x by subtracting half its scaled width.
			if(LevelScreen.gameMode == 601)
			{
				if(fontScale > 0.4f)
				{
					messageFont.draw(msg.text, g, msg.position.x/1000f - (messageFont.getTextWidth(msg.text)*fontScale)/2, msg.position.y/1000f, fontScale, fontScale);
				}
			}
			else
			{
				if(fontScale < 0.4f)
					fontScale = 0.4f;
				
				messageFont.draw(msg.text, g, msg.position.x/1000f - (messageFont.getTextWidth(msg.text)*fontScale)/2, msg.position.y/1000f, fontScale, fontScale);
			}
				
		}
	}
	
	
	/**
	 * "+10" and "+100" use gameplayFont even in mode 601.
	 */
	private void updateFont(Message msg)
	{
		if(msg.text.equals("HighScore") || msg.text.equals("GO!!"))
		{
			messageFont = GameFlow.checkpointFont;
		}
		else
		{
			if(msg.text.equals("+10") || msg.text.equals("+100"))
			{
				messageFont = GameFlow.gameplayFont;
			}
			else
			{
				messageFont = LevelScreen.gameMode == 601 ? GameFlow.checkpointFont : GameFlow.gameplayFont;
			}
		}
	}
	
	public void clear()
	{
		messages = null;
		messageFont = null;
		
	}
}
