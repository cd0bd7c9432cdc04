/*
 * Starts the game as a MIDlet: the constructor builds one game screen, the first startApp shows it
 * and starts the game, and destroyApp stops the game before telling the platform the MIDlet is
 * finished. The static helpers load PNG images from the root of the application's resources, print
 * a message when a load fails, and leave null where it failed.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class DrivingManiaMIDlet extends MIDlet {

    private GameScreen gameCanvas = null;
    private boolean started;
    public boolean exitRequested;
   
    
    public DrivingManiaMIDlet() {
        started = false;
        exitRequested = false;
        gameCanvas = new GameScreen(this, Display.getDisplay(this));
    }
    
    protected void startApp() {
        // Any later startApp call, such as one after a pause, returns here, so the game is started
        // only once.
        if (started)
            return;
        started = true;
        exitRequested = false;
        Display.getDisplay(this).setCurrent(gameCanvas);
        gameCanvas.startGame();
    }
    
    public void pauseApp() {
        // Nothing to do on pause.
    }
    
    public void destroyApp(boolean flag) {
        if (gameCanvas != null)
            gameCanvas.stopGame();
        notifyDestroyed();
    }
    
    // Support Methods
    
    protected static Image[] loadImages(String name, int count) {
        Image img[] = new Image[5];
        try {
            // Loads name_0.png to name_4.png; an IOException ends the loop, so the slots after the
            // failed image stay null.
            for (int i = 0; i < 5; i++)
                img[i] = Image.createImage("/"+name+"_"+i+".png");
        } catch (IOException ex) {
            System.out.println("Image "+name+" could not be loaded.");
        }
        return img;
    }
    
    protected static Image loadImage(String name) {
        Image img = null;
        try {
            img = Image.createImage("/"+name+".png");
        } catch (IOException ex) {
            System.out.println("Image "+name+" could not be loaded.");
        }
        return img;
    }

}
