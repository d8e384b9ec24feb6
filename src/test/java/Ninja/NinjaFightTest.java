/*
 * Drives fights through whole frames. Enemy chips are written into the shared static map so that
 * Spawn turns them into sprites as they scroll into view. Darts, slashes and shurikens are then
 * checked through hp, score, sprite type, vibration and painted pixels. Every test reads and
 * writes NinjaLogic's statics, so each one starts from Phone.Round() or Phone.Title().
 */
package Ninja;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.nokia.mid.ui.DeviceControl;

public class NinjaFightTest
{
	/**
	 * These are sprite types as NinjaLogic numbers them; an enemy's chip is its type plus 62,
	 * since Spawn turns chip 64 into EN1.
	 */
	static final int NULL = 0, EN1 = 2, EN2 = 3, BOSS1 = 4, EN_WPN = 8, MISS = 9;

	/** Takes the map's enemies off but the boss. */
	static void Calm()
	{
		for(int k=0; k<8*64; k++)
		{
			// 64 and 65 are the two plain enemies' chips; the boss chips above them stay, so
			// BeatBoss still finds its boss.
			if(NinjaLogic.m_pMap[k] == 64 || NinjaLogic.m_pMap[k] == 65) NinjaLogic.m_pMap[k] = 0;
		}
	}

	/** Puts one enemy chip at column 12 and brings it into view, 50 dots in front of the player. */
	static Sprite Meet(final NinjaLogic logic, final int chip)
	{
		Calm();
		// Row 5 lies over the ground, so the enemy stands at y 97, and Spawn centres it at x 12*16
		// + 8 = 200.
		NinjaLogic.m_pMap[5*64+12] = (byte) chip;
		// With the player at 150, the camera's left is 86, its first column 5 and its end column
		// 14, so one frame spawns column 12.
		Phone.MoveTo(150);
		logic.Frame();
		// Slots 1-20 are the enemies'.
		return Phone.Find(chip - 62, 1, 21);
	}

	/** Goes to the boss with the tune stopped and beats it, its hp cut to one dart's. */
	static void BeatBoss(final NinjaLogic logic) throws Exception
	{
		Calm();
		Phone.Tune(logic).stop();
		// Each map has its boss chip at column 60. From 920 the camera reaches column 61, and
		// Spawn starts a sound when a boss comes in.
		Phone.MoveTo(920);
		logic.Frame();
		assertTrue(Phone.Tune(logic).playing);
		// A dart's power is 1, so one hit kills; after 10 frames of bleeding, m_iBossCtr starts at
		// 1.
		Phone.Find(BOSS1 + NinjaLogic.m_iRound, 1, 21).hp = 1;
		Phone.Press(logic, Canvas.KEY_NUM5);
		for(int i=0; i<50 && NinjaLogic.m_iBossCtr < 20; i++) logic.Frame();
		// ROUND CLEAR stands over the round, then the next round comes.
		assertEquals(20, NinjaLogic.m_iBossCtr);
		// From 20, the counter needs 50 more frames to reach 70, then the clear stage takes one
		// more frame to set the round stage.
		for(int i=0; i<60 && NinjaLogic.m_iStage != Phone.ROUND; i++) logic.Frame();
		assertEquals(Phone.ROUND, NinjaLogic.m_iStage);
		Phone.Play(logic);
	}

