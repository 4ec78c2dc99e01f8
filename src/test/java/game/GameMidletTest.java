/*
 * Starts the game MIDlet in MicroEmulator's headless phone before each test and fires its exit
 * command after each one. Tests drive it through soft-key commands and raw key presses, then poll
 * until a frame has run. Polling is needed because commands are handled by the phone and frames by
 * the game loop, not on the test thread. Soft-key labels are read from the phone's own command UI.
 */
package game;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

// Runs the real MIDlet in MicroEmulator's headless phone and presses its keys as the phone does.
public class GameMidletTest
{
	private GameMidlet m;
	private DisplayAccess da;

	@Before
	public void start() throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.GameMidlet"});
		m = (GameMidlet) MIDletBridge.getCurrentMIDlet();
		da = MIDletBridge.getMIDletAccess(m).getDisplayAccess();
		waitFor(() -> da.getCurrent() == m.c);
	}

	@After
	public void exit() throws Exception
	{
		da.commandAction(m.exitCommand, m.c);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != m);
	}

	private static void waitFor(BooleanSupplier ok) throws InterruptedException
	{
		// Polls every 10 ms for at most 500 tries, about five seconds, then asserts the condition
		// once more so a timeout fails.
		for (int i = 0; i < 500 && !ok.getAsBoolean(); i++) Thread.sleep(10);
		assertTrue(ok.getAsBoolean());
	}

	private String softKeys()
	{
		String s = "";
		// Each label gets a trailing space, so two keys read as "Spiel Beenden ".
		for (Object o : da.getCurrentUI().getCommandsUI().toArray()) s += ((CommandUI) o).getCommand().getLabel() + " ";
		return s;
	}

	// Fires a soft-key command and waits until a frame has taken it and shows keys and score.
	private void step(Command com, String keys, int score) throws Exception
	{
		da.commandAction(com, m.c);
		// Paint resets lastKey to 0, so zero means a frame has taken the command.
		waitFor(() -> m.lastKey == 0 && m.c.score == score && softKeys().equals(keys));
	}

	@Test
	public void startShowsTheCanvasAndRunsFrames() throws Exception
	{
		assertSame(m.c, da.getCurrent());
		assertEquals(2, m.state);
		// Paint sets pause to 0 at its end, so this proves frames are running.
		waitFor(() -> m.pause == 0 && m.frameTime > 0);
		m.startApp();
		// A second startApp leaves state at 2.
		assertEquals(2, m.state);
	}

	@Test
	public void softKeysLeadThroughTheScreens() throws Exception
	{
		waitFor(() -> softKeys().equals("Spiel Beenden "));
		// The title screen ignores this command, so score and keys stay as they were.
		step(m.actionCommand, "Spiel Beenden ", 0);
		step(m.playCommand, "Aktion Pause ", 0);
		step(m.actionCommand, "Aktion Pause ", 1);
		da.keyPressed(Canvas.KEY_NUM5);
		waitFor(() -> m.c.score == 2);
		step(m.confirmCommand, "Aktion Pause ", 2);
		step(m.pauseCommand, "Bestät. Zurück ", 2);
		// Confirm on the pause screen returns to play with the score kept.
		step(m.confirmCommand, "Aktion Pause ", 2);
		step(m.pauseCommand, "Bestät. Zurück ", 2);
		step(m.actionCommand, "Bestät. Zurück ", 2);
		// Back returns to the title and keeps score 2, until play resets it to 0.
		step(m.backCommand, "Spiel Beenden ", 2);
		step(m.playCommand, "Aktion Pause ", 0);
	}

	@Test
	public void frameRateModePicksTheFrameTarget() throws Exception
	{
		m.c.frameRateMode = 1;
		waitFor(() -> m.sleeptime == 66);
		m.c.frameRateMode = 0;
		waitFor(() -> m.sleeptime == 50);
	}

	@Test
	public void setSoftKeysReplacesOnlyChangedKeys() throws Exception
	{
		waitFor(() -> softKeys().equals("Spiel Beenden "));
		String[] seen = new String[2];
		// Run between frames, on the thread that paints, so no frame sets the keys meanwhile.
		m.d.callSerially(() ->
		{
			m.setSoftKeys(m.actionCommand, m.exitCommand);
			seen[0] = softKeys();
			// A null second key leaves only the first soft key.
			m.setSoftKeys(m.actionCommand, null);
			seen[1] = softKeys();
		});
		waitFor(() -> seen[1] != null);
		assertEquals("Beenden Aktion ", seen[0]);
		assertEquals("Aktion ", seen[1]);
	}

	@Test
	public void exitEndsTheLoopAndDestroysTheMidlet() throws Exception
	{
		// A hidden canvas paints no frame: the loop waits without spinning, and still ends.
		m.d.setCurrent(new Form(""));
		Thread.sleep(200);
		Field game = GameMidlet.class.getDeclaredField("game");
		game.setAccessible(true);
		Thread t = (Thread) game.get(m);
		// The loop thread sleeps on a timeout rather than spinning.
		waitFor(() -> t.getState() == Thread.State.TIMED_WAITING);
		exit();
		assertEquals(0, m.state);
		m.pause = 1;
		Thread.sleep(200);
		// With no frame painted, nothing resets pause to 0.
		assertEquals(1, m.pause);
	}
}
