/*
 * Describes a span of a trip by start and end names and indexes, a count, label, type and URL; all
 * fields are public.
 */
package de.rendavia.mticket.response;

public class RouteRange {
	public String endName;
	public String startName;
	public int endIndex;
	public int startIndex;
	public int count;
	public String label;
	public String type;
	public String url;
	final Trip connection;

	public RouteRange(Trip connection) {
		this.connection = connection;
	}
}
