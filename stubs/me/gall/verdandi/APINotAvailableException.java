// Stand-in for the publisher SDK (outside code, not served): thrown where the SDK has no service here.
package me.gall.verdandi;

public class APINotAvailableException extends Exception {

	public APINotAvailableException(String message) {
		super(message);
	}
}
