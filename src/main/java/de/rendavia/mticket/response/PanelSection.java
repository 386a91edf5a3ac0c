package de.rendavia.mticket.response;

import android.view.View;

/**
 * Minimal abstract class for classes which can be added to ChoicePanel
 */

public abstract class PanelSection
{
    /**
     * Set by ChoicePanel when the section is added. It is null before that, including while
     * subclass constructors run.
     */
    private ChoicePanel parent;
	private String title = "";
    
	public PanelSection()
	{
		
	}

    /**
     * Returns the parent panel of this section
     * @return the parent panel of this section
     */
    
	public ChoicePanel getParent()
    {
        return this.parent;
    }
    
    /**
     * Set the parent panel of this section
     */
    
    public void setParent(ChoicePanel parent)
    {
        this.parent = parent;
    }
    
	/**
	 * creates the view for the section
	 * needs to be implemented in a subclass
	 */
	protected abstract View createView();
}
