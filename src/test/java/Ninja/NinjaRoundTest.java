/*
 * Plays round 1 through held and pressed keys and counted frames. It checks the round card, camera
 * scrolling, floors, walls, blocks, lost lives, game over and the soft keys. Positions are read in
 * dots from the player's 16.16 x and y, and the map is edited in place wherever a test needs a
 * pit.
 */
package Ninja;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Round 1's map: ground top at y 97, a floor at y 65 over x 96-159, a wall from x 256, the
 * moving platform at column 24 and falling blocks at columns 42-44.
 */
public class NinjaRoundTest
{
	static final int RIGHT = Canvas.KEY_NUM6;
	/**
	 * A row's top is 1 plus 16 times the row, so row 6 gives 97 and row 4 gives 65, both shifted
	 * into 16.16.
	 */
	static final int GROUND = 97 << 16, FLOOR = 65 << 16;

	/** Digs a pit in front of the start and walks into it. */
	static void FallInAPit(final NinjaLogic logic)
	{
		// Clears rows 6 and 7 of columns 3 and 4, x 48-79. The player falls only once both
		// corners, 5 dots to each side, are over the gap, and is lost below y 129.
		for(int k=6*64+3; k<8*64; k+=64) NinjaLogic.m_pMap[k] = NinjaLogic.m_pMap[k+1] = 0;
		Phone.Hold(logic, RIGHT, 20);
	}

	@Test
	public void startGameShowsTheRoundCardThenPlays() throws Exception
	{
		final NinjaLogic logic = Phone.Title();
		Phone.Pick(logic, 0);
		assertEquals(Phone.ROUND, NinjaLogic.m_iStage);
		assertEquals(3, NinjaLogic.m_iLives);
		// StartRound sets the counter to 35 on the first frame, and the next 15 frames take it
		// down to 20.
		Phone.Hold(logic, RIGHT, 16);
		// The card stands from 35 to 20 and nothing moves.
		assertEquals(Phone.GAME, NinjaLogic.m_iStage);
		assertEquals(20, NinjaLogic.m_iMessageCtr);
		assertEquals(24, Phone.X());
		// At 20, the first of these frames only counts down to 19; the second one moves the
		// player.
		Phone.Hold(logic, RIGHT, 2);
		assertTrue(Phone.X() > 24);
	}

	@Test
	public void walkingRightScrollsTheMap() throws Exception
	{
		final NinjaLogic logic = Phone.Round();
		Phone.Hold(logic, RIGHT, 30);
		assertEquals(Phone.X() - 64, NinjaLogic.m_iOX);
		assertEquals(NinjaLogic.m_iOX >> 4, NinjaLogic.m_iMapLeft);
		assertEquals(NinjaLogic.m_iMapLeft << 4, NinjaLogic.m_iDrawX);
		// Nine columns are drawn, as long as that stays inside the map's 64.
		assertEquals(NinjaLogic.m_iMapLeft + 9, NinjaLogic.m_iMapRight);
	}

	@Test
	public void jumpOntoAFloorDropThroughItAndAWallStops() throws Exception
	{
		final NinjaLogic logic = Phone.Round();
		// x 128 lies under the floor over columns 6-9.
		Phone.MoveTo(128);
		Phone.Press(logic, Canvas.KEY_NUM2);
		// Rising, the player passes through the floor, and lands on it only when coming down from
		// above its top.
		Phone.Frames(logic, 30);
		assertEquals(FLOOR, NinjaLogic.m_pPlayer.y);
		// DOWN arrives here as a game action, not a number key; over a floor rather than a wall,
		// it drops the player through.
		Phone.Press(logic, logic.getKeyCode(Canvas.DOWN));
		Phone.Frames(logic, 20);
		assertEquals(GROUND, NinjaLogic.m_pPlayer.y);
		Phone.Hold(logic, RIGHT, 50);
		// Column 16 is a wall in rows 4 and 5, so the right edge stops at 255, and x at 255 minus
		// the half width of 5.
		assertEquals(255 - 5, Phone.X());
	}

