/*
 * Runs a game on a canvas from its own thread, one frame at a time. The constructor builds the
 * canvas and loads its resources. It also installs a listener that turns soft-key commands into
 * key codes stored in lastKey. startApp shows the canvas and starts the thread. run repaints,
 * waits while pause stays set, then pads each frame to sleeptime. The loop ends once state becomes
 * 0, from the exit command or destroyApp.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements Runnable
{
	private Thread game = new Thread(this);
	public Display d;
	public GameCanvas c;
	public volatile byte pause;
	public byte state = 1; //0:MIDletStopped 1:MIDletStarted 2:InGame
	public long frameTime;
	public long sleeptime;
	
	private Command leftSoftKey = null;
	private Command rightSoftKey = null;
	
	public Command playCommand = new Command("Spiel", Command.OK, 1);
	public Command exitCommand = new Command("Beenden", Command.EXIT, 1);
	public Command confirmCommand = new Command("Bestät.", Command.OK, 1);
	public Command backCommand = new Command("Zurück", Command.BACK, 1);
	public Command pauseCommand = new Command("Pause", Command.STOP, 1);
	public Command actionCommand = new Command("Aktion", Command.OK, 1);
	public int lastKey = 0;
	
    // Soft key commands are translated into key codes for the canvas
    private CommandListener commandListener = new CommandListener()
    {
        public void commandAction(Command com, Displayable displ)
        {
            // Confirm and play map to star, action to 5, back and pause to pound; exit stops the
            // game loop instead of setting a key.
            if ((com == confirmCommand) || (com == playCommand))
            {
                lastKey = Canvas.KEY_STAR;
            }
            else if (com == actionCommand)
            {
                lastKey = Canvas.KEY_NUM5;
            }
            else if ((com == backCommand) || (com == pauseCommand))
            {
                lastKey = Canvas.KEY_POUND;
            }
            else if (com == exitCommand)
            {
				state = 0;
            }
        }
    };
	
	/**
	 * Only commands that differ from the current ones are removed or added, so passing the same
	 * command keeps it attached, and null just removes the old one.
	 */
	public void setSoftKeys(Command lf, Command rt)
	{
		if (
			(leftSoftKey != null) && 
			(leftSoftKey != lf)
		   ) c.removeCommand(leftSoftKey);
		if (
			(rightSoftKey != null) && 
			(rightSoftKey != rt)
		   ) c.removeCommand(rightSoftKey);
		if (leftSoftKey != lf)
		{
			leftSoftKey = lf;
			if (leftSoftKey != null) c.addCommand(leftSoftKey);
		}
		if (rightSoftKey != rt)
		{
			rightSoftKey = rt;
			if (rightSoftKey != null) c.addCommand(rightSoftKey);
		}
	}

	public GameMidlet()
	{
		d = Display.getDisplay(this);
		c = new GameCanvas(this);
		c.setCommandListener(commandListener);
		try
		{
			// An IOException is swallowed, so construction always completes.
			c.loadResources();
		}
		catch (IOException e)
		{
		}
	}

	public void startApp()
	{
		// The check starts the thread only once; a second Thread.start would throw
		// IllegalThreadStateException if startApp runs again.
		if (state == 1)
		{
			d.setCurrent(c);
			game.start();
			state = 2;
		}
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		state = 0;
	}

	public void run()
	{
		while (state != 0)
		{
			// A nonzero frameRateMode gives a 66 ms frame target, otherwise 50 ms.
			if (c.frameRateMode != 0)
				sleeptime = 66;
			else
				sleeptime = 50;
			try
			{
                pause = 1;
				long frameTimeStart = System.currentTimeMillis();
				c.repaint();
				c.serviceRepaints();
				// wait, a frame target at a time, until the canvas clears the flag or the MIDlet ends;
				// a hidden canvas paints nothing
				while ((pause != 0) && (state != 0))
				{
					synchronized (this)
					{
						wait(sleeptime);
					}
				}
				frameTime = System.currentTimeMillis() - frameTimeStart;
				// For example, a 20 ms paint with a 50 ms target waits 30 ms more, so frameTime
				// then reads about 50.
				if (frameTime < sleeptime)
				{
					synchronized (this)
					{
						wait(sleeptime - frameTime);
					}
				}
				frameTime = System.currentTimeMillis() - frameTimeStart;
			}
			catch (InterruptedException ie)
			{
			}
		}
		// After the loop ends, notifyDestroyed tells the platform the MIDlet is done.
		destroyApp(false);
		notifyDestroyed();
	}
}
