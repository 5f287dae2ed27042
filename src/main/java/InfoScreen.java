import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Shows information fetched from the score server. With index 1 it shows the global scorecard,
 * the list that the server at Score-URL holds, best first. Back(#) returns to the main menu.
 */
final class InfoScreen extends FullCanvas implements Runnable {
	
	MagicFingers midlet;
	int index;
	String text = "";
	
	InfoScreen(MagicFingers midlet) {
		this.midlet = midlet;
	}
	
	protected void showNotify() {
		if ( index == 1 ) {
			text = "Loading...";
			new Thread(this).start();
		}
	}
	
	public void run() {
		try {
			text = ScoreForm.exchange(midlet.scoreForm.url, null);
		}
		catch (Exception e) {
			text = "Error: " + e.getMessage();
		}
		repaint();
	}
	
	public void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		TextRenderer.drawText(g, "Global Scorecard", getWidth() / 2, 4, 20, 0, TextRenderer.normalImage);
		String rest = text;
		for ( int y = 18 ; rest.length() > 0 && y < getHeight() - 20 ; y += 10 ) {
			int end = rest.indexOf('\n');
			if ( end == -1 )
				end = rest.length();
			TextRenderer.drawText(g, rest.substring(0, end), 2, y, 0, TextRenderer.defaultStyle);
			rest = rest.substring(Math.min(end + 1, rest.length()));
		}
		TextRenderer.drawText(g, "Back(#)", getWidth() - 22, getHeight() - 12, 20, TextRenderer.defaultStyle);
	}
	
	protected void keyPressed(int keyCode) {
		if ( keyCode == KEY_POUND || keyCode == -7 ) {
			MagicFingers.screen = 2;
			midlet.display.setCurrent(midlet.menuCanvas);
		}
	}
}
