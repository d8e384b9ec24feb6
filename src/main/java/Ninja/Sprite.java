/*
 * Per-object state the canvas reads to place, flip, blink and draw each object.
 */
package Ninja;

final class Sprite
{
	int type, x, y;
	int bx, by;
	int hotX, hotY;
	int dx,	dy;		// velocity
	int hp;
	int hp_max, pw;
	int dir, patNo;		
	int patWidth, patHeight, sizeL, sizeR, sizeH;
	int ctr, attackStat, attackCnt, jumpFlg;
	boolean throughFlag;
	Sprite onBlock;		
}
