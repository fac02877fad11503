// Stand-in for the publisher SDK's about/more-games screen (outside code, not served). There is no
// SDK UI here: b always throws, so the game shows its own about dialog, and nf reports no error.
package me.gall.verdandi;

public class IMoreScreen {

	public void b(Object context) throws APINotAvailableException {
		throw new APINotAvailableException("no SDK screen");
	}

	public String nf() {
		return null;
	}
}
