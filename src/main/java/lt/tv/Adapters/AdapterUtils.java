/*
 * Helpers that bind TV show and channel data from ListItem objects to row widgets: rating and
 * first badge as coloured HTML, air-time progress, relative day names, reminder buttons and images
 * fetched through the activity's NetworkManager. The image loaders tag each ImageView with its url
 * before the request. The callback touches the view only while that tag is still the same String
 * object, so a row recycled in the meantime keeps its newer content.
 */
package lt.tv.Adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

import lt.tv.BitmapBlur;
import lt.tv.Items.Badge;
import lt.tv.Items.ListItem;
import lt.tv.MainActivity;
import lt.tv.Network.NetworkManager;
import lt.tv.Network.NetworkRequest;
import lt.tv.R;
import lt.tv.Utils.Log;

public class AdapterUtils {
	
	/**
	 * Only the first badge is used; e.g. pg "n-7" and a badge "live" coloured "#ff0000" give N-7
	 * <font color="#ff0000">LIVE</font>. With neither present, the view is hidden with GONE.
	 */
	public static void badgesToTextview(TextView badges, ListItem li) {
		StringBuilder sb = new StringBuilder();
		boolean showBadge = false;
		
		if (li.pg != null) {
			sb.append(li.pg.toUpperCase()).append(" ");
			showBadge = true;
		}
		
		if (li.showBadges != null && li.showBadges.size() > 0) {
			Badge badge = li.showBadges.get(0);
			sb.append("<font color=\"").append(badge.color).append("\">");
			sb.append(badge.title.toUpperCase()).append("</font>");
			showBadge = true;
		}
		
		if (showBadge) {
			badges.setVisibility(View.VISIBLE);
			badges.setText(Html.fromHtml(sb.toString()));
		} else badges.setVisibility(View.GONE);
	}
	
	/**
	 * The bar shows only between showStart and showEnd, so the percent it displays stays in 0 to
	 * 100; e.g. 15 minutes into a 60-minute show gives 15 / 60 * 100 = 25.
	 */
	public static void setUpProgressBar(ProgressBar pb, ListItem li) {
		if (pb == null) return;
		float showLength = li.showEnd - li.showStart;
		long time = System.currentTimeMillis();
		float showPassed = time - li.showStart;
		int percent = (int) (showPassed / showLength * 100);
		
		if (li.showStart <= time && li.showEnd >= time) {
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(percent);
		} else pb.setVisibility(View.GONE);
	}
	
