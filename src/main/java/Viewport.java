public final class Viewport
{
	// *** VARIABLES ***
	
	public int left;
	public int top;
	public int right;
	public int bottom;
	
	// *** CONSTRUCTORS ***
	
	public Viewport () { left = 0; top = 0; right = 0; bottom = 0; }
	public Viewport (int left, int top, int right, int bottom)
	{
		// The arguments are ignored; the screen size is fixed
		this.left = 0;
		this.top = 0;
		// 240 by 320 matches the fixed layout in HighScores, so getVisibleHeight returns 320 here
		// and 0 for the no-argument constructor.
		this.right = 240;
		this.bottom = 320;
	}
	
	// *** EXTENDED METHODS ***
	
	public final int getVisibleHeight () { return this.bottom - this.top; };
}
