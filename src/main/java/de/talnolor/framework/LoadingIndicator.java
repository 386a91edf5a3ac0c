package de.talnolor.framework;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import de.rendavia.mticket.response.TalnolorContext;
import de.rendavia.mticket.response.FrameImage;
import de.rendavia.mticket.response.Trip;
import de.rendavia.mticket.response.UpdateFramesTask;
import de.rendavia.mticket.response.HideIndicatorTask;
import de.talnolor.android.qixxit.R;

import java.util.LinkedList;
import java.util.List;

/**
 * This layout displays different images to reflect the process of loading the data.
 * The displayed images depend on the states and trips passed to it.
 */
public class LoadingIndicator extends LinearLayout {

    /**
     * Supplies the context for resources and the app used to post UI updates.
     */
    private TalnolorContext host;
    private SparseArray<List<FrameImage>> frameImages;
    private SparseArray<View> imageViews;

    /**
     * Constructor of the view. Passes information about host to super classes and calls
     * initImageViews().
     *
     * @param host the host of the view, used to access resources and the application object
     */
    public LoadingIndicator(TalnolorContext host) {
        super(host.getContext());
        this.host = host;

        //LoadingIndicator is a LinearLayout, which controls the orientation of the views
        this.setOrientation(LinearLayout.HORIZONTAL);
        //Retrieve color from resources and set it as background color for the view
        int background_color = host.getContext().getResources().getColor(R.color.haf_background_color);
        this.setBackgroundColor(background_color);
        //Center the views in LoadingIndicator
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        //Inflate the layout containing the views
        LayoutInflater layoutInflater =
                (LayoutInflater) host.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.haf_loading_indicator, this);

        //Initiate the views for displaying the status of the request process
        initImageViews();
    }

    /**
     * Collects the numbered views of the LoadingIndicator and, for each of them, the
     * images from the matching array resource, each wrapped into a FrameImage.
     * */
    private void initImageViews() {
        //Initialize arrays
        frameImages = new SparseArray<List<FrameImage>>();
        imageViews = new SparseArray<View>();
        //Search for views in resources, their numbering starts with 1
        int i = 1;
        // getIdentifier returns 0 when no id exists, so the loop stops at the first missing
        // number. Views must be numbered without gaps from 1.
        while (host.getContext().getResources().getIdentifier("haf_loading_imageView" + i, "id",
                host.getContext().getApplicationContext().getPackageName()) !=0) {
            //Retrieve view resource
            int imageViewResource =
                    host.getContext().getResources().getIdentifier("haf_loading_imageView" + i,
                            "id", host.getContext().getApplicationContext().getPackageName());
            //Retrieve Array resource of images for status representation
            List<FrameImage> allFrameImages = new LinkedList<FrameImage>();

            int imageResource =
                    host.getContext().getResources().getIdentifier("haf_loading_image" + i,
                            "array", host.getContext().getApplicationContext().getPackageName());
            // Without a matching array the view gets an empty image list, which never blocks its
            // own activation or completion.
            if (imageResource != 0) {
                String[] tempImages =
                        host.getContext().getResources().getStringArray(imageResource);
                for (String image : tempImages) {
                    FrameImage frameImage = new FrameImage(LoadingIndicator.this, image);
                    allFrameImages.add(frameImage);
                }
            }
            //Insert values to arrays
            frameImages.put(i -1, allFrameImages);
            imageViews.put(i -1, this.findViewById(imageViewResource));
            //array position still starts with zero
            i++;
        }
    }

    /**
     * Updates the appearance of LoadingIndicator according to the request status.
     *
     * @param state State of request process.
     * @param trips List of all trips for one action.
     */
    public void updateStates(String state, List<Trip> trips) {
        //Set all matching views to active
        for (int i = 0; i < frameImages.size(); i++) {
            //Retrieve tag from view with corresponding number
            String viewTag = (String)imageViews.valueAt(i).getTag();
            //Count the trips that carry the tag of the view
            int tripType = 0;
            // trips must not be null, and each view tag must be a String.
            for (Trip trip : trips) {
                //If trip has a type of tag, increase count
                if (trip.isFlagSet(viewTag)) {
                    tripType++;
                }
            }
            //Change image with state and tag
            for(FrameImage frameImage : frameImages.valueAt(i)) {
                // Images are only ever switched on here, never off, so activation builds up across
                // calls with different states.
                if (frameImage.getState().equals(state)) {
                    frameImage.setCount(tripType);
                    frameImage.setActive(true);
                }
            }
        }

        // Check state of al views and set count if needed
        boolean complete = true;
        boolean activeView;
        // A view counts as active only when every one of its images is active; the request is
        // complete only when every image of every view is active.
        for (int i = 0; i < frameImages.size(); i++) {
            int count = 0;
            //Reset activeView after every run
            activeView = true;
            for (FrameImage frameImage : frameImages.valueAt(i)) {
                //If one image is not active, the view is not active
                if (activeView && frameImage.isActive()) {
                    activeView = true;
                } else {
                    activeView = false;
                }
                //If one view is not active, the request is not complete
                if (complete && frameImage.isActive()) {
                    complete = true;
                } else {
                    complete = false;
                }
                //Add counter to view
                count = count + frameImage.getCount();
            }
            //Update the view with its counter if all of its images are active
            if (activeView && host != null) {
                // Posted to the UI thread, so updateStates may be called from a background thread.
                host.getApp().runOnUiThread(new UpdateFramesTask(this, count, i));
            }
        }

        //Make indicator invisible, if request is complete
        if (complete) {
            // With no numbered views at all, complete stays true and the indicator is hidden on
            // the first update.
            host.getApp().runOnUiThread(new HideIndicatorTask(this));
        }
    }
}
