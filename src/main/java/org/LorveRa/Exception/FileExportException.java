package org.LorveRa.Exception;

/**
 * Thrown when a file meant for an outside program cannot be written.
 */
public class FileExportException extends Exception {
}
