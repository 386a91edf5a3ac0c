/*
 * Declares a package-private class with no fields or methods.
 */
package de.rendavia.mticket.response;

class EmptyHolder {
}
