/*
 * Base sprite holding a position, draw offsets, an active flag, an integer state tag, an image and
 * timing fields that subclasses read. Width and height come from the image and are 0 when there is
 * none. TiledSprite overrides both with one frame's size, which copyBounds then writes into a
 * Viewport. update here only checks the active flag, so movement and animation belong to
 * subclasses.
 */
import javax.microedition.lcdui.Image;

public class Sprite {
    protected GameScreen canvas = null;
    protected int x;
    protected int y;
    protected int offsetX;
    protected int offsetY = 0;
    private boolean active;
    private int state;
    private Image[] frames;
    private int frameIndex;
    private int frameDelay;
    protected long elapsedTime;
    protected long frameInterval;
    protected Image image;
    private int flags;

    public Sprite() {
        offsetX = 0;
        y = 0;
        x = 0;
        flags = 0;
        image = null;
        frames = null;
        active = true;
        state = 0;
        frameIndex = 0;
        frameDelay = 0;
        elapsedTime = 0L;
        // The default frame interval is 15; Armor and Bucket set 80.
        frameInterval = 15L;
    }

    public final void setState(int value) {
        state = value;
    }

    public final int getState() {
        return state;
    }

    /**
     * Restarts the animation at frame 0.
     */
    public final void resetFrame(int value) {
        frameIndex = 0;
    }

    public final void resetElapsed(long value) {
        elapsedTime = 0L;
    }

    public void reset(Image img) {
        image = img;
    }

    public final void setFrameInterval(long interval) {
        frameInterval = interval;
    }

    /**
     * Inactive sprites return early from update, and Armor and Bucket skip drawing them.
     */
    public final void setActive(boolean value) {
        active = value;
    }

    public final boolean isActive() {
        return active;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void setPosition(int posX, int posY) {
        x = posX;
        y = posY;
    }

    public int getWidth() {
        if (image != null) {
            return image.getWidth();
        }
        return 0;
    }

    public int getHeight() {
        if (image != null) {
            return image.getHeight();
        }
        return 0;
    }

    public final void setOffsetX(int value) {
        offsetX = value;
    }

    public final void setOffsetY(int value) {
        offsetY = value;
    }

    /**
     * Clears both offsets to zero.
     */
    public final void resetOffset(int offX, int offY) {
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Right and bottom are one past the last pixel. For example, x 10 and width 16 give left 10
     * and right 26.
     */
    final void copyBounds(Viewport viewport) {
        viewport.left = x;
        viewport.top = y;
        viewport.right = x + getWidth();
        viewport.bottom = y + getHeight();
    }

    public void update(long elapsed) {
        if (!active) {
            return;
        }
    }
}
