import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It creates both canvases, the forms, the saved data and the looping music, shows the
 * menu canvas and runs the frame loop that repaints the shown canvas ten times a second.
 * MagicFingers.screen is the state that the menu canvas paints and handles.
 */
public class MagicFingers extends MIDlet implements Runnable {
	
	static int screen;
	
	Display display;
	Font font;
	Player player;
	GameStore store;
	MassageGameCanvas menuCanvas;
	GameScreen gameScreen;
	NameForm nameForm;
	ScoreForm scoreForm;
	InfoScreen infoScreen;
	HelpScreen helpScreen;
	int width,height,soundOff;
	String saveString;
	boolean running;
	
	protected void startApp() {
		if ( display != null ) // resumed
			return ;
		screen = 0 ; // the first loading screen
		display = Display.getDisplay(this);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		menuCanvas = new MassageGameCanvas(this);
		width = menuCanvas.getWidth();
		height = menuCanvas.getHeight();
		gameScreen = new GameScreen(this);
		store = new GameStore(this);
		nameForm = new NameForm(this);
		scoreForm = new ScoreForm(this);
		infoScreen = new InfoScreen(this);
		helpScreen = new HelpScreen(this);
		SmsSender.address = getAppProperty("SMS-Number");
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
			player.setLoopCount(-1);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		display.setCurrent(menuCanvas);
		running = true;
		new Thread(this).start();
	}
	
	/**
	 * The frame loop: only the canvas that is shown paints, so both are asked.
	 */
	public void run() {
		while ( running ) {
			menuCanvas.refresh();
			gameScreen.requestRepaint();
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				return ;
			}
		}
	}
	
	protected void pauseApp() {
	}
	
	protected void destroyApp(boolean unconditional) {
		running = false;
		if ( player != null )
			player.close();
	}
}
