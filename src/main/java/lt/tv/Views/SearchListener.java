/*
 * Callback for search text changes and submits, each returning a boolean.
 */
package lt.tv.Views;

public interface SearchListener {
    boolean onSearchTextChange(String text);
    boolean onSearchTextSubmit(String text);
}
