package org.LorveRa.Exception;

/**
 * Thrown when an outside program (PAUP* or STEM) exits with a non-zero value.
 */
public class ProcessExitValueException extends Exception {

	public ProcessExitValueException(String message) {
		super(message);
	}
}
