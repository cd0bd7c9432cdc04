/*
 * Walks one game session in method-name order through the title, the name form, the main menu,
 * each menu screen and finally Exit, and each test starts from where the previous one stopped.
 * Keys go in through Phone's tap and choose, which wait until the game has taken each key. The
 * checks read the screen's state, menu selection and labels by reflection. A fresh ConfigStore
 * shows whether the sound switches were saved. c1 sorts before c_ and builds its own Menu, so it
 * leaves the running game untouched.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One game from its start to its exit: the title, the name form, the menu and its screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Phone {

	@Test
	public void a_startShowsTheSplashThenTheTitleWaitingFor5() throws Exception {
		start();
		assertEquals(SPLASH, state());
		// The state passes through 2, between SPLASH and TITLE, before the title shows.
		waitFor(() -> state() == 2);
		waitFor(() -> state() == TITLE);
		// Twenty frames later the title is still up, because it waits for 5.
		frames(20);
		assertEquals(TITLE, state());
		assertSame(screen, current());
	}

	@Test
	public void b_emptyNamePlaysAsPlayer() throws Exception {
		tap('5');
		waitFor(() -> current() instanceof PlayerNameForm);
		// An empty entry is accepted, and the form falls back to the name Player.
		nameForm("");
		waitFor(() -> state() == MENU && current() == screen);
		assertEquals("Player", ((PlayerNameForm) get(screen, "nameForm")).getPlayerName());
	}

	@Test
	public void c1_aMenuPaintsTheNumberOfLabelsItIsGiven() throws Exception {
		// Three labels with a count of 3; the test passes if painting them throws nothing.
		Menu menu = new Menu(new String[] {"Продолжить", "Новая игра", "Выход"}, 3,
				new Viewport(0, 0, 240, 320), Font.getDefaultFont());
		menu.paint(Image.createImage(240, 320).getGraphics());
	}

	@Test
	public void c_upAndDownWrapAroundWithoutContinue() throws Exception {
		// With no level running, item 0 is not offered, so the cursor starts on 1. Key 2 moves up
		// and 8 moves down, wrapping between 1 and 8.
		assertEquals(1, selected());
		tap('2');
		assertEquals(8, selected());
		tap('8');
		assertEquals(1, selected());
		tap('8');
		assertEquals(2, selected());
		tap('2');
		tap('2');
		assertEquals(8, selected());
	}

	@Test
	public void d_soundAndMusicSwitchesFlipAndAreSaved() throws Exception {
		// Labels 2 and 3 are the music and effects switches, both worded the same. The first-start
		// defaults have music on and effects off.
		assertEquals("Звук ДА", label(2));
		choose(2);
		waitFor(() -> label(2).equals("Звук НЕТ"));
		// A new ConfigStore reads the stored settings back, which shows that each flip is saved at
		// once.
		assertFalse(new ConfigStore().musicOn);
		assertEquals("Звук НЕТ", label(3));
		choose(3);
		waitFor(() -> label(3).equals("Звук ДА"));
		assertTrue(new ConfigStore().effectsOn);
		choose(2);
		waitFor(() -> label(2).equals("Звук ДА"));
		ConfigStore saved = new ConfigStore();
		assertTrue(saved.musicOn);
		assertTrue(saved.effectsOn);
	}

	@Test
	public void e_controlsHelpAndCreditsReturnToTheMenu() throws Exception {
		choose(5);
		waitFor(() -> state() == KEY_HELP);
		tap('5');
		waitFor(() -> state() == MENU);

		choose(6);
		waitFor(() -> current() instanceof Alert);
		// The alert text is compared with the game's own string table entry, not with a literal.
		assertEquals(Strings.getString(35), ((Alert) current()).getString());
		// Dismissing the alert returns to the game screen, still in the menu state.
		command(Alert.DISMISS_COMMAND);
		waitFor(() -> current() == screen);
		assertEquals(MENU, state());

		choose(7);
		waitFor(() -> state() == CREDITS);
		tap('5');
		waitFor(() -> state() == MENU);
	}

	@Test
	public void f_exitEndsTheMIDlet() throws Exception {
		// Taken before Exit, because the game loop thread must have stopped afterward.
		final Thread loop = (Thread) get(screen, "gameThread");
		choose(8);
		waitFor(() -> !loop.isAlive());
		// After Exit the emulator no longer holds this MIDlet as current.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
