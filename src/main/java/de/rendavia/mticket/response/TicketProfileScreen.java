/*
 * Edits the ticket purchase profile in a single list screen that acts as a state machine over
 * menu, class and traveller pages, while username and password are edited in separate
 * ChoicePanels. showPage builds the page for the given state, and onAction dispatches on the
 * current state, writes the choice into the shared TicketProfileStore and returns to the menu
 * page. Leaving the menu saves the profile; a standalone screen then goes back, otherwise it
 * either pushes returnTarget or, when returnUrl is set, opens a progress dialog whose run() builds
 * the request URL with buildUrl(true). The store keeps its values in static fields, so every
 * TicketProfileStore instance reads and writes the same profile.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Vector;

/**
 * Acts as the section listener for the password checkbox, the menu listener for both itself and
 * its panels, the completion listener of the progress dialog, and that dialog's Runnable.
 */
public class TicketProfileScreen extends InputScreen implements SectionListener, ActionListener, IntCompleteListener, Runnable {

	
    
    
    
    
    
	/**
	 * Der Aktion-Schlüssel für Reset.
	 */
	private final String resetAction = "RESET";
	/**
	 * Der Aktion-Schlüssel für Accept.
	 */
	private final String acceptAction =  "ACCEPT";
	/**
	 * Status für das Menu.
	 */
	private final int stateMenu = 0;
	/**.
	 * Status für den Usernamen.
	 */
	private final int stateUsername = 1;
	/**.
	 * Status für das Passwort.
	 */
	private final int statePassword = 2;
	/**.
	 * Status für die Klasse.
	 */
	private final int stateClass = 3;
	/**.
	 * Status für den Reisenden.
	 */
	private final int stateTraveller = 4;

	/**
	 * Der Status der Maske.
	 */
	private int state;
	/**
	 * Auswahlpanel für das Passwort.
	 */
	private ChoiceSection passwordChoice;
	/**
	 * PasswortFeld.
	 */
	private TextField passwordField;
	/**
	 * Textfeld für den Benutzernamen.
	 */
	private TextField usernameField;
	/**
	 * Eintrag für die Klasse.
	 */
	private PageItem classItem;
	private PageItem passwordItem;
	private PageItem usernameItem;

	/**
	 * Index des Reisenden.
	 */
	private int travellerIndex;
	/**
	 * Liste von Elementen für die TravellerTypes.
	 */
	private Vector travellerTypeItems;
	/**
	 * Liste von Elementen für Reisende.
	 */
	private PageItem[] travellerItems;
	/**
	 * Liste von Elementen für Reductions.
	 */
	private Vector reductionItems;
	
	/**
	 * Menu row that was selected before the last page change; -1 means none, so the rebuilt menu
	 * starts at the top instead of at a remembered position.
	 */
	private int menuSelectedIndex = -1;
	
	/**
	 * Boolean für die Art der Maske. Standalone bedeutet, dass die Maske als
	 * Profilerstellung verwendet wird.
	 */
	private boolean standalone = false; 
	
	/**
	 * Das Profil für den Ticketkauf.
	 */
	TicketProfileStore profile; 
	
	/**
	 * Base URL that buildUrl appends its query parameters to; null or empty means accepting the
	 * profile pushes returnTarget directly without starting the dialog.
	 */
	private String returnUrl;
	private BaseScreenFragment returnTarget;
	private AbortableProgressDialog wapTask;
	
	
	/**
	 * Standalone mode: standalone is only set to true here, so accepting or going back from the
	 * menu ends in goBack() rather than in the return target.
	 */
	public TicketProfileScreen(TalnolorContext appContext) {
		super(appContext);
		profile = new TicketProfileStore(talnolorContext);
		profile.loadProfile(false);
		setMenuListener(this);
		onPrepare();
		addMenuItem(okCommand);
		addMenuItem(backCommand);
		showPage(stateMenu,false);
		standalone = true;		
	}
	
	/**
	 * Embedded mode: standalone stays false, so leaving the menu either pushes returnTarget or
	 * starts the dialog, depending on returnUrl.
	 */
	public TicketProfileScreen(TalnolorContext appContext, String returnUrl, BaseScreenFragment returnTarget) {
		super(appContext);
		this.returnUrl = returnUrl; 
		this.returnTarget = returnTarget;
		setMenuListener(this);
		profile = new TicketProfileStore(talnolorContext);
		profile.loadProfile(false);
		addMenuItem(okCommand);
		addMenuItem(backCommand);
		showPage(stateMenu,false);
	}
	
