/*
 * Starts a new game at level 1 and checks the race controls in method-name order, each test
 * continuing the same running level. Steering moves the car to fixed x positions, holding 2 raises
 * the car's offset and the road's speed, # toggles pause, and * opens the menu, whose first item
 * resumes. The last test builds its own ScrollingBackground and checks one update of it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game: the countdown, steering, speed and time; then pause and the in-play menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest extends Phone {

	@Test
	public void a_newGameCountsDownThenSteersSpeedsUpAndTimesTheRace() throws Exception {
		startToMenu("Ann");
		choose(1);
		waitFor(() -> state() == COUNTDOWN);
		assertEquals(1, ((Integer) get(screen, "levelNumber")).intValue());
		waitFor(() -> state() == LEVEL);

		// Holding 4 steers left and 6 steers right. Each x is checked again five frames after
		// release, so the car must have stopped there.
		hold('4', () -> player().getX() == 61);
		frames(5);
		assertEquals("the car stays on the road", 61, player().getX());
		hold('6', () -> player().getX() == 159);
		frames(5);
		assertEquals(159, player().getX());

		Object road = get(screen, "road");
		// At cruising the car's offsetY is -4. Holding 2 must reach -8 together with a road speed
		// of 8, and letting go brings it back to -4.
		assertEquals(-4, ((Integer) get(player(), "offsetY")).intValue());
		hold('2', () -> ((Integer) get(player(), "offsetY")).intValue() == -8
				&& ((Integer) get(road, "speed")).intValue() == 8);
		waitFor(() -> ((Integer) get(player(), "offsetY")).intValue() == -4);
		// The level clock counted down while the car was being steered.
		assertTrue((Long) get(screen, "levelTimeLeft") < 130000);
	}

	@Test
	public void b_hashPausesAndResumes() throws Exception {
		hold('#', () -> (Boolean) get(screen, "paused"));
		long time = (Long) get(screen, "levelTimeLeft");
		int y = player().getY();
		frames(20);
		// While paused, neither the clock nor the car moves over 20 frames.
		assertEquals(time, ((Long) get(screen, "levelTimeLeft")).longValue());
		assertEquals(y, player().getY());
		hold('#', () -> !(Boolean) get(screen, "paused"));
		// Once resumed the car advances again, so its Y falls.
		waitFor(() -> player().getY() < y);
	}

	@Test
	public void c_starOpensTheMenuOnContinueWhichReturnsToTheRace() throws Exception {
		hold('2', () -> ((Integer) get(player(), "offsetY")).intValue() == -8);
		hold('*', () -> state() == MENU);
		frames(5);
		// During a race the menu offers item 0, continue, and starts on it.
		assertEquals(0, selected());
		assertEquals("Продолжить", label(0));
		tap('5');
		waitFor(() -> state() == LEVEL);
		int y = player().getY();
		waitFor(() -> player().getY() < y);
	}

	@Test
	public void d_theRoadScrollsAtTheSpeedItIsGiven() throws Exception {
		// A separate road built with 6 as its fourth argument; one update must shift offsetY by
		// exactly 6.
		ScrollingBackground road = new ScrollingBackground(screen, Image.createImage(240, 320), 0, 6, 0);
		road.update(1);
		assertEquals(6, get(road, "offsetY"));
	}
}
