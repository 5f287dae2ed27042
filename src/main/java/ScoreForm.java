import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Submits a score to the score server at the Score-URL of MagicFingers.jad and shows the server's
 * answer, or the error when the server cannot be reached. Back returns to the main menu.
 */
final class ScoreForm extends Form implements CommandListener, Runnable {
	
	MagicFingers midlet;
	String url,request;
	StringItem answer = new StringItem(null, "");
	
	ScoreForm(MagicFingers midlet) {
		super("Global Scorecard");
		this.midlet = midlet;
		url = midlet.getAppProperty("Score-URL");
		append(answer);
		addCommand(new Command("Back", Command.BACK, 1));
		setCommandListener(this);
	}
	
	/**
	 * Sends the name, the score and the chosen country in its own thread.
	 */
	void submit(int score, String name) {
		answer.setText("Sending score...");
		request = name + "\n" + score + "\n" + midlet.nameForm.country + "\n";
		new Thread(this).start();
	}
	
	public void run() {
		try {
			answer.setText(exchange(url, request));
		}
		catch (Exception e) {
			answer.setText("Error: " + e.getMessage());
		}
	}
	
	public void commandAction(Command c, Displayable d) {
		MagicFingers.screen = 2;
		midlet.display.setCurrent(midlet.menuCanvas);
	}
	
	/**
	 * Posts the body to url, or gets url when body is null, and returns the answer's text. Any
	 * answer but HTTP OK is thrown as an IOException.
	 */
	static String exchange(String url, String body) throws IOException {
		HttpConnection connection = (HttpConnection) Connector.open(url);
		try {
			if ( body != null ) {
				connection.setRequestMethod(HttpConnection.POST);
				OutputStream out = connection.openOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if ( connection.getResponseCode() != HttpConnection.HTTP_OK )
				throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			for ( int b = in.read() ; b != -1 ; b = in.read() )
				text.write(b);
			in.close();
			return new String(text.toByteArray(), "UTF-8");
		}
		finally {
			connection.close();
		}
	}
}
