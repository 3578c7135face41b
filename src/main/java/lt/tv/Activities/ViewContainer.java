package lt.tv.Activities;

import android.view.View;

/**
 * One screen of the BaseActivity view stack. Its view is created once on first use and again only
 * on reload.
 */
public abstract class ViewContainer {
	public enum State {
		BEFORE_ANIMATION, AFTER_ANIMATION
	}
	
	private View view = null;
	
	/** Create the view of this screen. */
	protected abstract View createView();
	
	/** Called when the screen comes on top, before and after the switch animation. */
	protected abstract void resumeView(State state);
	
	/** Called when the screen leaves the top, before and after the switch animation. */
	protected abstract void pauseView(State state);
	
	/** True when a screen of this class is kept once in the stack and brought to the top again. */
	protected abstract boolean reuseView();
	
	/**
	 * The view is built lazily on first call; later calls return the same instance until reload.
	 */
	public View getView() {
		if (view == null)
			view = createView();
		return view;
	}
	
	/**
	 * Always builds a fresh view, even if one exists, so anyone holding the old view keeps a stale
	 * one.
	 */
	public void reload() {
		view = createView();
	}
}
