/*
 * A TextView whose every constructor tries to load the bold font from the app assets at
 * fonts/robotobold.ttf and apply it.
 */
package lt.tv.Text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import lt.tv.Utils.Log;

public class RobotoBold extends TextView {
    public RobotoBold(Context context) {
        super(context);
        setCustomFont(context);
    }

    public RobotoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public RobotoBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    /**
     * Creates a new Typeface from the asset on each call; if loading fails, the error is logged
     * and the view keeps its current typeface.
     */
    public void setCustomFont(Context ctx) {
        try {
            Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/robotobold.ttf");
            setTypeface(tf);
        } catch (Exception e) {
            Log.w("Could not get typeface. Error: %s.", e.getMessage());
        }
    }
}
