package org.LorveRa.Exception;

/**
 * Thrown when a data file or a group file is loaded a second time.
 */
public class FileAlreadyLoadedException extends Exception {

	public FileAlreadyLoadedException() {
		super("This file has already been loaded.");
	}

	public FileAlreadyLoadedException(String message) {
		super(message);
	}
}
