/*
 * Draws a list of journey sections as a ring of coloured segments. Each segment's angle is its
 * share of the total journey time. Each draw pass first works out the total time, including waits
 * between sections, and turns each section into a sweep of up to 300 degrees with a 10 degree
 * minimum. It then paints pie wedges into an offscreen bitmap, adds rounded caps at both ends and
 * erases separator lines and the inner disc with a clearing paint. Finally it copies the bitmap
 * onto the view canvas. The current section can be drawn out to the larger highlight radius.
 */
package de.talnolor.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import de.rendavia.mticket.response.JourneySection;
import de.rendavia.mticket.response.DateTimeUtil;
import de.talnolor.android.qixxit.R;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class HafRadialRoute extends View {

    public HafRadialRoute(Context context) {
        this(context, null);
    }

    public HafRadialRoute(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HafRadialRoute(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // All three radii come from dimension resources. The highlight radius also sets the view's
        // size and the centre of the ring.
        this.innerRadius = context.getResources().getDimension(R.dimen.haf_inner_radius);
        this.outerRadius = context.getResources().getDimension(R.dimen.haf_outer_radius);
        this.highlightRadius = context.getResources().getDimension(R.dimen.haf_outer_radius_highlight);
        // The paints are created only outside the layout editor.
        if (!isInEditMode()) {
            initPaints();
        }
    }

    /**
     * Multiplying an angle in degrees by this value gives radians, which is what Math.cos and
     * Math.sin in computeArcPoints expect.
     */
    private final float DEGREES_PER_RADIAN = (float) (Math.PI / 180f);
    private final float innerRadius;
    private final float outerRadius;
    private final float highlightRadius;
    /**
     * minimal degrees per section
     */
    private final int minSectionSweep = 10;

    private Paint linePaint;
    private Paint fillPaint;

    private List<JourneySection> sections;
    private boolean highlightCurrent = false;

    /**
     * Starts as a one-pixel placeholder. draw replaces it with a bitmap of the canvas size
     * whenever the sizes differ. Drawing into a separate bitmap lets the clearing paint turn
     * pixels transparent without erasing what lies under the view.
     */
    private Bitmap buffer = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    private Canvas bufferCanvas = new Canvas();

    /**
     * get the value of the inner circle radius
     *
     * @return inner circle radius
     */
    protected float getInnerRadius() {
        return this.innerRadius;
    }


    /**
     * get the value of the outer circle radius
     *
     * @return outer circle radius
     */
    protected float getOuterRadius() {
        return this.outerRadius;
    }

    /**
     * get the value of the highlight circle radius
     *
     * @return highlight circle radius
     */
    protected float getHighlightRadius() {
        return this.highlightRadius;
    }

    /**
     * Set to highlight the current section by bleeding out slightly
     *
     * @param highlightCurrent whether the current section is highlighted
     */
    public void setHighlightCurrent(boolean highlightCurrent) {
        this.highlightCurrent = highlightCurrent;
    }

    private void initPaints() {
        // init paint that clears pixels
        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStrokeWidth(1);
        // With the CLEAR transfer mode, anything drawn with this paint erases buffer pixels to
        // transparent instead of painting them. This is how separators and the inner hole are cut
        // out.
        this.linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // init canvas fill paint
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Finds two points along the ray at the given angle from the centre of bounds: one at half the
     * width of bounds and one at the inner radius. Callers must pass non-null points to get the
     * results, because a point created here is not handed back.
     */
    private void computeArcPoints(RectF bounds, float angle, PointF outerPoint, PointF innerPoint) {
        if (outerPoint == null) {
            outerPoint = new PointF();
        }
        if (innerPoint == null) {
            innerPoint = new PointF();
        }

        outerPoint.set((float) ((bounds.centerX() + (Math.cos(this.DEGREES_PER_RADIAN * angle)) * (bounds.width() / 2d))), (float) ((bounds.centerY() + (Math.sin(this.DEGREES_PER_RADIAN * angle)) * (bounds.width() / 2d))));

        innerPoint.set((float) ((bounds.centerX() + (Math.cos(this.DEGREES_PER_RADIAN * angle)) * (getInnerRadius()))), (float) ((bounds.centerY() + (Math.sin(this.DEGREES_PER_RADIAN * angle)) * (getInnerRadius()))));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view always asks for a square twice the highlight radius, whatever the measure specs
        // say, so a highlighted segment still fits.
        setMeasuredDimension((int) (getHighlightRadius() * 2), (int) (getHighlightRadius() * 2));
    }


    public void setSections(List<JourneySection> sections) {
        this.sections = sections;
        // postInvalidate lets sections be replaced from any thread.
        postInvalidate();
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // With no sections, only the default view drawing happens.
        if (this.sections != null) {

            // Check if bitmap is correct
            if ((this.buffer.isRecycled()) || (this.buffer.getWidth() != canvas.getWidth()) || (this.buffer.getHeight() != canvas.getHeight())) {
                // The old bitmap is recycled before a new one of the canvas size is made, and the
                // buffer canvas is pointed at the new bitmap.
                this.buffer.recycle();
                this.buffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                this.bufferCanvas.setBitmap(this.buffer);
            }

            // Clear canvas
            this.bufferCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

            // calculate total sum of all travel times incl transfers
            long travelTimeSum = 0;
            // Adds up each section's duration plus any positive wait before the next section. For
            // example, 10:00–10:30 and 10:40–11:00 give 30 + 10 + 20 = 60 minutes.
            for (int i = 0; i < this.sections.size(); i++) {
                travelTimeSum += this.sections.get(i).getArrival() - this.sections.get(i).getDeparture();
                if (i + 1 < this.sections.size()) {
                    long depart = this.sections.get(i + 1).getDeparture();
                    long arr = this.sections.get(i).getArrival();
                    if (depart > arr) {
                        travelTimeSum += (depart - arr);
                    }
                }
            }

            // create array with section sweep angles
            SparseArray<Float> sweepDegreeCorrection = new SparseArray<Float>();
            SparseArray<Float> sectionSweep = new SparseArray<Float>();
            for (int i = 0; i < this.sections.size(); i++) {

                long delta = 0;
                // count a waiting time before this section as part of it
                if (i > 0 && this.sections.get(i).getDeparture() > this.sections.get(i - 1).getArrival()) {
                    delta = this.sections.get(i - 1).getArrival();
                } else {
                    delta = this.sections.get(i).getDeparture();
                }

                // Turns the time share into degrees out of 300, so in the example both sections
                // get 150 degrees. Each duration counts as at least 1 ms. A zero total gives 0,
                // which the next line raises to the minimum.
                float sweep = travelTimeSum == 0 ? 0f : (float) (Math.max(1L, this.sections.get(i).getArrival() - delta) * 300L) / travelTimeSum;
                // Example: shares of 2%, 49% and 49% give 6, 147 and 147 degrees. The first is
                // raised to 10, and 4 is recorded as its correction.
                float clampedSweep = Math.max(this.minSectionSweep, sweep);

                sectionSweep.put(i, clampedSweep);
                // amount added by the minimal sweep
                sweepDegreeCorrection.put(i, clampedSweep - sweep);
            }

            // take the added amounts equally from sections which stay greater than minSectionSweep
            for (int j = 0; j < sweepDegreeCorrection.size(); j++) {

                if (sweepDegreeCorrection.get(j) != 0) {
                    List<Integer> correctThisSectionSizes = new LinkedList<Integer>();

                    for (int i = 0; i < sectionSweep.size(); i++) {
                        if (sectionSweep.get(i) - sweepDegreeCorrection.get(j) > this.minSectionSweep) {
                            correctThisSectionSizes.add(i);
                        }
                    }
                    float corrPerSection = sweepDegreeCorrection.get(j) / correctThisSectionSizes.size();
                    for (int i = 0; i < correctThisSectionSizes.size(); i++) {
                        sectionSweep.setValueAt(correctThisSectionSizes.get(i), sectionSweep.get(correctThisSectionSizes.get(i)) - corrPerSection);
                    }
                }
            }

            // Calc bound rectangle for outer arc
            RectF outerBounds = new RectF(getHighlightRadius() - getOuterRadius(), getHighlightRadius() - getOuterRadius(), getHighlightRadius() - getOuterRadius() + getOuterRadius() * 2, getHighlightRadius() - getOuterRadius() + getOuterRadius() * 2);

            // draw the sections, starting at 120 degrees
            float totalSweep = 120;
            for (int i = 0; i < this.sections.size(); i++) {

                // sweep angle of this section
                float sweep = sectionSweep.get(i);
                float sectionEnd = totalSweep + sweep;

                // Fill section shape
                this.fillPaint.setColor(this.sections.get(i).getArgbColor());

                DateTimeUtil dep = new DateTimeUtil(new Date(this.sections.get(i).getDeparture()));
                DateTimeUtil arr = new DateTimeUtil(new Date(this.sections.get(i).getArrival()));
                DateTimeUtil now = new DateTimeUtil();

                // check if section should be highlighted
                boolean highlight = (this.highlightCurrent && dep.getEpochMinutes() <= now.getEpochMinutes() && arr.getEpochMinutes() > now.getEpochMinutes());
                RectF bounds = new RectF(highlight ? 0 : getHighlightRadius() - getOuterRadius(), highlight ? 0 : getHighlightRadius() - getOuterRadius(), highlight ? getHighlightRadius() * 2 : getHighlightRadius() - getOuterRadius() + getOuterRadius() * 2, highlight ? getHighlightRadius() * 2 : getHighlightRadius() - getOuterRadius() + getOuterRadius() * 2);

                // Draw the section arc, shortened at the first and last section
                if (i == 0 || i == this.sections.size() - 1) {
                    sweep -= this.minSectionSweep;
                }
                if (sweep != 0) {
                    // With useCenter set, each wedge reaches the centre. After the loop the inner
                    // disc is erased with the clearing paint, which leaves a ring. The sweep is
                    // limited to 280 degrees, that is 240 + 10 + 30.
                    this.bufferCanvas.drawArc(bounds, (i == 0 ? this.minSectionSweep : 0) + totalSweep, Math.min(sweep, 240 + this.minSectionSweep + 30), true, this.fillPaint);
                }

                PointF outer = new PointF();
                PointF inner = new PointF();

                // rounded cap at the start of the first section
                if (i == 0) {

                    // The fixed cap angles match the arc ends only when the sweeps add up to 300.
                    // The first arc then starts at 120 + 10 = 130, and the last ends at 420 - 10 =
                    // 410, which is 50.
                    computeArcPoints(bounds, 360 - 230, outer, inner);
                    // Half the distance between the inner and outer points is half the ring
                    // thickness, so it is the cap radius. The cap is centred midway across the
                    // ring.
                    float outerouterDist = (float) (Math.sqrt(((inner.x - outer.x) * (inner.x - outer.x)) + ((outer.y - inner.y) * (outer.y - inner.y))) / 2f);
                    float centerX = (outer.x + ((inner.x - outer.x) / 2f));
                    float centerY = (inner.y + ((outer.y - inner.y) / 2f));
                    RectF saucer = new RectF(centerX - outerouterDist - 1, centerY - outerouterDist - 1, centerX + outerouterDist - 1, centerY + outerouterDist - 1);
                    // The half circle from 310 to 130 degrees bulges towards the ring start. For
                    // the end cap, the one from 50 to 230 degrees bulges past the ring end.
                    this.bufferCanvas.drawArc(saucer, 360 - 50, 180, true, this.fillPaint);

                }

                // rounded cap at the end of the last section
                if (i == this.sections.size() - 1) {

                    computeArcPoints(bounds, 50, outer, inner);
                    float outerouterDist = (float) (Math.sqrt(((inner.x - outer.x) * (inner.x - outer.x)) + ((outer.y - inner.y) * (outer.y - inner.y))) / 2f);
                    float centerX = (outer.x + ((inner.x - outer.x) / 2f));
                    float centerY = (inner.y + ((outer.y - inner.y) / 2f));
                    RectF halfCircle = new RectF(centerX - outerouterDist + 1, centerY - outerouterDist - 1, centerX + outerouterDist + 1, centerY + outerouterDist - 1);
                    this.bufferCanvas.drawArc(halfCircle, 50, 180, true, this.fillPaint);

                }

                if (i > 0) {

                    /* Clear the radial line from outer to inner arc at the
                     * start of each following section */
                    computeArcPoints(bounds, totalSweep, outer, inner);
                    // A 1-pixel radial line erased with the clearing paint separates this section
                    // from the one before.
                    this.bufferCanvas.drawLine(outer.x, outer.y, inner.x, inner.y, this.linePaint);
                }

                // The next section starts where this one's full sweep ended, not at the shortened
                // arc.
                totalSweep = sectionEnd;
            }

            // make the inner circle blank
            this.bufferCanvas.drawCircle(getHighlightRadius(), getHighlightRadius(), getInnerRadius(), this.linePaint);

            // finally show the bitmap
            canvas.drawBitmap(this.buffer, 0, 0, null);
        }

    }

}
