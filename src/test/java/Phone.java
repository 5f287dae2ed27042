import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs MagicFingers in MicroEmulator headless, in-process, with the MIDlet's own frame loop, and
 * presses keys and paints frames on the emulator's event thread, as the phone does.
 */
final class Phone {

	final MagicFingers midlet;
	final DisplayAccess display;
	final Graphics screen = Image.createImage(128, 160).getGraphics();

	/** A new emulator with an empty record store, reading the settings from jad. */
	static Phone start(String jad) {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "128", "160",
				"--propertiesjad", jad, "MagicFingers"});
		return new Phone();
	}

	static Phone start() {
		return start("MagicFingers.jad");
	}

	private Phone() {
		midlet = (MagicFingers) MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Ends the MIDlet and starts it again on the same record store. */
	Phone restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return new Phone();
	}

	/** Runs the action on the event thread, then waits for the events that it queued. */
	void run(Runnable action) {
		onEventThread(action);
		onEventThread(() -> {});
		onEventThread(() -> {});
	}

	private void onEventThread(Runnable action) {
		CountDownLatch done = new CountDownLatch(1);
		Throwable[] failure = new Throwable[1];
		midlet.display.callSerially(() -> {
			try {
				action.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
			done.countDown();
		});
		try {
			Assert.assertTrue("event thread stalled", done.await(20, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
	}

	void keys(int... codes) {
		for (int code : codes)
			run(() -> display.keyPressed(code));
	}

	/** Paints the shown screen, a frame at a time, until the condition holds; fails when it never does. */
	void until(BooleanSupplier condition, int maxFrames) {
		for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++)
			run(() -> display.paint(screen));
		Assert.assertTrue("not reached in " + maxFrames + " frames", condition.getAsBoolean());
	}

	/** Waits, without painting, for what another thread does. */
	static void eventually(BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		Assert.assertTrue("not reached in 10 s", condition.getAsBoolean());
	}

	boolean onTarget() {
		GameScreen game = midlet.gameScreen;
		return game.state == 0 && game.phase < 5 && game.introTimer >= 15 && game.hitState == 0 && 72 - game.sliderPos == game.targetPos;
	}

	/** Paints the game until the condition holds and presses 5 then, in one go, as the frame loop may not move between. */
	void fireWhen(BooleanSupplier condition) {
		run(() -> {
			for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
				display.paint(screen);
			Assert.assertTrue("not reached in 1000 frames", condition.getAsBoolean());
			midlet.gameScreen.keyPressed(53);
		});
	}

	/** Plays the level on, pressing 5 when the arrow meets the pointer until hits is spent, up to the result. */
	void play(int hits) {
		run(() -> {
			int left = hits;
			for (int i = 0; i < 4000 && (midlet.gameScreen.phase < 5 || midlet.gameScreen.resultTimer < 50); i++) {
				if (left > 0 && onTarget()) {
					midlet.gameScreen.keyPressed(53);
					left--;
				}
				display.paint(screen);
			}
		});
	}

	/** From the main menu's Start Game through the story screen to the first level's picture. */
	void startGame() {
		keys(53, 53);
		until(() -> display.getCurrent() == midlet.gameScreen && midlet.gameScreen.state == 1, 5);
	}

	/** A whole game from the main menu, lost with this many hits, up to the submit-score screen. */
	void loseGame(int hits) {
		startGame();
		keys(53);
		until(() -> midlet.gameScreen.state == 0, 3);
		play(hits);
		keys(53);
		until(() -> MagicFingers.screen == 13, 5);
	}

	/** From the start through the loading screens and the intro to the main menu. */
	Phone toMenu() {
		until(() -> MagicFingers.screen == 1, 200);
		keys(53);
		until(() -> MagicFingers.screen == 2, 5);
		return this;
	}
}
