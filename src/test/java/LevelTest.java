import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The ends of a level. Driving a whole level takes a minute or more, so the tests move the
 * car near the top of the map, run the clock down, or load level 5 with the game's own code.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest extends Phone {

	static int level() throws Exception {
		return (Integer) get(screen, "levelNumber");
	}

	/** Puts the car just short of the top of the map; the race then drives it past. */
	static void nearTheTop() throws Exception {
		synchronized (screen) {
			player().setPosition(84, 0);
		}
	}

	@Test
	public void a_timeRunningOutEndsTheGame() throws Exception {
		startToMenu("Cid");
		choose(1);
		waitFor(() -> state() == COUNTDOWN);
		set(screen, "levelTimeLeft", 300L);
		waitFor(() -> state() == GAME_OVER);
		assertEquals(0, score());
		waitFor(() -> state() == MENU);
	}

	@Test
	public void b_pastTheTopTheNextLevelLoadsWithTheScoreKept() throws Exception {
		// Carries on from test a, which ended at the menu.
		choose(1);
		waitFor(() -> state() == LEVEL);
		waitFor(() -> score() == 1);
		nearTheTop();
		waitFor(() -> state() == LEVEL_COMPLETE);
		// The number still shows the finished level here and moves up only with the next
		// countdown.
		assertEquals(1, level());
		waitFor(() -> state() == COUNTDOWN);
		assertEquals(2, level());
		assertEquals(1, score());
		waitFor(() -> state() == LEVEL);
	}

	@Test
	public void c_afterLevelFiveThePlayerWinsAndSeesTheCredits() throws Exception {
		// Star opens the menu mid-race, and loadLevel then jumps straight to level 5.
		hold('*', () -> state() == MENU);
		call(screen, "loadLevel", 5);
		waitFor(() -> state() == LEVEL);
		nearTheTop();
		waitFor(() -> state() == LEVEL_COMPLETE);
		waitFor(() -> state() == CREDITS);
		// The score of 1 is kept through the jump to level 5.
		assertEquals(1, score());
		tap('5');
		waitFor(() -> state() == HIGH_SCORES);
		tap('5');
		waitFor(() -> state() == MENU);
		assertFalse(((Menu) get(screen, "menu")).includeFirst);
	}
}
