package lt.tv.Activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.bugsense.trace.BugSenseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

import lt.tv.Config;
import lt.tv.Interfaces.LifeCycle;
import lt.tv.Memory.MemoryManager;
import lt.tv.Network.NetworkManager;
import lt.tv.R;
import lt.tv.Tasks.TaskManager;
import lt.tv.Utils.Log;
import lt.tv.Utils.SystemInfo;
import lt.tv.Utils.UtilitiesManager;

public abstract class BaseActivity extends SherlockFragmentActivity {
	private MemoryManager msMemoryManager = null;
	private NetworkManager msNetworkManager = null;
	private TaskManager msTaskManager = null;
	private UtilitiesManager msUtilitiesManager = null;
	
	private ArrayList<LifeCycle> msLifeCycleList = new ArrayList<LifeCycle>();
	private Config msConfig = null;
	
	protected BaseActivity ms = this;
	/**
	 * Top of the stack is the view shown; the content group holds that view alone except during a
	 * switch animation.
	 */
	protected Stack<ViewContainer> msViews = new Stack<ViewContainer>(); 
	/**
	 * Lock that makes push and pop calls during an animation do nothing; cleared when the slide-in
	 * animation ends.
	 */
	protected boolean switchingViews = false;
	protected SystemInfo msSystemInfo = null;
	protected ViewGroup msContentViewGroup = null;
	
	
/**** ABSTRACT ****/
	/** Return view which will be shown first. */
	protected abstract ViewContainer msMainView(Bundle savedInstanceState);
	
	/** Return main layout id. */
	protected abstract int msGetMainLayoutId();
	
	/** Return content container id, where desired view must be put. */
	protected abstract int msGetContentContainer();
	
	/** Return new instance of config object. */
	protected abstract Config msCreateConfig();
	
	/** Handle key back press. */
	protected abstract boolean msBackKeyPress();
	
	/** Run operations after all initialization are done. */
	protected abstract void msStart();
/**** ABSTRACT ****/
	
	
/***** GETTERS *****/
	public Config msGetConfig() {
		return msConfig;
	}
	public MemoryManager msGetMemoryManager() {
		return msMemoryManager;
	}
	public NetworkManager msGetNetworkManager() {
		return msNetworkManager;
	}
	public TaskManager msGetTaskManager() {
		return msTaskManager;
	}
	public SystemInfo msGetSystemInfo() {
		return msSystemInfo;
	}
	/**
	 * Synchronized only on this getter; the other stack operations are not.
	 */
	public synchronized Stack<ViewContainer> msGetViews() {
		return msViews;
	}
	public UtilitiesManager msGetUtilities() {
		return msUtilitiesManager;
	}
	/** Return current view container. */
	public ViewContainer msGetCurrentView() {
		// Throws EmptyStackException when no view has been pushed.
		return msViews.peek();
	}
/***** GETTERS *****/
	
	
/***** Permanent functions *****/
	/** Recreate view stack top view entirely. */
	public void msRefreshView() {
		// Pop and push back keeps the stack order while the container reloads its view.
		ViewContainer currentVC = msViews.pop();
		currentVC.reload();
		msContentViewGroup.removeAllViews();
		msContentViewGroup.addView(currentVC.getView());
		msViews.push(currentVC);
	}
	
