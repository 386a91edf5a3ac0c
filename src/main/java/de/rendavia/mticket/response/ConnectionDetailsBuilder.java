/*
 * Holds the mutable fields describing one trip's details. The constructor binds the trip and
 * creates only the section list, so the other vectors, lists and arrays stay null until something
 * assigns them.
 */
package de.rendavia.mticket.response;

import java.util.List;
import java.util.Vector;

public class ConnectionDetailsBuilder {
    String ninthText;
    boolean secondFlag;
    String firstName;
    String secondName;
    int secondCount;
    Vector<PlatformInfo> sixthVector;
    String sixthName;
    int sixthCount;
    boolean fourthFlag;
    int thirdCount;
    String fourthName;
    Vector<String> thirdVector;
    boolean firstFlag;
    int sectionCount;
    String thirteenthText;
    String seventhText;
    Vector<SectionInfo> sectionList;
    String tenthText;
    String thirdName;
    String eleventhText;
    boolean thirdFlag;
    String fourteenthText;
    int fourthCount;
    int fifthCount;
    Vector<String> fourthVector;
    List<String> thirdNotes;
    List<String> firstNotes;
    String[] firstArray;
    String fifthName;
    RouteRange firstSection;
    Vector<StopInfo> fifthVector;
    String eighthText;
    final Trip connection;
    List<String> secondNotes;
    String fifteenthText;
    Vector<String> secondVector;
    String twelfthText;

    public ConnectionDetailsBuilder(Trip connection) {
        this.connection = connection;
        // Initial capacity of three; the vector grows as sections are added.
        this.sectionList = new Vector(3);
    }
}
