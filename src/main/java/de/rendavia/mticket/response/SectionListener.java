/*
 * Receives the section whose button state changed, as reported by ChoiceSection.
 */
package de.rendavia.mticket.response;

public interface SectionListener
{
	public void onSectionSelected(PanelSection section);
}