	/** The colour of a dot of the screen as the canvas paints it now. */
	static int Pixel(final NinjaLogic logic, final int x, final int y)
	{
		final Image screen = Image.createImage(128, 128);
		logic.paint(screen.getGraphics());
		final int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The top byte is alpha, so only RGB is compared.
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void aDartKillsAnEn1AndTheScoreRises() throws Exception
	{
		final NinjaLogic logic = Phone.Round();
		final Sprite enemy = Meet(logic, 64);
		Phone.Press(logic, Canvas.KEY_NUM5);
		// The EN1 closes in while the dart flies at 6 dots a frame; it is removed and scored after
		// 10 frames of bleeding.
		Phone.Frames(logic, 30);
		assertEquals(NULL, enemy.type);
		assertEquals(100, NinjaLogic.m_iScore);
	}

	@Test
	public void aSlashKnocksAShurikenAwayAndKillsAnEn2() throws Exception
	{
		final NinjaLogic logic = Phone.Round();
		final Sprite enemy = Meet(logic, 65);
		Sprite shuriken = null;
		// Waits for a shuriken in slots 46-50 to come within 20 dots of the player, inside the 25
		// dots a rightward slash reaches.
		for(int i=0; i<60 && (shuriken == null || NinjaLogic.Fix16ToInt(shuriken.x) > Phone.X() + 20); i++)
		{
			logic.Frame();
			shuriken = Phone.Find(EN_WPN, 46, 51);
		}
		Phone.Press(logic, Canvas.KEY_NUM0);
		assertEquals(MISS, shuriken.type);
		Phone.Frames(logic, 20);
		// Knocked away, the shuriken rises, then falls past y 129 within these frames.
		assertEquals(NULL, shuriken.type);
		assertEquals(10, NinjaLogic.m_pPlayer.hp);

		// Standing 14 dots behind the enemy puts its left edge 8 dots ahead, within reach; the
		// slash's power 2 equals an EN2's hp.
		Phone.MoveTo(NinjaLogic.Fix16ToInt(enemy.x) - 14);
		Phone.Press(logic, Canvas.KEY_NUM0);
		assertTrue(enemy.ctr < 0);
		Phone.Frames(logic, 12);
		assertEquals(NULL, enemy.type);
		assertEquals(100, NinjaLogic.m_iScore);
	}

	@Test
	public void aSlashAndAShurikenTakeHpAndVibrateOnlyWhenOn() throws Exception
	{
		NinjaLogic logic = Phone.Round();
		DeviceControl.vibraEnd = 0;
		final Sprite slasher = Meet(logic, 64);
		// The EN1 walks in and slashes, and it hits on the fourth count of its slash.
		for(int i=0; i<60 && NinjaLogic.m_pPlayer.hp == 10; i++) logic.Frame();
		assertEquals(10 - 2, NinjaLogic.m_pPlayer.hp);
		assertEquals(1, slasher.attackStat);
		assertTrue(DeviceControl.vibraEnd > 0);
		// Blinking, the player cannot be hurt again, not even by touching the enemy.
		Phone.MoveTo(NinjaLogic.Fix16ToInt(slasher.x));
		Phone.Frames(logic, 5);
		assertEquals(10 - 2, NinjaLogic.m_pPlayer.hp);

		logic = Phone.Title();
		// Option 3 turns vibration off, and option 0 then starts a game.
		Phone.Pick(logic, 3);
		Phone.Pick(logic, 0);
		Phone.Play(logic);
		DeviceControl.vibraEnd = 0;
		Meet(logic, 65);
		for(int i=0; i<60 && NinjaLogic.m_pPlayer.hp == 10; i++) logic.Frame();
		assertEquals(10 - 2, NinjaLogic.m_pPlayer.hp);
		assertEquals(0, DeviceControl.vibraEnd);
	}

	@Test
	public void theBossComesWithItsTuneAndBeatenBringsRound2() throws Exception
	{
		final NinjaLogic logic = Phone.Round();
		BeatBoss(logic);
		assertEquals(1, NinjaLogic.m_iRound);
		assertEquals(0, NinjaLogic.m_iRoundCnt);
		assertEquals(1000, NinjaLogic.m_iScore);
	}

	@Test
	public void clearingRound3BringsRound4OnTheFirstMap() throws Exception
	{
		final NinjaLogic logic = Phone.Round();
		// This is the map as round 1 loads it; wrapping back to round 0 reloads it from the
		// strings, so every chip cleared since comes back.
		final byte[] map = NinjaLogic.m_pMap.clone();
		for(int i=0; i<3; i++) BeatBoss(logic);
		assertEquals(0, NinjaLogic.m_iRound);
		assertEquals(1, NinjaLogic.m_iRoundCnt);
		assertArrayEquals(map, NinjaLogic.m_pMap);
	}

	@Test
	public void theThirdBossFacingRightBleedsTheSecondEffectImage() throws Exception
	{
		final NinjaLogic logic = Phone.Round();
		BeatBoss(logic);
		BeatBoss(logic);
		Phone.MoveTo(920);
		logic.Frame();
		final Sprite boss = Phone.Find(BOSS1 + 2, 1, 21);
		boss.dir = 1;
		// Setting ctr to -6 by hand puts the boss within the 10 frames of bleeding that the canvas
		// draws.
		boss.ctr = -6;
		// The point is 16 dots right of the frame's left edge on screen and one dot under its top.
		assertEquals(0xFF0000, Pixel(logic, NinjaLogic.Fix16ToInt(boss.x) - boss.hotX - NinjaLogic.m_iOX + 16,
			NinjaLogic.Fix16ToInt(boss.y) - boss.hotY + 1));
	}

	@Test
	public void theCanvasDrawsAnEnemyWeaponInTheLastSlot() throws Exception
	{
		final NinjaLogic logic = Phone.Round();
		Meet(logic, 65);
		Sprite shuriken = null;
		for(int i=0; i<60 && shuriken == null; i++)
		{
			logic.Frame();
			shuriken = Phone.Find(EN_WPN, 46, 51);
		}
		// Empties slot 46 and puts the shuriken in slot 50, the last enemy-weapon slot, so the
		// pixel shows whether the canvas draws that far.
		NinjaLogic.m_pObject[46] = new Sprite();
		NinjaLogic.m_pObject[50] = shuriken;
		assertEquals(0xB4B4FF, Pixel(logic, NinjaLogic.Fix16ToInt(shuriken.x) - NinjaLogic.m_iOX,
			NinjaLogic.Fix16ToInt(shuriken.y) - 3));
	}
}
