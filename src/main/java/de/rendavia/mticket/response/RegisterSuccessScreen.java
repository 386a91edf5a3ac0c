/*
 * Confirmation screen after registration, with two buttons and a continue menu action.
 * prepareContent builds the content into one reused layout that getContentView returns, so it must
 * run before the content is read. The continue action opens the screen given at construction,
 * while the buttons go to the app start or to a new MyQixxitScreen.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafButton;

/**
 * The confirmation screen after a successful registration.
 */
public class RegisterSuccessScreen extends BaseScreenFragment implements View.OnClickListener,
															ActionListener
{

	private ViewGroup contentLayout;
	private ActionItem continueAction = new ActionItem("", ActionItem.ACTION_MOVE, 1);
	private BaseScreenFragment nextScreen;

	/**
	 * Constructor for RegisterSuccessScreen.
	 * 
	 * @param app
	 *          The AppContextProvider
	 * @param nextScreen
	 *          the screen that the continue action opens
	 */
	public RegisterSuccessScreen(TalnolorContext app, BaseScreenFragment nextScreen)
	{
		super(app);
		this.nextScreen = nextScreen;

		addMenuItem(continueAction);
		setMenuListener(this);

		setIconResId(R.drawable.haf_action_home_req);
		
		String registerContent = app.getContext().getResources().getString(R.string.haf_login_register);
		setTitle(registerContent);
	}
	
	private void buildContent()
	{
		if (contentLayout == null)
		{
			contentLayout = new LinearLayout(talnolorContext.getApp());
			contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		else
		{
			// Clearing first keeps repeated prepareContent calls from stacking copies of the
			// layout.
			contentLayout.removeAllViews();
		}

		// Inflating with a root attaches the layout and returns that root, so the lookups below
		// search contentLayout.
		View ccView = talnolorContext.getApp().getLayoutInflater()
				.inflate(R.layout.haf_register_success, contentLayout);

		ccView.findViewById(R.id.register_start_app).setOnClickListener(this);
		ccView.findViewById(R.id.register_start_myqixxit).setOnClickListener(this);

		// When registration leads on to connection details, the start button gets its alternative
		// label.
		if (nextScreen instanceof ConnectionDetailsFragment)
		{
			HafButton startApp = (HafButton) ccView.findViewById(R.id.register_start_app);
			startApp.setText(R.string.haf_register_start_app_alternative);
		}
		
		setIconResId(R.drawable.haf_action_home_req);
	}
	
	@Override
	public View getContentView()
	{
		return contentLayout;
	}
	
	@Override
	public void prepareContent()
	{
		buildContent();
	}

	
	@Override
	public void onAction(ActionItem action, BaseScreenFragment activeScreen)
	{
		if (action == continueAction)
		{
			talnolorContext.getApp().pushPageOnCurrentStack(nextScreen, null, 9);
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.register_start_app) 
		{
			talnolorContext.getApp().pushPageOnCurrentStack((BaseScreenFragment) null, (BaseScreenFragment) null, 12);
		}
		else if (v.getId() == R.id.register_start_myqixxit)
		{
			talnolorContext.getApp().pushPage(
					new MyQixxitScreen(talnolorContext),
					null, "myqixxit", 12);
		}
	}


	@Override
	public boolean isAnimated()
	{
		return false;
	}

}
