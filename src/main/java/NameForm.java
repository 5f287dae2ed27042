import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks the player's name after a game. OK keeps it as playerName and opens the country selection
 * (screen 99999) on the menu canvas, which sets country.
 */
final class NameForm extends Form implements CommandListener {
	
	MagicFingers midlet;
	String playerName = "",country = "";
	TextField nameField = new TextField("Your name", "", 8, TextField.ANY);
	
	NameForm(MagicFingers midlet) {
		super("Magic Fingers");
		this.midlet = midlet;
		append(nameField);
		addCommand(new Command("OK", Command.OK, 1));
		setCommandListener(this);
	}
	
	/**
	 * Readies the field for the next entry. playerName keeps its value.
	 */
	void reset() {
		nameField.setString("");
	}
	
	public void commandAction(Command c, Displayable d) {
		playerName = nameField.getString();
		MagicFingers.screen = 99999;
		midlet.display.setCurrent(midlet.menuCanvas);
	}
}
