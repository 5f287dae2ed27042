/*
 * Tests the trial-expired screen, 7777, reached by a game start with retries already at 7. Its
 * first option makes a code and sends it by SMS, its second sends a typed code to
 * ActivationServer, and a credit lets play go on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The trial-expired screen: the activation SMS, the activation code and the scorecard. */
public class TrialTest {

	/** The eighth game start, with seven free games counted. */
	private static Phone trialExpired() {
		Phone phone = Phone.start().toMenu();
		// Setting retries to 7 stands for seven played games, so the second 5 is the eighth start.
		phone.midlet.store.retries = 7;
		phone.keys(53, 53);
		assertEquals(7777, MagicFingers.screen);
		return phone;
	}

	@Test
	public void firstOptionSavesTheCodeAndSendsItBySms() {
		Phone phone = trialExpired();
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The SMS shows up as printed output, so System.out is captured here and restored in
		// finally.
		System.setOut(new PrintStream(printed, true));
		try {
			phone.keys(53);
			Phone.eventually(() -> printed.toString().contains("SMS to 5550100: "));
		} finally {
			System.setOut(console);
		}
		String code = phone.midlet.store.code;
		// The saved code must match this pattern, be the SMS text and survive a restart.
		assertTrue(code, code.matches("CHECKGAME 0000[A-Z0-9]{2}[0-9][A-Z0-9][0-9][A-Z0-9]{5}[0-9]"));
		assertTrue(printed.toString().contains("SMS to 5550100: " + code));
		assertEquals(code, phone.restart().midlet.store.code);
	}

	@Test
	public void secondOptionSendsTheCodeAndShowsTheRefusal() throws Exception {
		// ActivationServer answers 403 to every request, so exchange throws and HelpScreen shows
		// "Code refused: 403" without setting credits.
		HttpServer server = ActivationServer.start(18081);
		try {
			Phone phone = trialExpired();
			HelpScreen help = phone.midlet.helpScreen;
			phone.keys(-2, 53);
			assertSame(help, phone.display.getCurrent());
			phone.run(() -> {
				help.codeField.setString("ABCD1234");
				help.commandAction(help.okCommand, help);
			});
			Phone.eventually(() -> help.answer.getText().startsWith("Code refused: 403"));
			assertEquals(0, phone.midlet.store.credits);
			// A null command is not okCommand, so it acts as Back and returns to 7777.
			phone.run(() -> help.commandAction(null, help));
			assertEquals(7777, MagicFingers.screen);
			phone.keys(-1, -1, 53);
			assertEquals("third option: the global scorecard", 24, MagicFingers.screen);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void creditsStartAGamePastTheCount() {
		Phone phone = Phone.start().toMenu();
		phone.midlet.store.retries = 7;
		// One credit lets the start through past seven and leaves retries at 7.
		phone.midlet.store.credits = 1;
		phone.keys(53, 53);
		phone.until(() -> phone.display.getCurrent() == phone.midlet.gameScreen, 3);
		assertEquals(7, phone.midlet.store.retries);
	}
}