	/**
	 * Push view on the stack.
	 * 
	 * @param vc Container of view to be added.
	 * @param runnable Additional functions which will be executed after the switch animation ends.
	 */
	public void msPushView(ViewContainer vc, final Runnable runnable) {
		if(!this.switchingViews) {
			// For reusable containers, a request for the class already on top is ignored, and an
			// instance deeper in the stack is moved to the top instead of adding a duplicate.
			if(msViews.size() > 0 && vc.reuseView()) {
				//Check if we are trying to open same type of view
				if(msViews.peek().getClass().equals(vc.getClass()))
					return;
				
				//Check whether such class already exists in stack
				for(ViewContainer tmp : msViews) {
					//If view from stack found, take it
					if(tmp.getClass().equals(vc.getClass())) {
						vc = tmp;
						msViews.remove(tmp);
						break;
					}
				}
			}
			
			this.switchingViews = true;
			
			//Write down current view
			msViews.push(vc);
			
			//Old view is at 0 index of content group
			final View oldView = msContentViewGroup.getChildAt(0);
			final View newView = vc.getView();

			//Place new view at end of content group
			msContentViewGroup.addView(newView);
			
			//New view created
			vc.resumeView(ViewContainer.State.BEFORE_ANIMATION);
			
			//No view currently shown. This functions was called for first time.
			if(oldView == null) {
				// First view: both resume phases run at once and no animation or runnable follows;
				// the runnable is only run after an animation.
				vc.resumeView(ViewContainer.State.AFTER_ANIMATION);
				this.switchingViews = false;
			}
			//Some view was there, so animation needed
			else {
				// The previous top is now second from the top because the new container was just
				// pushed.
				final ViewContainer oldViewContainer = msViews.get(msViews.size() - 2);

				//Old view paused BEFORE_ANIMATION
				oldViewContainer.pauseView(ViewContainer.State.BEFORE_ANIMATION);
				
				//Load slide animations
				final Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in);
				Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out);

				// Final copy so the listener can use vc after it is reassigned above.
				final ViewContainer tmpVcCopy = vc;
	
				//On animation end
				slideIn.setAnimationListener(new Animation.AnimationListener() {
					@Override public void onAnimationStart(Animation animation) {}
					@Override public void onAnimationRepeat(Animation animation) {}
	
					@Override
					public void onAnimationEnd(Animation animation) {
						//Old view paused AFTER_ANIMATION
						oldViewContainer.pauseView(ViewContainer.State.AFTER_ANIMATION);
						
						//New view resumed AFTER_ANIMATION
						tmpVcCopy.resumeView(ViewContainer.State.AFTER_ANIMATION);
						
						//Remove old view from content group; without its animation it is detached at once, so it can be added again
						oldView.clearAnimation();
						msContentViewGroup.removeView(oldView);

						//Release lock
						switchingViews = false;

						//Run custom code
						if(runnable != null)
							runnable.run();
					}
				});
	
				//Start animation
				oldView.startAnimation(slideOut);
				// Only the slide-in listener ends the switch, so both animations should have equal
				// duration.
				newView.startAnimation(slideIn);
			}
		}
	}
	
	/**
	 * Pop view off the stack.
	 * 
	 * @param runnable Additional function which will be executed after the switch animation ends.
	 */
	public void msPopView(final Runnable runnable) {
		if(!this.switchingViews) {
			this.switchingViews = true;
			
			// Throws when the stack is empty; callers must ensure a view exists.
			final ViewContainer oldViewContainer = msViews.pop();
			final View oldView = oldViewContainer.getView();
			
			//Ignore input events
			oldView.setFocusable(false);
			oldView.setFocusableInTouchMode(false);
			
			//If last view on screen, then we don't have anything more to do...
			if(msViews.size() == 0) {
				//Old view paused BEFORE_ANIMATION
				oldViewContainer.pauseView(ViewContainer.State.BEFORE_ANIMATION);
				
				//Old view frozen
				oldViewContainer.pauseView(ViewContainer.State.AFTER_ANIMATION);
				
				//Remove old view from content group, so the next push finds it empty
				msContentViewGroup.removeView(oldView);
				
				//Release lock
				this.switchingViews = false;
			}
			//There is previous view
			else {
				final ViewContainer newViewContainer = msViews.peek();
				final View newView = newViewContainer.getView();
	
				//Place new view at end of content group
				msContentViewGroup.addView(newView);
	
				//Old view paused BEFORE_ANIMATION
				oldViewContainer.pauseView(ViewContainer.State.BEFORE_ANIMATION);
	
				//New view resumed BEFORE_ANIMATION
				newViewContainer.resumeView(ViewContainer.State.BEFORE_ANIMATION);
	
				//Load slide animations
				Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_off_in);
				Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_off_out);
	
				//On animation end
				slideIn.setAnimationListener(new Animation.AnimationListener() {
					@Override public void onAnimationStart(Animation animation) {}
					@Override public void onAnimationRepeat(Animation animation) {}
	
					@Override
					public void onAnimationEnd(Animation animation) {
						//Old view paused AFTER_ANIMATION
						oldViewContainer.pauseView(ViewContainer.State.AFTER_ANIMATION);
	
						//New view resumed AFTER_ANIMATION
						newViewContainer.resumeView(ViewContainer.State.AFTER_ANIMATION);
	
						//Remove old view from content group
						msContentViewGroup.removeView(oldView);
						
						//New view is visible after animation
						newView.setVisibility(View.VISIBLE);
	
						//Release lock
						switchingViews = false;
						
						//Run custom code
						if(runnable != null)
							runnable.run();
					}
				});
	
				//Start animation
				oldView.startAnimation(slideOut);
				newView.startAnimation(slideIn);
			}
		}
	}
	
	/**
	 * Pop view off the stack without animation.
	 */
	public void msPopView() {
		// Ignores the lock, so it can cut into a running animated switch; runs the same callback
		// order as the animated pop without delay.
		this.switchingViews = true;
		
		final ViewContainer oldViewContainer = msViews.pop();
		final View oldView = oldViewContainer.getView();
		
		//Ignore input events
		oldView.setFocusable(false);
		oldView.setFocusableInTouchMode(false);
		
		//If last view on screen, then we don't have anything more to do...
		if(msViews.size() == 0) {
			//Old view paused BEFORE_ANIMATION
			oldViewContainer.pauseView(ViewContainer.State.BEFORE_ANIMATION);
			
			//Old view frozen
			oldViewContainer.pauseView(ViewContainer.State.AFTER_ANIMATION);
			
			//Remove old view from content group, so the next push finds it empty
			msContentViewGroup.removeView(oldView);
			
			//Release lock
			this.switchingViews = false;
		}
		//There is previous view
		else {
			final ViewContainer newViewContainer = msViews.peek();
			final View newView = newViewContainer.getView();

			//Place new view at end of content group
			msContentViewGroup.addView(newView);

			//Old view paused BEFORE_ANIMATION
			oldViewContainer.pauseView(ViewContainer.State.BEFORE_ANIMATION);

			//New view resumed BEFORE_ANIMATION
			newViewContainer.resumeView(ViewContainer.State.BEFORE_ANIMATION);

			//Old view paused AFTER_ANIMATION
			oldViewContainer.pauseView(ViewContainer.State.AFTER_ANIMATION);

			//New view resumed AFTER_ANIMATION
			newViewContainer.resumeView(ViewContainer.State.AFTER_ANIMATION);

			//Remove old view from content group
			msContentViewGroup.removeView(oldView);
			
			//New view is visible after animation
			newView.setVisibility(View.VISIBLE);

			//Release lock
			this.switchingViews = false;
		}
	}
	
	/**
	 * Add class to be automatically called on specific lifecycle events.
	 * @param lcObject Object to be called.
	 */
	public void msAddToLifeCycle(LifeCycle lcObject) {
		// Objects are notified in insertion order and destroyed in reverse order.
		msLifeCycleList.add(lcObject);
	}
	
	public void msReset() {
		Log.d("Reseting application.");
		
		msViews.clear();
		msContentViewGroup.removeAllViews();
		
		// Rebuilds the stack from the launching intent's extras, dropping all current views.
		ViewContainer vc = msMainView(getIntent().getExtras());
		if(vc == null)
			Log.e("Main view is null.");
		else
			msPushView(vc, null);
	}
