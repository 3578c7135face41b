/*
 * Binds the six view fields of ExpandedShowListAdapter.ViewHolder to views found by resource id in
 * a source object, and clears them again. inject looks up each id through the finder, casts it to
 * the field's widget type and stops with an IllegalStateException naming the field when a view is
 * missing. reset nulls the same six fields.
 */
package lt.tv.Adapters;

import android.view.View;

import butterknife.ButterKnife;

import lt.tv.R;

public class ExpandedShowListAdapter$ViewHolder$$ViewInjector {
  /**
   * Lookups run in field order and the first missing id throws, so fields after it stay
   * unassigned. Each cast assumes the layout declares that id with the matching widget class; any
   * other class fails with a ClassCastException rather than the message below.
   */
  public static void inject(ButterKnife.Finder finder, final lt.tv.Adapters.ExpandedShowListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.text_container);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.text_container + "' for field 'textContainer' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.textContainer = (android.widget.RelativeLayout) view;
    view = finder.findById(source, R.id.image_channel);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.image_channel + "' for field 'channelImage' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.channelImage = (android.widget.ImageView) view;
    view = finder.findById(source, R.id.text_show_badges);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.text_show_badges + "' for field 'badges' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.badges = (android.widget.TextView) view;
    view = finder.findById(source, R.id.text_current_show);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.text_current_show + "' for field 'currentShow' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.currentShow = (android.widget.TextView) view;
    view = finder.findById(source, R.id.progress_current_show);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.progress_current_show + "' for field 'progressBar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.progressBar = (android.widget.ProgressBar) view;
    view = finder.findById(source, R.id.text_type);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.text_type + "' for field 'type' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.type = (android.widget.TextView) view;
  }

  /**
   * Drops every reference that inject set, so the holder no longer keeps the row's views alive; it
   * must be injected again before use.
   */
  public static void reset(lt.tv.Adapters.ExpandedShowListAdapter.ViewHolder target) {
    target.textContainer = null;
    target.channelImage = null;
    target.badges = null;
    target.currentShow = null;
    target.progressBar = null;
    target.type = null;
  }
}
