/*
 * One about-screen item: a header and its body text.
 */
package de.rendavia.mticket.response;

class AboutEntry {

   final AboutScreen owner;
   String header;
   String value;

   AboutEntry(AboutScreen owner) {
      this.owner = owner;
   }
}
