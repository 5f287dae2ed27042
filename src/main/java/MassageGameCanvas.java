/*
 * Drives every non-gameplay screen as a state machine keyed on the shared static
 * MagicFingers.screen: paint draws the current state and, for loading, splash and transition
 * states, advances it, while keyPressed and handleSelect read the same value to move selections or
 * pick the next state. Each repaint is one animation step, so loading bars, splashes and the intro
 * animation advance only as fast as refresh or the platform repaints. Intro images are loaded by
 * the constructor, and menu images are swapped in by loadMenuImages after the game screen unloads
 * its own. The high-score table lives in two parallel six-slot arrays that are filled from saved
 * text by parseSaveData, reordered when a name and country are chosen, and persisted through
 * midlet.store.save.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the Menu screen of the Game. Menus, messages and high scores are displayed on this screen.
 * High scores are loaded from saved data using the parseSaveData method.
 * Objects from this class behave like finite state machines i.e The paint method uses the integer
 * MagicFingers.screen to decide what to paint on the screen. Similarly the keyPressed ();.
 */
public final class MassageGameCanvas extends FullCanvas{ 
	/**
	 * Owning MIDlet; it holds the display, fonts, sound player, persistent store and the other
	 * screens this canvas hands control to.
	 */
	MagicFingers midlet ; 
	/**
	 * Loads the first loading image, the intro image and three heart frames; any load failure is
	 * only printed, so the matching fields stay null and later drawing of them can fail.
	 */
	public MassageGameCanvas(MagicFingers midlet) {
		this.midlet = midlet;
		try {
			loadingImage = Image.createImage("/loading.png");
			introImage = Image.createImage("/intro.png");
			introHearts = new Image[3];
			for(int i = 0;i<introHearts.length ; i++){
				introHearts[i] =  Image.createImage("/introh"+i+".png");
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Releases the intro and menu images.
	 */
	public final void releaseImages(){
		// Drops references so the images can be collected; patternImage is not cleared here, and
		// loadMenuImages reloads it along with the menu images.
		loadingImage = null;
		introImage = null;
		menuBackground = null;
		menuTitle = null;
		introHearts = null;
		System.gc();
	}
	
	/**
	 * This method loads image heap with all Menu images.
	 */
	private void loadMenuImages (){
		// The game screen's images are unloaded before the menu images are created, so both sets
		// are not held at once.
		midlet.gameScreen.unloadImages();//Unload GameScreen`s images.
		try {
			patternImage = Image.createImage("/p.png");
			menuBackground = Image.createImage("/menubg.png");
			menuTitle = Image.createImage("/menutitle.png");
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Each repaint runs one step of paint's state machine.
	 */
	public final void refresh () {
		repaint();
	}
	
	
	/**
	 * totalPages is recomputed by drawPagedList on every paged draw; animFrame cycles 0 to 3 for
	 * the intro hearts.
	 */
	int bonusCount,totalPages,scrollOffset,animFrame;
	
	Image loadingImage,introImage,patternImage,menuBackground,menuTitle,introHearts[];
	/**
	 * One-based page of the current paged text; handleSelect sets it to 0 and the up and down keys
	 * may push it past either end, and drawPagedList clamps it back into 1..totalPages on the next
	 * paint.
	 */
	public int page;
	/**
	 * Clears the screen, then draws or advances the state in MagicFingers.screen; several states
	 * change the screen value or the current Displayable from inside paint, and the next repaint
	 * shows the new state.
	 */
	public final void paint(Graphics g) {
		g.setFont(midlet.font);
		g.setColor(0x000000);
		// Clears a fixed 250x320 area regardless of midlet.width and midlet.height; most states
		// then paint their own full background.
		g.fillRect(0,0,250,320);

		switch ( MagicFingers.screen ) {
			
			case 0 : // first loading screen
				
				g.setColor(255,255,255);
				g.fillRect(0,0,midlet.width,midlet.height);
				g.drawImage(loadingImage,midlet.width/2,midlet.height/2,Graphics.HCENTER | Graphics.VCENTER );
				g.setColor(255,255,255);
				g.fillRect(midlet.width / 2 - 60 , midlet.height - 20 , 120 , 10);
				g.setColor(255, 0, 0 );
				// The bar is 120 pixels wide and grows 5 per paint, so it fills after 24 paints,
				// at which point store.mode picks the next state.
				progress += 5 ;
				g.fillRect(midlet.width / 2 - 60 , midlet.height - 20 , progress , 10);
				g.setColor(0,0,0);
				g.drawRect(midlet.width / 2 - 60 , midlet.height - 20 ,  120 , 10);
				if ( progress >= 120 ) {
					progress = 0 ;
					// Mode 0 goes through the second loading image (101, then 111) and mode 1
					// through the splash (8888); both end on the intro, screen 1. Any other mode
					// leaves the screen at 0 with progress reset, so the bar starts over.
					switch ( midlet.store.mode ) {
						
						case 0 : MagicFingers.screen = 101 ; break;	
						case 1 : MagicFingers.screen = 8888 ; break;
						default : return ;
					}
				}
				break;
				
			case 8888 : // splash, then intro
				g.setColor(0xffffff);
				g.fillRect(0,0,midlet.width,midlet.height);
				g.drawImage(midlet.store.splash,midlet.width/2, midlet.height/2, Graphics.HCENTER | Graphics.VCENTER );
				progress += 5 ;
				if ( progress >= 120 ) {
					progress = 0 ;
					MagicFingers.screen = 1 ;
					// Counts how many times a splash has run to completion.
					midlet.store.frames += 1 ;
				}
				break;	
			case 88888 : // splash, then story screen
				g.setColor(0xffffff);
				g.fillRect(0,0,midlet.width,midlet.height);
				g.drawImage(midlet.store.splash,midlet.width/2, midlet.height/2, Graphics.HCENTER | Graphics.VCENTER );
				progress += 5 ;
				if ( progress >= 120 ) {
					progress = 0 ;
					MagicFingers.screen = 20 ;
					midlet.store.frames += 1 ;
				}
				break;
			case 1 : // intro
				// Music is started on every paint of this state while sound is on; the calls are
				// wrapped so that player errors are ignored.
				if ( midlet.soundOff == 0 )
					try{ midlet.player.start();}catch(Exception e){}
				g.drawImage(introImage,midlet.width/2,0,Graphics.TOP | Graphics.HCENTER);
				// The frames 0, 1, 2, 1 reuse heart image 1, so the heart grows and shrinks in a
				// loop; the small x and y shifts keep the differently sized frames centred.
				switch ( animFrame ) { 
					case 0 :g.drawImage(introHearts[0],43,34,20);break;
					case 1 :g.drawImage(introHearts[1],39,34,20);break;
					case 2 :g.drawImage(introHearts[2],37,33,20);break;
					case 3 :g.drawImage(introHearts[1],39,34,20);break;
					}
				// animFrame advances only when progress is a multiple of 3, so each heart frame
				// stays on screen for three paints.
				progress = progress < 10000 ? ++progress : 0 ;
				if ( progress % 3 == 0 ) {
					if ( animFrame < 3){
					animFrame += 1 ;}
					else {
						animFrame = 0 ;
					}
				}
				break;	
			case 2 : // main menu
				if ( midlet.soundOff == 0 )
					try{ midlet.player.start();}catch(Exception e){}
				g.drawImage(menuBackground,0,0, Graphics.TOP | Graphics.LEFT );
				g.drawImage(menuTitle,midlet.width/2,0, Graphics.TOP | Graphics.HCENTER );
				// Items sit 14 pixels apart from y = 60; the item at menuSelection is drawn with
				// the selected text image.
				for ( int i = 0 ;i < menuItems.length ; i++ ) {
					if ( i != menuSelection )
						TextRenderer.drawText(g,menuItems[i],midlet.width/2, 60 + i * 14 , 20 , 0 , TextRenderer.normalImage);
					else 
						TextRenderer.drawText(g,menuItems[i],midlet.width/2, 60 + i * 14 , 20 , 0 , TextRenderer.selectedImage);
				}
				
				break;
			case 10 : // won
				if ( midlet.soundOff == 0 )
					try{ midlet.player.start();}catch(Exception e){}
				g.drawImage(menuBackground,midlet.width/2,midlet.height/2, Graphics.HCENTER | Graphics.VCENTER );
				TextRenderer.drawText(g,"Marvelous job!", midlet.width/2,midlet.height/2 - 30, 20 ,TextRenderer.defaultStyle);
				TextRenderer.drawText(g,"You're charmed", midlet.width/2,midlet.height/2 - 20, 20 ,TextRenderer.defaultStyle);
				TextRenderer.drawText(g,"the clientele with", midlet.width/2,midlet.height/2 - 10, 20 ,TextRenderer.defaultStyle);				
				TextRenderer.drawText(g,"your magic fingers!", midlet.width/2,midlet.height/2, 20 ,TextRenderer.defaultStyle);
				TextRenderer.drawText(g,"Score: "+ midlet.gameScreen.cash, midlet.width/2,midlet.height/2 + 20, 20 ,TextRenderer.defaultStyle);
				break;
		
			case 9 : // lost
				if ( midlet.soundOff == 0 )
					try{ midlet.player.start();}catch(Exception e){}
				g.drawImage(menuBackground,midlet.width/2,midlet.height/2, Graphics.HCENTER | Graphics.VCENTER );
				TextRenderer.drawText(g,"Looks like your", midlet.width/2,midlet.height/2 - 30, 20 ,TextRenderer.defaultStyle);
				TextRenderer.drawText(g,"magic didn't", midlet.width/2,midlet.height/2 - 20, 20 ,TextRenderer.defaultStyle);
				TextRenderer.drawText(g,"work this time.", midlet.width/2,midlet.height/2 - 10, 20 ,TextRenderer.defaultStyle);	  
				TextRenderer.drawText(g,"Try again", midlet.width/2,midlet.height/2, 20 ,TextRenderer.defaultStyle);
				TextRenderer.drawText(g,"Score: "+ midlet.gameScreen.cash, midlet.width/2,midlet.height/2 + 20, 20 ,TextRenderer.defaultStyle);
				
				break;	
			case 13 : // Submit Score Screen
				if ( midlet.soundOff == 0 )
					try{ midlet.player.stop();}catch(Exception e){}
				g.setColor(0x000000);
				g.fillRect(0,0,midlet.width,midlet.height);
				g.drawImage(menuBackground,midlet.width/2,midlet.height/2, Graphics.HCENTER | Graphics.VCENTER );
				// Seven lines with ten per page fit on one page, so no page markers are drawn
				// here.
				textLines = new String[] {"Submit your score","to compete with gamers","all round the globe.","(This feature will","depend on carrier","networks and handset","compatibility.)"};
				drawPagedList(g, textLines, 10,10,12,TextRenderer.defaultStyle);
				TextRenderer.drawText(g, "No(#)" , midlet.width - 20, midlet.height - 15 , 20 , TextRenderer.defaultStyle);
				TextRenderer.drawText(g, "Yes(*)" , 30 , midlet.height  - 15 , 20 , TextRenderer.defaultStyle);

				break;
		
			case 15 : // back from the game into the pause menu
				// States 15 to 19 and 9999 are transitions: one paint swaps game images for menu
				// images, relabels the first menu item, resets subState, picks the screen to show
				// next and makes this canvas current.
				drawLoading(g);
				loadMenuImages();
				// With isPlaying set, a later visit to the story screen (20) returns straight to
				// the game screen instead of showing the story.
				menuItems[0] = "Continue";
				isPlaying = true;
				pauseSelection = 0;
				MagicFingers.screen = 100;
				subState = 0;
				midlet.display.setCurrent(midlet.menuCanvas);
			break;
			// Leads to the submit-score prompt (13); 17 leads to the lost screen (9), 18 to the
			// won screen (10), 19 to the prompt again and 9999 to screen 910.
			case 16 :
				drawLoading(g);
				releaseImages();
				loadMenuImages();
				menuItems[0] = "Play Again";
				MagicFingers.screen = 13;
				subState = 0;
				midlet.display.setCurrent(midlet.menuCanvas);
			break;
			case 17 :
				releaseImages();
				loadMenuImages();
				drawLoading(g);
				menuItems[0] = "Play Again";
				subState = 0;
				MagicFingers.screen = 9;
				midlet.display.setCurrent(midlet.menuCanvas);
			break;
			case 18 :
				drawLoading(g);
				releaseImages();
				loadMenuImages();
				menuItems[0] = "Play Again";
				subState = 0;
				MagicFingers.screen = 10;
				midlet.display.setCurrent(midlet.menuCanvas);
			break;
			case 19 :
				drawLoading(g);
				releaseImages();
				loadMenuImages();
				menuItems[0] = "Play Again";
				subState = 0;
				MagicFingers.screen = 13;
				midlet.display.setCurrent(midlet.menuCanvas);
			break;
			case 9999 :
				drawLoading(g);
				releaseImages();
				loadMenuImages();
				menuItems[0] = "Play Again";
				subState = 0;
				MagicFingers.screen = 910;
				midlet.display.setCurrent(midlet.menuCanvas);
			break;
			case 100 : // pause menu
				// Pause items are 15 pixels apart, one more than on the main menu.
				g.drawImage(menuBackground,0,0,Graphics.TOP | Graphics.LEFT );
				g.drawImage(menuTitle,midlet.width/2,0, Graphics.TOP | Graphics.HCENTER );
		
					
				for ( int i = 0 ;i < pauseItems.length ; i++ ) {
					if ( i != pauseSelection )
						TextRenderer.drawText(g,pauseItems[i],midlet.width/2, 60 + i * 15 , 20 , 0 , TextRenderer.normalImage);
					else 
						TextRenderer.drawText(g,pauseItems[i],midlet.width/2, 60 + i * 15 , 20 , 0 , TextRenderer.selectedImage);
				}
				
				break;
			case 101 :
				
				// Replaces the first loading image with the second one, dropping the old reference
				// and collecting first; nothing is drawn on this paint.
				loadingImage = null;
				System.gc();
				try{
					loadingImage = Image.createImage("/loading1.png");}
				catch(Exception e){}
				progress = 0 ;
				MagicFingers.screen = 111 ;
				break;
			
			case 111 : // second loading screen
				g.setColor(0xffffff);
				g.fillRect(0,0,midlet.width,midlet.height);
				g.drawImage(loadingImage,midlet.width/2,midlet.height/2,Graphics.HCENTER | Graphics.VCENTER );
				// Same 24-paint timing as the first loading bar, but no bar is drawn; afterwards
				// the intro (screen 1) follows.
				progress += 5 ;
				if ( progress >= 120 ) {
					progress = 0 ;
					MagicFingers.screen = 1 ;
				}
				break;
			
			case 20 : // story screen
				if ( midlet.soundOff == 0 )
					try{ midlet.player.start();}catch(Exception e){}
				// When resuming from the pause menu, the game screen is shown directly with
				// subState 2.
				if ( !isPlaying ) {
					g.drawImage(menuBackground,0,0,Graphics.TOP | Graphics.LEFT );
					g.drawImage(menuTitle,midlet.width/2,0, Graphics.TOP | Graphics.HCENTER );
					textLines = new String[] {"The magic of a sensous","massage lies in the","hands of a masseur.","Your spirit soars","with every touch","& your world spins","around their fingers.","Here's your chance","to take a walk in","in their shoes.","All you need are","your Magic Fingers."};
					// The story has twelve lines at six per page, so there are two pages, turned
					// with the 8 and 2 keys.
					drawPagedList(g,textLines,70,6,10,TextRenderer.defaultStyle);
				}
				else {
					subState = 2;
					midlet.display.setCurrent(midlet.gameScreen);

				}
				break;
			
			case 21 : // instructions
				if ( midlet.soundOff == 0 )
					try{ midlet.player.start();}catch(Exception e){}
				g.drawImage(menuBackground,0,0,Graphics.TOP | Graphics.LEFT );
				g.drawImage(menuTitle,midlet.width/2,0, Graphics.TOP | Graphics.HCENTER );
				TextRenderer.drawText(g,"Instructions",midlet.width/2,60, 20 , 0 , TextRenderer.normalImage);
				textLines = new String[] {"The perfect massage","is all about rhythm","and pressure. Press","5 exactly on the","RED band to provide","pleasure to your","client. Get it right","5 times in a row and","earn cash. To get","rich you need to be","a master masseur."};
				// Eleven lines at six per page give two pages, the second with five lines.
				drawPagedList(g,textLines,75,6,10,TextRenderer.defaultStyle);
				break;
			case 23 : // top scores
				if ( midlet.soundOff == 0 )
					try{ midlet.player.start();}catch(Exception e){}
				// The table is drawn only when subState is 0, the value every menu transition
				// sets.
				if ( subState == 0 ) {
					g.drawImage(menuBackground,0,0,Graphics.TOP | Graphics.LEFT );
					g.drawImage(menuTitle,midlet.width/2,0, Graphics.TOP | Graphics.HCENTER );
					int j = 90 ;
					TextRenderer.drawText(g,"Top score",midlet.width/2,60, 20 , 0 , TextRenderer.normalImage);
					TextRenderer.drawText(g,"Top 5",10,75, 0 , TextRenderer.defaultStyle);
					TextRenderer.drawText(g,"Name",45,75, 0 , TextRenderer.defaultStyle);
					TextRenderer.drawText(g,"Score",85,75, 0 , TextRenderer.defaultStyle);

					// Only the first five slots are listed; slot 5 is a scratch entry for a new
					// score that has not yet been placed.
					for( int i = 0;i<topScores.length - 1 ;i++) {
						g.setColor(255,255,255);
						g.drawLine(10,j - 3,midlet.width - 10,j - 3);
						TextRenderer.drawText(g,1+i+"",14,j + 1 , 0 , TextRenderer.defaultStyle);
						TextRenderer.drawText(g,""+topNames[i],45,j + 1 , 0 , TextRenderer.defaultStyle);
						TextRenderer.drawText(g,""+topScores[i],85,j + 1 , 0 , TextRenderer.defaultStyle);
						j += 12  ;
					}
				}		
				break;
			case 24 : // global scorecard
				if ( midlet.soundOff == 0 )
					try{ midlet.player.start();}catch(Exception e){}
				g.drawImage(menuBackground,0,0,Graphics.TOP | Graphics.LEFT );
				g.drawImage(menuTitle,midlet.width/2,0, Graphics.TOP | Graphics.HCENTER );
				textLines = new String[] {"Retrieval of","Global Scorecard","will depend on","carrier networks","and handset","compatibility"};
				drawPagedList(g,textLines,75,6,10,TextRenderer.defaultStyle);
				TextRenderer.drawText(g,"Global Scorecard",midlet.width/2,60, 20 , 0 , TextRenderer.normalImage);
				TextRenderer.drawText(g,"Back(#)",midlet.width - 22,midlet.height - 20 , 20 , TextRenderer.defaultStyle);
				TextRenderer.drawText(g,"Continue(*)",5,midlet.height - 20 , 0 , TextRenderer.defaultStyle);
		
				break;
			case 25 : // about
				if ( midlet.soundOff == 0 )
					try{ midlet.player.start();}catch(Exception e){}
				g.drawImage(menuBackground,0,0,Graphics.TOP | Graphics.LEFT );
				g.drawImage(menuTitle,midlet.width/2,0, Graphics.TOP | Graphics.HCENTER );
				textLines = new String[] {"Did you know that Fugu","is a fatal delicacy?","Now experience the","same heart pounding","but yet deliciously","prepared menu of games","@www.examplegames.example.","What are you waiting for?","Get Hooked!"};
				TextRenderer.drawText(g,"About Examplegames",midlet.width/2,60, 20 , 0 , TextRenderer.normalImage);
				drawPagedList(g,textLines,75,10,9,TextRenderer.defaultStyle);
			break;
		
			case 26 : // exit
				if ( midlet.soundOff == 0 )
					try{ midlet.player.stop();}catch(Exception e){}
				// The store is saved before the MIDlet is destroyed, so the table and counters
				// persist.
				midlet.store.save();
				midlet.destroyApp(false);
				midlet.notifyDestroyed();
			break;
			case 910 :
				g.drawImage(menuBackground,0,0,Graphics.TOP | Graphics.LEFT );
				g.drawImage(menuTitle,midlet.width/2,0, Graphics.TOP | Graphics.HCENTER );
				TextRenderer.drawText(g,"scorecard",midlet.width/2,100, 20 , 0 , TextRenderer.normalImage);
			break;
			case 999 :
				drawLoading(g);
			break;
			case 7777 : // trial expired
				g.setColor(0,0,0);
				// A fixed 240x320 area is cleared, then the box of the selected option is filled
				// red under its text.
				g.fillRect(0,0,240,320);
				g.setColor(255,0,0);
				// highlight the selected option
				switch ( optionIndex ) {
					// optionIndex 0, 1 and 2 match the three outlined boxes at y = 10, 90 and 170,
					// drawn again in white below.
					case 0 : g.fillRect(5,10,midlet.width - 10,60); break;
					case 1 : g.fillRect(5,90,midlet.width - 10,60); break;
					case 2 : g.fillRect(5,170,midlet.width - 10,20); break;
				}
				TextRenderer.drawText(g,"Thoi gian su dung da het,", midlet.width/2,25, 20 ,TextRenderer.defaultStyle);
				TextRenderer.drawText(g,"de choi tiep hay bam vao", midlet.width/2,35, 20 ,TextRenderer.defaultStyle);
				TextRenderer.drawText(g,"day de gui tin nhan kich,", midlet.width/2,45, 20 ,TextRenderer.defaultStyle);
				TextRenderer.drawText(g,"hoat.", midlet.width/2,55, 20 ,TextRenderer.defaultStyle);
				TextRenderer.drawText(g,"Nhap ma so vao day de tiep", midlet.width/2,115, 20 ,TextRenderer.defaultStyle);
				TextRenderer.drawText(g,"tuc choi", midlet.width/2,125, 20 ,TextRenderer.defaultStyle);
				TextRenderer.drawText(g,"Thoat", midlet.width/2,175, 20 ,TextRenderer.defaultStyle);
				g.setColor(255,255,255);
				g.drawRect(5,10,midlet.width - 10,60);
				g.drawRect(5,90,midlet.width - 10,60);
				g.drawRect(5,170,midlet.width - 10,20);
			break;
			case 7778 : // start a new game
				// Starts a fresh run at level 1 with zero cash, then gives control to the game
				// screen with subState 2.
				midlet.gameScreen.resetLevel();
				midlet.gameScreen.cash = 0 ;
				midlet.gameScreen.level = 1 ;
				midlet.gameScreen.state = 221 ;
				subState = 2;
				midlet.display.setCurrent(midlet.gameScreen);
			break;
			case 11112 :
				// Leaving the intro: the animation counters are reset and the intro images are
				// freed for the menu images before the main menu (2) is shown.
				progress = 0;
				animFrame = 0;
				releaseImages();
				loadMenuImages();
				MagicFingers.screen = 2;
			break;	
			case 99999 : // country selection
				// The letter row shows 11 of the 26 letters. For countryIndex 15 ('p'), the offset
				// is 15 − 10 = 5, so letters 5 to 15 are shown with 'p' in the last slot.
				TextRenderer.drawText(g,"your country",midlet.width/2,5, 20 , 0 , TextRenderer.selectedImage);
				TextRenderer.drawText(g,"{",5,17, 20 , 0 , TextRenderer.selectedImage);
				TextRenderer.drawText(g,"}",midlet.width - 4,17, 20 , 0 , TextRenderer.selectedImage);
				for( int i = 0 ;i < 11 ;i++) {
					if ( countryIndex < 11 ) { //Needs no extension
						if ( i == countryIndex )
							TextRenderer.drawText(g,alphabet[i],13  + i * 10,17, 20 , 0 , TextRenderer.selectedImage);
						else 
							TextRenderer.drawText(g,alphabet[i],13  + i * 10,17, 20 , 0 , TextRenderer.normalImage);
					}
					else {
						// Row scrolled so that the selected letter is the last one shown
						if ( i == 10 )
							TextRenderer.drawText(g,alphabet[i + (countryIndex - 10) ],13  + i * 10,17, 20 , 0 , TextRenderer.selectedImage);
						else 
							TextRenderer.drawText(g,alphabet[i +(countryIndex - 10)] ,13  + i * 10,17, 20 , 0 , TextRenderer.normalImage);
					}
				}
				// Lists of up to five names are shown whole. Longer lists show a five-row window:
				// for countryItem 7 in the twelve-entry 's' list, rows show entries 3 to 7, with
				// the selected entry in the bottom row.
				if ( countries[countryIndex].length <= 5 ) 
					for( int i = 0;i < countries[countryIndex].length ; i++ ) {
						if ( i == countryItem ) 
							TextRenderer.drawText(g,countries[countryIndex][i],midlet.width/2,37 + i * 10, 20 , 0 , TextRenderer.selectedImage);
						else 
							TextRenderer.drawText(g,countries[countryIndex][i],midlet.width/2,37 + i * 10, 20 , 0 , TextRenderer.normalImage);
					}
				else { // Length greater than 5
					for( int i = 0;i < 5 ; i++ ) {
				
						if ( countryItem < 5 ) { //Needs no extension
							if ( i == countryItem )
								TextRenderer.drawText(g,countries[countryIndex][i],midlet.width/2,37 + i * 10, 20 , 0 , TextRenderer.selectedImage);
							else 
								TextRenderer.drawText(g,countries[countryIndex][i],midlet.width/2,37 + i * 10, 20 , 0 , TextRenderer.normalImage);
						}
						else {
							// List scrolled so that the selected country is the last one shown
							if ( i == 4 )
								TextRenderer.drawText(g,countries[countryIndex][i + (countryItem - 4) ],midlet.width/2,37 + i * 10, 20 , 0 , TextRenderer.selectedImage);
							else 
								TextRenderer.drawText(g,countries[countryIndex][i +(countryItem - 4)] ,midlet.width/2,37 + i * 10, 20 , 0 , TextRenderer.normalImage);
						}
					}
					
					// These markers are drawn only for lists longer than five, above and below the
					// window.
					TextRenderer.drawText(g,"{", midlet.width / 2 , 30 , 20 , TextRenderer.altStyle);
					TextRenderer.drawText(g,"}", midlet.width / 2 , 85 , 20 , TextRenderer.altStyle);
				}
				g.drawImage(patternImage,midlet.width/2,midlet.height - 4,Graphics.BOTTOM | Graphics.HCENTER);
				
			break;
		}
	}
	/**
	 * A byte is enough here: the loading and splash states reset it once it reaches 120.
	 */
	byte progress = 0 ;
	
	/**
	 * Draws a plain black screen with a text label; it is used while images are being swapped.
	 */
	private void drawLoading(Graphics g) {
		g.setColor(0,0,0);
		g.fillRect(0,0,midlet.width,midlet.height);
		g.setColor(255,255,255);
		g.drawString("LOADING...",midlet.width/2,midlet.height-18,Graphics.TOP | Graphics.HCENTER );
	}
	
	/**
	 * Each numeric or star and pound key shares a case with the negative device key code that
	 * falls through to it, so both act the same way. Most directional keys do nothing while
	 * inputLocked is set.
	 */
	public final void keyPressed(int keyCode) {
		switch ( keyCode ) {
			case -7 : 
			case KEY_POUND :
				// On the global scorecard, pound goes back to the main menu.
				if ( MagicFingers.screen == 24 ) {
					MagicFingers.screen = 2 ;
					return ;
				}
				if ( MagicFingers.screen == 13 ) {
					submitRequested = false ;
					// The current cash is placed in scratch slot 5. If it is below all five listed
					// scores, play returns to the menu; otherwise the name form still opens, with
					// submitRequested left false.
					topScores[5] = midlet.gameScreen.cash ;
					if ( midlet.gameScreen.cash < topScores[0] && midlet.gameScreen.cash < topScores[1] && midlet.gameScreen.cash < topScores[2] && midlet.gameScreen.cash < topScores[3] && midlet.gameScreen.cash < topScores[4] ) {
						// Score did not make it to the top 5
						MagicFingers.screen = 2 ;
						midlet.display.setCurrent(midlet.menuCanvas);
					}
					else
						midlet.display.setCurrent(midlet.nameForm);
				}
				return ;
			case -6 : 
			case KEY_STAR :
				// Star asks for online submission: from screen 11 it opens the score form, and
				// from the prompt (13) it opens the name form with submitRequested set, which
				// handleSelect checks after the country is chosen.
				if ( MagicFingers.screen == 11 ) {
					submitRequested = true ;
					midlet.display.setCurrent(midlet.scoreForm);
				}
				else {
					if ( MagicFingers.screen == 13 ) {
						submitRequested = true ;
						midlet.display.setCurrent(midlet.nameForm);
					}
				}
				// The state checks run again after the branches above; none of them changed the
				// screen, so screens 11 and 13 do not reach handleSelect.
				if ( MagicFingers.screen != 10 && MagicFingers.screen != 7 && MagicFingers.screen != 13 && MagicFingers.screen != 11 ) {
					handleSelect();
				}
				return ;
			case KEY_NUM5 : 
			case -5 :
				if ( inputLocked )
					return ;
				if ( MagicFingers.screen != 10 && MagicFingers.screen != 7 && MagicFingers.screen != 13 &&
						MagicFingers.screen != 11 && MagicFingers.screen != 9 ) {
					handleSelect();
					return ;
				}
				// On the lost or won screen, select moves on to the submit-score prompt.
				if ( MagicFingers.screen == 9 || MagicFingers.screen == 10 ) {
					MagicFingers.screen = 13 ;
					midlet.display.setCurrent(midlet.menuCanvas);
				}
				return ;
			case KEY_NUM6 :
			case -4 :
				if ( inputLocked )
					return ;
				if ( MagicFingers.screen == 99999 ) {
					// Moves right through the 26 letter lists with wrap-around (25 goes to 0) and
					// resets the country selection to the first entry of the new list.
					countryIndex = countryIndex >= 25 ?  0 : ++ countryIndex ;
					countryItem = 0 ;
				}
				return ;
			case KEY_NUM4 : 
			case -3 :
				if ( inputLocked )
					return ;
				if ( MagicFingers.screen == 99999 ) {
					// Moving left from index 0 wraps to index 25.
					countryIndex = countryIndex <= 0 ?  countryIndex + 25 : -- countryIndex ;
					countryItem = 0 ;
				}
			 	return ;
			case KEY_NUM8 : 
			case -2 :
				if ( inputLocked )
					return ;
				if ( MagicFingers.screen == 2 ) {
					// Wraps from the last of the seven menu items back to 0.
					menuSelection = menuSelection >= menuItems.length - 1 ?  0 : menuSelection + 1 ;
					return ;
				}
				if ( MagicFingers.screen == 21 || MagicFingers.screen == 20 ) {
					// Pages past the end are allowed here and clamped when drawn.
					page++;	
					return ;
				}
				if ( MagicFingers.screen == 100 ) {
					pauseSelection = pauseSelection >= pauseItems.length - 1 ?  0 : pauseSelection + 1 ;
					return ;
				}
				if ( MagicFingers.screen == 99999 ) {
					// Wraps within the current letter's list, whose length differs from letter to
					// letter.
					countryItem = countryItem >= countries[countryIndex].length - 1 ?  0 : countryItem + 1 ;
					return ;
				}
				if ( MagicFingers.screen == 7777 ) {
					// Cycles through the three options 0, 1, 2 on the trial-expired screen.
					optionIndex = optionIndex < 2 ? optionIndex + 1 : 0;
					return ;
				}
				if ( MagicFingers.screen == 20 ) {
					if ( scrollOffset < 20 )
						scrollOffset += 5;
					else 
						scrollOffset -= 20;
				}
				return ;
			case KEY_NUM2 : 
			case -1 :
				if ( inputLocked )
					return ;
				if ( MagicFingers.screen == 2 ) {
					// From item 0 this adds length − 1, wrapping to the last item, 6.
					menuSelection = menuSelection <= 0 ?  menuSelection + ( menuItems.length - 1 ) : menuSelection - 1 ;
					return ;
				}
				if ( MagicFingers.screen == 21 || MagicFingers.screen == 20 ) { //Scroll text
					page--;
					return ;
				}
				if ( MagicFingers.screen == 100 ) {
					pauseSelection = pauseSelection <= 0 ?  pauseSelection + ( pauseItems.length - 1 ) : pauseSelection - 1 ;
					return ;
				}
				if ( MagicFingers.screen == 99999 ) {
					// From item 0 this wraps to the last entry of the current list.
					countryItem = countryItem <= 0 ?   countryItem + ( countries[countryIndex].length - 1 ) : countryItem - 1 ;
					return ;
				}
				if ( MagicFingers.screen == 7777 ) {
					optionIndex = optionIndex > 0 ? optionIndex - 1 : 2;
					return ;
				}
				if ( MagicFingers.screen == 20 ) {
					if ( scrollOffset > 4 )
						scrollOffset -= 5;
					else 
						scrollOffset += 20;
				}
				return ;
	
			default : return ;
		}
	}
	
	/**
	 * Expects six name and score pairs in the order name0 @ score0 / name1 * score1 ~ name2 ^
	 * score2 ( name3 ) score3 ! name4 # score4 % name5 & score5, then an optional $ followed by
	 * text stored in midlet.saveString. Each delimiter is found by its first occurrence, so a name
	 * containing one of these characters shifts the split. A missing delimiter or a non-numeric
	 * score throws, which is caught and printed, leaving the slots parsed so far and the rest
	 * unchanged.
	 */
	final void parseSaveData(String data) {
		try {
			topNames[0] = data.substring(0,data.indexOf('@'));
			topScores[0] = Integer.parseInt(data.substring(data.indexOf('@') + 1 , data.indexOf('/')));
			topNames[1] = data.substring(data.indexOf('/') + 1 , data.indexOf('*'));
			topScores[1] = Integer.parseInt(data.substring(data.indexOf('*') + 1 , data.indexOf('~')));	
			topNames[2] = data.substring(data.indexOf('~') + 1 , data.indexOf('^'));
			topScores[2] = Integer.parseInt(data.substring(data.indexOf('^') + 1 , data.indexOf('(')));
			topNames[3] = data.substring(data.indexOf('(') + 1 , data.indexOf(')'));
			topScores[3] = Integer.parseInt(data.substring(data.indexOf(')') + 1 , data.indexOf('!')));
			topNames[4] = data.substring(data.indexOf('!') + 1 , data.indexOf('#'));
			topScores[4] = Integer.parseInt(data.substring(data.indexOf('#') + 1 , data.indexOf('%')));
			topNames[5] = data.substring(data.indexOf('%') + 1 , data.indexOf('&'));
			// Without $, score5 runs to the end of the text and saveString is left as it was.
			if ( data.indexOf("$") != -1 ) {
				topScores[5] = Integer.parseInt(data.substring(data.indexOf('&') + 1 , data.indexOf('$')));
				midlet.saveString = data.substring(data.indexOf('$') + 1 , data.length() );
			}
			else {
			 	topScores[5] = Integer.parseInt(data.substring(data.indexOf('&') + 1 , data.length()));
			}
		}
		catch (Exception e ) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Acts on select for the current screen, usually by choosing the next screen and the
	 * Displayable to show. Ends by setting page to 0, so the next paged text opens on page 1.
	 */
	private void handleSelect() {
		// screens after main menu
		if ( MagicFingers.screen == 23 || MagicFingers.screen == 21 || MagicFingers.screen == 25 ) {
			MagicFingers.screen = 2 ;
		}
		
		// intro
		else if ( MagicFingers.screen == 1 ) {
			// Leaving the intro passes through 11112, where paint swaps in the menu images before
			// showing the menu.
			MagicFingers.screen = 11112;
		}
		// Main menu
		else if ( MagicFingers.screen == 2 ) {
			
			// Item 0 acts according to its current label. Item 2 toggles sound, and its label
			// holds the state. Every other index maps to screen index + 20: 1 goes to 21
			// (instructions), 3 to 23, 4 to 24, 5 to 25 and 6 to 26 (exit).
			if ( menuSelection <= 0 ) {
				if(menuItems[0].equals("Play Again")){
					isPlaying = false;
					// In mode 1 a replay shows the splash (88888) before the story.
					if(midlet.store.mode == 1)
						MagicFingers.screen = 88888;
					else {
						MagicFingers.screen = 20;
						midlet.display.setCurrent(midlet.menuCanvas);
					}
				}
				if(menuItems[0].equals("Start Game")){
					MagicFingers.screen = 20;
					midlet.display.setCurrent(midlet.menuCanvas);
				}
				if(menuItems[0].equals("Continue")){
					// Resumes play: the game screen's images are loaded before it becomes current,
					// and screen 999 makes this canvas draw only the loading text meanwhile.
					MagicFingers.screen = 999;
					midlet.gameScreen.loadImages();
					subState = 2;
					midlet.display.setCurrent(midlet.gameScreen);
				}
			}
			else if ( menuSelection == 2 ) {
				if ( menuItems[2].equals("Sound On") ) {
					menuItems[2] = "Sound Off";
					// The player is stopped only if sound was on, and the flag is updated after
					// that check.
					if ( midlet.soundOff == 0 )
						try{ midlet.player.stop();}catch(Exception e){}
					midlet.soundOff = 1 ;
				
				}
				else {
					if ( menuItems[2].equals("Sound Off") ) {
						menuItems[2] = "Sound On";
						if ( midlet.soundOff == 0 )
							try{ midlet.player.start();}catch(Exception e){}
						midlet.soundOff = 0 ;
						
					}
				}
			}
			else
				// menu entries map to screens 21 and up
				MagicFingers.screen = menuSelection + 20;
		}
		// story screen: start the game
		else if ( MagicFingers.screen == 20 ) {
			// With credits, a new game starts at once. Without credits, a game is free while
			// retries is below 7, and each free game raises and saves the counter; at 7 the
			// trial-expired screen (7777) is shown instead.
			if ( midlet.store.credits != 0 ) {
				MagicFingers.screen = 7778;
				midlet.display.setCurrent(midlet.menuCanvas);
			}
			else {
				if ( midlet.store.retries >= 7 ) {//Issue code and exit
					MagicFingers.screen = 7777;
					midlet.display.setCurrent(midlet.menuCanvas);
				}
				else {//Play free game
					midlet.store.retries ++;
					midlet.store.save();
					MagicFingers.screen = 7778;
				}
			}
		}
		// global scorecard
		else if ( MagicFingers.screen == 24 ) {
			// Hands the global scorecard over to the info screen, with index 1 selecting what it
			// shows.
			MagicFingers.screen = 12;
			midlet.infoScreen.index = 1 ;
			midlet.display.setCurrent(midlet.infoScreen);
		}
		// paused screen
		else if ( MagicFingers.screen == 100 ) {
			
			// Pause options: 0 resumes the game, 1 starts again through the story (or the splash
			// in mode 1), 2 goes to the main menu and 3 exits.
			switch ( pauseSelection ) {
			
				case 0 :
					MagicFingers.screen = 999;
					subState = 2;
					midlet.display.setCurrent(midlet.gameScreen);
				break;
			
				case 1 : 
					isPlaying = false;
					MagicFingers.screen = midlet.store.mode == 1 ? 88888 : 20;
					midlet.display.setCurrent(midlet.menuCanvas);
				break;
				case 2 :
					MagicFingers.screen = 2;
					midlet.display.setCurrent(midlet.menuCanvas);
				break;
				case 3 : MagicFingers.screen = 26;
				break;
			
			}
		}
		else if ( MagicFingers.screen == 910 ) {
			MagicFingers.screen = 13;
			midlet.display.setCurrent(midlet.menuCanvas);
		}
		else if ( MagicFingers.screen == 99999 ) {
					// The chosen country is passed to the name form before the score table is
					// updated.
					midlet.nameForm.country = countries[countryIndex][countryItem];
					topScores[5] = midlet.gameScreen.cash ;
					// The entry is placed if cash is at least one of the five listed scores, so a
					// tie also qualifies.
					if ( midlet.gameScreen.cash >= topScores[0] || midlet.gameScreen.cash >= topScores[1] || midlet.gameScreen.cash >= topScores[2] || midlet.gameScreen.cash >= topScores[3] || midlet.gameScreen.cash >= topScores[4] ) {
					topScores[5] = midlet.gameScreen.cash ;
					topNames[5] = midlet.nameForm.playerName ;
					midlet.nameForm.reset();
					// Orders the new entry into the table, highest first, and saves it
					for ( int i = 5 ; i > 0 && topScores[i] >= topScores[i - 1] ; i-- ) {
						// Bubbles the new entry upward while it is at least the one above. With
						// scores 50, 40, 30, 20, 10 and cash 35, it passes 10, 20 and 30 and stops
						// under 40, giving 50, 40, 35, 30, 20, and 10 falls into hidden slot 5.
						int score = topScores[i]; topScores[i] = topScores[i - 1]; topScores[i - 1] = score;
						String name = topNames[i]; topNames[i] = topNames[i - 1]; topNames[i - 1] = name;
					}
					midlet.store.save();
					}
				
				// A submit request from the prompt sends the score and name to the score form;
				// otherwise play returns to the main menu.
				if (submitRequested) {
					MagicFingers.screen = 11;
					midlet.scoreForm.submit(midlet.gameScreen.cash, midlet.nameForm.playerName);
					midlet.display.setCurrent(midlet.scoreForm); 
				} else {
					MagicFingers.screen = 2;
					midlet.display.setCurrent(midlet.menuCanvas);
				}
					
			}
		else if(MagicFingers.screen == 7777){
			switch (optionIndex) {
				case 0:
					// The code starts with a fixed 14-character prefix, then gets 8 random
					// characters from CODE_CHARSET. Masking with 0x7fffff keeps nextInt
					// non-negative before the modulo.
					StringBuffer code = new StringBuffer("CHECKGAME 0000");
					Random rnd = new Random();
					
					for(int idx =0; idx < 8; idx ++)
						code.append(CODE_CHARSET[(rnd.nextInt() & 0x7fffff) % CODE_CHARSET.length]);
					
					//insert two random digits
					code.insert(16, (rnd.nextInt() & 0x7fffff) % 10);
					// After a digit is inserted at 16, the tail reads c1 c2 d1 c3 ...; the second
					// digit at 18 lands after c3. With the final digit appended, the code is 25
					// characters: c1 c2 d1 c3 d2 c4 to c8 d3 after the prefix.
					code.insert(18, (rnd.nextInt() & 0x7fffff) % 10);
					//generate one more digit
					code.append((rnd.nextInt() & 0x7fffff) % 10);
					// The code is saved in the store before the message is sent, so it is kept
					// even if sending fails.
					midlet.store.code = code.toString();//save code for later
					midlet.store.save();
					
					SmsSender.send(code.toString()); //send message
				break;
				case 1:
					midlet.helpScreen.load();
					midlet.display.setCurrent(midlet.helpScreen);
				break;
				case 2:
					MagicFingers.screen = 24;
				break;
				
			}
		}
		// Runs after every branch.
		page = 0;
	}
	
	/**
	 * 36 symbols: the 26 capital letters, then the digits 0 to 9.
	 */
	public static final char[] CODE_CHARSET = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','0','1','2','3','4','5','6','7','8','9'};
	/**
	 * Selected option on the trial-expired screen, from 0 to 2.
	 */
	int optionIndex;
	
	/**
	 * Parallel arrays: names and scores at the same index form one entry, slots 0 to 4 are shown
	 * highest first and slot 5 holds a new or displaced entry.
	 */
	String[] topNames = { "A" , "B" , "C" , "D" , "E" ,"F"} ;
	int[] topScores = { 0, 0 , 0 , 0, 0 ,0} ;
	/**
	 * Entry 0 is relabelled between "Start Game", "Play Again" and "Continue", and entry 2 between
	 * "Sound On" and "Sound Off"; handleSelect compares these exact strings.
	 */
	String[] menuItems = {"Start Game","Instructions","Sound On","Top Score","Global Scorecard" ,"About Examplegames","Exit"};
	String[] pauseItems = {"Continue","New Game","Main Menu","EXIT"};
	String[] textLines ;
	/**
	 * subState is set to 0 on menu transitions and to 2 when control passes to the game screen.
	 */
	int menuSelection,pauseSelection,subState;
	/**
	 * submitRequested records whether the player chose to submit online, and it is read after the
	 * country is chosen. isPlaying marks a game in progress that the story screen resumes.
	 */
	boolean inputLocked,submitRequested,isPlaying;
	
	/**
	 * Draws one page of s, perPage lines spaced height pixels apart from y = top, plus markers for
	 * the pages that lie before and after.
	 */
	private void drawPagedList(Graphics g,String s[],int top,int perPage,int height,Image style) {
		// Rounds the page count up: 12 lines at 6 per page give 2 pages, and 11 lines also give 2.
		totalPages = s.length % perPage == 0 ? s.length / perPage :  s.length / perPage + 1 ;
		if ( page < 1 )
			page = 1 ;
		if ( page > totalPages )
			page = totalPages ;
	
		// Page p covers indices (p − 1)·perPage up to p·perPage − 1, drawn from the top. For 11
		// lines on page 2 these are indices 6 to 10, at rows 0 to 4.
		for ( int i = page * perPage - perPage ; i < page * perPage; i++ ) {
			TextRenderer.drawText(g,s[i],midlet.width / 2,top + ( i  - page * perPage + perPage ) * height, 20 ,style);
			// Setting i past the range ends the loop at the last line, so a short final page never
			// reads beyond the array.
			if ( i == s.length - 1 ) 
				i = 100 ;
		}
		// The '}' marker shows on the first page when more pages follow, '{' on the last page, and
		// both on any middle page; a single-page list shows neither.
		if ( page == 1 && totalPages != 1 ) {
			TextRenderer.drawText(g,"}",midlet.width - 10,midlet.height - 23, 20 ,style);
		}
		else {
			if ( page == totalPages && totalPages != 1 )
				TextRenderer.drawText(g,"{",midlet.width - 10,midlet.height - 25, 20 ,style);
			else if ( totalPages > 1 ) {
				TextRenderer.drawText(g,"{",midlet.width - 10,midlet.height - 25, 20 ,style);
				TextRenderer.drawText(g,"}",midlet.width - 10,midlet.height - 23, 20 ,style);
			}
		}
	}
	
	/**
	 * countryIndex picks a letter list (0 to 25) and countryItem an entry within that list;
	 * changing the letter resets countryItem to 0.
	 */
	int countryIndex,countryItem;
	/**
	 * Letter labels in the same order as the rows of countries, so index i labels countries[i].
	 */
	String alphabet[] = {"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
	//One list per letter; every list has "other" as its last item
	String [][] countries=
	{
		{"Algeria","Argentina","Armenia","Australia","Austria","Azerbaijan","other"},
		{"Bahrain","Bangladesh","Belgium","Bolivia","Bosnia","Botswana","Brazil","Brunei","Bulgaria","other"},
		{"Cambodia","Canada","Chile","China","Colombia","Croatia","Cuba","Cyprus","Czech Republic","other"},
		{"Denmark","other"},
		{"Ecuador","Egypt","Estonia","Ethiopia","other"},
		{"Finland","France","other"},
		{"Germany","Ghana","Greece","other"},
		{"Hong Kong","Hungary","other"},
		{"India","Indonesia","Iran","Ireland","Israel","Italy","other"},
		{"Jamaica","Japan","Jordan","other"},
		{"Kazakhstan","Kenya","Kuwait","other"},
		{"Latvia","Lebanon","Libya","Lithuania","other"},
		{"Macao","Macedonia","Malaysia","Mauritius","Mexico","Morocco","other"},
		{"Namibia","Nepal","Netherlands","New Zealand","Nigeria","Norway","other"},
		{"Oman","other"},
		{"Pakistan","Paraguay","Peru","Philippines","Poland","Portugal","other"},
		{"Qatar","other"},
		{"Romania","Russia","other"},
		{"Saudi Arabia","Serbia","Singapore","Slovakia","Slovenia","South Africa","Spain","Sri Lanka","Sweden","Switzerland","Syria","other"},
		{"Taiwan","Tanzania","Thailand","Turkey","other"},
		{"Uganda","Ukraine","United Arab Emirates","United Kingdom","United States","Uruguay","other"},
		{"Venezuela","Vietnam","other"},
		{"other"},
		{"other"},
		{"Yemen","other"},
		{"Zambia","Zimbabwe","other"}
	};
	
}
