/*
 * Declares an empty package-private class with no fields or methods.
 */
package de.rendavia.mticket.response;

class UnusedPlaceholder {
}
