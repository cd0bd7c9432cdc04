import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator, in-process and headless (RMS in memory), and plays it
 * as a player does: phone keys, soft commands, and what the screen shows. Each test class gets
 * a JVM of its own (surefire reuseForks=false), so each starts the game afresh.
 */
class Phone {
	/**
	 * Values of the screen's state field as these tests use them.
	 */
	static final int SPLASH = 1, TITLE = 3, MENU = 4, COUNTDOWN = 5, LEVEL = 6, GAME_OVER = 7,
			LEVEL_COMPLETE = 8, KEY_HELP = 9, CREDITS = 10, HIGH_SCORES = 11;
	/**
	 * Any wait longer than 60 seconds fails the test.
	 */
	static final long BOUND = 60000;

	static DrivingManiaMIDlet midlet;
	static GameScreen screen;

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Starts the MIDlet as the emulator does and waits for the first screen. */
	static void start() throws Exception {
		// The system class loader loads the MIDlet with the tests' own classes, so the casts to
		// GameScreen and the reflective reads work.
		Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
				"DrivingManiaMIDlet"});
		midlet = (DrivingManiaMIDlet) MIDletBridge.getCurrentMIDlet();
		screen = (GameScreen) Display.getDisplay(midlet).getCurrent();
		waitFor(() -> state() >= SPLASH);
	}

	/** From a fresh start: splash, title, 5, the name form's OK with this name, the menu. */
	static void startToMenu(String name) throws Exception {
		start();
		waitFor(() -> state() == TITLE);
		tap('5');
		waitFor(() -> current() instanceof PlayerNameForm);
		nameForm(name);
		waitFor(() -> state() == MENU && current() == screen);
	}

	static void nameForm(String name) throws Exception {
		PlayerNameForm form = (PlayerNameForm) current();
		((TextField) get(form, "nameField")).setString(name);
		command((Command) get(form, "okCommand"));
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** A soft key: the command on the current screen. */
	static void command(Command c) {
		display().commandAction(c, current());
	}

	static void press(char key) {
		screen.keyPressed(key);
	}

	static void release(char key) {
		screen.keyReleased(key);
	}

	/** Presses and lets go of a key, then waits until the game has taken it. */
	static void tap(char key) throws Exception {
		press(key);
		release(key);
		// Flags 4 and 5 of keyReleased go with keys 2 and 8, and flag 6 with any other key; the
		// wait ends when the game clears that flag.
		final int flag = key == '2' ? 4 : key == '8' ? 5 : 6;
		waitFor(() -> !screen.keyReleased[flag]);
	}

	/** Holds a key until the condition holds, then lets go. */
	static void hold(char key, Condition until) throws Exception {
		press(key);
		try {
			waitFor(until);
		} finally {
			release(key);
		}
	}

	/** Walks down the menu to item i, as a player does, and presses 5. */
	static void choose(int i) throws Exception {
		// Nine steps down are enough to pass every item once, wrap included.
		for (int n = 0; n < 9 && selected() != i; n++)
			tap('8');
		if (selected() != i)
			throw new AssertionError("menu item " + i + " not offered");
		tap('5');
	}

	static String label(int i) throws Exception {
		return ((String[]) get(screen, "menuItems"))[i];
	}

	/** Waits until the game loop has run n more times. */
	static void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			final Object tick = get(screen, "lastTickMillis");
			// lastTickMillis changes with each pass of the loop, so a pass counts only when it
			// differs from the value read before.
			waitFor(() -> !get(screen, "lastTickMillis").equals(tick));
		}
	}

	/** A row of the high-score table as the player reads it. */
	static String row(HighScores table, int i) throws Exception {
		ScoreEntry e = (ScoreEntry) ((Vector<?>) get(table, "entries")).elementAt(i);
		return e.name + " " + e.score;
	}

	static PlayerCar player() throws Exception {
		return (PlayerCar) get(screen, "player");
	}

	/** The score the HUD shows. */
	static int score() throws Exception {
		// Buckets plus bonus, the same sum the HUD shows.
		return (Integer) get(screen, "bucketsCollected") + (Integer) get(screen, "bonusTotal");
	}

	static int selected() throws Exception {
		return ((Integer) get(get(screen, "menu"), "selected")).intValue();
	}

	static int state() throws Exception {
		return ((Integer) get(screen, "state")).intValue();
	}

	static Object get(Object o, String name) throws Exception {
		Field f = field(o.getClass(), name);
		return f.get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o.getClass(), name).set(o, value);
	}

	private static Field field(Class<?> c, String name) throws Exception {
		// Walks up the superclasses, since fields such as offsetY are declared in parent classes.
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Calls the game's own method by name. */
	static Object call(Object o, String name, Object... args) throws Exception {
		// Only the class's own methods are searched, and the first one with the name is called;
		// overloads are not told apart.
		for (Method m : o.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static void waitFor(Condition c) throws Exception {
		long end = System.currentTimeMillis() + BOUND;
		// Polls every 5 ms; a condition that throws ends the wait with that exception.
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(5);
		}
	}
}
