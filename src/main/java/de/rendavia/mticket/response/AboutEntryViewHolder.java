/*
 * Keeps a row's two text views so recycled rows skip findViewById lookups.
 */
package de.rendavia.mticket.response;

import de.talnolor.framework.HafTextView;

class AboutEntryViewHolder {

   final AboutScreen owner;
   HafTextView headView;
   HafTextView contentView;

   AboutEntryViewHolder(AboutScreen owner) {
      this.owner = owner;
   }
}
