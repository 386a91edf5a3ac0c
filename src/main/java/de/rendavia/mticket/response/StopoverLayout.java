package de.rendavia.mticket.response;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import de.talnolor.android.qixxit.R;

import java.util.Hashtable;

/**
 * Helper class for implementing the dialog for viewing the fulls list of stopovers.
 * It computes the vertical position/gap for each of the stopover rows that
 * should be display and creates these additional rows.
 */
public class StopoverLayout {
    /** The column index for the stopovers to be shown. -1 if no stopover list should be shown.
     */
    private int index;

    /** The (minimum) gap width of this column.
     */
    private int gap;

    /** Vertical layout positions of the detail rows for this stopover column.
     */
    private int[] positions;

    /** Views of the columns. We don't have to copy them, those are long lived,
     * so we just keep a reference to them.
     */
    private ConnectionRowViews[] columns;

    /** Height of the top/bottom views. We need it to center the stopovers when we create the rows.
     */
    private int maxViewHeight;

    /** Creates a new layout that does not show any stopovers. */
    public StopoverLayout() {
        // Index -1 marks the layout as unset, so isSet reports false and getIndex returns 0.
        this(-1, 0);
    }

    /** Creates a new layout for the give column.
     * @param index The column index, -1 if no stopover details should be shown.
     * @param gap   The minimum width of the column.
     */
    public StopoverLayout(int index, int gap) {
        this.index = index;
        this.gap = gap;
    }

    /** Returns whether this object actually requests the display
     * of the stopovers of some column.
     */
    public boolean isSet() {
        return this.index >= 0;
    }

    /** Returns whether the stopovers of the given column should be shown.
     * @param index Index of the column to test.
     */
    public boolean isAt(int index) {
        return this.index == index;
    }

    /** Returns whether for the given scroll index, stopovers are beyond the view range.
     * @param row The index of the top row to test, i.e. scrolling index.
     */
    public boolean isOutsideRange(int row) {
        // True only when a stopover column is set and the row is neither that column nor the one
        // after it.
        return isSet() && (row < index || row > index+1);
    }

    /** Returns whether for the given scroll index, the row is the one right above the stopover row
     */
    public boolean isBefore(int row){
        // The index > 0 check keeps row -1 from matching when the stopovers sit in the first
        // column.
        return isSet() && index>0 && row == index-1;
    }
    /** If we show stopovers, update the column width accordingly.
     * @param row The column views.
     */
    public void updateColumnWidths(ConnectionRowViews[] row) {
        // This needs isSet(), since with index -1 the array access throws. It widens the column to
        // at least gap and moves the next column's left edge so the two stay flush.
        if (row == null) {
            return;
        }
        row[this.index].height = Math.max(row[this.index].height, this.gap);
        if (this.index+1 < row.length) {
            row[this.index+1].top = row[this.index].top + row[this.index].height;
        }
    }

    /** Gets the index where we actually would like to put the overlay.
     * Returns 0 if no stopover request is issued.
     * @return The index where to put the overlay.
     */
    public int getIndex() {
        return isSet() ? this.index : 0;
    }

    /** Gets the index where we actually would like to put the row after the current overlay index.
     * Returns the last index if no stopover request is issued.
     * @return The index where to put the overlay.
     */
    public int getNextIndex(ConnectionRowViews[] row){
        // Clamped to the last index, so row must hold at least one entry.
        return isSet() ? Math.min(row.length-1, this.index+1) : row.length-1;
    }

