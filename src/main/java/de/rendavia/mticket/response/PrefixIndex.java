package de.rendavia.mticket.response;

import java.util.ArrayList;

/**
 * Entries are kept in ascending key order with unique keys. Every add path goes through
 * insertSorted, and the location argument is ignored.
 */
class PrefixIndex extends ArrayList<IndexEntry>
{
   final LocationSearchAdapter controller;
   boolean containsMatch;

   public PrefixIndex(LocationSearchAdapter adapter, boolean containsMatch)
   {
      this.controller = adapter;
      this.containsMatch = containsMatch;
   }

   @Override
   public void add(int location, IndexEntry object) {
      insertEntry(location, object);
   }

   @Override
   public boolean add(IndexEntry object) {
      return insertSorted(object);
   }

   public void addEntry(String key, LocationItem item, int priority) {
      // Null or blank keys are skipped. Other keys are stored untrimmed.
      if ((key == null) || (key.trim().length() == 0)) {
         return;
      }
      add(new IndexEntry(this.controller, key, item, priority));
   }

   /**
    * Trims the query and returns an empty list for a blank one. Matching items are merged through
    * ItemList.addAll.
    */
   public ItemList search(String query) {
      ItemList itemlist = new ItemList(this.controller);
      query = query.trim();
      int qlen = query.length();
      if (qlen == 0) {
         return itemlist;
      }
      for (int x = 0; x < size(); x++) {
         IndexEntry ie = get(x);
         String otherKey = ie.key;

         // This reduces to a contains check in containsMatch mode and a startsWith check
         // otherwise.
         if (((containsMatch) || (otherKey.startsWith(query))) && ((!containsMatch) || (otherKey.contains(query))))
         {
            itemlist.addAll(ie.items);
         }

         // entries are sorted by key, so stop once the key prefix sorts after the query
         int max = Math.min(otherKey.length(), qlen);
         // The stop applies in prefix mode only. For example, query "ber" against key "bah" compares
         // with "bah" and continues, and against key "cam" it stops. Against key "be" it compares
         // with "be" and continues.
         int compare = query.compareTo(otherKey.substring(0, max));

         if (!containsMatch && compare < 0) {
            break;
         }
      }
      return itemlist;
   }

   public void insertEntry(int location, IndexEntry object)
   {
      insertSorted(object);
   }

   /**
    * An equal key merges its items into the existing entry. Otherwise the new entry goes before
    * the first larger key, or at the end. Ordering is String.compareTo and case-sensitive.
    */
   public boolean insertSorted(IndexEntry object) {
      String searchFor = object.key;
      for (int x = 0; x < size(); x++) {
         IndexEntry entry = get(x);
         String otherKey = entry.key;
         if (otherKey.equals(searchFor)) {
            entry.items.addAll(object.items);
            return true;
         }
         if (searchFor.compareTo(otherKey) < 0) {
            super.add(x, object);
            return true;
         }
      }
      super.add(object);
      return true;
   }
}
