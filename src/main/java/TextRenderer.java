import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws text from bitmap glyph strips, one strip per colour. A strip holds the characters ' ' to
 * '~' in cells of GLYPH_WIDTH x GLYPH_HEIGHT; the cells of '{' and '}' hold the up and down arrows.
 * Anchor 20 centres the text on x and anchor 0 starts it at x; y is the top of the text.
 */
final class TextRenderer {
	
	static final int GLYPH_WIDTH = 5, GLYPH_HEIGHT = 7;
	
	static final Image defaultStyle = load("/font0.png"), altStyle = load("/font1.png"),
			normalImage = load("/font2.png"), selectedImage = load("/font3.png");
	
	private static Image load(String name) {
		try {
			return Image.createImage(name);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	static void drawText(Graphics g, String text, int x, int y, int anchor, Image strip) {
		drawText(g, text, x, y, anchor, 0, strip);
	}
	
	/**
	 * spacing is added between the glyphs.
	 */
	static void drawText(Graphics g, String text, int x, int y, int anchor, int spacing, Image strip) {
		int advance = GLYPH_WIDTH + spacing;
		if ( anchor == 20 )
			x -= text.length() * advance / 2;
		for ( int i = 0 ; i < text.length() ; i++ ) {
			char c = text.charAt(i);
			if ( c > ' ' && c <= '~' )
				g.drawRegion(strip, (c - ' ') * GLYPH_WIDTH, 0, GLYPH_WIDTH, GLYPH_HEIGHT, Sprite.TRANS_NONE, x + i * advance, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
