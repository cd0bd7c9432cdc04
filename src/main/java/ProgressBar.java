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
                       int maxVal, int initialValue,
                       int outlineR, int outlineG, int outlineB,
                       int fillR, int fillG) {
        x = posX;
        y = posY;
        barWidth = 30;
        barHeight = 4;
        maxValue = 3;
        value = maxValue;
        outlineRed = 255;
        outlineGreen = 255;
        outlineBlue = 255;
        fillRed = 0;
        fillGreen = 0;
        fillBlue = 255;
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
        g.fillRect(x + 1, y + 1, value * barWidth / maxValue, barHeight);

        // Border (darker)
        g.setColor(outlineRed / 2, outlineGreen / 2, outlineBlue / 2);
        g.drawLine(x, y, x + barWidth, y);
        g.drawLine(x, y, x, y + barHeight);

        // Border (highlight)
        g.setColor(outlineRed, outlineGreen, outlineBlue);
        g.drawRect(x + 1, y + 1, barWidth, barHeight);
    }
}
