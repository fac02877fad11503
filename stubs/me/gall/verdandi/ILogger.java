// Stand-in for the publisher SDK's analytics logger (outside code, not served).
package me.gall.verdandi;

public interface ILogger {

	/** Starts a session for the app and channel. */
	void d(String appId, String channelId, String channelName);

	/** An event with keyed values. */
	void a(String event, String[] keys, String[] values);

	/** An event with one key and value. */
	void e(String event, String key, String value);

	/** A plain event. */
	void bs(String event);
}
