/*
 * Empty public class with no fields or methods.
 */
package de.rendavia.mticket.response;

public class ResponseStub {

}