	/**
	 * The check reads the old state before it is overwritten, so the selected index is captured
	 * only when leaving the menu page; newScreen decides whether the page is also pushed onto the
	 * stack.
	 */
	private void showPage(int state, boolean newScreen) {
		if (this.state == stateMenu)
			menuSelectedIndex = getSelectedIndex();
		this.state = state;
		
      if (this.state == stateMenu) {
    	  interactive = true;
			setItem(new PageItem(talnolorContext, TalnolorApp.instance,TalnolorTexts.getText("TICKET_ENTER_PROFILE")));

			
			Vector v = new Vector();
			PageItem item = new PageItem(talnolorContext, TalnolorTexts.getText("TICKET_PROFILE_DECSR"));
			item.setMultiline(true);
			item.setTag("no select");
			v.addElement(item);
			
			this.usernameItem = new PageItem(talnolorContext, TalnolorTexts.getText("TICKET_USERNAME"), formatField(profile.getUsername()));
			// The password is never shown: any non-empty password becomes the same eight
			// asterisks, whatever its length.
			String pwdValue = profile.getPassword().length() > 0 ? "********" : "";
			this.passwordItem = new PageItem(talnolorContext, TalnolorTexts.getText("TICKET_PASSWORD"), formatField(pwdValue));
			
			// The label key is built from the class code, so code "2" is looked up as
			// TICKET_CLASS_2.
			this.classItem = new PageItem(talnolorContext, TalnolorTexts.getText("TICKET_CLASS"), formatField(TalnolorTexts.getText("TICKET_CLASS_" + profile.getClassCode())));
			v.addElement(classItem);	
			
			// Five rows, matching the five traveller slots of the store; a slot whose type is "0"
			// is empty.
			travellerItems = new PageItem[5];
			for (int i = 0; i < 5; i++) {
				// Empty slots show an empty value; for type "1" with reduction "0" the text is "1
				// " plus the text of TICKET_TRAVELLER_TYPE_1, ", " and the text of
				// TICKET_REDUCTION_0.
				String value = profile.getTravellerType(i).equals("0") ? "" :  "" + 1 + " " +  TalnolorTexts.getText("TICKET_TRAVELLER_TYPE_" + profile.getTravellerType(i)) + ", " + TalnolorTexts.getText("TICKET_REDUCTION_" + profile.getReduction(i));
				travellerItems[i] = new PageItem(talnolorContext, (i+1) + ". " +  TalnolorTexts.getText("TICKET_TRAVELLER"), formatField(value)); // Reisende/r 1.
				v.addElement(travellerItems[i]);
			}

			item = new PageItem(talnolorContext, TalnolorTexts.getText("ACCEPT"));
			item.setStyle("TA_NEXT");
			item.setTag(acceptAction);
			v.addElement(item);
			
			item = new PageItem(talnolorContext, TalnolorTexts.getText("RESET")); //Zurücksetzen
			item.applyStyle("TA_BUTTON_RESET", false);
			item.setTag(resetAction);
			v.addElement(item);
			
			PageItem items[] = new PageItem[v.size()];
			v.copyInto(items);			
	        // Restores the row that was selected before the user opened a sub-page.
	        if (menuSelectedIndex >= 0) {
		       	showItemsAt(items, menuSelectedIndex);
	        }
	        else {
		        showItems(items);
	        }

          	if (newScreen)
    			talnolorContext.getApp().pushPageOnCurrentStack(this, null, 7);
      } else if (this.state == stateUsername) {
			ChoicePanel panel = new ChoicePanel(talnolorContext, TalnolorTexts.getText("TICKET_USERNAME"));
		    panel.addTextSection(TalnolorTexts.getText("TICKET_LOGIN_HINT") + " " + TalnolorTexts.getText("TICKET_USERNAME_HINT")); 
			
			// Feld für den Benutzernamen
			this.usernameField = new TextField(talnolorContext, "", profile.getUsername(), 40, 0);
			panel.addSection(usernameField);
			
			panel.addMenuItem(okCommand);
			panel.addMenuItem(backCommand);
			panel.setMenuListener(this);
			
			if (newScreen)
				talnolorContext.getApp().pushPageOnCurrentStack(panel, this, 7);
      } else if (this.state == statePassword) {
			ChoicePanel panel = new ChoicePanel(talnolorContext, TalnolorTexts.getText("TICKET_PASSWORD"));
		    panel.addTextSection(TalnolorTexts.getText("TICKET_LOGIN_HINT")); 
		    
	    	// A one-option checkbox; onSectionSelected switches the field below between its two
	    	// input modes when it is toggled.
	    	passwordChoice = new ChoiceSection(talnolorContext, "", 2, new String[] {
		    		TalnolorTexts.getText("TICKET_PASSWD_CLEARTXT")}, null);		
	    	panel.addSection(passwordChoice);
			
			// Feld für das Passwort
			this.passwordField = new TextField(talnolorContext, "", "", 40, 65536);
			panel.addSection(passwordField);
			
			panel.addMenuItem(okCommand);
			panel.addMenuItem(backCommand);
			panel.setMenuListener(this);
			panel.setListener(this);
			if (newScreen)
				talnolorContext.getApp().pushPageOnCurrentStack(panel, this, 7);
      } else if (this.state == stateClass) {
    	  interactive = true;
  			setItem(new PageItem(talnolorContext, TalnolorApp.instance,TalnolorTexts.getText("TICKET_CLASS")));
  			// Row index i maps to class code i+1 in onAction, so the first row stores "1" and the
  			// second "2".
  			String classNames[] = new String [2];
  			classNames[0] = TalnolorTexts.getText("TICKET_CLASS_1");
  			classNames[1] = TalnolorTexts.getText("TICKET_CLASS_2");
  			PageItem items[] = new PageItem [classNames.length];
  			for (int i = 0; i < items.length; i++)
  				items[i] = new PageItem(talnolorContext, classNames[i]);
  			showItems(items);
  			
  			if (newScreen)
  				talnolorContext.getApp().pushPageOnCurrentStack(this, null, 7);
      } else if (this.state == stateTraveller) {
    	  this.interactive = false;
  			setItem(new PageItem(talnolorContext, TalnolorApp.instance, "" + (travellerIndex+1) + ". " +  TalnolorTexts.getText("Reisender"))); //Reisende/r
  			
  			Vector v = new Vector();
  			
  			travellerTypeItems = new Vector();
  			// The first traveller offers only type "1", preselected, so slot 0 can never be set to
  			// the empty type "0"; the others offer types "0" to "3" with the stored type
  			// preselected.
  			if (travellerIndex == 0) {
  				RadioOption item = new RadioOption(talnolorContext, TalnolorTexts.getText("TICKET_TRAVELLER_TYPE_" + "1"), "", "1", "1", travellerTypeItems);
  				item.applyStyle("TA_DEF", false);
  					v.addElement(item);
  			} else {
  				for (int i= 0; i < 4; i++) {
  					RadioOption item = new RadioOption(talnolorContext, TalnolorTexts.getText("TICKET_TRAVELLER_TYPE_" + i), "", "" + (i), profile.getTravellerType(travellerIndex), travellerTypeItems);
  					item.applyStyle("TA_DEF", false);
  					v.addElement(item);
  				}
  			}
  			PageItem item = new PageItem(talnolorContext, "");
  			item.setTag("no select");
  			item.setStyle("TA_SEPARATOR"); 
  			v.addElement(item);
  			
  			reductionItems = new Vector();
  			// Reductions "0" to "4", grouped in reductionItems and preselected from the stored
  			// reduction.
  			for (int i = 0; i < 5; i++) {
  				RadioOption reductionItem = new RadioOption(talnolorContext, TalnolorTexts.getText("TICKET_REDUCTION_" + i), "", "" + i, profile.getReduction(travellerIndex), reductionItems);
  				reductionItem.applyStyle("TA_DEF", true);
  				v.addElement(reductionItem);
  			}
  			
  			item = new PageItem(talnolorContext, TalnolorTexts.getText("ACCEPT"));
  			item.setStyle("TA_NEXT");
  			item.setTag(acceptAction);
  			v.addElement(item);

  			PageItem items[] = new PageItem[v.size()];
  			v.copyInto(items);
  	        resetScroll();
  	        showItems(items);
  			
  			if (newScreen)
  				talnolorContext.getApp().pushPageOnCurrentStack(this, null, 7);
      }
	}

