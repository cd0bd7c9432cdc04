/*
 * Plays level 1 in method-name order, and each test picks up the game where the previous one left
 * it. The first bucket raises the score, a rival crash costs a life and restarts the run, armor
 * gives that life back, and losing every life ends at the high scores and the menu. Sprites are
 * read from the screen's grid by map row and lane, and lives from the HUD bar, both by reflection
 * through Phone. The last test builds its own objects and needs no running game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level 1 driven straight ahead from the start: a bucket, then a rival. Armor waits to the
 * right of them, and the rows near the top of the map hold more (see map1.lvl).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CrashTest extends Phone {

	static int lives() throws Exception {
		return ((ProgressBar) get(screen, "lives")).getValue();
	}

	/**
	 * Indexes the screen's sprite grid as [row][lane], the same row-and-lane layout the map files
	 * use.
	 */
	static Sprite at(int row, int lane) throws Exception {
		return ((Sprite[][]) get(screen, "sprites"))[row][lane];
	}

	@Test
	public void a_bucketAddsOneToTheScore() throws Exception {
		startToMenu("Bob");
		choose(1);
		waitFor(() -> state() == LEVEL);
		assertEquals(0, score());
		waitFor(() -> score() == 1);
		// Once collected, the bucket at row 266, lane 1 is made inactive.
		assertFalse(at(266, 1).isActive());
	}

	@Test
	public void b_hittingARivalExplodesTheCarAndCostsALife() throws Exception {
		waitFor(() -> player().isCrashed());
		// Keeps the crash point so the restart position can be compared with it.
		int crashedAt = player().getY();
		// Lives still read 3 while the crash plays out, and the bar drops to 2 only afterward.
		assertEquals(3, lives());
		assertTrue("the rival explodes too", (Boolean) get(at(262, 2), "crashed"));
		waitFor(() -> lives() == 2);
		waitFor(() -> player().isActive() && !player().isCrashed());
		// A larger Y is further down the map, so more than 500 pixels below the crash point means
		// the car went back toward the start.
		assertTrue("the run starts again from the bottom", player().getY() > crashedAt + 500);
		// The restart brings the exploded rival back onto the road.
		assertTrue(at(262, 2).isActive());
	}

	@Test
	public void c_armorGivesALifeBackUpToThree() throws Exception {
		// Steering right keeps the car in the armor's lane until the lost life returns.
		hold('6', () -> lives() == 3);
		assertFalse(at(258, 4).isActive());
		// Drives on past a fixed Y mark, then checks that lives stayed at 3.
		waitFor(() -> player().getY() < 11570);
		assertEquals(3, lives());
		assertTrue("armor is left on the road at full lives", at(242, 5).isActive());
	}

	@Test
	public void d_noLivesLeftEndsTheGameAndShowsTheHighScores() throws Exception {
		// Holding 2 drives at the higher speed until the remaining lives are lost and the game
		// ends.
		hold('2', () -> state() == GAME_OVER);
		assertEquals(0, lives());
		assertEquals(1, score());
		HighScores table = (HighScores) get(screen, "scoreboard");
		// The single bucket from the first test is the whole score, filed under the name typed at
		// the start.
		assertEquals("Bob 1", row(table, 0));
		waitFor(() -> state() == HIGH_SCORES);
		tap('5');
		waitFor(() -> state() == MENU);
		// With the game over there is nothing to resume, so the menu drops its first item.
		assertFalse("no level to continue", ((Menu) get(screen, "menu")).includeFirst);
	}

	@Test
	public void e_boundsAndBarsTakeTheSizesTheyAreGiven() throws Exception {
		Sprite sprite = new Sprite();
		// The 20 by 40 image sets the sprite's size, so its right edge is at 20.
		sprite.reset(Image.createImage(20, 40));
		Viewport bounds = new Viewport();
		sprite.copyBounds(bounds);
		assertEquals(20, bounds.right);
		ProgressBar bar = new ProgressBar(0, 0, 50, 4, 255, 255, 255, 0, 0, 255, 5);
		bar.setValue(9);
		// Nine is above the 5 passed as the constructor's last argument, so it reads back as 5.
		assertEquals(5, bar.getValue());
	}
}
