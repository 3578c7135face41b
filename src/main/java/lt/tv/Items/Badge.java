/*
 * Plain holder pairing a badge's title text with its colour text.
 */
package lt.tv.Items;

public class Badge {
	public String title = null;
	public String color = null;
	
	public Badge(String title, String color) {
		this.title = title;
		this.color = color;
	}
}
