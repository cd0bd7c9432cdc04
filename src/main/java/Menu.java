/*
 * Draws a vertically centred list of text options inside a Viewport and moves a highlight through
 * it using GameScreen's released-key flags. When includeFirst is false, option 0 is neither drawn
 * nor selectable. layout computes the top y from the line count, the font height and a 5-pixel
 * gap. paint advances by that same height plus 5, so the drawn text fills exactly the computed
 * block. layout runs only in the constructor and resetSelection, so call resetSelection after
 * changing includeFirst.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Menu {
    private String[] options;
    private int optionCount;
    private int selected = 0;
    private Viewport bounds;
    private Font font;
    private int textY;
    public boolean includeFirst = false;

    public Menu(String[] opts, int numOpts, Viewport viewport, Font fnt) {
        this.options = opts;
        this.optionCount = numOpts;
        this.bounds = viewport;
        this.font = fnt;
        this.includeFirst = false;
        layout();
        resetSelection();
    }

    public final void resetSelection() {
        if (includeFirst) {
            selected = 0;
        } else {
            selected = 1;
        }
        layout();
    }

    private void layout() {
        if (includeFirst) {
            int totalLines = optionCount;
            int totalHeight = font.getHeight() * totalLines;
            int gap = 5 * (totalLines - 1);
            textY = (bounds.getVisibleHeight() - (totalHeight + gap)) / 2;
        } else {
            // Example: 4 options with includeFirst false give 3 lines. At font height 12 that is
            // 36 plus a 10-pixel gap, 46 in all. With a visible height of 100 this gives (100 -
            // 46) / 2 = 27, before bounds.top is added.
            int totalLines = optionCount - 1;
            int totalHeight = font.getHeight() * totalLines;
            int gap = 5 * (totalLines - 1);
            textY = (bounds.getVisibleHeight() - (totalHeight + gap)) / 2;
        }
        textY += bounds.top;
    }

    public final void handleInput(GameScreen screen) {
        if (includeFirst) {
            // Up
            if (screen.keyReleased[4]) {
                // Clearing the flag makes each key release move the selection exactly once.
                screen.keyReleased[4] = false;
                selected--;
                // Moving up from index 0 wraps to the last option, and moving down past the last
                // wraps back to 0.
                if (selected < 0) {
                    selected = optionCount - 1;
                }
            }
            // Down
            if (screen.keyReleased[5]) {
                screen.keyReleased[5] = false;
                selected++;
                if (selected >= optionCount) {
                    selected = 0;
                }
            }
            // Fire
            if (screen.keyReleased[6]) {
                screen.keyReleased[6] = false;
                // The screen receives the index, not the label.
                screen.onMenuAction(selected);
                return;
            }
        } else {
            // Up
            if (screen.keyReleased[4]) {
                screen.keyReleased[4] = false;
                selected--;
                // The lowest index here is 1, so moving up from it wraps to the last option and
                // moving down past the end returns to 1.
                if (selected < 1) {
                    selected = optionCount - 1;
                }
            }
            // Down
            if (screen.keyReleased[5]) {
                screen.keyReleased[5] = false;
                selected++;
                if (selected >= optionCount) {
                    selected = 1;
                }
            }
            // Fire
            if (screen.keyReleased[6]) {
                screen.keyReleased[6] = false;
                screen.onMenuAction(selected);
            }
        }
    }

    public final void paint(Graphics g) {
        int y = textY;
        int startIdx = includeFirst ? 0 : 1;

        for (int i = startIdx; i < optionCount; i++) {
            String label = options[i];
            // x centres the label between bounds.left and bounds.right, using the font's measured
            // width.
            int x = bounds.left + (bounds.right - bounds.left - font.stringWidth(label)) / 2;

            g.setFont(font);

            // Each label is drawn twice: dark grey at (x, y), then its visible colour one pixel
            // down and right, which gives a drop shadow. White marks the selection and light grey
            // marks the rest.
            if (i == selected) {
                // Shadow
                g.setColor(64, 64, 64);
                g.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
                // Highlight
                g.setColor(255, 255, 255);
                g.drawString(label, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            } else {
                // Shadow
                g.setColor(64, 64, 64);
                g.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
                // Normal
                g.setColor(200, 200, 200);
                g.drawString(label, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            }

            y += font.getHeight() + 5;
        }
    }
}
