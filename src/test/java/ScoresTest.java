/*
 * Covers what follows a lost game: Yes(*) and No(#) on the submit-score screen, the name form, the
 * country choice, and the requests of ScoreForm and InfoScreen. Those requests run on their own
 * threads, so their answers are polled with Phone.eventually rather than by painting frames.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** After a game: name, country, the score server and the global scorecard. */
public class ScoresTest {

	/** Yes(*) on the submit-score screen, a name and the first country. */
	private static void submit(Phone phone, String name) {
		// * (Yes) opens the name form, whose OK is then triggered by calling commandAction
		// directly.
		phone.keys(42);
		assertSame(phone.midlet.nameForm, phone.display.getCurrent());
		phone.run(() -> {
			phone.midlet.nameForm.nameField.setString(name);
			phone.midlet.nameForm.commandAction(null, phone.midlet.nameForm);
		});
		// 5 at screen 99999 takes the first country and sends the score, showing ScoreForm as
		// screen 11.
		phone.keys(53);
		assertEquals(11, MagicFingers.screen);
		assertSame(phone.midlet.scoreForm, phone.display.getCurrent());
	}

	@Test
	public void submittedScoreIsRankedAndListedOnTheGlobalScorecard() throws Exception {
		HttpServer server = GameServer.start(18080);
		try {
			Phone phone = Phone.start().toMenu();
			// Five hits pay 100, the score later listed with the first country, Algeria.
			phone.loseGame(5);
			submit(phone, "ANN");
			assertEquals("ANN", phone.midlet.menuCanvas.topNames[0]);
			Phone.eventually(() -> phone.midlet.scoreForm.answer.getText().endsWith("rank: 1 of 1"));
			phone.run(() -> phone.midlet.scoreForm.commandAction(null, phone.midlet.scoreForm));
			assertEquals(2, MagicFingers.screen);
			// The fifth menu item is screen 24, where * opens the global scorecard.
			phone.keys(-2, -2, -2, -2, 53);
			assertEquals(24, MagicFingers.screen);
			phone.keys(42);
			assertSame(phone.midlet.infoScreen, phone.display.getCurrent());
			Phone.eventually(() -> phone.midlet.infoScreen.text.equals("1. ANN 100 Algeria\n"));
			phone.keys(35);
			assertEquals(2, MagicFingers.screen);
			assertSame(phone.midlet.menuCanvas, phone.display.getCurrent());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unreachableServerShowsTheErrorAndTheGameGoesOn() {
		// No server is started, so exchange throws and ScoreForm shows "Error: ", yet a new game
		// can still start.
		Phone phone = Phone.start().toMenu();
		phone.loseGame(0);
		submit(phone, "BO");
		Phone.eventually(() -> phone.midlet.scoreForm.answer.getText().startsWith("Error: "));
		phone.run(() -> phone.midlet.scoreForm.commandAction(null, phone.midlet.scoreForm));
		phone.keys(53, 53);
		phone.until(() -> phone.display.getCurrent() == phone.midlet.gameScreen, 3);
	}

	@Test
	public void noWithAScoreOutsideTheTopFiveAsksNothing() {
		Phone phone = Phone.start().toMenu();
		int[] table = {900, 800, 700, 600, 500, 0};
		phone.midlet.menuCanvas.topScores = table.clone();
		phone.loseGame(0);
		phone.keys(35);
		assertEquals(2, MagicFingers.screen);
		assertSame(phone.midlet.menuCanvas, phone.display.getCurrent());
		// Only the first five slots are compared.
		assertArrayEquals(new int[] {900, 800, 700, 600, 500}, java.util.Arrays.copyOf(phone.midlet.menuCanvas.topScores, 5));
	}
}
