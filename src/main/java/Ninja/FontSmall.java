/*
 * Draws text from one strip image of 44 side-by-side glyphs: each character becomes a glyph index
 * by subtracting '0', and the strip is drawn shifted left by that glyph's offset under a clip as
 * wide as the glyph. The static block fills the offsets once at class load. The constructor stores
 * the screen size that DrawString restores as the clip, so one must be built before drawing, or
 * the clip is reset to zero size.
 */
package Ninja;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FontSmall 
{
	private final static int TOTAL_CHAR = 44;
	private final static int[] GlyphWidth = {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 2, 2,  3,
                                             6, 3, 4, 2, 4, 4, 4, 4, 4, 4, 4, 4, 
                                             2, 4, 4, 4, 6, 5, 4, 4, 5, 4, 4, 4,
                                             4, 4, 6, 4, 4, 4, 4};
	private static Image m_pFont = LoadImage("/Font.png");
	private static int[] m_iOffset = new int[TOTAL_CHAR];
	private static int m_iWidth;
	private static int m_iHeight;

	static //class initializer
	{
		int iOffset = 0;
		for (int i = 0; i < TOTAL_CHAR; i++)
		{
			m_iOffset[i] = iOffset;
			// Offsets are running negative sums of the widths, 0, -4, -8 and so on, so index 12
			// gets -44 (ten 4s plus two 2s).
			iOffset -= GlyphWidth[i];
		}
	}
	
	public FontSmall(int w, int h)
	{
		m_iWidth  = w;
		m_iHeight = h;
	}
	
	public static void DrawString(Graphics g, int x, int y, String strDraw)
	{
		if (strDraw == null || strDraw.equals(""))
			return;
		
		int x0 = x;
		int y0 = y;
		
		for (int i = 0, len = strDraw.length(); i < len; i++)
		{
			// '/' maps to -1 and moves to a new line below; any code outside 0..43 is skipped
			// without advancing.
			int iCode = strDraw.charAt(i) - '0';
			if (iCode>=0 && iCode<TOTAL_CHAR)
			{
				// the last glyph is blank: advance without drawing
				if (iCode != TOTAL_CHAR - 1)
				{
					int tempX = x0 + m_iOffset[iCode]; 
					// Glyphs are 5 pixels tall, one less than the 6-pixel line step.
					g.setClip(x0, y0, GlyphWidth[iCode], 5);
					g.drawImage(m_pFont, tempX, y0, Graphics.LEFT | Graphics.TOP);
				}
				x0 += GlyphWidth[iCode];
			}
			
			// '/' starts a new line
			if (iCode == -1)
			{
				y0 += 6;
				x0 =  x;
			}
		}
		g.setClip(0, 0, m_iWidth, m_iHeight);
	}
	
	private static Image LoadImage(String strPath) 
	{
		Image img = null;
		try 
		{
			img  = Image.createImage(strPath);
		}
		catch(Exception lException) 
		{
			System.out.println("[FONT] Error loading image: "+strPath);
			System.out.println(lException);
		}
		return img;
	}
}
