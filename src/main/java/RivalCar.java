/*
 * Animates and moves a rival car sprite the same way as the player's car, with a two-frame driving
 * strip and a 5 by 4 explosion sheet after a crash. Unlike the player's car, it is built with
 * state 1, changes no lives counter when the explosion ends, and moves by its offset with no
 * clamping.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class RivalCar extends TiledSprite
{
	private boolean crashed;
	
	// *** CONTRUCTORS ***
	
	public RivalCar ()
	{
		frameCols = 1;
		frameRows = 2;
		curCol = 0;
		curRow = 0;
		frameWidth = 1;
		frameHeight = 1;
		
		crashed = false;
	}
	
	public RivalCar (GameScreen cv, Image _image)
	{
		canvas = cv;
		setPosition (0, 0);
		resetOffset (0, 0);
		setImage (_image);
		resetFrame (0);
		resetElapsed (0L);
		setFrameInterval (80L);
		setActive (false);
		setFrameCols (1);
		setFrameRows (2);
		resetCol (0);
		resetRow (0);
		setActive (true);
		crashed = false;
		setState (1);
	}
	
	// *** METHODS ***
	
	public final void reset (Image _image)
	{
		setImage (_image);
		setFrameCols (1);
		setFrameRows (2);
		resetCol (0);
		resetRow (0);
		elapsedTime = 0L;
		resetRow (0);
		offsetX = 0;
		offsetY = 0;
		crashed = false;
		setActive (true);
	}
	
	public final void crash (Image _image)
	{
		// A second crash during the explosion is ignored, so the sequence and its sound play once.
		if (crashed) return;
		setImage (_image);
		setFrameCols (5);
		setFrameRows (4);
		resetCol (0);
		resetRow (0);
		crashed = true;
		elapsedTime = 0L;
		canvas.playSound (canvas.explodeSound);
	}
	
	public void update (long dt)
	{
		super.update (dt);
		
		elapsedTime += dt;
		if (elapsedTime > frameInterval)
		{
			elapsedTime = 0;
			
			if (crashed)
			{
				int tempFrame = curRow + 1;
				if (tempFrame == getFrameRows ())
				{
					tempFrame = 0;
					int tempTile = curCol + 1;
					if (tempTile == getFrameCols ())
					{
						// After the last explosion frame the car only goes inactive, and render
						// then draws nothing.
						setActive (false);
					}
					else
						curCol = tempTile;
				}
				
				curRow = tempFrame;
			}
			else
			{
				curRow++;
				if (curRow == frameRows) curRow = 0;
			}
		}
		
		// Offsets are added on every update, so the car moves offsetX, offsetY pixels per call,
		// not per animation frame.
		x += offsetX;
		y += offsetY;
	}
	
	public void render (Graphics g, int left, int top)
	{
		if (!isActive ()) return;
		
        g.setClip (left, top, getWidth (), getHeight ());
        g.drawImage (image, left - (getWidth () * curRow), top - (getHeight () * curCol), Graphics.TOP | Graphics.LEFT);
        g.setClip (0, 0, canvas.getWidth (), canvas.getHeight ());
	}
}
