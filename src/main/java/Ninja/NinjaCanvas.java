/*
 * Draws each frame from the static state held in NinjaLogic, choosing the screen by the current
 * stage: a loader that loads one image per call behind a progress bar, the title menu, typed-out
 * instructions, a game-over line and the game scene. The game scene is built in layers: background
 * map chips, objects in slots 1..50 with their splash effects, the player in slot 0, foreground
 * chips over them, then the score, lives and health bar. Images live in one shared static array
 * that the loading stage fills. m_bRefresh asks the title, loading, help and game-over screens to
 * redraw their fixed parts, and every paint that runs to the end clears it.
 */
package Ninja;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NinjaCanvas
{
private static final byte STAGE_LOADING = 0;
private static final byte STAGE_TITLE = 10;
private static final byte STAGE_HELP = 20;
private static final byte STAGE_ROUND = 30;
private static final byte STAGE_GAME = 40;
private static final byte STAGE_CLEAR = 60;
private static final byte STAGE_GAMEOVER = 70;

/**
 * Slot numbers in m_pImage; the loader puts file "ImageNN.png" into slot NN.
 */
private static final byte IMG_EFFECT1 = 36;
private static final byte IMG_EFFECT2 = 37;
private static final byte IMG_SOUND = 38;	
private static final byte IMG_ZANKI = 39;	
private static final byte IMG_TITLE = 40;	
private static final byte IMG_LOGO = 41;	// logo only
private static final byte IMG_MAPBLOCK = 42;
private static final byte IMG_BG = 52;
private static final byte TOTAL_IMAGE = 52;
private static final byte PRELOAD_IMAGE = 52;
/**
 * Offsets within the map-block images; wall chips start after the IMG_BG_PASS pass chips, so chip
 * 16 uses IMG_MAPBLOCK + 3.
 */
private static final byte IMG_BG_PASS = 3;
private static final byte IMG_BG_WALL = 5;
private static final byte IMG_BG_MOVE = 0;
private static final byte IMG_BG_UPON = 2;
private static final byte IMG_BG_BACK = 3;
private static final byte IMG_BG_MAX = 13;
public static final byte BG_MOVE_START = 8;
public static final byte BG_BACK_START = 10;
/**
 * Chip codes 1..15 and 16..31 are drawn behind sprites, 48..63 in front of them, and 32..47 by
 * neither pass.
 */
private static final byte IMG_BG_WALL_BASE = 16; 
private static final byte IMG_BG_MOVE_BASE = 32; 
private static final byte IMG_BG_UPON_BASE = 48; 
private static final byte IMG_ENEMY_BASE = 64; 

/**
 * OBJ_MAX is the number of object slots, so paint walks slots 1..50 and then slot 0.
 */
private static final byte NPC_MAX = 20;
private static final byte MB_MAX = 20;
private static final byte MISS_PL_MAX = 5;
private static final byte MISS_EN_MAX = 5;
private static final byte OBJ_MAX = 51;

/**
 * Values of Sprite.type; TYPE_NULL and TYPE_STOP are never drawn, and types above TYPE_STOP are
 * drawn two chips lower.
 */
private static final byte TYPE_NULL = 0;
private static final byte TYPE_PCHAR = 1;
private static final byte TYPE_EN1 = 2;
private static final byte TYPE_EN2 = 3;
private static final byte TYPE_BOSS1 = 4;
private static final byte TYPE_BOSS2 = 5;
private static final byte TYPE_BOSS3 = 6;
private static final byte TYPE_PL_WPN = 7;
private static final byte TYPE_EN_WPN = 8;
private static final byte TYPE_MISS = 9;
private static final byte TYPE_STOP = 10;
private static final byte TYPE_FALL = 11;
private static final byte TYPE_MB = 12;
private static final byte TYPE_FALLING = 13;

/**
 * The map is stored row by row, so chip (column i, row j) sits at index j*64+i.
 */
private static final byte MAP_WIDTH = 64;
private static final byte MAP_HEIGHT = 8;
private static final byte MAP_CHIP_BITS = 4;
private static final byte MAP_CHIP_SIZE = 16;
private static final int MAP_DOT_WIDTH = (MAP_WIDTH << MAP_CHIP_BITS);
private static final int MAP_DOT_HEIGHT = (MAP_HEIGHT << MAP_CHIP_BITS);

/**
 * Top pixel of map row 0; each later row is 16 pixels lower.
 */
private static final int MIN_Y = 1;
private static final int MAX_Y = 129; 
private static final int SCREEN_WIDTH = 128;
private static final int SCREEN_HEIGHT = 128;
private static final int SCREEN_HALF_WIDTH = SCREEN_WIDTH >> 1;
private static final int BG_HEIGHT = 128;
private static final int BG_Y = 0;

private final int m_iWidth;
private final int m_iHeight;
private final int m_iWidthC;
private final int m_iHeightC;

private final NinjaLogic m_pLogic;
private final FontSmall m_pFont;
/**
 * Makes paint return at once while an earlier call has not yet finished.
 */
private boolean	m_bPainting;

public boolean m_bRefresh;
/**
 * Index of the next image to load, advanced once per loading-stage paint.
 */
public int m_iLoaded;

public static final Image m_pImage[] = new Image[TOTAL_IMAGE];

/**
 * Left x for each menu entry, indexed the same way as m_pOption.
 */
private static final byte m_pOptionX[] = { 43, 43, 47, 41, 46 };
private static final String m_pOption[] = 
	{"START[GAME", "INSTRUCTION", "MUSIC[", "VIBRATION[", "EXIT[GAME"};
private static final String m_pOnOff[] = { "ON", "OFF" };

private static final int BG_WIDTH[] = { 96, 264, 264 };
/**
 * Splash offset pairs (x, y) from an object's draw position; the row is a base plus dir: 0..1 for
 * EN1 and BOSS2, 2..3 for EN2 and BOSS1, and 4..9 as three pairs for the other types.
 */
private static final byte m_pBlood[][] = 
	{ {0,12},{16,12},{0,15},{16,15},{16,6},{16,6},{7,-3},{25,-3},{6,7},{26,7} };

private static final String m_sInstruction[] = 
	{ "<[INSTRUCTION[>","UP=2:[MOVE[UP", "DOWN=8:[MOVE[DOWN", 
		"LEFT=4:[MOVE[LEFT", "RIGHT=6:[MOVE[RIGHT", "5:[DART", 
		"0:[SLASH", "L:[PAUSE", "R:[RETURN", "<[PRESS[TO[RETURN[>" };
private static final int m_pInstruction[] = { 0,15,28,45,62,81,88,96,104,
	113,132 };


/**
 * Loaded ahead of the loader, which skips this slot, so the loading screen can show the logo from
 * its first frame.
 */
static
{
	m_pImage[IMG_LOGO] = LoadImage("/Image41.png");
}

NinjaCanvas(final NinjaLogic pLogic)
{
	m_pLogic = pLogic;	
	m_iWidth = m_pLogic.m_iWidth;
	m_iHeight = m_pLogic.m_iHeight;
	m_iWidthC = m_iWidth >> 1;
	m_iHeightC = m_iHeight >> 1;
	m_pFont = new FontSmall(m_iWidth, m_iHeight);
	m_bRefresh = true;
	m_bPainting = false;
	m_iLoaded = 0;
}

/**
 * Any non-zero reverse becomes a horizontal flip, so a sprite with dir 1 is drawn mirrored.
 */
private static void DrawImage(final Graphics g, final Image image, 
	int x, int y, int align, int reverse) 
{
	if(reverse != 0) reverse = DirectGraphics.FLIP_HORIZONTAL;
	final DirectGraphics dG = DirectUtils.getDirectGraphics(g);
	dG.drawImage(image, x, y, align, reverse);
}

/**
 * On failure the error is printed and null is returned, leaving that slot empty.
 */
private static Image LoadImage(final String sPath) {
	Image image = null;
	try {
		image = Image.createImage(sPath);
	} catch(final Exception pException) {
		System.out.println("[CANVAS] Error loading image: " + sPath);
		System.out.println(pException);
	}
	return image;
}

public void paint(final Graphics g) {
	if(m_bPainting) return;
	m_bPainting = true;
	g.setClip(0, 0, m_iWidth, m_iHeight);
	int x, y;
	final int iStage = NinjaLogic.m_iStage;
	final int iRound = NinjaLogic.m_iRound; 
	if(iStage == STAGE_GAME)
	{
		// Paused: only a white band with the word is drawn over the previous frame, which is not
		// cleared.
		if(NinjaLogic.m_bPauseFlag) {
			g.setColor(255, 255, 255);
			g.fillRect(0, m_iHeightC-5, m_iWidth, 9);
			FontSmall.DrawString(g, 54, m_iHeightC-3, "PAUSE");
			m_bRefresh = false;
			m_bPainting = false;
			return;
		}
		// While the message counter is 20..35 a full round-start screen is shown; round 1 in cycle
		// 1 reads 1 + 3 + 1 = 5.
		final int iMessageCtr = NinjaLogic.m_iMessageCtr;
		if(iMessageCtr >= 20 && iMessageCtr <= 35) {
			final int iRoundCnt = NinjaLogic.m_iRoundCnt;
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, m_iWidth, m_iHeight);
			FontSmall.DrawString(g, 38, m_iHeightC,"ROUND[" + (iRound + iRoundCnt*3 + 1) + "[START");
			m_bRefresh = false;
			m_bPainting = false;
			return;
		} 
		g.setColor(20, 14, 116);
		g.fillRect(0, 0, m_iWidth, m_iHeight);
		// Screen x of the first visible map column, after removing the camera offset m_iOX.
		x = NinjaLogic.m_iDrawX - NinjaLogic.m_iOX;
		for(int i=NinjaLogic.m_iMapLeft; i<NinjaLogic.m_iMapRight; i++)
		{
			y = MIN_Y; 
			for(int j=0; j<MAP_HEIGHT; y+=MAP_CHIP_SIZE, j++)
			{
				final byte chip = NinjaLogic.m_pMap[j*MAP_WIDTH+i];
				// Chip 0 is empty, and codes 32 and up are left to the foreground pass.
				if(chip == 0 || chip >= IMG_BG_MOVE_BASE) continue; 
				// Chip 3 gives 0 + 2 = 2, so image 44; chip 17 gives 0 + 3 + 1 = 4, so image 46.
				int type = (chip < IMG_BG_WALL_BASE ? IMG_BG_MOVE+(chip-1) : 
					IMG_BG_MOVE+IMG_BG_PASS+(chip-IMG_BG_WALL_BASE));
				if(chip >= IMG_ENEMY_BASE) continue; 
				type += IMG_MAPBLOCK;
				DrawImage(g, m_pImage[type], x, y, 
						Graphics.LEFT | Graphics.TOP, 0); 
			}
			x+= MAP_CHIP_SIZE;
		}
		// Draws slots 1..50; slot 0, the player, is drawn afterwards so it appears on top.
		for(int i=1; i < OBJ_MAX; i++)
		{
			final Sprite pWork = NinjaLogic.m_pObject[i];
			if(pWork.type == TYPE_NULL || pWork.type == TYPE_STOP) continue; 
			// Positions are fixed point; only x takes the camera offset, since the map does not
			// scroll vertically.
			x = NinjaLogic.Fix16ToInt(pWork.x) - pWork.hotX - NinjaLogic.m_iOX;
			y = NinjaLogic.Fix16ToInt(pWork.y) - pWork.hotY;
			// Blinking: types below BOSS1 show only on even ctr, bosses and later types also while
			// ctr is negative, and TYPE_FALL always; the unbraced if below is this if's body.
			if((pWork.ctr & 1) == 0 && pWork.type < TYPE_BOSS1 || 
				pWork.type >= TYPE_BOSS1 && (pWork.ctr < 0 || (pWork.ctr&1) == 0) ||
				pWork.type == TYPE_FALL)
			if(x >= NinjaLogic.m_iDrawX - NinjaLogic.m_iOX - pWork.patWidth && 
				x < NinjaLogic.m_iDrawX - NinjaLogic.m_iOX + SCREEN_WIDTH + pWork.patWidth)
			{
				if(pWork.type < TYPE_STOP) {
					DrawImage(g, m_pImage[pWork.patNo], x, y, 
							Graphics.LEFT | Graphics.TOP, pWork.dir);
					// A negative ctr plays a splash that drifts with ctr; for dir 0 and ctr -3 the
					// row-0 splash is drawn at (x - 3, y + 12 - 5 - 3 = y + 4).
					if(pWork.ctr < 0) { 
						int iSplashGap = 10;
						int iRise = -5;
						int iSign = 1;
						int iEffect = 0;
						if(pWork.dir == 1) iSign = -1;
						// After five frames the splash switches to the second effect image.
						if(pWork.ctr < -5) iEffect = 1;
						if(pWork.type == TYPE_EN1 || pWork.type == TYPE_BOSS2) {
							DrawImage(g, m_pImage[IMG_EFFECT1+iEffect], 
								x+m_pBlood[pWork.dir][0]+iSign * pWork.ctr, 
								y+m_pBlood[pWork.dir][1]+iRise+pWork.ctr, 
									Graphics.LEFT | Graphics.TOP, pWork.dir);	
						}
						else if(pWork.type == TYPE_EN2 || pWork.type == TYPE_BOSS1) {
							DrawImage(g, m_pImage[IMG_EFFECT1+iEffect], 
								x+m_pBlood[2+pWork.dir][0]+iSign * pWork.ctr, 
								y+m_pBlood[2+pWork.dir][1]+iRise+pWork.ctr, 
								Graphics.LEFT | Graphics.TOP, pWork.dir);	
						}
						else { 
							for(int k=0; k<3; k++) {
								DrawImage(g, m_pImage[IMG_EFFECT1+iEffect], 
									x+m_pBlood[4+(k<<1)+pWork.dir][0]+iSign*(pWork.ctr+iSplashGap), 
									y+m_pBlood[4+(k<<1)+pWork.dir][1]+pWork.ctr, 
									Graphics.LEFT | Graphics.TOP, pWork.dir);
							}
						}
						// The two bosses add a second splash on their side, further out by
						// iSplashGap.
						if(pWork.type == TYPE_BOSS2) { 
							DrawImage(g, m_pImage[IMG_EFFECT1+iEffect], 
								x+m_pBlood[pWork.dir][0]+iSign * (pWork.ctr+iSplashGap), 
								y+m_pBlood[pWork.dir][1]+pWork.ctr, 
								Graphics.LEFT | Graphics.TOP, pWork.dir);	
						}
						else if(pWork.type == TYPE_BOSS1) { 
							DrawImage(g, m_pImage[IMG_EFFECT1+iEffect], 
								x+m_pBlood[pWork.dir+2][0]+iSign * (pWork.ctr+iSplashGap), 
								y+m_pBlood[pWork.dir+2][1]+pWork.ctr, 
								Graphics.LEFT | Graphics.TOP, pWork.dir);	
						}
						// The second set uses the opposite direction's row and sign, and k also
						// picks the image: dir 0 gives row 1 with the second effect, dir 1 gives
						// row 0 with the first.
						int k = 0;
						if(pWork.dir == 0) { k = 1; iSign = -1; }
						else iSign = 1;
							
						if(pWork.type == TYPE_BOSS2) {
							DrawImage(g, m_pImage[IMG_EFFECT1+k], 
								x+m_pBlood[k][0]+iSign*pWork.ctr, 
								y+m_pBlood[k][1]+iRise+pWork.ctr, 
								Graphics.LEFT | Graphics.TOP, pWork.dir);
							DrawImage(g, m_pImage[IMG_EFFECT1+k], 
								x+m_pBlood[k][0]+iSign*(pWork.ctr+iSplashGap), 
								y+m_pBlood[k][1]+iRise+pWork.ctr, 
								Graphics.LEFT | Graphics.TOP, pWork.dir);
						}
						else if(pWork.type == TYPE_BOSS1) {
							DrawImage(g, m_pImage[IMG_EFFECT1+k], 
								x+m_pBlood[k+2][0]+iSign*pWork.ctr, 
								y+m_pBlood[k+2][1]+iRise+pWork.ctr, 
								Graphics.LEFT | Graphics.TOP, pWork.dir);
							DrawImage(g, m_pImage[IMG_EFFECT1+k], 
								x+m_pBlood[k+2][0]+iSign*(pWork.ctr+iSplashGap), 
								y+m_pBlood[k+2][1]+pWork.ctr, 
								Graphics.LEFT | Graphics.TOP, pWork.dir);
						}
						else if(pWork.type == TYPE_BOSS3) {
							for(int l=0; l<3; l++) {
								DrawImage(g, m_pImage[IMG_EFFECT1+k], 
									x+m_pBlood[k+4+(l<<1)][0]+iSign*pWork.ctr, 
									y+m_pBlood[k+4+(l<<1)][1]+pWork.ctr, 
									Graphics.LEFT | Graphics.TOP, pWork.dir);
							}
						}
					} 
				} 
				else {
					// TYPE_FALL, TYPE_MB and TYPE_FALLING are drawn 32 pixels (two chips) below
					// their stored position.
					y+=MAP_CHIP_SIZE<<1;
					DrawImage(g, m_pImage[pWork.patNo], x, y, 
							Graphics.LEFT | Graphics.TOP, pWork.dir);
				} 
			} 
		} 
		final Sprite pWork = NinjaLogic.m_pObject[0];
		x = NinjaLogic.Fix16ToInt(pWork.x) - pWork.hotX - NinjaLogic.m_iOX;
		y = NinjaLogic.Fix16ToInt(pWork.y) - pWork.hotY;
		// The player blinks on odd ctr and has no splash effect.
		if((pWork.ctr & 1) == 0) 
			DrawImage(g, m_pImage[pWork.patNo], x, y, 
							Graphics.LEFT | Graphics.TOP, pWork.dir);
		x = NinjaLogic.m_iDrawX - NinjaLogic.m_iOX;
		for(int i=NinjaLogic.m_iMapLeft; i<NinjaLogic.m_iMapRight; i++)
		{
			y = MIN_Y; 
			for(int j=0;j<MAP_HEIGHT; y+=MAP_CHIP_SIZE, j++)
			{
				final byte chip = NinjaLogic.m_pMap[j*MAP_WIDTH+i];
				// Foreground chips cover sprites; chip 48 maps to 8 + 0 + 42 = image 50.
				if(chip >= IMG_BG_UPON_BASE && chip < IMG_ENEMY_BASE) {
					DrawImage(g, m_pImage[BG_MOVE_START+(chip-IMG_BG_UPON_BASE)+IMG_MAPBLOCK], 
						x, y, Graphics.LEFT | Graphics.TOP, 0); 
				}
			}
			x+= MAP_CHIP_SIZE;
		}
		final int iScore = NinjaLogic.m_iScore;
		FontSmall.DrawString(g, 2, 2, "SCORE:[" + iScore);
		DrawImage(g, m_pImage[IMG_ZANKI], 2, 9, 
						Graphics.LEFT | Graphics.TOP, 0); 
		FontSmall.DrawString(g, 16, 13, String.valueOf(NinjaLogic.m_iLives));
		
		g.setColor(255, 255, 255);
		g.drawRect(94, 2, 30, 4);								
		// The fill is scaled to the 30-pixel frame, e.g. hp 5 of 10 gives 15 pixels; hp_max must
		// be non-zero.
		final int iHp = NinjaLogic.m_pPlayer.hp * 30 / NinjaLogic.m_pPlayer.hp_max;
		g.setColor(255, 220, 160);
		g.fillRect(95, 3, iHp, 3);
		if(NinjaLogic.m_iMessageCtr >= 100) {
			FontSmall.DrawString(g, 46, m_iHeightC, "GAME[OVER");
		}
		// White flashes on boss counter 20, 22 and 24, with the clear message shown from 20 on.
		if(NinjaLogic.m_iBossCtr == 20 || NinjaLogic.m_iBossCtr == 22 || 
			NinjaLogic.m_iBossCtr == 24) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, m_iWidth, m_iHeight);
		}
		if(NinjaLogic.m_iBossCtr >= 20)	
			FontSmall.DrawString(g, 42, m_iHeightC, "ROUND[CLEAR");
	} 
	else if(iStage == STAGE_TITLE) {
		if(m_bRefresh) {		
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, m_iWidth, m_iHeight);
			DrawImage(g, m_pImage[IMG_TITLE], m_iWidthC, 4, 
					Graphics.HCENTER | Graphics.TOP, 0); 
			FontSmall.DrawString(g, 22, 110, "POWERED[BY[ACMEPLAY;");
			FontSmall.DrawString(g, 21, 116, "LICENSED[BY[EXAMPLE[LTD;");
			FontSmall.DrawString(g, 26, 122, "ALL[RIGHTS[RESERVED;");
			
			// Highlight bar behind the middle menu row (y = 92), the selected entry; its colour
			// changes once m_iDebug reaches 8.
			g.setColor(190, 255, 160);
			if(NinjaLogic.m_iDebug >= 8) g.setColor(190, 160,255);
			g.fillRect(0, 91, m_iWidth, 7);
	
			y = 83;
			for(int i=0; i<3; i++)
			{
				// Shows the previous, selected and next entries, wrapping modulo 5; adding 5 keeps
				// the value non-negative, so option 0 shows entries 4, 0, 1.
				final int iOption = (NinjaLogic.m_iOption -1 + 5 + i)%5;
				
				String sWork = m_pOption[iOption];
				// Entries 2 and 3 get ON or OFF from the matching setting.
				if(iOption == 2) {
					if(NinjaLogic.m_bSoundOn)
						sWork += m_pOnOff[0];
					else
						sWork += m_pOnOff[1];					
				}
				if(iOption == 3) {
					if(NinjaLogic.m_bVibrateOn)
						sWork += m_pOnOff[0];
					else
						sWork += m_pOnOff[1];					
				}
				FontSmall.DrawString(g, m_pOptionX[iOption], y, sWork);
				y += 9;
			}
			// The logo slot is cleared once the title has been drawn.
			m_pImage[IMG_LOGO] = null;		
		}	
	}
	else if(iStage == STAGE_LOADING) {
		
		// One image is loaded per paint so the bar can advance between frames; the name is padded
		// to two digits, so index 7 loads "/Image07.png".
		if(m_iLoaded < PRELOAD_IMAGE ) 
		{
			String s = "Image";
			if(m_iLoaded < 10) s += "0";
			s += m_iLoaded;
			// The logo slot and slot 8 are skipped and keep their current value.
			if(m_iLoaded != IMG_LOGO && m_iLoaded != BG_MOVE_START) 
				m_pImage[m_iLoaded] = LoadImage("/" + s + ".png"); 
			m_iLoaded++;
			if(m_bRefresh) {
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, m_iWidth, m_iHeight);
				g.setColor(4, 142, 60);
				g.fillRect(20, m_iHeightC+4,88, 6);
				FontSmall.DrawString(g, 35, m_iHeightC+12, "JUST[A[MOMENT;;;");
				DrawImage(g, m_pImage[IMG_LOGO], m_iWidthC, m_iHeightC,
						Graphics.HCENTER | Graphics.BOTTOM, 0);
			}
			// Scales progress to 86 pixels inside the 88-pixel frame: 1*86/52 = 1 after the first
			// image, 86 after all 52.
			final int iWork = (m_iLoaded*86/PRELOAD_IMAGE);
			g.setColor(212,242,148);
			g.fillRect(21, m_iHeightC+5,iWork, 4);
		}
	}
	else if(iStage == STAGE_GAMEOVER) {
		if(m_bRefresh) {
			FontSmall.DrawString(g, 46, m_iHeightC, "GAME[OVER");
		}
	}	
	else if(iStage == STAGE_HELP) {
		if(m_bRefresh) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, m_iWidth, m_iHeight);
		}
		y=12;
		// Only the line currently being typed is drawn (i = 99 ends the loop); earlier lines stay
		// from earlier frames because the screen is cleared only on refresh.
		for(int i=0; i<m_sInstruction.length; i++)
		{
			final String str = m_sInstruction[i];
			final int iCounter = NinjaLogic.m_iCounter;
			if(iCounter > m_pInstruction[i] && iCounter < m_pInstruction[i+1]) {
				FontSmall.DrawString(g, 20, y, 
					str.substring(0, iCounter-m_pInstruction[i]+1));
				i = 99;
			}
			y+=9;
			// A blank line follows the heading.
			if(i == 0) y+=9;
		}
	}
	m_bRefresh = false;
	m_bPainting = false;
}
}
