/*
 * One row of location search results: text, icon, the LocationItem it stands for, and loading and
 * priority flags. The kind given at construction sets at most one of the four priority flags.
 * reset restores that choice and clears loading and progress, which undoes flags ORed in by
 * ItemList merges. getPriority turns the flags into a rank in which a loading item outranks every
 * priority.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;

class ListItem
{
   final LocationSearchAdapter controller;
   String title;
   String subtitle;
   int progress;
   Bitmap icon;
   LocationItem request;
   boolean loading;
   private int kind;
   boolean forced;
   boolean priorityHighest;
   boolean priorityMedium;
   boolean priorityHigh;
   boolean priorityLow;

   public ListItem(LocationSearchAdapter adapter, String title, String subtitle, Bitmap icon, LocationItem request, int kind)
   {
      this.controller = adapter;
      this.forced = false;

      this.title = title;
      this.subtitle = subtitle;
      this.icon = icon;
      this.request = request;
      this.kind = kind;

      applyKind();
   }

   public ListItem(LocationSearchAdapter adapter, LocationItem request, int kind) {
      this(adapter, request.getName(), request.getAddress(), adapter.iconFor(request), request, kind);
   }

   public ListItem(LocationSearchAdapter adapter, LocationItem request, int kind, boolean forced) {
      this(adapter, request, kind);
      this.forced = forced;
   }

   private void applyKind() {
      priorityHighest = false;
      priorityMedium = false;
      priorityHigh = false;
      priorityLow = false;
      switch (kind) {
         case 0:
            priorityHighest = true;
            break;
         case 1:
            priorityMedium = true;
            break;
         case 2:
            priorityHigh = true;
            break;
         case 3:
            priorityLow = true;
            break;
         default:
            break;
      }
   }

   public void reset()
   {
      applyKind();
      loading = false;
      progress = 0;
   }

   /**
    * Example: after a merge that set both priorityLow and priorityHigh, this returns 3; while
    * loading it returns 100 whatever the flags.
    */
   public int getPriority()
   {
      if (loading) return 100;
      if (priorityHighest) return 4;
      if (priorityHigh) return 3;
      if (priorityMedium) return 2;
      if (priorityLow) return 1;
      return 0;
   }

   @Override
   public String toString() {
      return title;
   }
}
