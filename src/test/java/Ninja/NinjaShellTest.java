/*
 * Tests the game under MicroEmulator's headless mode, driving it only through Phone's helpers,
 * which press keys and step frames by hand. Each test starts from Phone.Title(), which halts the
 * frame thread, so only the test advances the game. The tests share the game's static fields, such
 * as stage, option and the sound and vibration flags, and read them between steps.
 */
package Ninja;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class NinjaShellTest
{
	@Test
	public void startLoadsEveryImageAndShowsTheTitle() throws Exception
	{
		Phone.Title();
		assertEquals(Phone.TITLE, NinjaLogic.m_iStage);
		// Image08 is never loaded, and the logo is let go once the title is drawn.
		for(int i=0; i<52; i++)
			assertEquals("image " + i, i != 8 && i != 41, NinjaCanvas.m_pImage[i] != null);
	}

	@Test
	public void upAndDownWrapRoundTheMenu() throws Exception
	{
		final NinjaLogic logic = Phone.Title();
		// Option 1 opens the instructions; SOFT_RIGHT leaves them back to the title, as Title
		// itself relies on.
		Phone.Pick(logic, 1);
		Phone.Press(logic, Phone.SOFT_RIGHT);
		Phone.Press(logic, logic.getKeyCode(Canvas.UP));
		Phone.Press(logic, Canvas.KEY_NUM2);
		assertEquals(4, NinjaLogic.m_iOption);
		Phone.Press(logic, logic.getKeyCode(Canvas.DOWN));
		assertEquals(0, NinjaLogic.m_iOption);
	}

	@Test
	public void instructionTypesOutAndAKeyReturns() throws Exception
	{
		final NinjaLogic logic = Phone.Title();
		Phone.Pick(logic, 1);
		assertEquals(Phone.HELP, NinjaLogic.m_iStage);
		assertEquals(0, NinjaLogic.m_iCounter);
		// Running 200 frames goes past the end of the text, so the counter is seen holding at 132.
		Phone.Frames(logic, 200);
		assertEquals(132, NinjaLogic.m_iCounter);
		Phone.Press(logic, Canvas.KEY_STAR);
		assertEquals(Phone.TITLE, NinjaLogic.m_iStage);
	}

	@Test
	public void musicAndVibrationTogglesLastOverARestart() throws Exception
	{
		NinjaLogic logic = Phone.Title();
		final boolean sound = !NinjaLogic.m_bSoundOn;
		final boolean vibrate = !NinjaLogic.m_bVibrateOn;
		Phone.Pick(logic, 2);
		Phone.Pick(logic, 3);
		assertEquals(sound, NinjaLogic.m_bSoundOn);
		assertEquals(vibrate, NinjaLogic.m_bVibrateOn);
		assertEquals(sound, Phone.Tune(logic).playing);
		// Option 4 ends the MIDlet, which makes the next Title start it again.
		Phone.Pick(logic, 4);
		// A new start reads them from the record, whatever the statics hold.
		NinjaLogic.m_bSoundOn = !sound;
		NinjaLogic.m_bVibrateOn = !vibrate;
		logic = Phone.Title();
		assertEquals(sound, NinjaLogic.m_bSoundOn);
		assertEquals(vibrate, NinjaLogic.m_bVibrateOn);
	}

	@Test
	public void exitGameEndsTheMIDlet() throws Exception
	{
		final NinjaLogic logic = Phone.Title();
		Phone.Pick(logic, 4);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof NinjaMIDlet);
		assertNull(logic.m_pThread);
	}

	@Test
	public void phonePauseStopsThreadAndTuneAndStartResumesThem() throws Exception
	{
		final NinjaLogic logic = Phone.Title();
		// Music is turned on first, so the tune has something to stop and resume.
		if(!NinjaLogic.m_bSoundOn) Phone.Pick(logic, 2);
		MIDletBridge.getMIDletAccess().startApp();
		final Thread thread = logic.m_pThread;
		assertTrue(thread.isAlive());
		MIDletBridge.getMIDletAccess().pauseApp();
		// The wait is bounded, so a thread that never ends fails the assert instead of hanging the
		// test.
		thread.join(1000);
		assertFalse(thread.isAlive());
		assertFalse(Phone.Tune(logic).playing);
		MIDletBridge.getMIDletAccess().startApp();
		assertTrue(logic.m_pThread.isAlive());
		assertTrue(Phone.Tune(logic).playing);
		// Halting again leaves no thread running for the tests that follow.
		Phone.Halt(logic);
	}
}
