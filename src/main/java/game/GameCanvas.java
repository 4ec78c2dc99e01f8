package game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
{
	public GameMidlet midlet;
	public int frameRateMode = 0; //0:50ms else:66ms per frame
	public byte screen = 0; //0:Title 1:Game 2:Pause
	public int score;
	private Image title;

	public GameCanvas(GameMidlet m)
	{
		midlet = m;
	}

	// The title art is a blank placeholder until the real art is made.
	public void loadResources() throws IOException
	{
		title = Image.createImage("/title.png");
	}

	protected void keyPressed(int keyCode)
	{
		midlet.lastKey = keyCode;
	}

	// One frame: act on the last key, set the screen's soft keys, draw, then release the loop.
	protected void paint(Graphics g)
	{
		int key = midlet.lastKey;
		midlet.lastKey = 0;
		if (screen == 0)
		{
			if (key == KEY_STAR)
			{
				score = 0;
				screen = 1;
			}
		}
		else if (screen == 1)
		{
			if (key == KEY_NUM5) score++;
			else if (key == KEY_POUND) screen = 2;
		}
		else if (key == KEY_STAR) screen = 1;
		else if (key == KEY_POUND) screen = 0;

		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0);
		if (screen == 0)
		{
			midlet.setSoftKeys(midlet.playCommand, midlet.exitCommand);
			g.drawImage(title, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		else if (screen == 1)
		{
			midlet.setSoftKeys(midlet.actionCommand, midlet.pauseCommand);
			g.drawString("Punkte: " + score, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			midlet.setSoftKeys(midlet.confirmCommand, midlet.backCommand);
			g.drawString("Pause", 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		midlet.pause = 0;
	}
}
