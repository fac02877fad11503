package com.game.engine.error;

/** A platform request (URL) that the device could not hand on. */
public class NetworkException extends Exception {

	public NetworkException(String message) {
		super(message);
	}
}
