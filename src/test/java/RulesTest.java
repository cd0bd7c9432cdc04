/*
 * Checks the rules beneath play: the high-score table's ranking and storage, the default settings
 * written on a first start, and the five level maps against their resource files. The game is
 * started once before the tests, so a MIDlet, a screen and an in-memory record store exist. The
 * score tables and name forms are then built directly, with the player's name set by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the jobs: the high-score table, the first start's settings, the maps. */
public class RulesTest extends Phone {

	@BeforeClass
	public static void startTheGame() throws Exception {
		start();
	}

	/**
	 * Each call builds a new table, which loads whatever earlier saves left in the record store.
	 */
	static HighScores table(PlayerNameForm player) {
		return new HighScores(player, 240, 320, null);
	}

	static PlayerNameForm named(String name) throws Exception {
		PlayerNameForm form = new PlayerNameForm(Display.getDisplay(midlet), screen);
		set(form, "playerName", name);
		return form;
	}

	@Test
	public void highScoresKeepSixInOrderSavedAndReadBack() throws Exception {
		HighScores scores = table(named("Ann"));
		// An empty table is filled with Noname 0 rows, six in all.
		assertEquals("Noname 0", row(scores, 0));
		scores.submitScore(5);
		scores.save();
		scores = table(named("Bea"));
		scores.submitScore(7);
		scores.save();
		scores = table(named("Cid"));
		scores.submitScore(0);
		// A score of 0 does not beat the lowest entry of 0, so Cid gets no row and the index is
		// -1.
		assertEquals("no higher than the lowest", -1, scores.indexOfPlayer());

		scores = table(named("Ann"));
		// Bea's 7 outranks Ann's 5, which puts Ann in row 1.
		assertEquals("Ann 5", row(scores, 1));
		scores.submitScore(3);
		assertEquals("a lower score leaves the player's row", "Ann 5", row(scores, 1));
		// Nine moves Ann's existing row to the top instead of adding a second row for Ann, as row
		// 2 below reads Noname 0 rather than Ann 5.
		scores.submitScore(9);
		scores.save();

		HighScores saved = table(named("Cid"));
		assertEquals(9, saved.getTopScore());
		assertEquals("Ann 9", row(saved, 0));
		assertEquals("Bea 7", row(saved, 1));
		assertEquals("Noname 0", row(saved, 2));
		// The table stays at six entries after all the submissions.
		assertEquals(6, ((Vector<?>) get(saved, "entries")).size());
	}

	@Test
	public void firstStartWritesTheDefaultSettingsThatLaterSavesUpdate() throws Exception {
		// Deleting the store makes the next ConfigStore act as a first start.
		RecordStore.deleteRecordStore("dmania.cfg");
		ConfigStore first = new ConfigStore();
		// The first-start defaults are music on and effects off.
		assertTrue(first.musicOn);
		assertFalse(first.effectsOn);
		first.effectsOn = true;
		first.saveConfig();
		assertTrue(new ConfigStore().effectsOn);
	}

	@Test
	public void eachLevelLoadsWholeWithRivalsBucketsArmorAndAClearStart() throws Exception {
		for (int level = 1; level <= 5; level++) {
			String name = "map" + level + ".lvl";
			// Each map is 277 rows of 6 lanes.
			char[][] map = new char[277][6];
			call(screen, "loadMap", name, map);
			int[] count = new int[8];
			InputStream in = GameScreen.class.getResourceAsStream(name);
			for (int y = 0; y < 277; y++) {
				for (int x = 0; x < 6; x++) {
					// Each character is a digit from 0 to 7, and loadMap stores its numeric value,
					// not the character code. Any other byte, or an early end of stream, would
					// index outside count and fail.
					int digit = in.read() - '0';
					assertEquals(name + " row " + y, digit, map[y][x]);
					count[digit]++;
					// Rows 271 to 276 are the start area and must be empty.
					if (y > 270)
						assertEquals(name + " start row " + y, 0, digit);
				}
				// Every row, the last one included, ends in a single newline, and nothing follows
				// it.
				assertEquals('\n', in.read());
			}
			assertEquals(-1, in.read());
			assertTrue(name, count[1] + count[2] + count[3] + count[4] + count[5] > 0);
			assertTrue(name, count[6] > 0 && count[7] > 0);
		}
	}
}
