/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: a message that
 * carries text.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	String getPayloadText();

	void setPayloadText(String data);
}