/***** Permanent functions *****/
	
	
/***** Key events *****/
	/** Handle back keypress. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A subclass that handles back consumes the key; otherwise the default back runs
			// here, since the default key handling would ask the subclass again on key up.
			if(!this.msBackKeyPress())
				super.onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		if(!this.msBackKeyPress())
			super.onBackPressed();
	}
/***** KEy events *****/
	
	
	/******
	 * ACTIVITY FLOW METHODS.
	 *****/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("onCreate");
		
		//TODO: Replace with your own application key
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		
		//Initialize app config
		msConfig = this.msCreateConfig();
		// A null config falls back to defaults so the window flags below can be read.
		if(msConfig == null)
			msConfig = new Config();
		
		//Fullscreen
		if(msConfig.windowFullScreen) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		//Remove title bar
		if(!msConfig.windowTitleBar) {
			// Must run before setContentView, which requests window features too late otherwise.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		//Is outside layout initialized
		if(this.msGetMainLayoutId() == 0)
			Log.e("Method msGetMainLayoutId() must return valid id.");
		else if(this.msGetContentContainer() == 0)
			Log.e("Method msGetContentContainer() must return valid content container id.");
		else {
			//Only replace layout in main view
			if (findViewById(this.msGetMainLayoutId()) == null) {
				//Set main layout
				setContentView(this.msGetMainLayoutId());
				
				//Get content container
				msContentViewGroup = (ViewGroup)findViewById(this.msGetContentContainer());
				if(msContentViewGroup == null) {
					Log.e("Main layout XML must contain layout with id returned by msGetContentContainer()");
					// Returning here leaves the managers null, so later lifecycle calls and
					// getters see no managers.
					return ;
				}
			}
			
			//Allow all operations on the main thread for android versions higher than Gingerbread
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			
			//Initialize utility manager
			msSystemInfo = new SystemInfo(this);
			
			msUtilitiesManager = new UtilitiesManager(this);
	
			//Initialize memory manager
			msMemoryManager = new MemoryManager(this);
			// Registration order sets lifecycle order: memory, tasks, then network, which depends
			// on both.
			msLifeCycleList.add(this.msMemoryManager);
			
			//Initialize task manager
			msTaskManager = new TaskManager(Config.THREAD_POOL);
			msLifeCycleList.add(this.msTaskManager);
			
			//Initialize network manager
			msNetworkManager = new NetworkManager(this, msTaskManager, msMemoryManager, new Handler(), msConfig);
			msLifeCycleList.add(this.msNetworkManager);
			
			//Run app initiation code
			this.msStart();
			
			//Without restart on resume, the view stack is set up once here
			if(!msConfig.restartOnResume)
				msReset();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d("onResume");
		
		//Clean up view stack
		if(msConfig.restartOnResume)
			msReset();
		
		//Execute onResume method on everything
		for(LifeCycle obj : msLifeCycleList)
			obj.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		Log.d("onPause");
		
		//Execute onPause method on everything
		for(LifeCycle obj : msLifeCycleList)
			obj.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		Log.d("onStop");
		
		//Execute onStop method on everything
		for(LifeCycle obj : msLifeCycleList)
			obj.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Log.d("onDestroy");
		
		//Execute onDestroy method on everything
		Collections.reverse(msLifeCycleList);
		for(LifeCycle obj : msLifeCycleList)
			obj.onDestroy();
		
		//Null all references
		msLifeCycleList = null;
		msMemoryManager = null;
		msNetworkManager = null;
		msTaskManager = null;
		msConfig = null;
		ms = null;
		msViews = null;
		switchingViews = false;
		msSystemInfo = null;
		
		super.onDestroy();
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d("onRestoreInstanceState");
		
		super.onRestoreInstanceState(savedInstanceState);
		
		//Execute onRestoreInstanceState method on everything
		for(LifeCycle obj : msLifeCycleList)
			obj.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.d("onSaveInstanceState");
		
		super.onSaveInstanceState(savedInstanceState);
		
		//Execute onSaveInstanceState method on everything
		for(LifeCycle obj : msLifeCycleList)
			obj.onSaveInstanceState(savedInstanceState);
	}
	/*******
	 * ACTIVITY FLOW METHODS.
	 *******/
}
