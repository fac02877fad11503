// Stand-in for JSR-120 (Wireless Messaging API, not served): the message members the SMS code calls.
package javax.wireless.messaging;

public interface Message {

	void setAddress(String address);

	String getAddress();
}
