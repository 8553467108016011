package org.LorveRa.Exception;

/**
 * Thrown when a parameter given on the command line or at a prompt cannot be used.
 */
public class InvalidParamException extends Exception {

	public InvalidParamException(String message) {
		super(message);
	}
}
