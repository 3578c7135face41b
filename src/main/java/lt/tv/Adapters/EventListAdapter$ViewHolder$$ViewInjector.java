/*
 * Connects the six view fields of EventListAdapter.ViewHolder to views found by id in a row, and
 * clears them again. Each lookup goes through the ButterKnife Finder for source. It fails fast
 * with an IllegalStateException naming the missing id and field, and casts the view to the field's
 * type.
 */
package lt.tv.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import lt.tv.R;

/**
 * Writes the holder's fields directly, which works because they are package-private and this class
 * is in the same package.
 */
public class EventListAdapter$ViewHolder$$ViewInjector {
  /**
   * Lookups run in field order and stop at the first missing view, leaving later fields unset; a
   * view of another type raises ClassCastException at its cast.
   */
  public static void inject(ButterKnife.Finder finder, final lt.tv.Adapters.EventListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.text_container);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.text_container + "' for field 'textContainer' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.textContainer = (RelativeLayout) view;
    view = finder.findById(source, R.id.image_channel);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.image_channel + "' for field 'channelImage' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.channelImage = (ImageView) view;
    view = finder.findById(source, R.id.text_show_badges);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.text_show_badges + "' for field 'badges' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.badges = (TextView) view;
    view = finder.findById(source, R.id.text_full_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.text_full_title + "' for field 'fullTitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.fullTitle = (TextView) view;
    view = finder.findById(source, R.id.progress_current_show);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.progress_current_show + "' for field 'progressBar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.progressBar = (ProgressBar) view;
    view = finder.findById(source, R.id.text_date);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.text_date + "' for field 'date' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.date = (TextView) view;
  }

  /**
   * Nulls every field set by inject, dropping the holder's references to the row's views.
   */
  public static void reset(lt.tv.Adapters.EventListAdapter.ViewHolder target) {
    target.textContainer = null;
    target.channelImage = null;
    target.badges = null;
    target.fullTitle = null;
    target.progressBar = null;
    target.date = null;
  }
}