	@Test
	public void aMovingPlatformCarriesAndAFallingBlockFalls() throws Exception
	{
		final NinjaLogic logic = Phone.Round();
		Phone.MoveTo(370);
		// The platform sits at x 400 and spans 16 dots each side; four steps from 370 bring the
		// player's right edge, 387, onto it.
		Phone.Hold(logic, RIGHT, 4);
		final Sprite platform = NinjaLogic.m_pPlayer.onBlock;
		assertEquals(12, platform.type);
		final int x = NinjaLogic.m_pPlayer.x, bx = platform.x;
		Phone.Frames(logic, 10);
		// Blocks move before the player, who then takes on the platform's dx.
		assertEquals(platform.x - bx, NinjaLogic.m_pPlayer.x - x);
		assertTrue(platform.x > bx);
		assertEquals(GROUND, NinjaLogic.m_pPlayer.y);

		Phone.MoveTo(41*16 + 4);
		// One frame lets Camera and Spawn bring in the blocks at columns 42-44.
		Phone.Frames(logic, 1);
		Phone.Hold(logic, RIGHT, 4);
		final Sprite block = NinjaLogic.m_pPlayer.onBlock;
		assertEquals(11, block.type);
		// After eight frames of being stood on, the block falls; the player's left corner still
		// rests on column 41's ground.
		Phone.Frames(logic, 10);
		assertEquals(13, block.type);
		assertTrue(block.y > GROUND);
		Phone.Frames(logic, 20);
		// Below y 129 the block stops as type 10, a slot FreeSlot can hand out again.
		assertEquals(10, block.type);
	}

	@Test
	public void aPitCostsALifeAndTheRoundStartsAgain() throws Exception
	{
		final NinjaLogic logic = Phone.Round();
		FallInAPit(logic);
		assertEquals(2, NinjaLogic.m_iLives);
		assertEquals(Phone.ROUND, NinjaLogic.m_iStage);
		Phone.Frames(logic, 1);
		// The next frame runs StartRound, which reloads the map, so the dug-out wall chip 16 is
		// back.
		assertEquals(35, NinjaLogic.m_iMessageCtr);
		assertEquals(24, Phone.X());
		assertEquals(16, NinjaLogic.m_pMap[6*64+3]);
	}

	@Test
	public void theLastLifeShowsGameOverThenTheTitle() throws Exception
	{
		final NinjaLogic logic = Phone.Round();
		for(int i=0; i<3; i++)
		{
			Phone.Play(logic);
			FallInAPit(logic);
		}
		assertEquals(0, NinjaLogic.m_iLives);
		assertEquals(Phone.GAME, NinjaLogic.m_iStage);
		// The last life sets the counter to 100 while the stage stays GAME, and 30 more frames
		// bring it to 130.
		assertTrue(NinjaLogic.m_iMessageCtr >= 100);
		Phone.Frames(logic, 30);
		assertEquals(Phone.GAMEOVER, NinjaLogic.m_iStage);
		// Key 1 maps to no bit, but every press also sets KEY_ANY, which is enough to leave.
		Phone.Press(logic, Canvas.KEY_NUM1);
		assertEquals(Phone.TITLE, NinjaLogic.m_iStage);
	}

	@Test
	public void leftSoftKeyPausesAndResumes() throws Exception
	{
		final NinjaLogic logic = Phone.Round();
		Phone.Press(logic, Phone.SOFT_LEFT);
		assertTrue(NinjaLogic.m_bPauseFlag);
		Phone.Hold(logic, RIGHT, 5);
		// While paused, Game returns before anything moves.
		assertEquals(24, Phone.X());
		Phone.Press(logic, Phone.SOFT_LEFT);
		assertFalse(NinjaLogic.m_bPauseFlag);
		Phone.Hold(logic, RIGHT, 5);
		assertTrue(Phone.X() > 24);
	}

	@Test
	public void rightSoftKeyReturnsToTheTitle() throws Exception
	{
		final NinjaLogic logic = Phone.Round();
		Phone.Press(logic, Phone.SOFT_RIGHT);
		assertEquals(Phone.TITLE, NinjaLogic.m_iStage);
	}
}
