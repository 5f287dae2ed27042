import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The saved data. One record holds the top-score table of the menu canvas in the format that
 * MassageGameCanvas.parseSaveData reads, then '$', then the counters below separated by ',', then
 * the code and a closing ';'. parseSaveData hands what follows '$' to midlet.saveString.
 */
final class GameStore {
	
	static final String RECORD_STORE = "MagicFingers";
	static final char[] SEPARATORS = {'@','/','*','~','^','(',')','!','#','%','&','$'};
	
	MagicFingers midlet;
	int mode,frames,credits,retries,playTicks;
	String code = "";
	Image splash;
	private String rest;
	
	GameStore(MagicFingers midlet) {
		this.midlet = midlet;
		String value = midlet.getAppProperty("Game-Mode");
		if ( value != null )
			mode = Integer.parseInt(value.trim());
		try {
			if ( mode == 1 )
				splash = Image.createImage("/splash.png");
			RecordStore rs = RecordStore.openRecordStore(RECORD_STORE, true);
			if ( rs.getNumRecords() > 0 ) {
				midlet.menuCanvas.parseSaveData(new String(rs.getRecord(1), "UTF-8"));
				rest = midlet.saveString;
				retries = nextCounter();
				credits = nextCounter();
				frames = nextCounter();
				playTicks = nextCounter();
				code = rest.substring(0, rest.length() - 1);
			}
			rs.closeRecordStore();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int nextCounter() {
		int comma = rest.indexOf(',');
		int counter = Integer.parseInt(rest.substring(0, comma));
		rest = rest.substring(comma + 1);
		return counter;
	}
	
	/**
	 * Writes the table and the counters into the one record.
	 */
	void save() {
		StringBuffer data = new StringBuffer();
		for ( int i = 0 ; i < 6 ; i++ )
			data.append(midlet.menuCanvas.topNames[i]).append(SEPARATORS[2 * i]).append(midlet.menuCanvas.topScores[i]).append(SEPARATORS[2 * i + 1]);
		data.append(retries).append(',').append(credits).append(',').append(frames).append(',').append(playTicks).append(',').append(code).append(';');
		try {
			byte[] bytes = data.toString().getBytes("UTF-8");
			RecordStore rs = RecordStore.openRecordStore(RECORD_STORE, true);
			if ( rs.getNumRecords() == 0 )
				rs.addRecord(bytes, 0, bytes.length);
			else
				rs.setRecord(1, bytes, 0, bytes.length);
			rs.closeRecordStore();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
