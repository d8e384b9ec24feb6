package Ninja;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import com.nokia.mid.sound.Sound;

/**
 * Runs the MIDlet in MicroEmulator's headless mode, as a phone does, and plays it through its keys.
 * The frame thread is stopped, so that a test steps the frames itself.
 */
final class Phone
{
	static final int TITLE = 10, HELP = 20, ROUND = 30, GAME = 40, GAMEOVER = 70;
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private static boolean booted;

	/** The running game at its title, started (again) where it is not running. */
	static NinjaLogic Title() throws Exception
	{
		if(!booted) {
			Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "128", "128",
				"Ninja.NinjaMIDlet"});
			booted = true;
		}
		if(!(MIDletBridge.getCurrentMIDlet() instanceof NinjaMIDlet)) {
			// A phone starts the MIDlet again in a new VM, where the classes' statics start over.
			NinjaLogic.m_iStage = 0;
			NinjaCanvas.m_pImage[41] = Image.createImage("/Image41.png");
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		// The display takes the canvas on its own thread.
		final Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		while(!(display.getCurrent() instanceof NinjaLogic)) Thread.sleep(10);
		final NinjaLogic logic = (NinjaLogic) display.getCurrent();
		Halt(logic);
		for(int i=0; i<100 && NinjaLogic.m_iStage != TITLE; i++) Press(logic, SOFT_RIGHT);
		return logic;
	}

	/** A new game with music and vibration on, past the round card. */
	static NinjaLogic Round() throws Exception
	{
		final NinjaLogic logic = Title();
		if(!NinjaLogic.m_bSoundOn) Pick(logic, 2);
		if(!NinjaLogic.m_bVibrateOn) Pick(logic, 3);
		Pick(logic, 0);
		Play(logic);
		return logic;
	}

	/** Steps frames until the round plays, past its card. */
	static void Play(final NinjaLogic logic)
	{
		while(NinjaLogic.m_iStage != GAME || NinjaLogic.m_iMessageCtr >= 20) logic.Frame();
	}

	static void Halt(final NinjaLogic logic) throws InterruptedException
	{
		final Thread thread = logic.m_pThread;
		logic.stop();
		if(thread != null) thread.join();
	}

	/** Picks a title option. */
	static void Pick(final NinjaLogic logic, final int option)
	{
		while(NinjaLogic.m_iOption != option) Press(logic, Canvas.KEY_NUM8);
		Press(logic, Canvas.KEY_NUM5);
	}

	/** Presses and lets go of a key, then steps a frame. */
	static void Press(final NinjaLogic logic, final int key)
	{
		Hold(logic, key, 1);
	}

	static void Hold(final NinjaLogic logic, final int key, final int frames)
	{
		logic.keyPressed(key);
		Frames(logic, frames);
		logic.keyReleased(key);
	}

	static void Frames(final NinjaLogic logic, final int frames)
	{
		for(int i=0; i<frames; i++) logic.Frame();
	}

	/** Where the player's x is, in dots. */
	static int X()
	{
		return NinjaLogic.Fix16ToInt(NinjaLogic.m_pPlayer.x);
	}

	static void MoveTo(final int x)
	{
		NinjaLogic.m_pPlayer.x = x << 16;
	}

	/** The tone player that GameEffect made, or null before any tune. */
	static Sound Tune(final NinjaLogic logic) throws Exception
	{
		final Field field = GameEffect.class.getDeclaredField("m_pSound");
		field.setAccessible(true);
		return (Sound) field.get(logic.m_pEffect);
	}

	/** The first sprite of a type in slots from..to-1, or null. */
	static Sprite Find(final int type, final int from, final int to)
	{
		for(int i=from; i<to; i++)
		{
			if(NinjaLogic.m_pObject[i].type == type) return NinjaLogic.m_pObject[i];
		}
		return null;
	}
}
