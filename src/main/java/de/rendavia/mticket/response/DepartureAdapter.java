/*
 * Renders departure rows for the station flyout list, keeping a view holder in each row's tag. A
 * row is rebound only when it shows a different position than last time or the clock minute has
 * changed, so the flyout's periodic notifyDataSetChanged refreshes countdowns once per minute.
 * Departures due within the next hour show a minute countdown, coloured and paired with a
 * struck-through planned countdown when delayed. Other departures show clock times, with the
 * planned time struck through beside the prognosed time when they differ. Rows are display-only.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafStboardChangeCircle;
import de.talnolor.framework.HafTextView;

import java.util.List;

class DepartureAdapter extends ArrayAdapter<TimetableEntry> {
    final StationFlyoutMap owner;

    public DepartureAdapter(StationFlyoutMap o, Context context, List content) {
        super(context, R.layout.haf_map_stboardentry, content);
        owner = o;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepartureViewHolder holder;
        View view = convertView;
        if (view == null) {  // if it's not recycled, initialize some attributes
            LayoutInflater vi = (LayoutInflater) owner.talnolorContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.haf_map_stboardentry, parent, false);
            holder = new DepartureViewHolder();
            holder.nameView = (HafTextView) view.findViewById(R.id.haf_stboard_name);
            holder.timeView = (HafTextView) view.findViewById(R.id.haf_stboard_direction);
            holder.delayView = (HafTextView) view.findViewById(R.id.haf_stboard_platform);
            holder.platformView = (HafTextView) view.findViewById(R.id.haf_stboard_rtcountdown);

            holder.directionView = (HafTextView) view.findViewById(R.id.haf_stboard_countdown);
            // The strike-through flag is set once when the view is created and stays on the view
            // when it is recycled.
            holder.directionView.setPaintFlags(holder.directionView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.infoView = (HafTextView) view.findViewById(R.id.haf_stboard_time_single);
            holder.extraInfoView = (HafTextView) view.findViewById(R.id.haf_stboard_time);
            // Copies directionView's flags, which already include strike-through, so extraInfoView is
            // struck through as well.
            holder.extraInfoView.setPaintFlags(holder.directionView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.messageView = (HafTextView) view.findViewById(R.id.haf_stboard_rttime);
            holder.icon = (ImageView) view.findViewById(R.id.haf_stboard_product);
            holder.changeCircle = (HafStboardChangeCircle) view.findViewById(R.id.haf_stboard_circle);
            view.setTag(holder);
        }
        else {
            holder = (DepartureViewHolder) view.getTag();
        }

        // One snapshot of the current time is used for every comparison in this call, so all
        // values agree on the same minute.
        DateTimeUtil now = new DateTimeUtil();

        // Skips rebinding when this holder last showed the same position in the same epoch minute.
        // lastIconIndex is written after this block, so a recycled view moved to another position
        // always rebinds.
        if (holder.lastIconIndex != position || holder.lastSubIndex != now.getEpochMinutes()) {
            holder.lastSubIndex = now.getEpochMinutes();

            TimetableEntry content = getItem(position);

            holder.icon.setImageResource(content.getClassificationIcon());
            holder.nameView.setText(content.getDisplayName());
            holder.timeView.setText(content.getDirectionText());
            // Absolute minutes between display time and now; for example, display 10:45 at 10:30
            // gives 15.
            holder.platformView.setText("" + Math.abs(content.getDisplayTime().getEpochMinutes() - now.getEpochMinutes()));
            if (content.getProgTime() != null) {
                holder.messageView.setText(content.getProgTime().toTimeString());
                // Minutes from now to the planned time; this becomes negative once the planned
                // time has passed.
                holder.directionView.setText("" + (content.getPlannedTime().getEpochMinutes() - now.getEpochMinutes()));
            }
            if (content.getPlannedTime() != null) {
                holder.extraInfoView.setText(content.getPlannedTime().toTimeString());
                holder.infoView.setText(content.getPlannedTime().toTimeString());
            }

            // Countdown mode applies for 0 to 59 minutes ahead: 15 takes the first branch, while
            // 75 or -2 fall through to clock-time mode.
            int waitTime = content.getDisplayTime().getEpochMinutes() - now.getEpochMinutes();
            if (waitTime < 60 && waitTime >= 0) {
                holder.platformView.setVisibility(View.VISIBLE);

                // Non-zero when display time differs from planned time. For example, planned 10:40
                // shown at 10:45 gives 5, which together with a prognosed time marks the row as
                // delayed.
                int diffMinutes = content.getDisplayTime().getEpochMinutes() - content.getPlannedTime().getEpochMinutes();

                // True once the planned time lies before now.
                boolean isUpcoming = (content.getPlannedTime().getEpochMinutes() - now.getEpochMinutes()) < 0;
                if (content.getProgTime() != null && diffMinutes != 0) {
                    holder.platformView.setTextColor(owner.talnolorContext.getContext().getResources().getColor(R.color.haf_stboard_circle_red_counter));
                }
                else {
                    holder.platformView.setTextColor(owner.talnolorContext.getContext().getResources().getColor(R.color.haf_prim_white));
                }

                // The struck-through planned countdown shows only for a delayed row whose planned
                // time has not yet passed.
                if (content.getProgTime() != null && diffMinutes != 0 && !isUpcoming) {
                    holder.directionView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.directionView.setVisibility(View.INVISIBLE);
                }
                // In countdown mode all clock-time views are hidden.
                holder.extraInfoView.setVisibility(View.GONE);
                holder.messageView.setVisibility(View.GONE);
                holder.infoView.setVisibility(View.GONE);

            }
            else {
                holder.platformView.setVisibility(View.GONE);
                holder.directionView.setVisibility(View.INVISIBLE);
                int diffMinutes = content.getDisplayTime().getEpochMinutes() - content.getPlannedTime().getEpochMinutes();
                // Delayed rows show the struck-through planned time next to the prognosed time;
                // otherwise only the plain planned time is shown.
                if (content.getProgTime() != null && diffMinutes != 0) {
                    holder.extraInfoView.setVisibility(View.VISIBLE);
                    holder.messageView.setVisibility(View.VISIBLE);
                    holder.infoView.setVisibility(View.GONE);
                }
                else {
                    holder.extraInfoView.setVisibility(View.GONE);
                    holder.messageView.setVisibility(View.GONE);
                    holder.infoView.setVisibility(View.VISIBLE);
                }
            }
            holder.changeCircle.setTrain(content);

            if (content.getPlatformText() != null) {
                holder.delayView.setText(content.getPlatformText());
                holder.delayView.setVisibility(View.VISIBLE);
            }
            else {
                holder.delayView.setVisibility(View.GONE);
            }

        }
        // Runs even when the rebind was skipped, so the change circle is redrawn on every getView
        // call.
        holder.changeCircle.postInvalidate();
        holder.lastIconIndex = position;
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes no row selectable or clickable.
        return false;
    }

}
