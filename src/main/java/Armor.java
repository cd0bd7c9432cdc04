/*
 * Single-frame sprite tagged with state 3, so code reading getState can tell it apart. The image
 * constructor sets the canvas, a 1 by 1 frame grid and an 80 frame interval, and leaves the sprite
 * active. reset restores the grid, timing and offsets but keeps the position and image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Armor extends RivalCar {
    public Armor() {
        frameCols = 1;
        frameRows = 1;
        curCol = 0;
        curRow = 0;
        frameHeight = 1;
        frameWidth = 1;
    }

    public Armor(GameScreen screen, Image image) {
        canvas = screen;
        setPosition(0, 0);
        resetOffset(0, 0);
        // setImage must run before setFrameCols and setFrameRows, because both divide the image's
        // size.
        setImage(image);
        resetFrame(0);
        resetElapsed(0L);
        setFrameInterval(80L);
        setActive(false);
        setFrameCols(1);
        setFrameRows(1);
        resetCol(0);
        resetRow(0);
        setActive(true);
        setState(3);
    }

    public final void reset() {
        setFrameCols(1);
        setFrameRows(1);
        resetCol(0);
        resetRow(0);
        elapsedTime = 0;
        resetRow(0);
        offsetX = 0;
        offsetY = 0;
        setActive(true);
    }

    public final void update(long elapsed) {
        super.update(elapsed);
    }

    public final void render(Graphics g, int x, int y) {
        if (!isActive()) {
            return;
        }
        // Clipping to one frame and shifting the image by curRow widths and curCol heights shows
        // only the chosen cell. The clip is then reset to the whole canvas for later drawing.
        g.setClip(x, y, getWidth(), getHeight());
        g.drawImage(image, x - getWidth() * curRow, y - getHeight() * curCol, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }
}
