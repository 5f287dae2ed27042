import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The trial-expired screen's second option: takes an activation code and has the activation
 * server at Activation-URL of MagicFingers.jad check it together with the saved request code.
 * Only the server's acceptance sets the credits. Back returns to the trial-expired screen.
 */
final class HelpScreen extends Form implements CommandListener, Runnable {
	
	MagicFingers midlet;
	TextField codeField = new TextField("Enter the code here to continue playing", "", 32, TextField.ANY);
	StringItem answer = new StringItem(null, "");
	Command okCommand = new Command("OK", Command.OK, 1);
	
	HelpScreen(MagicFingers midlet) {
		super("Activation");
		this.midlet = midlet;
		append(codeField);
		append(answer);
		addCommand(okCommand);
		addCommand(new Command("Back", Command.BACK, 1));
		setCommandListener(this);
	}
	
	/**
	 * Readies an empty code field.
	 */
	void load() {
		codeField.setString("");
		answer.setText("");
	}
	
	public void run() {
		try {
			answer.setText(ScoreForm.exchange(midlet.getAppProperty("Activation-URL"), midlet.store.code + "\n" + codeField.getString() + "\n"));
			midlet.store.credits = 1;
			midlet.store.save();
		}
		catch (Exception e) {
			answer.setText("Code refused: " + e.getMessage());
		}
	}
	
	public void commandAction(Command c, Displayable d) {
		if ( c == okCommand ) {
			answer.setText("Checking...");
			new Thread(this).start();
		}
		else {
			MagicFingers.screen = 7777;
			midlet.display.setCurrent(midlet.menuCanvas);
		}
	}
}
