/*
 * Shows a welcome screen whose background cross-fades through four drawables on a timer, with
 * login and register buttons that open their activities and a text link that swaps those buttons
 * for a third-party login button. A Handler reposts the fade runnable every ten seconds between
 * onResume and onPause, and the two image indices it advances are shared state that each resume
 * resets. The swap is a two-state toggle: the click handler starts the animations and detaches
 * itself, and the animation listener then commits the new layout, flips the shared flags and
 * reattaches the click handler. The end of the third-party button's animation is what fires that
 * listener. The host must be MainActivity, and the fragment must be built through newInstance.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.main.fragment.BaseFragment;
import com.action.hzzq.util.Tool;

public class LoginOrRegisterFragment extends BaseFragment {

	private Button login,register;
	private Intent clickintent;
	/**
	 * Host activity, cast in onCreateView; the runnable and the click handler use it as the
	 * Context for loading animations.
	 */
	private MainActivity mActivity;
	/**
	 * Delay in milliseconds before the first fade and between later fades.
	 */
	private long TIME = 10000;
	/**
	 * Prefix of the background drawable names; an index from 0 to 3 is appended, so index 2 looks
	 * up "loginorregisterbg2".
	 */
	private String BACKIMAGEGROUND = "loginorregisterbg";
	/**
	 * Indices of the image fading out and of the one fading in; next stays one step ahead of now,
	 * wrapping at 4.
	 */
	private int nowbackImage = 0;
	private int nextbackImage = 1;
	private Tool tool;
	private ImageView backgroundImageView1;
	private ImageView backgroundImageView2;
	/**
	 * Created with the fragment and using the Looper of the constructing thread; it carries only
	 * the background runnable.
	 */
	private Handler handler = new Handler();
	private TextView showOther;
	private Button button_sina_login;
	
	/**
	 * One fade step: view2 shows image next and fades in while view1 shows image now and fades
	 * out, then the step reschedules itself and advances both indices. From a fresh resume, the
	 * first run shows 1 over 0 and the indices become 1 and 2. The third run leaves now at 3 and
	 * wraps next from 4 to 0, so the fourth run shows 0 over 3 and then wraps now back to 0.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Animation backInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.login_or_register_bg);
			backgroundImageView2.setImageResource(tool.getDrawableId("" + BACKIMAGEGROUND + nextbackImage));
			backgroundImageView2.startAnimation(backInAnimation);
			
			Animation backOutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.login_or_register_bg_out);
			backgroundImageView1.setImageResource(tool.getDrawableId("" + BACKIMAGEGROUND + nowbackImage));
			backgroundImageView1.startAnimation(backOutAnimation);
			// Rescheduling here keeps the cycle going until onPause removes the callback; without
			// it only one fade would ever run.
			handler.postDelayed(this, TIME);
			nowbackImage ++;
			nextbackImage ++;
			if (nowbackImage == 4) {
				nowbackImage = 0;
			}
			if (nextbackImage == 4) {
				nextbackImage = 0;
			}
		}
	};
	
	/**
	 * onAnimationEnd moves these two flags from (false,false) to (true,true) and back, the two
	 * states in which otherLoginOnclick starts an animation.
	 */
	private Boolean isShow = false;
	private Boolean isShow2 = false;
	View.OnClickListener otherLoginOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The buttons are hidden and the link loses its listener at once, so no second toggle
			// can start while the one-second animations run; onAnimationEnd restores the link's
			// listener.
			button_sina_login.setVisibility(View.INVISIBLE);
			login.setVisibility(View.INVISIBLE);
			register.setVisibility(View.INVISIBLE);
			showOther.setOnClickListener(null);
			// Flags (false,false) mean login and register are showing: they are detached and
			// animated out while the third-party button animates in.
			if (isShow == false && isShow2 == false) {
				login.setOnClickListener(null);
				register.setOnClickListener(null);
				Animation loginbuttonAnimationOut = AnimationUtils.loadAnimation(mActivity, R.anim.login_or_register_button_out);
				loginbuttonAnimationOut.setDuration(1000);
				loginbuttonAnimationOut.setFillAfter(true);
				login.startAnimation(loginbuttonAnimationOut);
				register.startAnimation(loginbuttonAnimationOut);
				
				Animation showOtherAnimationIn = AnimationUtils.loadAnimation(mActivity, R.anim.login_or_register_show_other_out);
				showOtherAnimationIn.setDuration(1000);
				showOtherAnimationIn.setFillAfter(true);
				showOther.startAnimation(showOtherAnimationIn);
				
				Animation sinaloginAnimationIn = AnimationUtils.loadAnimation(mActivity, R.anim.login_or_register_button_other_button_in);
				sinaloginAnimationIn.setDuration(1000);
				sinaloginAnimationIn.setFillAfter(true);
				// Only this animation carries the listener, so onAnimationEnd runs once per toggle
				// rather than once for each animated view.
				sinaloginAnimationIn.setAnimationListener(animationListener);
				button_sina_login.startAnimation(sinaloginAnimationIn);
			} else if (isShow == true && isShow2 ==true) {
				// Flags (true,true) mean the third-party button is showing: login and register get
				// their listener back and every animation runs in reverse.
				login.setOnClickListener(loginOrRegisterOnclick);
				register.setOnClickListener(loginOrRegisterOnclick);
				Animation loginbuttonAnimationIn = AnimationUtils.loadAnimation(mActivity, R.anim.login_or_register_button_in);
				loginbuttonAnimationIn.setDuration(1000);
				loginbuttonAnimationIn.setFillAfter(true);
				login.startAnimation(loginbuttonAnimationIn);
				register.startAnimation(loginbuttonAnimationIn);
				
				Animation showOtherAnimationOut = AnimationUtils.loadAnimation(mActivity, R.anim.login_or_register_show_other_in);
				showOtherAnimationOut.setDuration(1000);
				showOtherAnimationOut.setFillAfter(true);
				showOther.startAnimation(showOtherAnimationOut);
				
				Animation sinaloginAnimationOut = AnimationUtils.loadAnimation(mActivity, R.anim.login_or_register_button_other_button_out);
				sinaloginAnimationOut.setDuration(1000);
				sinaloginAnimationOut.setFillAfter(true);
				sinaloginAnimationOut.setAnimationListener(animationListener);
				button_sina_login.startAnimation(sinaloginAnimationOut);
			}
		}
	};
	
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		// Commits the end state to layout: each view gets new RelativeLayout params holding only
		// its current left edge and a top moved by 500 px. Its animation is then cleared, so the
		// view is drawn at the moved position and not offset again by the kept fill-after
		// transform.
		@Override
		public void onAnimationEnd(Animation animation) {
			if (isShow == false && isShow2 ==false) {
				// In (false,false) the views move 500 px up; the third-party button becomes
				// visible and clickable, while login and register are removed from layout with
				// GONE.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = showOther.getLeft();
				params.topMargin = showOther.getTop() - 500;
				showOther.setLayoutParams(params);
				
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params2.leftMargin = button_sina_login.getLeft();
				params2.topMargin = button_sina_login.getTop() - 500;
				button_sina_login.setLayoutParams(params2);
				button_sina_login.setVisibility(View.VISIBLE);
				button_sina_login.setOnClickListener(loginOrRegisterOnclick);
				
				RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params3.leftMargin = login.getLeft();
				params3.topMargin = login.getTop() - 500;
				login.setLayoutParams(params3);
				login.setVisibility(View.GONE);
				
				RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params4.leftMargin = register.getLeft();
				params4.topMargin = register.getTop() - 500;
				register.setLayoutParams(params4);
				register.setVisibility(View.GONE);

				showOther.clearAnimation();
				button_sina_login.clearAnimation();
				login.clearAnimation();
				register.clearAnimation();
				
			} else if (isShow == true && isShow2 == true) {
				// In (true,true) the move is reversed, 500 px down; the third-party button is
				// hidden and detached, and login and register become visible again.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = showOther.getLeft();
				params.topMargin = showOther.getTop() + 500;
				showOther.setLayoutParams(params);
				
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params2.leftMargin = button_sina_login.getLeft();
				params2.topMargin = button_sina_login.getTop() + 500;
				button_sina_login.setLayoutParams(params2);
				button_sina_login.setVisibility(View.INVISIBLE);
				button_sina_login.setOnClickListener(null);
				
				RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params3.leftMargin = login.getLeft();
				params3.topMargin = login.getTop() + 500;
				login.setLayoutParams(params3);
				login.setVisibility(View.VISIBLE);
				
				RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params4.leftMargin = register.getLeft();
				params4.topMargin = register.getTop() + 500;
				register.setLayoutParams(params4);
				register.setVisibility(View.VISIBLE);
				
				showOther.clearAnimation();
				button_sina_login.clearAnimation();
				login.clearAnimation();
				register.clearAnimation();
			}
			
			// Advances the flag cycle. One animation end per toggle takes (false,false) to
			// (true,true) and back, the two states that a click handles.
			if (isShow == true && isShow2 ==true) {
				isShow = false;
				isShow2 = false;
			} else if (isShow == false && isShow2 == true) {
				isShow = true;
				isShow2 = true;
			} else if (isShow == true && isShow2 ==false) {
				isShow = false;
				isShow2 = false;
			} else if (isShow ==false && isShow2 == false) {
				isShow = true;
				isShow2 = true;
			}
			// Reattached only after the flags flip, so the next click reads the new state.
			showOther.setOnClickListener(otherLoginOnclick);
		}
	};
	
	/**
	 * Opens RegisterActivity or LoginActivity by the clicked view's id; the third-party button
	 * also uses this listener, but its id matches no case, so its click does nothing.
	 */
	View.OnClickListener loginOrRegisterOnclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_loginORregister_register:
				clickintent = new Intent(getActivity(), RegisterActivity.class);
				startActivity(clickintent);
				break;
			case R.id.button_loginORregister_enter:
				clickintent = new Intent(getActivity(), LoginActivity.class);
				startActivity(clickintent);
				break;
			default :
				break;
			}
			
		}
	};
	
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Stores the section number in the arguments, where onAttach reads it; a fragment created any
     * other way has no arguments, and onAttach would throw a NullPointerException.
     */
    public static LoginOrRegisterFragment newInstance(int sectionNumber) {
    	LoginOrRegisterFragment fragment = new LoginOrRegisterFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	// Throws ClassCastException if the host is not MainActivity.
    	mActivity = (MainActivity) getActivity();
		View rootView = inflater.inflate(R.layout.activity_loginorregister,container, false);
		backgroundImageView1 = (ImageView) rootView.findViewById(R.id.login_or_register_background1);
		backgroundImageView2 = (ImageView) rootView.findViewById(R.id.login_or_register_background2);
		login = (Button)rootView.findViewById(R.id.button_loginORregister_enter);
		register = (Button)rootView.findViewById(R.id.button_loginORregister_register);
		button_sina_login = (Button)rootView.findViewById(R.id.button_sina_login);
		showOther = (TextView)rootView.findViewById(R.id.textView_loginOrRegister_show_other_login);
	    login.setOnClickListener(loginOrRegisterOnclick);
	    register.setOnClickListener(loginOrRegisterOnclick);
	    showOther.setOnClickListener(otherLoginOnclick);

        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
       
		return rootView;
	}
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// Removes the items already in the menu, so this screen shows none of the host's options.
    	menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Tool is created once, before the runnable that uses it is first posted.
		if (tool == null) {
			tool = new Tool(mActivity);			
		}

		// Each resume restarts the fade from images 0 and 1, and the first fade comes only after
		// the full delay.
		nowbackImage = 0;
		nextbackImage = 1;
		handler.postDelayed(runnable, TIME);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the fade loop while the fragment is paused; otherwise the runnable would keep
		// reposting itself.
		handler.removeCallbacks(runnable);
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }
   
}
