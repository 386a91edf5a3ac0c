/*
 * Ordered list of ListItems that merges duplicates: an item whose request and title match an
 * existing entry adds no row but ORs its loading and priority flags into that entry. add, and
 * addAll on a non-empty list, go through this merge, while insertRequest and appendAll use the
 * plain ArrayList methods. Each request method wraps a LocationItem in a new ListItem bound to the
 * same adapter.
 */
package de.rendavia.mticket.response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

class ItemList extends ArrayList<ListItem>
{
   final LocationSearchAdapter controller;

   @Override
   public boolean add(ListItem item) {
      return addItem(item);
   }

   ItemList(LocationSearchAdapter adapter)
   {
      this.controller = adapter;
   }

   public void addRequest(LocationItem item, int priority) {
      addItem(new ListItem(this.controller, item, priority, false));
   }

   public void addRequestFlagged(LocationItem item, int priority, boolean forced) {
      addItem(new ListItem(this.controller, item, priority, forced));
   }

   public void truncate(int length)
   {
      // Removes from the end, so a list of 5 truncated to 3 keeps indices 0 to 2; a length at or
      // above size() changes nothing.
      while (size() > length)
         remove(size() - 1);
   }

   public void insertRequest(int where, LocationItem item, int priority)
   {
      ListItem newItem = new ListItem(this.controller, item, priority, false);
      super.add(where, newItem);
   }

   public ListItem findByRequest(LocationItem item) {
      for (int i = 0; i < size(); i++) {
         // Uses equals on each stored item's request, so every stored item needs a non-null
         // request.
         if (get(i).request.equals(item))
            return get(i);
      }
      return null;
   }

   // An item with the same request and title is merged into the existing one instead of being added.
   public boolean addItem(ListItem newItem) {
      ListItem existingItem = findByRequest(newItem.request);
      if ((existingItem == null) || (!existingItem.title.equals(newItem.title))) {
         return super.add(newItem);
      }
      existingItem.loading = ((existingItem.loading) || (newItem.loading));
      existingItem.priorityMedium = ((existingItem.priorityMedium) || (newItem.priorityMedium));
      existingItem.priorityHighest = ((existingItem.priorityHighest) || (newItem.priorityHighest));
      existingItem.priorityLow = ((existingItem.priorityLow) || (newItem.priorityLow));
      existingItem.priorityHigh = ((existingItem.priorityHigh) || (newItem.priorityHigh));

      return false;
   }

   @Override
   public boolean addAll(Collection<? extends ListItem> collection) {
      // An empty list skips the merge, so duplicates within the incoming collection stay as
      // separate rows.
      if (size() == 0) {
         return appendAll(collection);
      }
      Iterator it = collection.iterator();
      while (it.hasNext())
      {
         addItem((ListItem)it.next());
      }
      return true;
   }

   public boolean appendAll(Collection<? extends ListItem> collection) {
      return super.addAll(collection);
   }
}
