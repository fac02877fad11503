// Stand-in for JSR-120 (Wireless Messaging API, not served). MicroEmulator has no sms: connection,
// so Connector.open("sms://...") fails and every purchase stays unpaid; only a test may register
// its own connection.
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}
