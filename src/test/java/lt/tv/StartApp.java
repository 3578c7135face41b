/*
 * Runs as a JUnit test so Robolectric supplies the Android runtime; it makes no assertions, and
 * its results are the printed lines and the image file.
 */
package lt.tv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README (mvn test -Dtest=StartApp): starts the app as Android would on
 * the guide service stand-in, prints what Home shows and saves a screenshot as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		startHome();
		final ListView myGuide = (ListView) activity.findViewById(R.id.layout_my_guide).findViewById(R.id.list_content);
		// Rows are read only after the adapter is set and at least one row is laid out.
		waitFor(() -> myGuide.getAdapter() != null && myGuide.getChildCount() > 0);
		System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
		PagerAdapter tabs = home().getViewPager().getAdapter();
		for (int i = 0; i < tabs.getCount(); i++)
			System.out.println("Tab: " + tabs.getPageTitle(i));
		for (int i = 0; i < myGuide.getChildCount(); i++)
			System.out.println("Row: " + String.join(" | ", texts(myGuide.getChildAt(i))));
		View decor = activity.getWindow().getDecorView();
		// Native graphics mode draws real pixels, and the decor view's size follows the configured
		// screen of 360 by 640 dp at xhdpi.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
