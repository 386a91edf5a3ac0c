/*
 * Turns a connection into an array of PoiTemplate map points, either for one section or, with the
 * second constructor and sectionIndex -1, for all of them. The first constructor covers a single
 * section from its start, end and sub coordinates. The second constructor first counts how many
 * points the chosen sections need, then allocates the array once and fills it in the same order,
 * so both passes must take matching branches. lastSectionIndex records where each section starts
 * in that array, and getSections and getSource hand out the result.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Iterator;
import java.util.Vector;

public class RouteSectionBuilder {

    private PoiTemplate[] sections;
    /**
     * For each section, the array index of the point it starts from; it has one entry unless every
     * section is built.
     */
    private int[]         lastSectionIndex;
    private Connection    source;

    /**
     * Builds one section: with no sub coordinates it gets just a start and an end point, otherwise
     * one point per sub coordinate.
     */
    public RouteSectionBuilder(ConnectionList series, Connection source, int sectionIndex, TalnolorContext context, MapScreen mapScreen) {
        lastSectionIndex = null;
        sections = null;
        this.source = source;
        int subCount = source.getSubCount(sectionIndex);
        int startType = source.getStartType(sectionIndex);
        int endType = source.getEndType(sectionIndex);
        if (subCount == 0) {
            sections = new PoiTemplate[2];
            int[] coords = source.getStartCoords(sectionIndex);
            // An end with a nonzero type gets point type 1, otherwise 2; for example startType 3
            // gives 1 and startType 0 gives 2.
            int type = ((startType != 0)?1:2);
            sections[0] = new PoiTemplate(coords[1], coords[0], type, null, "");
            sections[0].offsetX = 1;

            coords = source.getEndCoords(sectionIndex);
            type = ((endType != 0)?1:2);
            sections[1] = new PoiTemplate(coords[1], coords[0], type, null, "");
            sections[1].offsetX = 1;
        }
        else {
            sections = new PoiTemplate[subCount];
            for (int j = 0; j < subCount; j++) {
                int type;

                int[] coords = source.getSubCoords(sectionIndex, j);
                // Only the first point (with a nonzero start type) and the last point (with a
                // nonzero end type) get type 1; inner points get 2.
                type = (((endType != 0 && j == subCount-1) || (startType != 0 && j == 0))?1:2);
                sections[j] = new PoiTemplate(coords[1], coords[0], type, null, "");
                sections[j].offsetX = 1;
                
            }
        }
        // With exactly one sub coordinate, sections[0] is also the last point, so the end name,
        // category and icon overwrite the start ones.
        sections[0].label = source.getStartName(sectionIndex);
        sections[sections.length-1].label = source.getEndName(sectionIndex);
        
        sections[0].flags = StringUtils.getSectionFlags(context, source, sectionIndex);
        
        source.touchSection(sectionIndex);

        
        // The single entry stays 0, so this section starts at array index 0.
        lastSectionIndex = new int[1];
        sections[0].category = startType;
        // A nonzero type picks the STATION icon and a zero type the ADDRESS icon.
        sections[0].icon = (startType != 0) ? mapScreen.getIconBitmap("STATION") : mapScreen.getIconBitmap("ADDRESS");
        sections[sections.length-1].category = endType;
        sections[sections.length-1].icon = (endType != 0) ? mapScreen.getIconBitmap("STATION") : mapScreen.getIconBitmap("ADDRESS");
    }
    
    public RouteSectionBuilder(ConnectionList series, Connection source, TalnolorHttpClient client, int sectionIndex, boolean onlyStops, boolean branded, TalnolorContext context, BaseScreenFragment caller, MapScreen mapScreen, int color) {
        this.source = source;

        // Realgraph coordinates are used only when the config has USE_REALGRAPH set to exactly
        // "1".
        boolean useRealgraph = context.getConfig().hasKey("USE_REALGRAPH")
                                &&
                                context.getConfig().getValue("USE_REALGRAPH").equals("1")
                                ;

        // first determine how many map items we need for this request list
        int segments = source.getSegmentCount();
        // sectionIndex -1 means all sections and gets one entry per segment; any other index gets
        // one entry.
        lastSectionIndex = new int[sectionIndex==-1 ? segments : 1];
        
        boolean addWalkStart = false;
        int mapItems = 0;
        int startIx = 1;
        // A first section of type 1 is built separately from its sub coordinates (at least 2
        // points) and the main loop starts at 1. Otherwise the loop starts at 0 and one slot is
        // kept for the start point.
        if ((sectionIndex == 0 || sectionIndex == -1)) {
            if (source.getSectionType(0) == 1) {
                addWalkStart = true;
                mapItems = source.getSubCount(0);
                mapItems = mapItems!=0?mapItems:2;
            }
            else {
                startIx = 0;
                mapItems = 1;
            }
        }
        int endIx = segments-1;
        // A last section of type 1, when there is more than one segment, is also split off. endIx
        // drops by one and the section needs subCount-1 points, because its sub coordinate 0 is
        // skipped later, or 1 end point if it has none. For example, subCount 5 adds 4.
        if ((sectionIndex == -1 || sectionIndex == segments-1) && (source.getSectionType(segments-1) == 1 && segments > 1)) {
            endIx--;
            int subCount = source.getSubCount(segments-1);
            mapItems += (subCount!=0?subCount-1:1);
        }
        
        // This count must match what the fill loop below writes; otherwise writes run past the
        // array or leave null entries.
        if (!onlyStops && source.hasDetailedSections()) {
            for(int i = startIx; i<=endIx; i++) {
                if ((sectionIndex == -1 || sectionIndex == i) && useRealgraph && source.getSectionType(i) != 1 && source.getAltCoords(i)!=null) {
                    // count items in the alt-realgraph
                    mapItems += source.getAltEnd(i) - source.getAltStart(i);
                    if (source.getAltEnd(i) - source.getAltStart(i) == 0) {
                        mapItems++;
                    }
                }
                else if (sectionIndex == -1 || sectionIndex == i) {
                    // A detailed section counts each detail item plus one end point.
                    mapItems += source.getDetailCount(i) + 1;
                }
            }
        }
        else {
            for(int i = startIx; i<=endIx; i++) {
                if ((sectionIndex == i || sectionIndex == -1)) {
                    Vector itemList = null;
                    // Stop sections with a coordinate list take their items directly, and other
                    // sections get items only from a TripSectionAdapter after updateSections. Type
                    // 1 sections keep itemList null and so count as one point.
                    if (source.isStopSection(i) && !(source.getCoordList(i)==null) || source.getSectionType(i) == 1)  {
                        if (source.getSectionType(i) != 1) {
                            itemList = source.getItems(i);
                        }
                    }
                    else if (source instanceof TripSectionAdapter)
                    {
                        ((TripSectionAdapter)source).updateSections(context);
                        itemList = source.getItems(i);
                    }

                    if (useRealgraph && source.getSectionType(i) != 1 && source.getAltCoords(i)!=null) {
                        // count items in the alt-realgraph
                        mapItems += source.getAltCoords(i).size() - 1;
                    }
                    else {
                        Vector coords = source.getCoordList(i);
                        if (itemList != null && coords != null) {
                            // Without onlyStops the firstIndex..lastIndex range is checked; for
                            // example firstIndex 2 and lastIndex 5 count the non-null entries at 2
                            // to 5, plus one for the end point.
                            int start = onlyStops?1:source.getFirstIndex(i);
                            int end = onlyStops?(coords.size()-1):(source.getLastIndex(i)+1);
                            for(int j=start; j<end; j++) {
                                // add stop/change points to overall number of map items
                                if (coords.get(j)!=null) {
                                    mapItems++;
                                }
                            }
                            mapItems++;
                        }
                        else {
                            mapItems++;
                        }
                    }
                }
            }
        }
        // A single later section needs one extra slot for its start point; the 0 and -1 cases
        // already counted it.
        if (!(sectionIndex == 0 || sectionIndex == -1)) {
            mapItems++;
        }

        // now fill the sections array of this object
        sections = new PoiTemplate[mapItems];
        // From here on, mapItems is the write position in sections.
        mapItems = 0;
        if (addWalkStart) {
            int type;
            int subCount = source.getSubCount(0);
            // Without sub coordinates the first section is just its start (type 2) and end (type
            // 1); otherwise each sub coordinate becomes a type 2 point.
            if (subCount==0) {
                int[] coords = source.getStartCoords(0);
                sections[mapItems] = new PoiTemplate(coords[1], coords[0], 2, null, "");
                sections[mapItems++].offsetX = 1;

                coords = source.getEndCoords(0);
                sections[mapItems] = new PoiTemplate(coords[1], coords[0], 1, null, "");
                sections[mapItems++].offsetX = 1;
            }


            for (int j = 0; j < subCount; j++) {
                int[] coords = source.getSubCoords(0, j);
                type = 2;
                sections[mapItems] = new PoiTemplate(coords[1], coords[0], type, null, "");
                sections[mapItems++].offsetX = 1;
            }
            // The start point gets the Trip's icon resource for section 0 when source is a Trip,
            // and the STATION bitmap otherwise.
            sections[0].icon = source instanceof Trip ? BitmapFactory.decodeResource(context.getContext().getResources(), ((Trip) source).getIconRes(0, true, true)) : mapScreen.getIconBitmap("STATION");
            sections[0].label = source.getStartName(0);
            
            sections[mapItems-1].icon = mapScreen.getIconBitmap("STATION");
            sections[mapItems-1].label = source.getEndName(0);
            sections[0].flags = StringUtils.getSectionFlags(context, source, 0);
        }
        else {
            int[] coords;
            String label = "";
            if (onlyStops) {
                int startSection = sectionIndex==-1 ? 0 : sectionIndex;
                // With onlyStops the start comes from the first entry of the start section's
                // coordinate list, or from the section start coordinates when that entry is null.
                if (source.getCoordList(startSection).get(0) != null) {
                    coords = (int[]) source.getCoordList(startSection).get(0);
                }
                else {
                    coords = source.getStartCoords(startSection);
                }
                // The label is element 0 of the first item's value vector; any failure in that
                // cast chain leaves it empty.
                try {
                    label = (String) ((Vector) ((PageItem) source.getItems(startSection).elementAt(0)).getValue()).elementAt(0);
                } catch (Exception e) {
                    label = "";
                }
            }
            else {
                if (sectionIndex==0 || sectionIndex==-1) {
                    coords = source.getStartCoords(0);
                    label = source.getStartName(0);
                }
                else {
                    coords = source.getStartCoords(sectionIndex);
                    label = source.getStartName(sectionIndex);
                }
            }
            sections[mapItems] = new PoiTemplate(coords[1], coords[0], 1, null, label);
            // Category, group, type and flags come from section 0 even when a later sectionIndex
            // is built.
            sections[mapItems].category = source.getStartType(0);
            sections[mapItems].priority = 0;
            sections[mapItems].groupId = source.getStartGroupId(0);
            sections[mapItems].offsetX = source.getSectionType(0);
            sections[mapItems++].flags = StringUtils.getSectionFlags(context, source, 0);
            sections[0].icon = source instanceof Trip ? BitmapFactory.decodeResource(context.getContext().getResources(), ((Trip) source).getIconRes(0, true, true)) : mapScreen.getIconBitmap("STATION");
        }
        for(int i = startIx; i<=endIx; i++) {
            if ((sectionIndex == i || sectionIndex == -1)) {
                // Stores the index of the last point written so far, which is where section i
                // starts.
                lastSectionIndex[sectionIndex==-1?i:0] = mapItems - 1;
                int start;
                int end;
                Vector coords;
                Vector itemList = null;
                // Detailed sections read their points from the detail items, and itemList stays
                // null on this path.
                if (!onlyStops && source.hasDetailedSections())
                {
                    coords = new Vector();
                    for(int j = 0; j < source.getDetailCount(i); j++) {
                        coords.addElement(source.getDetailItem(i, j));
                    }
                    
                    start = 0;
                    if (itemList != null) {
                        start = 0;
                        end = itemList.size();
                    }
                    else {
                        end = coords.size();
                    }
                }
                else {
                    coords = source.getCoordList(i);
                    itemList = source.getItems(i);
                    // With onlyStops and items, the range runs from 1 to the item count, skipping
                    // index 0.
                    if (onlyStops && itemList != null) {
                        start = 1;
                        end = itemList.size();
                    }
                    else {
                        start = source.getFirstIndex(i);
                        end = source.getLastIndex(i)+1;
                    }
                }

                if (useRealgraph && source.getSectionType(i) != 1 && source.getAltCoords(i)!=null) {
                    // use the alt-realgraph coords instead of the normal ones
                    coords = source.getAltCoords(i);
                    // Items whose value has no DateTimeUtil at element 2 are dropped, so only
                    // timed items are left to match marked coordinates.
                    if (itemList != null) {
                        Iterator iter = itemList.iterator();
                        while (iter.hasNext()) {
                            if(((DateTimeUtil) ((Vector) ((PageItem) iter.next()).getValue()).elementAt(2)) == null) {
                                iter.remove();
                            }
                        }
                    }
                    // The alt range leaves out altStart itself: altStart 10 and altEnd 14 read
                    // coordinates 11 to 13.
                    start = onlyStops?1:source.getAltStart(i)+1;
                    end = onlyStops?(coords.size()):source.getAltEnd(i);
                }
                
                int type = source.getSectionType(i);

                if (useRealgraph && source.getSectionType(i) != 1) {
                    // itemStart moves through the item list separately from the coordinate index,
                    // because only coordinates marked as stops use up an item.
                    int itemStart = onlyStops ? 1 : (source instanceof TrainJourneyData) ? 0 : source.getFirstIndex(i);
                    while (coords!=null && start < end) {
                        int[] currentCoords = (int[]) coords.get(start);
                        if (currentCoords != null) {
                            sections[mapItems] = new PoiTemplate(currentCoords[1], currentCoords[0], 1, null, "");
                            // A third coordinate value of 1 marks a stop, which takes its label,
                            // category, priority (element 4) and group (element 5) from the next
                            // item. Other coordinates become unlabelled points.
                            if (currentCoords.length > 2 && currentCoords[2] == 1) {
                                PageItem item = (PageItem) itemList.get(itemStart);
                                sections[mapItems].label = (String) ((Vector) item.getValue()).elementAt(0);
                                sections[mapItems].category = (Integer) ((Vector) item.getValue()).elementAt(1);
                                sections[mapItems].priority = (Integer) ((Vector) item.getValue()).elementAt(4);
                                sections[mapItems].groupId = (Integer) ((Vector) item.getValue()).elementAt(5);
                                sections[mapItems].offsetX = type;
                                sections[mapItems++].flags = StringUtils.getSectionFlags(context, source, i);
                                itemStart++;
                            }
                            else {
                                mapItems++;
                            }
                        }
                        start++;
                    }
                }
                else {
                    while (coords!=null && start < end) {
                        int[] currentCoords = (int[]) coords.get(start);
                        if (currentCoords != null) {
                            // Here the item is read at the same index as the coordinate, so both
                            // lists must line up.
                            PageItem item = (PageItem) itemList.get(start);

                            sections[mapItems] = new PoiTemplate(currentCoords[1], currentCoords[0], 1, null, (String) ((Vector) item.getValue()).elementAt(0));
                            sections[mapItems].category = ((Integer) ((Vector) item.getValue()).elementAt(1)).intValue();
                            sections[mapItems].priority = ((Integer) ((Vector) item.getValue()).elementAt(4)).intValue();
                            sections[mapItems].groupId = ((Integer)((Vector)item.getValue()).elementAt(5)).intValue();
                            sections[mapItems++].offsetX = type;
                            // The section's flags are stored on the point before the new one.
                            sections[mapItems-2].flags = StringUtils.getSectionFlags(context, source, i);
                        }
                        start++;
                    }
                }

                int[] end_coords = source.getEndCoords(i);
                // With onlyStops, or with no end coordinates, a non-null last coordinate already
                // stands for the end, so no end point is added.
                if ((onlyStops || end_coords == null) && coords != null && coords.get(coords.size()-1) != null) {
                    // the last coordinate is already set, so do nothing
                }
                else {
                    sections[mapItems] = new PoiTemplate(end_coords[1], end_coords[0], 1, null, source.getEndName(i));
                    sections[mapItems].category = source.getEndType(i);
                    // The end point's priority is the section index.
                    sections[mapItems].priority = i;
                    sections[mapItems].groupId = source.getEndGroupId(i);
                    sections[mapItems++].offsetX = type;
                    sections[mapItems-2].flags = StringUtils.getSectionFlags(context, source, i);
                    // A change point before another section gets that next section's icon and
                    // flags. The end of the final section instead puts a round marker from
                    // makeCircle on the last array slot.
                    if (i < source.getSegmentCount()-1) {
                        sections[mapItems-1].icon = source instanceof Trip ? BitmapFactory.decodeResource(context.getContext().getResources(), ((Trip) source).getIconRes(i+1, true, false)) : mapScreen.getIconBitmap("STATION");
                        sections[mapItems-1].flags = StringUtils.getSectionFlags(context, source, i+1);
                    }
                    else {
                        sections[sections.length-1].icon = makeCircle(color, StringUtils.getSectionFlags(context, source, source.getSegmentCount()-1));
                    }
                }
            }
        }
        // This holds exactly when the last section was split off during counting; its points are
        // appended here, starting from sub coordinate 1.
        if (endIx == segments-2 && (sectionIndex == -1 || sectionIndex == segments-1)) {
            lastSectionIndex[sectionIndex==-1?segments-1:0] = mapItems - 1;
            int subCount = source.getSubCount(segments-1);
            int[] coords;
            if (subCount==0) {
                coords = source.getEndCoords(segments-1);
                sections[mapItems] = new PoiTemplate(coords[1], coords[0], 1, null, source.getEndName(segments-1));
                sections[mapItems++].offsetX = 1;
            }
            // Sub coordinate 0 is skipped, which matches the subCount-1 counted earlier.
            for (int j = 1; j < subCount; j++) {
                coords = source.getSubCoords(segments-1, j);
                int type = 2;
                sections[mapItems] = new PoiTemplate(coords[1], coords[0], type, null, "");
                sections[mapItems++].offsetX = 1;
            }
            sections[mapItems-1].flags = StringUtils.getSectionFlags(context, source, segments-1);
            sections[sections.length-1].icon = makeCircle(color, StringUtils.getSectionFlags(context, source, source.getSegmentCount()-1));
            sections[sections.length-1].label = source.getEndName(segments-1);
        }
    }
    
    public PoiTemplate[] getSections() {
        return sections;
    }
    
    public Connection getSource() {
        return source;
    }
    
    /**
     * Draws a filled, anti-aliased circle on a transparent square bitmap whose side is radius, so
     * the circle's radius is half of that. For example, 20 gives a 20×20 bitmap with a circle of
     * radius 10 centred at (10,10).
     */
    private Bitmap makeCircle(int radius, int color) {
        Bitmap ret = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        ret.eraseColor(Color.TRANSPARENT);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Adding 0xff000000 gives an RGB colour full alpha, so 0x3366cc becomes 0xff3366cc.
        paint.setColor(0xff000000 + color);
        paint.setStyle(Paint.Style.FILL);
        Canvas canvas = new Canvas(ret);
        canvas.drawCircle(radius/2, radius/2, radius/2, paint);
        return ret;
    }
}
