/*
 * Draws a horizontal bar whose filled length is value scaled against maxValue, at the position and
 * colours given to the constructor. setValue clamps input to the range 0 to maxValue, and the bar
 * starts full.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
    private int x;
    private int y;
    private int barWidth;
    private int barHeight;
    private int maxValue;
    private int value;
    private int outlineRed;
    private int outlineGreen;
    private int outlineBlue;
    private int fillRed;
    private int fillGreen;
    private int fillBlue;
    private boolean visible;

    public ProgressBar(int posX, int posY, int width, int height,
                       int outlineR, int outlineG, int outlineB,
                       int fillR, int fillG, int fillB,
                       int maxVal) {
        x = posX;
        y = posY;
        barWidth = width;
        barHeight = height;
        maxValue = maxVal;
        value = maxValue;
        outlineRed = outlineR;
        outlineGreen = outlineG;
        outlineBlue = outlineB;
        fillRed = fillR;
        fillGreen = fillG;
        fillBlue = fillB;
        visible = true;
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(int newValue) {
        value = newValue;
        if (value < 0) {
            value = 0;
        }
        if (value > maxValue) {
            value = maxValue;
        }
    }

    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }

        // Fill
        g.setColor(fillRed, fillGreen, fillBlue);
        // Fill width is value * barWidth / maxValue in integer maths. For example, value 30, max
        // 100 and width 50 give 15 pixels. Multiplying first keeps small ratios from truncating to
        // zero.
        g.fillRect(x + 1, y + 1, value * barWidth / maxValue, barHeight);

        // Border (darker)
        g.setColor(outlineRed / 2, outlineGreen / 2, outlineBlue / 2);
        g.drawLine(x, y, x + barWidth, y);
        g.drawLine(x, y, x, y + barHeight);

        // Border (highlight)
        g.setColor(outlineRed, outlineGreen, outlineBlue);
        // drawRect covers barWidth + 1 by barHeight + 1 pixels from (x+1, y+1), framing the fill
        // that starts at the same corner.
        g.drawRect(x + 1, y + 1, barWidth, barHeight);
    }
}
