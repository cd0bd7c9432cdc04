/*
 * Scrolls one tile image in a loop: a vertical value of 0 scrolls along y, and any other value
 * scrolls along x. update shifts the offset by speed each time elapsed time exceeds the interval,
 * and render draws the tile in two pieces split at that offset so the picture wraps.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingBackground
{
	// *** VARIABLES ***
	
	private GameScreen owner;
	private Image tile;
	private int vertical;
	private int speed;
	private int offsetX;
	private int offsetY;
	private long elapsed;
	private long interval;
	
	// *** CONSTRUCTORS ***
	
	public ScrollingBackground ()
	{
		owner = null;
		vertical = 0;
		speed = 0;
		offsetX = 0;
		offsetY = 0;
		this.tile = null;
		interval = 0;
	}
	
	public ScrollingBackground (GameScreen cv, Image image, int vertical, int speed, int interval)
	{
		this.owner = cv;
		this.tile = image;
		this.vertical = vertical;
		this.reset ();
		this.speed = speed;
		this.interval = interval;
		this.reset ();
	}
	
	// *** EXTENDED METHODS ***
	
	public final void reset ()
	{
		offsetY = 0;
		offsetX = 0;
		elapsed = 0;
	}
	
	public final void setSpeed (int _speed)
	{
		this.speed = _speed;
	}
	
	private int getTileWidth ()
	{
		if (tile != null)
			return tile.getWidth ();
		return 0;
	}
	
	private int getTileHeight ()
	{
		if (tile != null)
			return tile.getHeight ();
		return 0;
	}
	
	public final void update (long dt)
	{
		elapsed += dt;
		
		if (elapsed > interval)
		{
			elapsed = 0;
			if (vertical == 0)
			{
				offsetY += speed;
				// Positive speed wraps with modulo: for a tile height of 320, an offset of 318 and
				// a speed of 5, 323 % 320 gives 3. With negative speed, a value below zero is
				// reset to the full tile size.
				if (speed > 0) { offsetY %= getTileHeight (); return; }
				else if (offsetY < 0) { offsetY = getTileHeight (); return; }
			}
			else
			{
				offsetX += speed;
				if (speed > 0) { offsetX %= getTileWidth (); return; }
				else if (offsetX < 0) { offsetX = getTileWidth (); return; }
			}
		}
	}
	
	public final void render (Graphics g, int left, int top)
	{
		if (vertical == 0)
		{
			// Example with a tile height of 320 and an offsetY of 100: the first piece, 220 tall,
			// is drawn 100 pixels down with a tile start of 0; the second, 100 tall, is drawn at
			// top with a tile start of 220.
			GameScreen.drawClipped (g, left,
				top+offsetY, getTileWidth (),
				getTileHeight ()-offsetY, tile, 0, 0);
			GameScreen.drawClipped (g, left, top,
				getTileWidth (), offsetY, tile, 0, getTileHeight () - offsetY);
			return;
		}
		else
		{
			GameScreen.drawClipped (g, left+offsetX, top,
				getTileWidth ()-offsetX, getTileHeight (), tile, 0, 0);
            GameScreen.drawClipped (g, left, top, offsetX,
				getTileHeight (), tile, getTileWidth () - offsetX, 0);
		}
	}
}
