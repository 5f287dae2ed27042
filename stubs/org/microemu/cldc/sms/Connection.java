/*
 * Stand-in for the phone's SMS network: MicroEmulator opens the protocol "sms" through
 * org.microemu.cldc.sms.Connection. It sends nothing; it prints the address and the text of each
 * message that it is given.
 */
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	private String address;

	public javax.microedition.io.Connection open(String name) {
		address = name.substring(name.indexOf("://") + 3);
		return this;
	}

	public Message newMessage(String type) {
		return new TextMessage() {
			private String text;

			public String getPayloadText() {
				return text;
			}

			public void setPayloadText(String data) {
				text = data;
			}
		};
	}

	public void send(Message msg) {
		System.out.println("SMS to " + address + ": " + ((TextMessage) msg).getPayloadText());
	}

	public void close() {
	}
}
