/*
 * Builds a screen of stacked sections above a horizontal button bar, all held inside one
 * ScrollView. Sections are added in the constructor or later through addSection, and each one gets
 * this panel as its parent so its events can reach the SectionListener. OK and cancel buttons are
 * built up front but are only attached to the bar when addMenuItem receives a matching ActionItem.
 * Clicks on them forward that item to the menu listener.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

import java.util.Vector;

public class ChoicePanel extends BaseScreenFragment implements View.OnClickListener
{
	/**
	 * ChoiceSection calls onSectionSelected on this listener through getParent() whenever one of
	 * its buttons changes state.
	 */
	private SectionListener listener;
	/**
	 * Kept in the same order as they were added, so the index that addSection returns works with
	 * getSection.
	 */
	private Vector<PanelSection> sections = new Vector<PanelSection>();
	private LinearLayout contentLayout = null;
    private LinearLayout wrapper = null;
    private LinearLayout buttonBar = null;
    /**
     * This is package-visible because ScrollInitPanelTask assigns it on the UI thread.
     */
    ScrollView scrollView = null;
    private Button okButton = null;
    private Button cancelButton = null;
    
    /**
     * These are the items most recently bound to the OK and cancel buttons, and onClick forwards
     * them. removeMenuItem sets them back to null.
     */
    private ActionItem pendingOk = null;
    private ActionItem pendingCancel = null;
    
    private LinearLayout rootLayout;
	
	public ChoicePanel(TalnolorContext context, String title, PanelSection[] sections)
	{
        super(context);
        
        rootLayout = new LinearLayout(context.getApp());
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        
        // a ScrollView takes exactly one child, so a LinearLayout (scrollContent)
        // is put in between.
        
		// outer ScrollView contains content and button bar.
        // content section is dynamic, button bar is dependent on menu items
        
        buttonBar = new LinearLayout(context.getApp());
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        
        LinearLayout scrollContent = new LinearLayout(context.getApp());
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        
        // the scroll view is created in the UI thread
        context.getApp().runOnUiThreadAndWait(new ScrollInitPanelTask(this));
        
		// scrollView is read here, so ScrollInitPanelTask must already have run. A null here would
		// fail at once.
		scrollView.addView(scrollContent, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		contentLayout = new LinearLayout(context.getApp());
		contentLayout.setPadding(5, 10, 5, 10);
		
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// A null or empty title leaves out the title view, so the sections start at the top of the
		// content.
		if (title != null && title.length() > 0)
		{
			TextView titleView = ViewFactory.createTextView(context.getApp(),
															title, 
															"B", 
															true);
			titleView.setBackgroundResource(R.haf_drawable.TITLE);
			contentLayout.addView(titleView);
		}

		// A null array is allowed, and the two-argument constructor passes exactly that, so the
		// panel starts empty.
		if (sections != null)
		{
			for (int i=0; i<sections.length; i++)
			{
				// The parent is set before the section's view is attached, so the section's
				// check-change callbacks can reach this panel's listener.
				sections[i].setParent(this);
				this.sections.add(sections[i]);
				contentLayout.addView(sections[i].createView(), new LinearLayout.LayoutParams(
						 LinearLayout.LayoutParams.FILL_PARENT,
						 LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
        
        // A zero height with weight 1 makes the content take whatever vertical space is left, and
        // the button bar below keeps its own wrapped height.
        scrollContent.addView(contentLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f));
        scrollContent.addView(buttonBar, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        
       	rootLayout.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        rootLayout.setBackgroundResource(R.color.haf_background_color);
        
        // create buttons (they are added to the button bar lazily later).
        
        okButton = new Button(context.getApp());
        // The buttons are styled now but stay detached until addMenuItem places them in the bar.
        okButton.setTextColor(context.getApp().getResources().getColor(R.haf_color.TA_EDIT));
        okButton.setBackgroundResource(R.drawable.haf_button_inset);
        
        cancelButton = new Button(context.getApp());
        cancelButton.setTextColor(context.getApp().getResources().getColor(R.haf_color.TA_EDIT));
        cancelButton.setBackgroundResource(R.drawable.haf_button_inset);
	}

    /**
     * Constructor
     * @param context main activity context
     * @param title panel title
     */
	public ChoicePanel(TalnolorContext context, String title)
	{
		// This passes null sections, which the main constructor skips.
		this(context, title, (PanelSection[])null);
	}
    
    public int addSection(PanelSection section)
    {
        section.setParent(this);
        this.sections.add(section);
        contentLayout.addView(section.createView(), new LinearLayout.LayoutParams(
                 LinearLayout.LayoutParams.FILL_PARENT, 
                 LinearLayout.LayoutParams.WRAP_CONTENT));
     
        // The index counts sections from the constructor as well. For example, after constructing
        // with two sections, the first addSection returns 2.
        return this.sections.size() - 1;
    }
    
    public int addTextSection(String text)
    {
    	TextField sect = new TextField(this.talnolorContext, text, null,
    			0, 0);
    	sect.finish();
    	return addSection(sect);
    }
	
	@Override
	public void addMenuItem(ActionItem item)
	{
		// An ACTION_OUTSIDE item is bound to the OK button, which is inserted at position 0 so it
		// sits left of the cancel button.
		if (item.getFrom() == ActionItem.ACTION_OUTSIDE)
		{
			pendingOk = item;
			okButton.setText(TalnolorTexts.getText("CMD_OK"));
			okButton.setOnClickListener(this);
			// The parent check keeps the button from being added twice when a second item arrives,
			// since Android rejects adding a view that already has a parent.
			if (okButton.getParent() == null)
				buttonBar.addView(okButton, 0, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		}
		else if (item.getFrom() == ActionItem.ACTION_MOVE || item.getFrom() == ActionItem.ACTION_CANCEL)
		{
			pendingCancel = item;
			// The label depends on the kind: ACTION_MOVE shows CMD_BACK and ACTION_CANCEL shows
			// CMD_ABORT. Both share one button, so a later item replaces the earlier one.
			cancelButton.setText(TalnolorTexts.getText(item.getFrom() == ActionItem.ACTION_MOVE ? "CMD_BACK" : "CMD_ABORT"));
			cancelButton.setOnClickListener(this);
			if (cancelButton.getParent() == null)
				buttonBar.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		}
		
		// Every item reaches the base class, including kinds that get no button here.
		super.addMenuItem(item);
	}
	
	@Override
	public void removeMenuItem(ActionItem item)
	{
		// The button is detached and its pending item cleared, so a click can no longer forward
		// anything.
		if (item.getFrom() == ActionItem.ACTION_OUTSIDE)
		{
			pendingOk = null;
			buttonBar.removeView(okButton);
		}
		else if (item.getFrom() == ActionItem.ACTION_MOVE || item.getFrom() == ActionItem.ACTION_CANCEL)
		{
			pendingCancel = null;
			buttonBar.removeView(cancelButton);
		}
		
		super.removeMenuItem(item);
	}

	public PanelSection getSection(int index)
	{
		// An index outside 0 to size-1 throws ArrayIndexOutOfBoundsException from Vector.
		return sections.get(index);
	}
	
	public void setListener(SectionListener listener)
	{
		this.listener = listener;
	}
	
	public SectionListener getListener()
	{
		return listener;
	}

	@Override
	public View getContentView()
	{
	    return rootLayout;
	}

	@Override
	public void onClick(View view)
	{
		// A click does nothing unless a menu listener exists and the clicked button still has a
		// pending item.
		if (getMenuListener() != null && pendingOk != null && view == okButton)
			getMenuListener().onAction(pendingOk, this);
		else if (getMenuListener() != null && pendingCancel != null && view == cancelButton)
			getMenuListener().onAction(pendingCancel, this);
	}
}
