// Stand-in for the RipplePulseBackground library's RipplePulseLayout (not available here): a
// layout with a circle behind its children that pulses once started.
package com.gauravbhola.ripplepulsebackground;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RipplePulseLayout extends RelativeLayout {
    private final ObjectAnimator pulse;

    public RipplePulseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed color and 1500 ms cycle; the library's layout reads ripple color, radii and
        // duration from XML attributes.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0x662196F3);
        circle.setAlpha(0);
        setBackground(circle);
        pulse = ObjectAnimator.ofInt(circle, "alpha", 255, 0);
        pulse.setDuration(1500);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
    }

    /** Starts the pulse, which repeats without end. */
    public void startRippleAnimation() {
        pulse.start();
    }
}
