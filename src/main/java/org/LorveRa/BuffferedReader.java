/*
 * Declares an empty package-private class with no fields or methods.
 */
package org.LorveRa;

class BuffferedReader {}
