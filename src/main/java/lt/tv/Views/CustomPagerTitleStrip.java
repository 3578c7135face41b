/*
 * A PagerTitleStrip whose previous and next titles are drawn in gray and react to taps. A tap runs
 * the Runnable registered with the matching setter. Only the constructor that takes an
 * AttributeSet, the one used when the strip is inflated from a layout, sets this up; the
 * one-argument constructor leaves the strip as plain. If the reflection fails, the error is
 * printed and the strip works without the clickable titles.
 */
package lt.tv.Views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerTitleStrip;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

public class CustomPagerTitleStrip extends PagerTitleStrip
{
    /**
     * Null until a setter is called; taps are ignored while null.
     */
    private Runnable nextChannelRunnable = null;
    private Runnable prevChannelRunnable = null;

    public CustomPagerTitleStrip(Context context)
    {
        super(context);
    }

    public CustomPagerTitleStrip(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        try
        {
            int gray = Color.parseColor("#555555");

            // The previous/next title views are private in PagerTitleStrip, so they are reached via reflection
            Class<?> clazz = getClass();
            // getSuperclass() of the runtime class is PagerTitleStrip here because this class
            // extends it directly.
            Field f = clazz.getSuperclass().getDeclaredField("mPrevText");
            f.setAccessible(true);

            TextView textViewPrev = (TextView) f.get(this);
            textViewPrev.setTextColor(gray);
            textViewPrev.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The null check runs at tap time, so the Runnable can be set after the strip
                    // is built.
                    if (prevChannelRunnable != null)
                        prevChannelRunnable.run();
                }
            });

            f = clazz.getSuperclass().getDeclaredField("mNextText");
            f.setAccessible(true);

            TextView textViewNext = (TextView) f.get(this);
            textViewNext.setTextColor(gray);
            textViewNext.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (nextChannelRunnable != null)
                        nextChannelRunnable.run();
                }
            });
        }
        catch (IllegalArgumentException e)
        {
            // Anything already applied before the failing step, such as the gray colour on the
            // previous title, is kept.
            e.printStackTrace();
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    public void setOnNextChannelSelected(Runnable runnable)
    {
        nextChannelRunnable = runnable;
    }

    public void setOnPrevChannelSelected(Runnable runnable)
    {
        prevChannelRunnable = runnable;
    }

}