    /** Computes the vertical position of each of the stopover columns.
     * @param columns The column view descriptors.
     * @param details Extended journey details.
     * @param maxOffset Maximum offset between entries.
     */
    public void layout(ConnectionRowViews[] columns, Trip details, int maxOffset) {
        this.columns = columns;
        // When unset or columns is null, positions is left as it was, and the add*Views methods
        // return early while it is null.
        if (!isSet() || columns == null) {
            return;
        }

        // Compute area that we can use for positioning the elements.
        // We left on the departure and arrival times of the stopovers.
        int stopoverStart = details.getBoundaryValue(this.index, true);
        // A negative result means no alternate time, so the segment's own start or end is used.
        if(stopoverStart<0){
            stopoverStart = details.getStartIndex(this.index);
        }
        int stopoverEnd = details.getBoundaryValue(this.index, false);
        if(stopoverEnd<0){
            stopoverEnd= details.getEndIndexAt(this.index);
        }
        long startTime = DateTimeUtil.fromDaysAndHhmm(details.getDay(), stopoverStart).getUtcMillis();
        long endTime = DateTimeUtil.fromDaysAndHhmm(details.getDay(), stopoverEnd).getUtcMillis();
        // The column's time span in ms is the segment minutes plus the following transfer.
        // Example: 45 + 15 min gives 3,600,000 ms.
        long sh = details.getSectionCount(this.index);
        if (this.index+1 < details.getSegmentCount()) {
            sh += details.getThirdCount(this.index+1);
        }
        sh*=60000;

        int stops = details.getMiddleSegmentCount(this.index);
        positions = new int[stops];
        ConnectionRowViews w = columns[this.index];

        // initial guess for the vertical gap: use the text height
        int textHeight = w.textHeight;
        // ch is the fixed part of the width, and diff is what remains for gaps scaled by time.
        int ch = Math.max(textHeight, Math.max(w.timeHeight, w.bookingHeight));
        int diff = w.height - ch;
        // Half of this height is later subtracted so each added view is centered on its position.
        maxViewHeight = Math.max((w.stopoverNames != null && w.stopoverNames.length > 0 ? w.stopoverNames[0].getMeasuredHeight() : 0),
                (w.stopoverTimes != null && w.stopoverTimes.length > 0 ? w.stopoverTimes[0].getMeasuredHeight() : 0));
        // Pass 0 only grows diff until every gap reaches its minimum dx. Pass 1 reruns with the
        // final diff and records the positions.
        for (int steps = 0; steps < 2; ++steps) {
            // walk through the stopovers positions.
            int top = w.top + ch;
            // The loop runs one past the last stop: iteration stops measures from the last stop to
            // the segment end and is never stored.
            for (int i = 0; i <= stops; ++i) {
                int si = details.getWaypointValue(this.index, Math.min(i, stops-1), true, true);
                if(si < 0) {
                    si = details.getWaypointValue(this.index, Math.min(i, stops-1), false, true);
                }
                // A stop with no time found adds no offset and leaves its position at 0.
                if (si < 0) {
                    continue;
                }

                int index = si;
                long time = DateTimeUtil.fromDaysAndHhmm(details.getDay(), index).getUtcMillis();
                long timeGap = 0;
                long dx = 0;
                if (i == 0) {
                    timeGap = time - startTime;
                    dx = maxViewHeight + maxOffset / 2;
                }
                if (i == stops) {
                    timeGap = endTime - time;
                    dx = maxViewHeight + maxOffset / 2;
                } else if (i > 0) {
                    long stopoverExit = details.getWaypointValue(this.index, i-1, true, true);

                    if(stopoverExit < 0){
                        stopoverExit = details.getWaypointValue(this.index, i-1, false, true);
                    }
                    long ti = DateTimeUtil.fromDaysAndHhmm(details.getDay(), (int)stopoverExit).getUtcMillis();
                    timeGap = time - ti;
                    dx = maxViewHeight + maxOffset;
                }

                // The gap in pixels is proportional to time. Example: diff 600, timeGap 15 min and
                // sh 60 min give y = 150. Math.max(1, ...) avoids dividing by zero.
                long y = (long)diff * timeGap / Math.max(1, sh);
                if ((steps == 0) && (y < dx)) {
                    // This raises diff so that this gap equals dx. Example: dx 80, timeGap 15 min
                    // and sh 60 min give diff 320. Gaps already summed in pass 0 are not redone,
                    // hence pass 1.
                    diff = (int)(dx * Math.max(1, sh) / Math.max(1, timeGap));
                    y = (long)diff * timeGap / Math.max(1, sh);
                }
                top += y;
                if ((steps > 0) && (i < stops)) {
                    positions[i] = top;
                }
            }
        }

        // The column width becomes the fixed part plus the scaled span, which can exceed the width
        // passed in.
        w.height = ch + diff;
    }

    /** Adds the top views to the given container view. */
    public void addTopViews(ViewGroup parent, int index, int lineWidth) {
        if (!isAt(index) || columns == null || parent == null || positions == null) {
            return;
        }
        ConnectionRowViews col = columns[this.index];
        int width = lineWidth;
        for (int i = 0; i < positions.length; i++) {

            // stopoverTimes must hold at least positions.length views; stopoverNames follows the same
            // rule.
            parent.addView(col.stopoverTimes[i], ConnectionDetailsFragment.layoutParams(width, -2, 0, positions[i] - maxViewHeight/2));
        }
    }