	/**
	 * The first show whose end is not yet past counts as current and the next list entry counts as
	 * next, so this matches the schedule only if relatedShows is in time order. Any null argument
	 * or an empty list leaves the views untouched.
	 */
	public static void setUpProgressBarForChannels(ProgressBar pb,
		TextView current, TextView next, TextView badges, ListItem li) {
		
		if (li == null || li.relatedShows == null || li.relatedShows.size() == 0
			|| pb == null || current == null || next == null || badges == null) return;
		
		Calendar cal = Calendar.getInstance();
		long time = System.currentTimeMillis();
		boolean currentFound = false;
		boolean nextFound = false;
		
		for (ListItem item : li.relatedShows) {
			if (!currentFound && item.showEnd >= time) {
				float showLength = item.showEnd - item.showStart;
				float showPassed = time - item.showStart;
				int percent = (int) (showPassed / showLength * 100);
				
				// A current show that has not started yet gives a negative percent, which is
				// clamped to 0; at 20:30 a 20:00 to 21:00 show gives 50.
				pb.setProgress(percent < 0 ? 0 : percent > 100 ? 100 : percent);
				cal.setTimeInMillis(item.showStart);
				String start = String.format("%02d:%02d ", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
				current.setText(start + item.showTitle);
				badgesToTextview(badges, item);
				currentFound = true;
				
		    } else if (currentFound) {
				cal.setTimeInMillis(item.showStart);
				String start = String.format("%02d:%02d ", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
				next.setText(start + item.showTitle);
				nextFound = true;
				break;
		    }
		}
		
		// Cleared so a recycled row does not keep the previous channel's texts; the bar's
		// visibility is never changed here.
		if (nextFound == false) {
			next.setText("");
		}
		
		if (currentFound == false) {
			pb.setProgress(0);
			current.setText("");
			badges.setVisibility(View.GONE);
		}
	}
	
	/**
	 * INVISIBLE keeps the row's layout space while loading; the view stays hidden for a null url,
	 * or on failure when noImageId is 0.
	 */
	public static void loadImage(final ImageView ivPreview, String url, int noImageId, final MainActivity activity) {
		ivPreview.setTag(url);
		ivPreview.setVisibility(View.INVISIBLE);
		if (url == null) return;
		
		// Requests an image that may be cached for 7 days.
		NetworkRequest request = new NetworkRequest(url, "GET", DateUtils.WEEK_IN_MILLIS);
		
		activity.msGetNetworkManager().execute(request, new NetworkManager.ImageRunnable() {
			@Override
			public void run(Bitmap bitmap) {
				if (ivPreview.getTag() == url) {
					if (bitmap != null) {
						ivPreview.setVisibility(View.VISIBLE);
						ivPreview.setImageBitmap(bitmap);
					} else {
						Log.w("Unable to load cover photo: " + url);
						if (noImageId != 0) {
							ivPreview.setVisibility(View.VISIBLE);
							ivPreview.setImageDrawable(activity.getResources().getDrawable(noImageId));
						}
					}
				}
			}
		});
	}

	/**
	 * The padding reset undoes the 12 dp left inset a previous bind may have left. The preloader
	 * shows while the image is GONE; a null url or failed load shows the noImageId drawable
	 * centred, or hides the image when noImageId is 0.
	 */
	public static void loadImageWithPreloader(final ImageView ivPreview, final ProgressBar preloader,
		String url, int noImageId, final MainActivity activity, final int sidePaddingSize) {
		
		ivPreview.setTag(url);
		
		ivPreview.setPadding(0, 0, 0, 0);
		if (url == null) {
			Log.w("Url not specified.");
			preloader.setVisibility(View.GONE);
			if (noImageId == 0) {
				ivPreview.setVisibility(View.GONE);
			} else {
				ivPreview.setVisibility(View.VISIBLE);
				ivPreview.setImageDrawable(activity.getResources().getDrawable(noImageId));
				ivPreview.setBackgroundDrawable(null);
				ivPreview.setScaleType(ImageView.ScaleType.CENTER);
			}
			return;
		}
		preloader.setVisibility(View.VISIBLE);
		ivPreview.setVisibility(View.GONE);
		NetworkRequest request = new NetworkRequest(url, "GET", DateUtils.WEEK_IN_MILLIS);
		
		activity.msGetNetworkManager().execute(request, new NetworkManager.ImageRunnable() {
			@Override
			public void run(Bitmap bitmap) {
				if (ivPreview.getTag() == url) {
					preloader.setVisibility(View.GONE);
					ivPreview.setVisibility(View.VISIBLE);
					if (bitmap != null) {
						ivPreview.setImageBitmap(bitmap);
						// Wide images are fitted whole; narrower ones align to the start with a 12
						// dp inset, and a blurred copy fills the background either way.
						if (isBiggerThanNeeded(bitmap, activity, sidePaddingSize)) {
							ivPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
						} else {
							ivPreview.setPadding(
								(int) activity.msGetUtilities().convertDpToPixel(12),
							0, 0, 0);
							ivPreview.setScaleType(ImageView.ScaleType.FIT_START);
						}
						
						ivPreview.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
							BitmapBlur.blurImage(activity, bitmap)));
					} else {
						Log.w("Unable to load cover photo: %s", url);
						if (noImageId == 0) {
							ivPreview.setVisibility(View.GONE);
						} else {
							ivPreview.setImageDrawable(activity.getResources().getDrawable(noImageId));
							ivPreview.setBackgroundDrawable(null);
							ivPreview.setScaleType(ImageView.ScaleType.CENTER);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Scales the width to a 192 dp height and compares it with the screen width minus
	 * sidePaddingSize; e.g. a 400x300 bitmap where 192 dp is 384 px becomes 512 px wide, which
	 * fits in 720 - 48 = 672 px, so the result is false.
	 */
	private static boolean isBiggerThanNeeded(Bitmap bitmap, MainActivity con, int sidePaddingSize) {
		int screenWidth = con.msGetUtilities().getSysInfo().getScreenWidth() - sidePaddingSize;
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		
		int defaultHeight = (int) con.msGetUtilities().convertDpToPixel(192);
		
		if (height != defaultHeight) {
			float scale = (float) defaultHeight / (float) height;
			width = (int) (width * scale);
		}
		
		return screenWidth < width;
	}
	
	/**
	 * Shifts weekdays so Monday is 0 and moves a show day earlier in the week than today 7 days
	 * on. Over a week away, or on the same weekday but over a day away, gives month and day, with
	 * Calendar.MONTH counted from 0. The same weekday otherwise gives today, and 1 or 2 days ahead
	 * give tomorrow or after tomorrow. Anything else gives the weekday name; e.g. a Tuesday show
	 * seen on Thursday is 1 + 7 = 8 against 3, so weeks[(8 + 1) % 7] = weeks[2].
	 */
	public static String whenShowWillAir(MainActivity context, ListItem li) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(li.showStart);
		
		int showWeekDay = (cal.get(Calendar.DAY_OF_WEEK) - 2) % 7;
		
		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(System.currentTimeMillis());
		
		int currentWeekDay = (current.get(Calendar.DAY_OF_WEEK) - 2) % 7;
		
		if (showWeekDay < currentWeekDay) {
			showWeekDay += 7;
		}
		
		long timediff = li.showStart - System.currentTimeMillis();
		String date = null;
		
		if (timediff > DateUtils.WEEK_IN_MILLIS) {
			String months[] = context.getResources().getStringArray(R.array.months_genitive);
			date = String.format("%s %s d.", months[cal.get(Calendar.MONTH)],
				cal.get(Calendar.DAY_OF_MONTH));
			
		} else if (showWeekDay == currentWeekDay) {
			if (timediff > DateUtils.DAY_IN_MILLIS) {
				String months[] = context.getResources().getStringArray(R.array.months_genitive);
				date = String.format("%s %s d.", months[cal.get(Calendar.MONTH)],
					cal.get(Calendar.DAY_OF_MONTH));
			} else {
				date = context.getString(R.string.today);
			}
			
		} else if (showWeekDay - currentWeekDay == 1) {
			date = context.getString(R.string.tomorrow);
			
		} else if (showWeekDay - currentWeekDay == 2) {
			date = context.getString(R.string.after_tomorrow);
			
		} else {
			String weeks[] = context.getResources().getStringArray(R.array.weeks_accusative);
			date = weeks[(showWeekDay + 1) % 7];
		}
		
		return date;
	}
	
	/**
	 * Selection mirrors the reminder state at bind time; the listener is replaced on each bind so
	 * a recycled button acts on the current li.
	 */
	public static void setUpReminder(final ImageView reminderButton, final MainActivity activity,
		final ListItem li, final Runnable callback) {
		
		if (activity.isInReminders(li)) {
			reminderButton.setSelected(true);
		} else {
			reminderButton.setSelected(false);
		}
		
		reminderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setReminder(li, reminderButton, callback);
			}
		});
	}

	/**
	 * Sunday gives 0 up to Saturday 6, unlike the Monday-based numbering in whenShowWillAir.
	 */
	public static int getWeekDay(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);

		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * A null view is ignored; null text hides it with GONE.
	 */
	public static void addTextToView(MainActivity context, TextView tv, String text) {
		if (tv != null) {
			if (text != null) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(text);
			} else {
				tv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Works like addTextToView, but the text is rendered as HTML.
	 */
	public static void addHtmlToView(MainActivity context, TextView tv, String text) {
		if (tv != null) {
			if (text != null) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(Html.fromHtml(text));
			} else {
				tv.setVisibility(View.GONE);
			}
		}
	}
}
