/*
 * Collects the player's name on a form with one text field and an OK command, then hands control
 * back to the game canvas. The form listens to its own commands. On OK it stores the entered text,
 * or "Player" if the field is empty, then calls showMenu on the canvas and makes the canvas
 * current. getPlayerName returns "Player" until OK is pressed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PlayerNameForm extends Form implements CommandListener {
    private String playerName;
    private Command okCommand;
    private Display display;
    private GameScreen canvas;
    private TextField nameField;

    public PlayerNameForm(Display display, GameScreen canvas) {
        super(Strings.getString(Strings.HIGHSCORES));
        this.display = display;
        this.canvas = canvas;
        setCommandListener(this);

        this.playerName = "Player";

        // The field accepts at most 11 characters of any kind and starts empty.
        nameField = new TextField(
            Strings.getString(25) + ":",
            "", 11, TextField.ANY);

        append(nameField);

        nameField.setString("");

        okCommand = new Command(Strings.getString(26), Command.OK, 1);
        addCommand(okCommand);
    }

    public final void commandAction(Command cmd, Displayable screen) {
        if (cmd == okCommand) {
            this.playerName = nameField.getString();

            if (this.playerName.length() == 0) {
                this.playerName = "Player";
            }

            // showMenu runs before the display switches, so the canvas already shows the menu when
            // it appears.
            canvas.showMenu();
            display.setCurrent(canvas);
        }
    }

    public final String getPlayerName() {
        return playerName;
    }
}
