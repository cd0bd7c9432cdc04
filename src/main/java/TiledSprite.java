/*
 * Treats the image as a grid of equal frames and reports one frame's size as the sprite's width
 * and height. setFrameCols splits the image height and setFrameRows splits the width, and each
 * resets its current index. Both read the image, so setImage must come first. curCol and curRow
 * select the cell that subclass render code clips out.
 */
import javax.microedition.lcdui.Image;

class TiledSprite extends Sprite {
    protected int frameCols = 1;
    protected int frameRows = 1;
    protected int curCol = 0;
    protected int curRow = 0;
    protected int frameHeight = 1;
    protected int frameWidth = 1;

    public TiledSprite() {
    }

    public final void setImage(Image img) {
        image = img;
        // A new image counts as one whole frame until the grid is set again.
        frameHeight = image.getHeight();
        frameWidth = image.getWidth();
    }

    public final int getFrameCols() {
        return frameCols;
    }

    public final int getFrameRows() {
        return frameRows;
    }

    public final int getHeight() {
        return frameHeight;
    }

    public final int getWidth() {
        return frameWidth;
    }

    public final boolean setFrameCols(int cols) {
        if (cols < 1) {
            return false;
        }
        // Example: a 64-pixel-high image with 4 gives 16-pixel frames. A count larger than the
        // height would give 0, so it is rejected and the previous grid stays.
        int newHeight = image.getHeight() / cols;
        if (newHeight < 1) {
            return false;
        }
        frameCols = cols;
        curCol = 0;
        frameHeight = newHeight;
        return true;
    }

    public final boolean setFrameRows(int rows) {
        if (rows < 1) {
            return false;
        }
        // The same rule applies across the width: a 48-pixel-wide image with 3 gives 16-pixel
        // frames.
        int newWidth = image.getWidth() / rows;
        if (newWidth < 1) {
            return false;
        }
        frameRows = rows;
        curRow = 0;
        frameWidth = newWidth;
        return true;
    }

    // Always resets to the first column; the argument is ignored.
    public final boolean resetCol(int col) {
        int idx = 0;
        if (idx >= frameCols) {
            return false;
        }
        // false means the column was already 0; true means it has just moved back to 0.
        if (idx == curCol) {
            return false;
        }
        curCol = idx;
        return true;
    }

    public final boolean resetRow(int row) {
        int idx = 0;
        if (idx >= frameRows) {
            return true;
        }
        if (idx == curRow) {
            return false;
        }
        curRow = idx;
        return true;
    }

    public void update(long elapsed) {
        super.update(elapsed);
    }
}
