/*
 * Declares update, which implementers use to refresh content that depends on time.
 */
package lt.tv.Views;

public interface Realtime {
	
	public void update();
}
