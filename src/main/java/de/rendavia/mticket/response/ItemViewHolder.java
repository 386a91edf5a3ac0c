/*
 * Holds the icon, title, detail and badge views of one result row, tied to its adapter.
 */
package de.rendavia.mticket.response;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder
{
   final LocationSearchAdapter controller;
   ImageView iconView;
   TextView titleView;
   TextView detailView;
   ImageView badgeView;

   ItemViewHolder(LocationSearchAdapter adapter)
   {
      this.controller = adapter;
   }
}
