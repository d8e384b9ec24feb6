package Ninja;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Holds the game's state and logic in statics, which NinjaCanvas reads to draw. A frame thread
 * steps the current stage, repaints and sleeps the rest of the frame.
 */
public class NinjaLogic extends Canvas implements Runnable
{
private static final byte STAGE_LOADING = 0;
private static final byte STAGE_TITLE = 10;
private static final byte STAGE_HELP = 20;
private static final byte STAGE_ROUND = 30;
private static final byte STAGE_GAME = 40;
private static final byte STAGE_CLEAR = 60;
private static final byte STAGE_GAMEOVER = 70;

private static final byte TOTAL_IMAGE = 52;
private static final byte OPTION_MAX = 5;
private static final int HELP_END = 132;	// the canvas's last help threshold
private static final int FRAME_TIME = 80;	// ms
private static final String RECORD_NAME = "NinjaOption";

private static final byte NPC_MAX = 20;
private static final byte MB_MAX = 20;
private static final byte MISS_PL_MAX = 5;
private static final byte MISS_EN_MAX = 5;
private static final byte OBJ_MAX = 51;
private static final byte NPC_START = 1;
private static final byte MB_START = NPC_START + NPC_MAX;
private static final byte MISS_PL_START = MB_START + MB_MAX;
private static final byte MISS_EN_START = MISS_PL_START + MISS_PL_MAX;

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

private static final byte ROUND_MAX = 3;
private static final byte MAP_WIDTH = 64;
private static final byte MAP_HEIGHT = 8;
private static final byte MAP_CHIP_BITS = 4;
private static final byte MAP_CHIP_SIZE = 16;
private static final int MAP_DOT_WIDTH = (MAP_WIDTH << MAP_CHIP_BITS);
private static final byte IMG_BG_WALL_BASE = 16; 
private static final byte IMG_BG_MOVE_BASE = 32; 
private static final byte IMG_BG_UPON_BASE = 48; 
private static final byte IMG_ENEMY_BASE = 64; 

private static final int MIN_Y = 1;
private static final int MAX_Y = 129; 
private static final int SCREEN_WIDTH = 128;
private static final int SCREEN_HALF_WIDTH = SCREEN_WIDTH >> 1;

// Keys, as bits of m_iKey (held) and m_iKeyTrg (pressed since the last frame)
private static final int KEY_UP = 1;
private static final int KEY_DOWN = 2;
private static final int KEY_LEFT = 4;
private static final int KEY_RIGHT = 8;
private static final int KEY_FIRE = 16;
private static final int KEY_SLASH = 32;
private static final int KEY_SOFT_L = 64;
private static final int KEY_SOFT_R = 128;
private static final int KEY_ANY = 256;
private static final int SOFT_LEFT = -6;
private static final int SOFT_RIGHT = -7;

// Speeds are 16.16 fixed point, like Sprite x and y.
private static final int FIX_BITS = 16;
private static final int GRAVITY = 0xC000;
private static final int FALL_SPEED = 8 << FIX_BITS;
private static final int JUMP_SPEED = 8 << FIX_BITS;
private static final int WALK_SPEED = 3 << FIX_BITS;
private static final int ENEMY_SPEED = 1 << FIX_BITS;
private static final int BOSS_SPEED = 2 << FIX_BITS;
private static final int DART_SPEED = 6 << FIX_BITS;
private static final int SHURIKEN_SPEED = 3 << FIX_BITS;
private static final int KNOCK_SPEED = 4 << FIX_BITS;
private static final int MB_SPEED = 1 << FIX_BITS;
private static final int MB_RANGE = 48 << FIX_BITS;

private static final byte PAT_WALK = 1;
private static final byte PAT_JUMP = 2;
private static final byte PAT_SLASH = 3;
private static final int SLASH_TIME = 4;
private static final int SLASH_REACH = 20;
private static final int ENEMY_SLASH_HIT = 4;
private static final int ENEMY_SLASH_TIME = 8;
private static final int ENEMY_REST = 16;
private static final int THROW_TIME = 24;
private static final int THROW_POSE = 4;
private static final int THROW_RANGE = 112;
private static final int KEEP_NEAR = 48;
private static final int KEEP_FAR = 80;
private static final int BLOOD_TIME = 10;
private static final int BLINK_TIME = 20;
private static final int FALL_TIME = 8;
private static final int MESSAGE_ROUND = 35;
private static final int MESSAGE_PLAY = 20;
private static final int MESSAGE_GAMEOVER = 100;
private static final int GAMEOVER_END = MESSAGE_GAMEOVER + 30;
private static final int BOSS_CLEAR = 70;
private static final int SCORE_ENEMY = 100;
private static final int SCORE_BOSS = 1000;

/**
 * Indexed by type: first frame, frame width and height, half width, height, hp and attack power.
 */
private static final byte m_pSpriteData[][] = {
	{  0,  0,  0,  0,  0,  0, 0 },	// TYPE_NULL
	{  0, 16, 16,  5, 14, 10, 2 },	// TYPE_PCHAR, pw is its slash
	{  4, 16, 16,  6, 14,  1, 2 },	// TYPE_EN1
	{  6, 16, 16,  6, 14,  2, 1 },	// TYPE_EN2
	{ 11, 32, 32, 12, 28,  8, 3 },	// TYPE_BOSS1
	{ 13, 32, 32, 12, 28, 10, 3 },	// TYPE_BOSS2
	{ 15, 32, 32, 12, 28, 12, 3 },	// TYPE_BOSS3
	{  9,  8,  3,  4,  3,  0, 1 },	// TYPE_PL_WPN, the dart
	{ 10,  6,  6,  3,  6,  0, 2 },	// TYPE_EN_WPN, the shuriken
	{ 10,  6,  6,  3,  6,  0, 0 },	// TYPE_MISS
	{ 18, 16, 16,  8, 16,  0, 0 },	// TYPE_STOP
	{ 18, 16, 16,  8, 16,  0, 0 },	// TYPE_FALL
	{ 17, 32,  8, 16,  8,  0, 0 } };	// TYPE_MB

/**
 * One map a round, a String a row, each chip char - '0': 0 empty, 1-3 floors, @-D walls, P the
 * moving platform, Q a falling block, ` and a foreground, p and q enemies, r s t the bosses.
 */
private static final String m_sMap[][] = {
	{
		"0000000000000000000000000000000000000000000000000000000000000000",
		"0000000000000000000000000000000000000000000000000000000000000000",
		"000000000000000000000000000000000000003333000000000000000000000D",
		"000000000000000000000000000000000000p00000000000000000000000000D",
		"0000001111000000B0000000000000000222220000000000000000000000000D",
		"0000000000000000B000p000000000q0000000000000000`a0p00q0C0000r00D",
		"@@@@@@@@@@@@@@@@@@@@@@@@P000@@@@@@@@@@@@@@QQQ@@@@@@@@@@@@@@@@@@@",
		"AAAAAAAAAAAAAAAAAAAAAAAA0000AAAAAAAAAAAAAA000AAAAAAAAAAAAAAAAAAA"
	},
	{
		"0000000000000000000000000000000000000000000000000000000000000000",
		"0000000000000000000000000000000000000000000000000000000000000000",
		"000000000000000000000000000000000q00000000000000000000000000000D",
		"000000000000000000000000000000033333000000000000000000000000000D",
		"00000222200001P000001000000B0000000000000000000000000000C000000D",
		"000000000000p0000000000q00BB00p00000000000p0`a000000q0p0C000s00D",
		"@@@@@@@@@@@@@@000000@@@@@@@@@@@@@@@@@QQQ@@@@@@@P000@@@@@@@@@@@@@",
		"AAAAAAAAAAAAAA000000AAAAAAAAAAAAAAAAA000AAAAAAA0000AAAAAAAAAAAAA"
	},
	{
		"0000000000000000000000000000000000000000000000000000000000000000",
		"000000000q000000000000000000000000000000000000000000000000000000",
		"000000003330000000000000000000000000000000000000000000000000000D",
		"0000000000000000000000000000000000000000p0000000000000000000000D",
		"000003330000000000000000001P00000100002222200000000000000000000D",
		"00000000000000p000000B00q0000000000p00000000a`0000q0p0000000t00D",
		"@@@@@@@@@@@@@@@@QQQ@@@@@@@@000000@@@@@@@@@@@@@@00@@@@@QQQ@@@@@@@",
		"AAAAAAAAAAAAAAAA000AAAAAAAA000000AAAAAAAAAAAAAA00AAAAA000AAAAAAA"
	} };

static int m_iStage = STAGE_LOADING;
static int m_iRound;
static int m_iRoundCnt;
static int m_iMessageCtr;
static boolean m_bPauseFlag;
static int m_iDrawX;
static int m_iOX;
static int m_iMapLeft;
static int m_iMapRight;
static final byte m_pMap[] = new byte[MAP_WIDTH * MAP_HEIGHT];
/**
 * 0 the player, 1-20 enemies, 21-40 blocks, 41-45 the player's darts, 46-50 enemy weapons.
 */
static final Sprite m_pObject[] = new Sprite[OBJ_MAX];
static final Sprite m_pPlayer;
static int m_iScore;
static int m_iLives;
static int m_iBossCtr;
static int m_iDebug;
static int m_iOption;
static boolean m_bSoundOn = true;
static boolean m_bVibrateOn = true;
static int m_iCounter;

final int m_iWidth;
final int m_iHeight;
final GameEffect m_pEffect;
Thread m_pThread;

private final NinjaMIDlet m_pMIDlet;
private final NinjaCanvas m_pCanvas;
private final GameRecord m_pRecord;
private int m_iKey;
private int m_iKeyTrg;
private int m_iSpawnCol;

static
{
	for(int i=0; i<OBJ_MAX; i++) m_pObject[i] = new Sprite();
	m_pPlayer = m_pObject[0];
}

NinjaLogic(final NinjaMIDlet pMIDlet)
{
	m_pMIDlet = pMIDlet;
	setFullScreenMode(true);
	m_iWidth = getWidth();
	m_iHeight = getHeight();
	m_pCanvas = new NinjaCanvas(this);
	m_pEffect = new GameEffect();
	// One record holds the music and vibration settings; the first start writes it.
	m_pRecord = new GameRecord(RECORD_NAME);
	if(m_pRecord.GetTotalRecord() == 0) {
		m_pRecord.AddRecord(OptionString());
	} else {
		final String sOption = m_pRecord.LoadRecord();
		m_bSoundOn = sOption.charAt(0) == '1';
		m_bVibrateOn = sOption.charAt(1) == '1';
	}
}

static int Fix16ToInt(final int i)
{
	return i >> FIX_BITS;
}

protected void paint(final Graphics g)
{
	m_pCanvas.paint(g);
}

void start()
{
	if(m_pThread != null) return;
	if(m_bSoundOn) m_pEffect.resume();
	m_pThread = new Thread(this);
	m_pThread.start();
}

/**
 * Ends the frame thread after its current frame. A round in play is paused.
 */
void stop()
{
	if(m_iStage == STAGE_GAME) m_bPauseFlag = true;
	m_pThread = null;
	m_pEffect.pause();
}

public void run()
{
	while(m_pThread == Thread.currentThread())
	{
		final long lStart = System.currentTimeMillis();
		Frame();
		final long lWait = FRAME_TIME - (System.currentTimeMillis() - lStart);
		if(lWait > 0) {
			try { Thread.sleep(lWait); } catch(final InterruptedException e) {}
		}
	}
}

/**
 * Paints the last step, then steps the current stage; after EXIT GAME nothing is painted.
 */
void Frame()
{
	repaint();
	serviceRepaints();
	final int iTrg = m_iKeyTrg;
	m_iKeyTrg = 0;
	switch(m_iStage)
	{
	case STAGE_LOADING:
		// The canvas loads one image a paint.
		if(m_pCanvas.m_iLoaded >= TOTAL_IMAGE) {
			GoTitle();
			// With music on the tune plays from the title, so MUSIC has a tune to stop.
			if(m_bSoundOn) m_pEffect.PlayBGM();
		}
		break;
	case STAGE_TITLE:
		Title(iTrg);
		break;
	case STAGE_HELP:
		// The canvas types the lines out as the counter rises.
		if(iTrg != 0) GoTitle();
		else if(m_iCounter < HELP_END) m_iCounter++;
		break;
	case STAGE_ROUND:
		StartRound();
		break;
	case STAGE_GAME:
		Game(iTrg);
		break;
	case STAGE_CLEAR:
		if(++m_iRound >= ROUND_MAX) {
			m_iRound = 0;
			m_iRoundCnt++;
		}
		m_iStage = STAGE_ROUND;
		break;
	case STAGE_GAMEOVER:
		if(iTrg != 0) GoTitle();
		break;
	}
}

protected void keyPressed(final int keyCode)
{
	final int iBit = KeyBit(keyCode);
	m_iKey |= iBit;
	m_iKeyTrg |= iBit | KEY_ANY;
}

protected void keyReleased(final int keyCode)
{
	m_iKey &= ~KeyBit(keyCode);
}

/**
 * Game actions and the number keys both count.
 */
private int KeyBit(final int keyCode)
{
	if(keyCode == SOFT_LEFT) return KEY_SOFT_L;
	if(keyCode == SOFT_RIGHT) return KEY_SOFT_R;
	if(keyCode == KEY_NUM0) return KEY_SLASH;
	int iAction = 0;
	try {
		iAction = getGameAction(keyCode);
	} catch(final IllegalArgumentException e) {}
	if(keyCode == KEY_NUM2 || iAction == UP) return KEY_UP;
	if(keyCode == KEY_NUM8 || iAction == DOWN) return KEY_DOWN;
	if(keyCode == KEY_NUM4 || iAction == LEFT) return KEY_LEFT;
	if(keyCode == KEY_NUM6 || iAction == RIGHT) return KEY_RIGHT;
	if(keyCode == KEY_NUM5 || iAction == FIRE) return KEY_FIRE;
	return 0;
}

private void GoTitle()
{
	m_iStage = STAGE_TITLE;
	m_bPauseFlag = false;
	m_pCanvas.m_bRefresh = true;
}

private void Title(final int iTrg)
{
	if((iTrg & KEY_UP) != 0) m_iOption = (m_iOption + OPTION_MAX - 1) % OPTION_MAX;
	if((iTrg & KEY_DOWN) != 0) m_iOption = (m_iOption + 1) % OPTION_MAX;
	if((iTrg & KEY_FIRE) != 0) {
		switch(m_iOption)
		{
		case 0:	// START GAME
			m_pMIDlet.StartGame();
			break;
		case 1:	// INSTRUCTION
			m_iStage = STAGE_HELP;
			m_iCounter = 0;
			break;
		case 2:	// MUSIC
			m_bSoundOn = !m_bSoundOn;
			if(m_bSoundOn) m_pEffect.PlayBGM();
			else m_pEffect.StopSound();
			m_pRecord.UpdateRecord(OptionString());
			break;
		case 3:	// VIBRATION
			m_bVibrateOn = !m_bVibrateOn;
			m_pRecord.UpdateRecord(OptionString());
			break;
		case 4:	// EXIT GAME
			m_pRecord.CloseRecord();
			m_pMIDlet.QuitGame();
			break;
		}
	}
	if(iTrg != 0) m_pCanvas.m_bRefresh = true;
}

private static String OptionString()
{
	return (m_bSoundOn ? "1" : "0") + (m_bVibrateOn ? "1" : "0");
}

void InitGame()
{
	m_iScore = 0;
	m_iLives = 3;
	m_iRound = 0;
	m_iRoundCnt = 0;
	m_iStage = STAGE_ROUND;
}

private void StartRound()
{
	for(int j=0; j<MAP_HEIGHT; j++)
	{
		for(int i=0; i<MAP_WIDTH; i++)
			m_pMap[j*MAP_WIDTH+i] = (byte)(m_sMap[m_iRound][j].charAt(i) - '0');
	}
	for(int i=0; i<OBJ_MAX; i++) m_pObject[i].type = TYPE_NULL;
	SetSprite(m_pPlayer, TYPE_PCHAR, 24, MIN_Y + 6*MAP_CHIP_SIZE);
	Camera();
	m_iSpawnCol = 0;
	m_iMessageCtr = MESSAGE_ROUND;
	m_iBossCtr = 0;
	m_bPauseFlag = false;
	if(m_bSoundOn) m_pEffect.PlayBGM();
	m_iStage = STAGE_GAME;
}

private void Game(final int iTrg)
{
	if((iTrg & KEY_SOFT_R) != 0) {
		GoTitle();
		return;
	}
	if((iTrg & KEY_SOFT_L) != 0) m_bPauseFlag = !m_bPauseFlag;
	if(m_bPauseFlag) return;
	if(m_iMessageCtr >= MESSAGE_GAMEOVER) {
		// GAME OVER stands over the still frame for a while.
		if(++m_iMessageCtr >= GAMEOVER_END) {
			m_iStage = STAGE_GAMEOVER;
			m_pCanvas.m_bRefresh = true;
		}
		return;
	}
	// The round card: nothing moves.
	if(m_iMessageCtr >= MESSAGE_PLAY) {
		m_iMessageCtr--;
		return;
	}
	MoveBlocks();
	MovePlayer(iTrg);
	Camera();
	Spawn();
	for(int i=NPC_START; i<MB_START; i++)
	{
		if(m_pObject[i].type != TYPE_NULL) MoveEnemy(m_pObject[i]);
	}
	MoveWeapons();
	final Sprite p = m_pPlayer;
	if(m_iBossCtr > 0 && ++m_iBossCtr >= BOSS_CLEAR) {
		m_iStage = STAGE_CLEAR;
	} else if(Fix16ToInt(p.y) - p.sizeH > MAX_Y || p.hp <= 0) {
		if(--m_iLives > 0) m_iStage = STAGE_ROUND;
		else m_iMessageCtr = MESSAGE_GAMEOVER;
	}
}

private void MovePlayer(final int iTrg)
{
	final Sprite p = m_pPlayer;
	final int x = Fix16ToInt(p.x);
	final int y = Fix16ToInt(p.y);
	if(p.ctr > 0) p.ctr--;
	// A moving platform carries the player who stands on it.
	if(p.onBlock != null) p.x += p.onBlock.dx;
	p.dx = 0;
	if((m_iKey & KEY_LEFT) != 0) {
		p.dx = -WALK_SPEED;
		p.dir = 1;
	} else if((m_iKey & KEY_RIGHT) != 0) {
		p.dx = WALK_SPEED;
		p.dir = 0;
	}
	if(p.jumpFlg == 0) {
		if((m_iKey & KEY_UP) != 0) p.dy = -JUMP_SPEED;
		// Only a floor is dropped through, not a wall or a block.
		else if((m_iKey & KEY_DOWN) != 0 && p.onBlock == null)
			p.throughFlag = !IsWall(x - p.sizeL, y) && !IsWall(x + p.sizeR, y);
	}
	if((iTrg & KEY_FIRE) != 0) {
		final Sprite w = FreeSlot(MISS_PL_START, MISS_PL_MAX);
		if(w != null) {
			SetSprite(w, TYPE_PL_WPN, x, y - 6);
			w.dir = p.dir;
			w.dx = p.dir == 0 ? DART_SPEED : -DART_SPEED;
		}
	}
	if((iTrg & KEY_SLASH) != 0 && p.attackStat == 0) {
		p.attackStat = 1;
		p.attackCnt = SLASH_TIME;
	}
	MoveChar(p);
	final int iMin = p.sizeL << FIX_BITS;
	final int iMax = (MAP_DOT_WIDTH - p.sizeR) << FIX_BITS;
	if(p.x < iMin) p.x = iMin;
	if(p.x > iMax) p.x = iMax;
	p.patNo = p.attackStat != 0 ? PAT_SLASH : p.jumpFlg != 0 ? PAT_JUMP : p.dx != 0 ? PAT_WALK : 0;
	if(p.attackStat != 0) {
		// The slash hits what is within reach, and knocks enemy weapons away.
		for(int i=NPC_START; i<OBJ_MAX; i++)
		{
			final Sprite s = m_pObject[i];
			if(s.type >= TYPE_EN1 && s.type <= TYPE_BOSS3 && s.ctr >= 0 && InReach(p, s)) {
				Damage(s, p.pw);
			} else if(s.type == TYPE_EN_WPN && InReach(p, s)) {
				s.type = TYPE_MISS;
				s.dx = p.dir == 0 ? KNOCK_SPEED : -KNOCK_SPEED;
				s.dy = -KNOCK_SPEED;
			}
		}
		if(--p.attackCnt <= 0) p.attackStat = 0;
	}
}

private void MoveEnemy(final Sprite e)
{
	if(e.ctr < 0) {
		// Bleeding: the canvas draws blood while ctr < 0.
		if(--e.ctr >= -BLOOD_TIME) return;
		if(e.hp > 0) {
			e.ctr = 0;
			return;
		}
		m_iScore += e.type >= TYPE_BOSS1 ? SCORE_BOSS : SCORE_ENEMY;
		if(e.type >= TYPE_BOSS1) m_iBossCtr = 1;
		e.type = TYPE_NULL;
		return;
	}
	final Sprite p = m_pPlayer;
	final int iDist = Fix16ToInt(p.x) - Fix16ToInt(e.x);
	final int iAbs = Math.abs(iDist);
	// EN1 and BOSS2 slash, EN2 and BOSS1 throw, BOSS3 does both.
	final boolean bSlash = e.type == TYPE_EN1 || e.type >= TYPE_BOSS2;
	final boolean bThrow = e.type == TYPE_EN2 || e.type == TYPE_BOSS1 || e.type == TYPE_BOSS3;
	e.attackCnt++;
	e.dx = 0;
	if(e.attackStat != 0) {
		if(e.attackCnt == ENEMY_SLASH_HIT && InReach(e, p)) HurtPlayer(e.pw);
		if(e.attackCnt >= ENEMY_SLASH_TIME) {
			e.attackStat = 0;
			e.attackCnt = 0;
		}
	} else {
		e.dir = iDist < 0 ? 1 : 0;
		final boolean bReach = bSlash && InReach(e, p);
		int iStep = 0;
		if(bReach) {
			if(e.attackCnt >= ENEMY_REST) {
				e.attackStat = 1;
				e.attackCnt = 0;
			}
		} else {
			if(bThrow && e.attackCnt >= THROW_TIME && iAbs < THROW_RANGE) {
				final Sprite w = FreeSlot(MISS_EN_START, MISS_EN_MAX);
				if(w != null) {
					SetSprite(w, TYPE_EN_WPN, Fix16ToInt(e.x), Fix16ToInt(e.y) - 6);
					w.dx = e.dir == 0 ? SHURIKEN_SPEED : -SHURIKEN_SPEED;
				}
				e.attackCnt = 0;
			}
			// Slashers close in; throwers keep their distance.
			if(bSlash || iAbs > KEEP_FAR) iStep = 1;
			else if(iAbs < KEEP_NEAR) iStep = -1;
		}
		final int iSpeed = e.type >= TYPE_BOSS1 ? BOSS_SPEED : ENEMY_SPEED;
		e.dx = e.dir == 0 ? iStep * iSpeed : -iStep * iSpeed;
	}
	e.patNo = m_pSpriteData[e.type][0] + 
		(e.attackStat != 0 || bThrow && e.attackCnt < THROW_POSE ? 1 : 0);
	MoveChar(e);
	if(Fix16ToInt(e.y) - e.sizeH > MAX_Y) e.type = TYPE_NULL;
	else if(Hit(e, p)) HurtPlayer(e.pw);
}

private void MoveWeapons()
{
	for(int i=MISS_PL_START; i<OBJ_MAX; i++)
	{
		final Sprite w = m_pObject[i];
		if(w.type == TYPE_NULL) continue;
		w.x += w.dx;
		final int x = Fix16ToInt(w.x);
		if(w.type == TYPE_MISS) {
			// Knocked away: it falls off the screen.
			w.dy += GRAVITY;
			w.y += w.dy;
			if(Fix16ToInt(w.y) - w.sizeH > MAX_Y) w.type = TYPE_NULL;
			continue;
		}
		if(IsWall(x, Fix16ToInt(w.y) - 1) || x < m_iOX || x >= m_iOX + SCREEN_WIDTH) {
			w.type = TYPE_NULL;
		} else if(w.type == TYPE_EN_WPN) {
			if(Hit(w, m_pPlayer)) {
				HurtPlayer(w.pw);
				w.type = TYPE_NULL;
			}
		} else {
			for(int j=NPC_START; j<MB_START; j++)
			{
				final Sprite e = m_pObject[j];
				if(e.type != TYPE_NULL && e.ctr >= 0 && Hit(w, e)) {
					Damage(e, w.pw);
					w.type = TYPE_NULL;
					break;
				}
			}
		}
	}
}

private static void MoveBlocks()
{
	for(int i=MB_START; i<MISS_PL_START; i++)
	{
		final Sprite b = m_pObject[i];
		if(b.type == TYPE_MB) {
			// Back and forth over MB_RANGE to the right of where it came.
			if(b.x + b.dx > b.bx + MB_RANGE || b.x + b.dx < b.bx) b.dx = -b.dx;
			b.x += b.dx;
		} else if(b.type == TYPE_FALL) {
			if(m_pPlayer.onBlock == b && ++b.ctr >= FALL_TIME) {
				b.type = TYPE_FALLING;
				b.ctr = 0;
			}
		} else if(b.type == TYPE_FALLING) {
			b.dy += GRAVITY;
			b.y += b.dy;
			if(Fix16ToInt(b.y) > MAX_Y) b.type = TYPE_STOP;
		}
	}
}

/**
 * Gravity, walls and floors for the player and the enemies. x is the middle of the box and y the
 * line under its feet.
 */
private static void MoveChar(final Sprite s)
{
	s.x += s.dx;
	int x = Fix16ToInt(s.x);
	int y = Fix16ToInt(s.y);
	if(s.dx > 0 && HitWall(x + s.sizeR, y - s.sizeH, y - 1))
		s.x = (((x + s.sizeR) & ~(MAP_CHIP_SIZE-1)) - 1 - s.sizeR) << FIX_BITS;
	else if(s.dx < 0 && HitWall(x - s.sizeL, y - s.sizeH, y - 1))
		s.x = (((x - s.sizeL) | (MAP_CHIP_SIZE-1)) + 1 + s.sizeL) << FIX_BITS;
	x = Fix16ToInt(s.x);
	final int iOldY = s.y;
	s.dy += GRAVITY;
	if(s.dy > FALL_SPEED) s.dy = FALL_SPEED;
	s.y += s.dy;
	y = Fix16ToInt(s.y);
	if(s.dy < 0) {
		// A wall stops a jump; a floor is jumped through.
		final int iTop = y - s.sizeH;
		if(IsWall(x - s.sizeL, iTop) || IsWall(x + s.sizeR, iTop)) {
			s.y = (((iTop - MIN_Y) | (MAP_CHIP_SIZE-1)) + MIN_Y + 1 + s.sizeH) << FIX_BITS;
			s.dy = 0;
		}
		s.jumpFlg = 1;
		s.onBlock = null;
		return;
	}
	// Stood on from above: the top of the chip row under the feet, or a block.
	final int iRowTop = (((y - MIN_Y) >> MAP_CHIP_BITS) << MAP_CHIP_BITS) + MIN_Y;
	boolean bLand = false;
	if(iOldY <= iRowTop << FIX_BITS) {
		for(int k=-s.sizeL; k<=s.sizeR; k+=s.sizeL+s.sizeR)
		{
			final int iChip = Chip(x + k, y);
			if(iChip >= IMG_BG_WALL_BASE && iChip < IMG_BG_MOVE_BASE || 
				iChip > 0 && iChip < IMG_BG_WALL_BASE && !s.throughFlag) bLand = true;
		}
	}
	if(bLand) s.y = iRowTop << FIX_BITS;
	s.onBlock = null;
	for(int i=MB_START; i<MISS_PL_START; i++)
	{
		final Sprite b = m_pObject[i];
		final int bx = Fix16ToInt(b.x);
		if((b.type == TYPE_FALL || b.type == TYPE_MB) && iOldY <= b.y && s.y >= b.y &&
			x + s.sizeR >= bx - b.sizeL && x - s.sizeL <= bx + b.sizeR) {
			s.y = b.y;
			s.onBlock = b;
			bLand = true;
		}
	}
	s.throughFlag = false;
	if(bLand) {
		s.dy = 0;
		s.jumpFlg = 0;
	} else {
		s.jumpFlg = 1;
	}
}

private static boolean HitWall(final int x, final int iTop, final int iBottom)
{
	return IsWall(x, iTop) || IsWall(x, (iTop + iBottom) >> 1) || IsWall(x, iBottom);
}

private static boolean IsWall(final int x, final int y)
{
	final int iChip = Chip(x, y);
	return iChip >= IMG_BG_WALL_BASE && iChip < IMG_BG_MOVE_BASE;
}

/**
 * The chip at a dot of the map; outside the map is empty. Row j starts at y = 1 + 16j.
 */
private static int Chip(final int x, final int y)
{
	final int i = x >> MAP_CHIP_BITS;
	final int j = (y - MIN_Y) >> MAP_CHIP_BITS;
	if(i < 0 || i >= MAP_WIDTH || j < 0 || j >= MAP_HEIGHT) return 0;
	return m_pMap[j*MAP_WIDTH+i];
}

/**
 * Keeps the player about the middle of the screen, and sets what the canvas draws.
 */
private static void Camera()
{
	m_iOX = Fix16ToInt(m_pPlayer.x) - SCREEN_HALF_WIDTH;
	if(m_iOX > MAP_DOT_WIDTH - SCREEN_WIDTH) m_iOX = MAP_DOT_WIDTH - SCREEN_WIDTH;
	if(m_iOX < 0) m_iOX = 0;
	m_iMapLeft = m_iOX >> MAP_CHIP_BITS;
	m_iDrawX = m_iMapLeft << MAP_CHIP_BITS;
	m_iMapRight = Math.min(m_iMapLeft + 9, MAP_WIDTH);
}

/**
 * Block and enemy chips of each column that comes into view become sprites, once.
 */
private void Spawn()
{
	for(; m_iSpawnCol < m_iMapRight; m_iSpawnCol++)
	{
		for(int j=0; j<MAP_HEIGHT; j++)
		{
			final int iChip = m_pMap[j*MAP_WIDTH+m_iSpawnCol];
			final Sprite s;
			final int iType;
			if(iChip >= IMG_ENEMY_BASE) {
				iType = iChip - IMG_ENEMY_BASE + TYPE_EN1;
				s = FreeSlot(NPC_START, NPC_MAX);
				if(iType >= TYPE_BOSS1 && m_bSoundOn) m_pEffect.PlayBossSound();
			} else if(iChip >= IMG_BG_MOVE_BASE && iChip < IMG_BG_UPON_BASE) {
				iType = iChip == IMG_BG_MOVE_BASE ? TYPE_MB : TYPE_FALL;
				s = FreeSlot(MB_START, MB_MAX);
			} else continue;
			m_pMap[j*MAP_WIDTH+m_iSpawnCol] = 0;
			if(s == null) continue;
			// Enemies stand on the bottom of their chip, blocks' tops are the chip's top.
			SetSprite(s, iType, (m_iSpawnCol << MAP_CHIP_BITS) + (m_pSpriteData[iType][1] >> 1),
				MIN_Y + (j << MAP_CHIP_BITS) + (iType < TYPE_STOP ? MAP_CHIP_SIZE : 0));
			if(iType == TYPE_MB) s.dx = MB_SPEED;
		}
	}
}

private static void SetSprite(final Sprite s, final int iType, final int x, final int y)
{
	final byte[] pData = m_pSpriteData[iType];
	s.type = iType;
	s.x = s.bx = x << FIX_BITS;
	s.y = s.by = y << FIX_BITS;
	s.patNo = pData[0];
	s.patWidth = pData[1];
	s.patHeight = pData[2];
	s.hotX = s.patWidth >> 1;
	// The canvas draws blocks 32 px lower, so that their y is the top they are stood on.
	s.hotY = iType >= TYPE_STOP ? MAP_CHIP_SIZE << 1 : s.patHeight;
	s.sizeL = s.sizeR = pData[3];
	s.sizeH = pData[4];
	s.hp = s.hp_max = pData[5];
	s.pw = pData[6];
	s.dx = s.dy = s.dir = s.ctr = 0;
	s.attackStat = s.attackCnt = s.jumpFlg = 0;
	s.throughFlag = false;
	s.onBlock = null;
}

private static Sprite FreeSlot(final int iStart, final int iCount)
{
	for(int i=iStart; i<iStart+iCount; i++)
	{
		final Sprite s = m_pObject[i];
		if(s.type == TYPE_NULL || s.type == TYPE_STOP) return s;
	}
	return null;
}

private static boolean Hit(final Sprite a, final Sprite b)
{
	final int x = Fix16ToInt(b.x);
	final int y = Fix16ToInt(b.y);
	return InBox(a, x - b.sizeL, y - b.sizeH, x + b.sizeR, y);
}

/**
 * Whether s is within a slash's reach in front of a.
 */
private static boolean InReach(final Sprite a, final Sprite s)
{
	final int x = Fix16ToInt(a.x);
	final int y = Fix16ToInt(a.y);
	final int iLeft = a.dir == 0 ? x : x - a.sizeL - SLASH_REACH;
	return InBox(s, iLeft, y - a.sizeH, iLeft + a.sizeR + SLASH_REACH, y);
}

private static boolean InBox(final Sprite s, final int iLeft, final int iTop, 
	final int iRight, final int iBottom)
{
	final int x = Fix16ToInt(s.x);
	final int y = Fix16ToInt(s.y);
	return x + s.sizeR >= iLeft && x - s.sizeL <= iRight && y >= iTop && y - s.sizeH <= iBottom;
}

private void HurtPlayer(final int iPower)
{
	final Sprite p = m_pPlayer;
	if(p.ctr > 0) return;
	p.hp = Math.max(p.hp - iPower, 0);
	// It blinks on odd ctr, and cannot be hurt again until ctr is back at 0.
	p.ctr = BLINK_TIME;
	if(m_bVibrateOn) m_pEffect.vibrate();
}

private static void Damage(final Sprite e, final int iPower)
{
	e.hp -= iPower;
	e.ctr = -1;
	e.attackStat = 0;
}
}
