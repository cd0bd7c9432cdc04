/*
 * Shows a modal alert titled with string 4, whose message is string 35, read once when the class
 * loads.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

public final class Alerts {
    private static String text = Strings.getString(35);

    private Alerts() {
    }

    public static void show(Display display) {
        Alert alert = new Alert(Strings.getString(4));
        // FOREVER keeps the alert up until the user dismisses it.
        alert.setTimeout(Alert.FOREVER);
        alert.setString(text);
        display.setCurrent(alert);
    }
}
