public final class Viewport
{
	// *** VARIABLES ***
	
	public int left;
	public int top;
	public int width;
	public int height;
	
	// *** CONSTRUCTORS ***
	
	public Viewport () { left = 0; top = 0; width = 0; height = 0; }
	public Viewport (int left, int top, int width, int height)
	{
		// The arguments are ignored; the screen size is fixed
		this.left = 0;
		this.top = 0;
		this.width = 240;
		this.height = 320;
	}
	
	// *** EXTENDED METHODS ***
	
	public final int getVisibleHeight () { return this.height - this.top; };
}
