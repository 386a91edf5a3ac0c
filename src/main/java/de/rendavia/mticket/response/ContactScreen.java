/*
 * Builds the contact and feedback screen and handles every tap on it. prepareContent inflates the
 * layout and sends the send button and the link views to onClick, which picks an action by view
 * id. The send button opens a mail app with a subject built from the entered names and a body
 * ending in the app version name. The website and social views open the URL or profile name stored
 * in their tag, and the social ones try an installed app first. getContentView returns null until
 * prepareContent has run.
 */
package de.rendavia.mticket.response;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafButton;
import de.talnolor.framework.HafEditText;

import java.util.List;

public class ContactScreen extends BaseScreenFragment implements View.OnClickListener, ActionListener 
{
	private HafButton sendButton;
	private HafEditText firstNameField;
	private HafEditText lastNameField;
	/**
	 * Back item with an empty label; onAction recognises it by reference, so it only fires for
	 * this exact instance registered in the constructor.
	 */
	private ActionItem backCommand = new ActionItem("", ActionItem.ACTION_MOVE, 0);
	private View contentView;
	
	public ContactScreen(TalnolorContext context) 
	{
		super(context);
	    //set listeners for left title bar - back button
		addMenuItem(backCommand);
        setMenuListener(this);     
	}

	//-------------------------------------------------------------------------
	// Interface elements
	//-------------------------------------------------------------------------
	
	@Override
	public void prepareContent() 
	{
		buildView();
	}

	/**
	 * Each call inflates a new layout and replaces contentView and the field references, so the
	 * fields always belong to the latest inflated view. All clickable views share one listener,
	 * and onClick tells them apart by id.
	 */
	private void buildView() 
	{
		contentView = talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_contact_screen, null);
		firstNameField = (HafEditText) contentView.findViewById(R.id.feedback_firstname);
		lastNameField = (HafEditText) contentView.findViewById(R.id.feedback_lastname);
		sendButton = (HafButton) contentView.findViewById(R.id.feedback_button);
		sendButton.setOnClickListener(this);
		contentView.findViewById(R.id.feedback_website).setOnClickListener(this);
		contentView.findViewById(R.id.feedback_agb).setOnClickListener(this);
		contentView.findViewById(R.id.feedback_fabook).setOnClickListener(this);
		contentView.findViewById(R.id.feedback_goplus).setOnClickListener(this);
		contentView.findViewById(R.id.feedback_twit).setOnClickListener(this);
		contentView.findViewById(R.id.feedback_yutube).setOnClickListener(this);
		
