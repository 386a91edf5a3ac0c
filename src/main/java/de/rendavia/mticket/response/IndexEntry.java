/*
 * Pairs a search key with the items filed under it. Each constructor starts that list with one
 * entry, either a ready ListItem or one built from a location and a priority.
 */
package de.rendavia.mticket.response;

class IndexEntry {
   final LocationSearchAdapter controller;
   String key;
   ItemList items;

   public IndexEntry(LocationSearchAdapter adapter, String key, ListItem item)
   {
      this.controller = adapter;
      this.key = key;
      ItemList il = new ItemList(controller);
      il.addItem(item);
      this.items = il;
   }

   public IndexEntry(LocationSearchAdapter adapter, String key, LocationItem request, int priority) {
      this.controller = adapter;
      this.key = key;
      ItemList il = new ItemList(controller);
      il.addRequest(request, priority);
      this.items = il;
   }
}