	@Override
	public void onSectionSelected(PanelSection section) {
	    // Counts the checked options; with any option checked the field gets input mode 0,
	    // otherwise it goes back to the mode it was created with.
	    if (section == passwordChoice) {
	    	boolean[] checked = new boolean[passwordChoice.getCount()];
	    	int count = passwordChoice.fillCheckedStates(checked);
	    	passwordField.setInputMode(count>0 ? 0 : 65536);
	    } 
	}
	
	@Override
	public void onAction(ActionItem item, BaseScreenFragment caller) {
		// Read once before dispatching; the state field names the page the action came from.
		PageItem selected = getSelectedItem();
		
      if (this.state == stateMenu) {
    	  if (selected != null) {
    		  if (item == okCommand) {
    			  // Reset reloads the defaults via loadProfile(true) and rebuilds the menu;
    			  // nothing is saved at this point.
    			  if (resetAction.equals(selected.getTag())) {
    				  profile.loadProfile(true);
    				  showPage(stateMenu, true);
    			  } else if (selected == usernameItem) {
    				  showPage(stateUsername, true);
    			  } else if (selected == passwordItem) {
    				  showPage(statePassword, true);
    			  } else if (selected == classItem) {
    				  showPage(stateClass, true);
    			  } else {
    				// Rows are matched by identity against the array built in showPage, so the
    				// index of the matching row becomes the traveller being edited.
    				for (int i = 0; i < travellerItems.length; i++) {
    					if (selected == travellerItems[i]) {
    						travellerIndex = i;
    						showPage(stateTraveller, true);
    					}
    				}
    			  }
    		  }
    	  }
    		  // This test lies outside the selected check, so the back command always saves and
    		  // leaves, even with nothing selected. saveProfile writes an empty username and
    		  // password, so the credentials are kept only in the static fields for the running
    		  // session.
    		  if ((item == okCommand && selected != null && acceptAction.equals(selected.getTag())) || item == backCommand) {
    			  profile.saveProfile();
    			  
    			  if (standalone)
    				  talnolorContext.getApp().goBack();
    			  else {
    				  // Without a return URL the target page is pushed at once; otherwise the
    				  // login dialog builds the URL and pushes the target from run().
    				  if (returnUrl == null || returnUrl.length() == 0)
    					  talnolorContext.getApp().pushPageOnCurrentStack(returnTarget, this, 9);
    				  else {
    					  startWapLogin();
    				  }
    				 
    			  }
    		  }
      } else if (this.state == stateUsername) {
    	  // OK copies the field into the profile, while back returns to the menu and discards the
    	  // text.
    	  if (item == okCommand) {
    		  profile.setUsername(usernameField.getText());
    		  showPage(stateMenu, true);
    	  } else if (item == backCommand) {
    		  showPage(stateMenu, true);
    	  }
      } else if (this.state == statePassword) {
    	  if (item == okCommand) {
    		  profile.setPassword(passwordField.getText());
    		  showPage(stateMenu, true);
    	  } else if (item == backCommand) {
    		  showPage(stateMenu, true);
    	  }
      } else if (this.state == stateClass) {
    	  if (item == okCommand) {
    		  // With no selected row the class code stays unchanged.
    		  if (getSelectedIndex() >= 0)
    			  profile.setClassCode("" + (getSelectedIndex() + 1));
    		  showPage(stateMenu, true);
    	  } else if (item == backCommand) {
    		  showPage(stateMenu, true);
    	  }
      } else if (this.state == stateTraveller) {
    	  if ((item == okCommand && selected != null && acceptAction.equals(selected.getTag())) || item == backCommand) {
    		  // Takes the value of the first type option whose getValue() is non-null; the
    		  // reduction loop below does the same.
    		  for (int j = 0; j < travellerTypeItems.size(); j++) {
    			  if (((PageItem) travellerTypeItems.elementAt(j)).getValue() != null) {
    				  profile.setTravellerType(travellerIndex, ((PageItem) travellerTypeItems.elementAt(j)).getValue().toString());
    				  break;
    			  }
    		  }
    		  for (int j = 0; j < reductionItems.size(); j++) {
    			  if (((PageItem) reductionItems.elementAt(j)).getValue() != null) {
    				  profile.setReduction(travellerIndex, ((PageItem) reductionItems.elementAt(j)).getValue().toString());
    				  break;
    			  }
    		  }
    		  					
			// Moves later travellers forward into empty slots from slot 1 on, leaving slot 0
			// alone, so the occupied slots have no gaps. Types [1,0,2,0,3] become [1,2,0,0,3] at
			// k=1 and [1,2,3,0,0] at k=2; each reduction moves with its type.
			for (int k=1;k<5;k++)
			{    					
				for (int l=k+1;l<5;l++)
				{
					if (profile.getTravellerType(k).equals("0") && !profile.getTravellerType(l).equals("0"))
					{
						profile.setTravellerType(k, profile.getTravellerType(l));
						profile.setReduction(k, profile.getReduction(l));
						profile.setTravellerType(l,"0");
						profile.setReduction(l, "0");
					}
				}
			}
			showPage(stateMenu, true);		
    	  }
      }
		
	}
	
