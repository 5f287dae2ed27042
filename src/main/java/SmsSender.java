import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text as an SMS to the SMS-Number of MagicFingers.jad, in its own thread.
 */
final class SmsSender implements Runnable {
	
	static String address;
	private String text;
	
	private SmsSender(String text) {
		this.text = text;
	}
	
	static void send(String text) {
		new Thread(new SmsSender(text)).start();
	}
	
	public void run() {
		try {
			MessageConnection connection = (MessageConnection) Connector.open("sms://" + address);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			connection.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
