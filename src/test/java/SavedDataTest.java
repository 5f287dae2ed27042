/*
 * Checks what GameStore writes to its one record and reads back after Phone.restart, which keeps
 * the in-memory record store: the top-score table, the four counters and the code, a new top
 * score, the count of game starts and the splash of mode 1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** The record store: the top-score table, the counters, the free-game count and the mode. */
public class SavedDataTest {

	@Test
	public void tableAndCountersAreReadBackAfterARestart() {
		Phone phone = Phone.start().toMenu();
		MassageGameCanvas menu = phone.midlet.menuCanvas;
		// All six slots are filled because save writes six names and scores.
		menu.topNames = new String[] {"ANN", "BO", "CY", "DI", "ED", "FAY"};
		menu.topScores = new int[] {900, 700, 500, 300, 100, 50};
		GameStore store = phone.midlet.store;
		store.retries = 3;
		store.frames = 2;
		store.playTicks = 40;
		store.code = "CHECKGAME 0000AB1C2DEFGH3";
		store.save();
		Phone again = phone.restart();
		assertArrayEquals(menu.topNames, again.midlet.menuCanvas.topNames);
		assertArrayEquals(menu.topScores, again.midlet.menuCanvas.topScores);
		GameStore loaded = again.midlet.store;
		assertEquals(3, loaded.retries);
		// credits is never set here, so it is saved and read back as 0.
		assertEquals(0, loaded.credits);
		assertEquals(2, loaded.frames);
		assertEquals(40, loaded.playTicks);
		assertEquals(store.code, loaded.code);
		// What follows the table's '$' is kept whole, in save's order: retries, credits, frames,
		// playTicks, then the code and ';'.
		assertEquals("3,0,2,40," + store.code + ";", again.midlet.saveString);
		// A table with no '$' still parses, giving F a score of 0, and must leave saveString
		// untouched.
		again.midlet.menuCanvas.parseSaveData("A@5/B*4~C^3(D)2!E#1%F&0");
		assertEquals(0, again.midlet.menuCanvas.topScores[5]);
		assertEquals("a table alone leaves the counters", "3,0,2,40," + store.code + ";", again.midlet.saveString);
	}

	@Test
	public void newTopFiveScoreIsOrderedIntoTheTableAndKept() {
		Phone phone = Phone.start().toMenu();
		MassageGameCanvas menu = phone.midlet.menuCanvas;
		// With scores from 500 down to 0, the game's 300 ranks third.
		menu.topScores = new int[] {500, 400, 300, 200, 100, 0};
		phone.loseGame(15);
		assertEquals(300, phone.midlet.gameScreen.cash);
		// # (No) still leads on to the name here, because 300 makes the top five.
		phone.keys(35);
		phone.run(() -> {
			phone.midlet.nameForm.nameField.setString("NEW");
			phone.midlet.nameForm.commandAction(null, phone.midlet.nameForm);
		});
		assertEquals(99999, MagicFingers.screen);
		phone.keys(53);
		assertEquals(2, MagicFingers.screen);
		// The new 300 goes above the older 300 and the last score drops out, so NEW sits at index
		// 2.
		assertArrayEquals(new int[] {500, 400, 300, 300, 200, 100}, menu.topScores);
		assertEquals("NEW", menu.topNames[2]);
		Phone again = phone.restart().toMenu();
		assertEquals("NEW", again.midlet.menuCanvas.topNames[2]);
		again.keys(-2, -2, -2, 53);
		assertEquals("Top Score", 23, MagicFingers.screen);
	}

	@Test
	public void eighthGameStartShowsTheTrialExpiredScreen() {
		Phone phone = Phone.start().toMenu();
		phone.keys(53);
		// Each loop starts a game and quits through the pause menu's second item to screen 20,
		// counting one start in retries.
		for (int game = 1; game <= 7; game++) {
			phone.keys(53);
			phone.until(() -> phone.display.getCurrent() == phone.midlet.gameScreen, 3);
			phone.keys(42);
			phone.until(() -> MagicFingers.screen == 100, 2);
			phone.keys(-2, 53);
			assertEquals(20, MagicFingers.screen);
		}
		assertEquals(7, phone.midlet.store.retries);
		Phone again = phone.restart().toMenu();
		// After the restart the eighth start goes to the trial-expired screen, 7777, and is not
		// counted.
		again.keys(53, 53);
		assertEquals(7777, MagicFingers.screen);
		assertEquals(7, again.midlet.store.retries);
	}

	@Test
	public void modeOneShowsTheSplashBeforeTheIntro() throws Exception {
		File jad = File.createTempFile("mode1", ".jad");
		jad.deleteOnExit();
		// A copy of the jad with Game-Mode 1 makes GameStore load the splash image.
		Files.write(jad.toPath(), new String(Files.readAllBytes(Paths.get("MagicFingers.jad"))).replace("Game-Mode: 0", "Game-Mode: 1").getBytes());
		Phone phone = Phone.start(jad.getPath());
		assertNotNull(phone.midlet.store.splash);
		phone.until(() -> MagicFingers.screen == 8888, 30);
		phone.until(() -> MagicFingers.screen == 1, 30);
		// The splash shows as screen 8888 before the intro, after which frames is 1.
		assertEquals(1, phone.midlet.store.frames);
	}
}