    /** Adds the bottom views to the given container view. */
    public void addBottomViews(ViewGroup parent, int index, int lineWidth) {
        if (!isAt(index) || columns == null || parent == null || positions == null) {
            return;
        }
        ConnectionRowViews col = columns[this.index];
        int left = lineWidth;
        for (int i = 0; i < positions.length; i++) {
            parent.addView(col.stopoverNames[i], ConnectionDetailsFragment.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, -2, left, positions[i] - maxViewHeight/2));
        }
    }

    /** Adds the notes, platforms, and trains to the given container view. */
    public void addConnectionViews(ViewGroup parent, int index, int left, int lineWidth, Trip details, TalnolorContext screen, Hashtable services, int mode) {
        if (!isAt(index) || columns == null || parent == null || positions == null) {
            return;
        }
        for (int i = 0; i < positions.length; i++) {
            if (details != null) {
                // Add the row that shows the stopovers of this column.
                ConnectionOverviewScreen.addStopMarker(parent, index, details, left, positions[i] - lineWidth/2, lineWidth,
                        screen, services, false, 0);
            } else {
                // Add the row that shows the operator and notes.
                ConnectionOverviewScreen.addCircle(parent, index, details, left, positions[i] - lineWidth/2, lineWidth,
                        mode, screen, false, 0);
            }
        }
    }

    /** Creates the view for showing all stopovers.
     * @param screen A component for accessing various functions.
     * @param stopoverContent the detail screen that should be used in the dialog.
     * @param onClose action to be executed by the close button.
     */
    public Dialog createDialog(TalnolorContext screen, ConnectionDetailsFragment stopoverContent, ActionItem onClose) {
        return new StopoverDialog(this, screen.getContext(), screen, stopoverContent, onClose);
    }

    /** If size of the detail content is greater than what we assigned to the view,
     * then cut off the content. Otherwise the rows would not have a valid height
     * and we could not position rows correctly.
     *
     * @param screen A component for accessing various functions.
     * @param dialogHeight The expected height of the dialog.
     * @param stopoverContent the detail screen that should be used in the dialog.
     */
    public void limitHeight(TalnolorContext screen, int dialogHeight, ConnectionDetailsFragment stopoverContent) {
        if (!isSet()) {
            return;
        }
        WindowManager wm = (WindowManager) screen.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int dispWidth;
        int dispHeight;
        int versionNumber = TalnolorUtils.getSdkVersion();
        // Display.getSize exists from API 13, and older releases use the deprecated width and
        // height getters.
        if(versionNumber >= Build.VERSION_CODES.HONEYCOMB_MR2){
            Point size = new Point();
            display.getSize(size);
            dispWidth = size.x;
            dispHeight = size.y;
        }else{
            dispWidth = display.getWidth();
            dispHeight = display.getHeight();
        }

        // This keeps 86% of the display height minus room for three buttons. Example: 1920 px
        // gives 1651, minus 3 × 48 = 1507.
        int maxDialogHeight = dispHeight * 86 / 100;
        int defaultButtonHeight = screen.getContext().getResources().getDimensionPixelSize(R.dimen.haf_height_normal);

        maxDialogHeight -= defaultButtonHeight * 3;
        View sv = stopoverContent.getContentView();
        // The height is only ever shrunk, so content that fits keeps its layout height.
        if (dialogHeight > maxDialogHeight) {
            ViewGroup.LayoutParams params = sv.getLayoutParams();
            params.height = maxDialogHeight;
            sv.setLayoutParams(params);
        }
    }

    public void openStopoverAt(int x, int y, Trip details, View contentView, TalnolorContext screen, JourneyRequest params, int reload, BaseScreenFragment caller) {
        int[] pos = new int[2];
        Rect hitRect = new Rect();
        for (int i = 0; i < details.getSegmentCount(); ++i) {
            // Segment rows are found by an id offset by the segment index, and rows not in the
            // tree are skipped.
            View v = contentView.findViewById(66048 + i);
            if (v == null) {
                continue;
            }
            v.getHitRect(hitRect);
            v.getLocationOnScreen(pos);
            // The hit rect is moved to screen coordinates and spans the full content width, so
            // only the vertical position decides a hit.
            hitRect.offset(pos[0] - hitRect.left, pos[1] - hitRect.top);
            hitRect.left = 0;
            hitRect.right = contentView.getWidth();
            if (hitRect.contains(x, y) && details.getMiddleSegmentCount(i) > 0) {
                // detail area for the the given position.
                ConnectionDetailsFragment screenDetails = new ConnectionDetailsFragment(screen, details, caller, params, reload);
                // This needs columns from an earlier layout call with an entry for i. The new
                // layout starts at that column's current width.
                screenDetails.setStopoverState(new StopoverLayout(i, columns[i].height));
                screen.getApp().pushPageOnCurrentStack(screenDetails, null, 7);
                return;
            }
        }
    }
}