	/**
	 * The dialog receives this screen twice: as the Runnable that runs the work and as the
	 * listener that onComplete serves.
	 */
	public void startWapLogin() {
		wapTask = new AbortableProgressDialog(talnolorContext,TalnolorTexts.getText("CMD_WAP"),this,this,1);		
    	talnolorContext.getApp().pushDialog(wapTask);
	}
	
	
	/**
	 * Appends key=value pairs, each ending in '&', to returnUrl; the keys come from the config.
	 * With fetchPassword set and a password present, returnUrl must be non-null because it is then
	 * checked for its scheme.
	 */
	public String buildUrl(boolean fetchPassword) {
		String url = returnUrl;
		
		StringBuffer urlBuffer = new StringBuffer();
		
		
		urlBuffer.append(talnolorContext.getConfig().getValue("URL_TICKET_KL")+"="+profile.getClassCode()+"&");
		
		urlBuffer.append(talnolorContext.getConfig().getValue("URL_TICKET_ENTRYPOINT")+"=");
		// The entry point value depends only on whether the return target is a ConnectionOverview.
		if (returnTarget instanceof ConnectionOverview)
			urlBuffer.append(talnolorContext.getConfig().getValue("URL_TICKET_ENTRY_OVERVIEW"));
		else
			urlBuffer.append(talnolorContext.getConfig().getValue("URL_TICKET_ENTRY_DETAILS"));
		urlBuffer.append('&');
		
		// Empty slots are skipped, so numbering is consecutive: slots [1,0,2] with reductions "0",
		// "0", "3" give the pairs for traveller 1 (reduction 0, E) and traveller 2 (reduction 3,
		// K). Any type other than "1" to "3" leaves the value after '=' empty.
		int numTraveller = 0;
		for (int i=0;i<5;i++) {
			if (profile.getTravellerType(i).equals("0"))
				continue;
			
			numTraveller++;
			urlBuffer.append(talnolorContext.getConfig().getValue("URL_TICKET_ERM")+"."+numTraveller+"="+profile.getReduction(i)+"&");
			urlBuffer.append(talnolorContext.getConfig().getValue("URL_TICKET_RTYPE")+"."+numTraveller+"=");
			if (profile.getTravellerType(i).equals("1"))
				urlBuffer.append('E');
			else if (profile.getTravellerType(i).equals("2"))
				urlBuffer.append('K');
			else if (profile.getTravellerType(i).equals("3"))
				urlBuffer.append('B');
			urlBuffer.append('&');
		}
		// The username and the password are URL-encoded with UrlBuilder.encode before they are
		// appended.
		if (profile.getUsername().length() > 0)
			urlBuffer.append(talnolorContext.getConfig().getValue("URL_TICKET_USERNAME")+"="+UrlBuilder.encode(profile.getUsername())+"&");
		if (fetchPassword && profile.getPassword().length() > 0) {
			urlBuffer.append(talnolorContext.getConfig().getValue("URL_TICKET_PASSWORD")+"="+UrlBuilder.encode(profile.getPassword())+"&");
			
			if (url.startsWith("http://"))
				url = "https://"+url.substring("http://".length());
		}
		url += urlBuffer.toString();
		return url;
	}

	@Override
	public void run() {
		// Builds the URL including the password and pushes the return target; goBack() follows
		// only if TalnolorUtils.hasAppFlag returns true for that URL.
		String urlstr = buildUrl(true);
		talnolorContext.getApp().pushPageOnCurrentStack(returnTarget, returnTarget, 9);
		
		if (TalnolorUtils.hasAppFlag(talnolorContext, urlstr))
			talnolorContext.getApp().goBack();
	}
	
	/**
	 * Null and empty values both give "< >", while "abc" gives "< abc >".
	 */
	private String formatField(String value) {
		String str;
		if (value == null || value.length() == 0)
			str = "< >";
		else str = "< " + value + " >";
		return str;
	}

	@Override
	public void onComplete(int actionCode) {
		// Code 0 pushes this screen again and code 1 pushes the return target; any other code does
		// nothing.
		switch (actionCode) {
		case 0:
			talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
			break;
		case 1:
			talnolorContext.getApp().pushPageOnCurrentStack(returnTarget, returnTarget, 9);
			break;
		}
		
	}
	
}
