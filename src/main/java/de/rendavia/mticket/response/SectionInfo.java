/*
 * Package-private record of one section's texts, numbers and flag array for a trip; only the trip
 * is set at construction.
 */
package de.rendavia.mticket.response;

class SectionInfo {
	String title;
	String label;
	int index;
	final Trip connection;
	String note;
	String description;
	String summary;
	int code;
	String symbol;
	String hint;
	int weight;
	int level;
	int[] flags;

	SectionInfo(Trip connection) {
		this.connection = connection;
	}
}
