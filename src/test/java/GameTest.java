/*
 * Drives the game in MicroEmulator through Phone and checks the menu, the text pages, the sound
 * toggle, a level, pause and exit by the screen numbers, fields and labels the code exposes. Keys
 * are MIDP key codes: 53 is 5, 42 is *, 35 is #, 56 is 8 and 50 is 2, while -1 and -2 move the
 * menu selection up and down. Each test starts a new emulator with an empty record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Start, menus, texts, sound, a level, pause and exit, on the game as it runs in the emulator. */
public class GameTest {

	@Test
	public void loadingScreensAndIntroLeadToTheMainMenu() {
		Phone phone = Phone.start();
		// The loading screens must pass screen 111 before the intro reaches screen 1, each wait
		// allowing 30 painted frames.
		phone.until(() -> MagicFingers.screen == 111, 30);
		phone.until(() -> MagicFingers.screen == 1, 30);
		phone.keys(53);
		phone.until(() -> MagicFingers.screen == 2, 2);
		assertSame(phone.midlet.menuCanvas, phone.display.getCurrent());
	}

	@Test
	public void menuSelectionMovesAndWraps() {
		Phone phone = Phone.start().toMenu();
		MassageGameCanvas menu = phone.midlet.menuCanvas;
		// From item 0, up wraps to item 6, so the menu has seven items, and down from 6 wraps back
		// to 0.
		phone.keys(-1);
		assertEquals(6, menu.menuSelection);
		phone.keys(-2);
		assertEquals(0, menu.menuSelection);
		// 8, 8, 2 moves the selection from 0 to 1 to 2 and back to 1, and selecting item 1 opens
		// screen 21.
		phone.keys(56, 56, 50);
		assertEquals(1, menu.menuSelection);
		phone.keys(53);
		assertEquals(21, MagicFingers.screen);
	}

	@Test
	public void textsTurnPagesAndGoBack() {
		Phone phone = Phone.start().toMenu();
		MassageGameCanvas menu = phone.midlet.menuCanvas;
		phone.keys(-2, 53);
		phone.until(() -> menu.page == 1, 2);
		phone.keys(56);
		phone.until(() -> menu.page == 2, 2);
		phone.keys(56);
		// A third page turn leaves the text on its last page, so page stays 2 of 2.
		phone.until(() -> menu.page == 2 && menu.totalPages == 2, 2);
		phone.keys(50);
		phone.until(() -> menu.page == 1, 2);
		phone.keys(53);
		assertEquals(2, MagicFingers.screen);
		phone.keys(-2, -2, -2, -2, 53);
		assertEquals("About", 25, MagicFingers.screen);
		phone.keys(53);
		assertEquals(2, MagicFingers.screen);
	}

	@Test
	public void soundTogglesTheMusic() {
		Phone phone = Phone.start().toMenu();
		// The third item toggles sound: its label and soundOff switch each time it is selected.
		phone.keys(-2, -2, 53);
		assertEquals("Sound Off", phone.midlet.menuCanvas.menuItems[2]);
		assertEquals(1, phone.midlet.soundOff);
		phone.keys(53);
		assertEquals("Sound On", phone.midlet.menuCanvas.menuItems[2]);
		assertEquals(0, phone.midlet.soundOff);
	}

	@Test
	public void levelIsPlayedByKeys() {
		Phone phone = Phone.start().toMenu();
		GameScreen game = phone.midlet.gameScreen;
		phone.startGame();
		phone.keys(53);
		// State 0 is the play that follows the level picture dismissed by 5.
		phone.until(() -> game.state == 0, 3);
		for (int hit = 1; hit <= 5; hit++) {
			// Each hit on target raises meter by one, and cash stays 0 until the fifth hit, which
			// pays 100.
			phone.fireWhen(phone::onTarget);
			assertEquals(hit, game.meter);
			assertEquals(hit == 5 ? 100 : 0, game.cash);
		}
		// Pressing while the arrow is off the pointer is a miss: meter drops from 5 to 4 and
		// hitCount resets.
		phone.fireWhen(() -> game.hitState == 0 && 72 - game.sliderPos != game.targetPos);
		assertEquals("a miss costs 1 on level 1", 4, game.meter);
		assertEquals(0, game.hitCount);
		// Phase 2 must come within 700 frames with at most 120 time left, and 100 more hits then
		// fill the meter.
		phone.until(() -> game.phase == 2, 700);
		assertTrue(game.timeLeft <= 120);
		phone.play(100);
		assertEquals(game.meterMax, game.meter);
		phone.keys(53);
		// 5 on the result moves on to level 2, whose picture (state 1) starts with 180 time.
		assertEquals(2, game.level);
		phone.until(() -> game.state == 1, 2);
		assertEquals(180, game.timeLeft);
	}

	@Test
	public void lostLevelEndsOnTheSubmitScoreScreen() {
		Phone phone = Phone.start().toMenu();
		phone.loseGame(0);
		assertSame(phone.midlet.menuCanvas, phone.display.getCurrent());
		assertEquals("Play Again", phone.midlet.menuCanvas.menuItems[0]);
	}

	@Test
	public void pauseResumesAndPauseMenuLeadsBackToTheGame() {
		Phone phone = Phone.start().toMenu();
		GameScreen game = phone.midlet.gameScreen;
		phone.startGame();
		// # toggles pause in the game, while * opens the pause menu, screen 100, whose first item
		// resumes.
		phone.keys(35);
		assertTrue(game.paused);
		phone.keys(35);
		assertFalse(game.paused);
		phone.keys(42);
		phone.until(() -> MagicFingers.screen == 100, 2);
		phone.keys(53);
		assertSame(game, phone.display.getCurrent());
		assertFalse(game.paused);
		phone.keys(42);
		phone.until(() -> MagicFingers.screen == 100, 2);
		// The third pause item leads to the main menu, which then offers Continue back to the
		// level's picture.
		phone.keys(-2, -2, 53);
		assertEquals(2, MagicFingers.screen);
		assertEquals("Continue", phone.midlet.menuCanvas.menuItems[0]);
		phone.keys(53);
		assertSame(game, phone.display.getCurrent());
		assertEquals(1, game.state);
	}

	@Test
	public void exitFromThePauseMenuSavesAndEndsTheMidlet() throws InterruptedException {
		Phone phone = Phone.start().toMenu();
		phone.startGame();
		// Waiting for two play ticks makes the value that exit must save nonzero.
		phone.until(() -> phone.midlet.store.playTicks >= 2, 30);
		phone.keys(42);
		phone.until(() -> MagicFingers.screen == 100, 2);
		int playTicks = phone.midlet.store.playTicks;
		// Up wraps to the last pause item, Exit, and the loop waits up to 5 s for the emulator to
		// drop the MIDlet.
		phone.keys(-1, 53);
		for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() == phone.midlet; i++)
			Thread.sleep(100);
		assertFalse(phone.midlet.running);
		// Exit must have saved playTicks, since the restarted MIDlet reads the same number back
		// from the record store.
		assertEquals(playTicks, phone.restart().midlet.store.playTicks);
	}
}