		setTitle(R.string.haf_contact_feedback_caption);
	    setIconResId(R.drawable.haf_action_home_side);
	}		
	
	@Override
	public void onAction(ActionItem item, BaseScreenFragment screen) 
	{
		// Reference comparison, so menu items from other screens that reach this listener are
		// ignored.
		if(item == backCommand)
		{
		    talnolorContext.getApp().pushPageOnCurrentStack((BaseScreenFragment) null, (BaseScreenFragment) null, 7);
		}
	}

	@Override
	public View getContentView() 
	{
		// Null until prepareContent has called buildView.
		return contentView;
	}

	//-------------------------------------------------------------------------
	// User interactions
	//-------------------------------------------------------------------------
	
	@Override
	public void onClick(View v) 
	{
		Intent intent = null;
		switch(v.getId())
		{
		case R.id.feedback_button: //send button
			StringBuffer subject = new StringBuffer(talnolorContext.getApp().getString(R.string.haf_feedback_subject_1));
			// The name part is added only when at least one field is non-empty. For example, with
			// only a first name entered the subject becomes subject_1 + " " + subject_2 + " " +
			// first + " ", trailing space included; with both fields empty it is subject_1 alone.
			if(firstNameField.getText().length() > 0 || lastNameField.getText().length() > 0)
			{
				subject.append(" ").append(talnolorContext.getApp().getString(R.string.haf_feedback_subject_2)).append(" ");
				if(firstNameField.getText().length() > 0)
					subject.append(firstNameField.getText().toString()).append(" ");
				if(lastNameField.getText().length() > 0)
					subject.append(lastNameField.getText().toString());
			}
			// The body is the feedback text, a space, then the version name, so the recipient can
			// see which build sent the mail.
			StringBuffer text = new StringBuffer(talnolorContext.getApp().getString(R.string.haf_feedback_body)).append(" ");
			text.append(TalnolorUtils.getVersionName(talnolorContext));
			//Open mail App
			Intent email = new Intent();
			email.setAction(Intent.ACTION_SENDTO);
			// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto; the
			// address comes from a string resource.
			email.setData(Uri.fromParts("mailto", talnolorContext.getApp().getString(R.string.haf_feedback_mailto), null));
			email.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
			email.putExtra(Intent.EXTRA_TEXT, text.toString());
			// Because the exception is swallowed, tapping send with no mail handler has no visible
			// effect.
			try {
				talnolorContext.getApp().startActivity(email);
			} catch (ActivityNotFoundException e) {
				// No email app is available to handle the intent.
			}
			break;
		case R.id.feedback_agb: //Show agb
			talnolorContext.getApp().pushPage(new LegalTabs(talnolorContext, this).getTabHost(), null, "agb", 12);
			break;
		case R.id.feedback_website:
		case R.id.feedback_goplus:
		case R.id.feedback_yutube:
			// The tag holds the full URL. A view with no tag ignores the tap.
			if(v.getTag() != null)
			{
				Uri uri = Uri.parse(v.getTag().toString());
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			break;
		case R.id.feedback_fabook:
			if(v.getTag() != null)
			{
				try 
				{
					// getPackageInfo throws when the package com.facebook.katana is not installed,
					// which moves control into the catch and selects the web URL. The tag is used
					// as the profile part in both URLs.
					talnolorContext.getApp().getPackageManager().getPackageInfo("com.facebook.katana", 0);
					Uri uri = Uri.parse("fb://profile/" + v.getTag().toString() );
				    intent = new Intent(Intent.ACTION_VIEW, uri);
				}catch(Exception e) //If FB app is not installed, use the web url
				{
					Uri uri = Uri.parse("https://www.facebook.com/" + v.getTag().toString());
					intent = new Intent(Intent.ACTION_VIEW, uri);
				}

				if (intent != null)
				{
					startActivity(intent);
				}
			}
			break;
		case R.id.feedback_twit:
			if(v.getTag() != null)
			{
			   	// Package name prefixes, checked in this array order against the activities that
			   	// handle the query intent.
			   	String[] candidates = new String[] 
				{
					"com.twitter.android",
					"com.twidroid",
					"com.handmark.tweetcaster",
					"com.thedeck.android"
				};
			   	
			   	Intent it =new Intent();
			   	it.setType("text/plain");
		        
				try
				{
					// Any exception from the query or the loop lands in the catch below and falls
					// back to the web profile.
					final List<ResolveInfo> infos = talnolorContext.getApp().getPackageManager().queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
					
					for (int i = 0; i < candidates.length; i++) 
					{
						for (ResolveInfo info : infos) 
						{
							final String pkgname = info.activityInfo.packageName;
							// Prefix match, so any installed package whose name starts with a
							// candidate also counts.
							if (pkgname==null || !pkgname.startsWith(candidates[i]))
								continue;
							String tag = "twitter://user?screen_name="+v.getTag();
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tag));
							intent.setPackage(pkgname);
					        // This break leaves only the inner loop. The outer loop keeps going,
					        // so when several candidates are installed, the last one in the array
					        // sets the intent.
					        break;
						}
					}
					// No candidate matched, so the profile opens as a web page.
					if (intent==null)
						intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("https://twitter.com/" + v.getTag()));
				}catch (Exception e) 
				{
					intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("https://twitter.com/" + v.getTag()));
				}
				
				if (intent!=null)
					startActivity(intent);
			}
			break;
		}
	}
	
	@Override
	public void showScreen() {
		super.showScreen();
		
		// Analytics screen and section names are passed as literal strings each time the screen is
		// shown.
		trackScreen("QIXXIT_DE_DE_AD_SideDrawer_KontaktFeedback",
				"QIXXIT_DE_DE_AD_SideDrawer");
	}
}
