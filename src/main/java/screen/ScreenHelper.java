/*
 * Answers screen and action bar questions from the resources, configuration and app info of one
 * Context, which is obtained through create. Each method reads fresh values when it is called, so
 * results follow configuration changes on the same context. getActionBarHeight relies on
 * isEmbedTabsEnabled to decide whether the height is capped.
 */
package screen;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;

import androidx.appcompat.R;

public class ScreenHelper {

    private Context context;

    private ScreenHelper(Context context) {
        this.context = context;
    }

    public static ScreenHelper create(Context context) {
        return new ScreenHelper(context);
    }


    /**
     * ICE_CREAM_SANDWICH is API 14, so a target SDK of 13 or lower gives true.
     */
    public boolean isTargetSdkBelow14() {
        return context
                .getApplicationInfo()
                .targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }


    /**
     * Returns true in every case without reading any resource, unlike isEmbedTabsEnabled.
     */
    public boolean hasEmbeddedTabs() {
        return true;
    }

    public int getHalfScreenWidth() {
        return context
                .getResources()
                .getDisplayMetrics()
                .widthPixels
                / 2;
    }

    /**
     * Returns a bucket from 2 to 5, checked in order. smallestScreenWidthDp over 600 gives 5,
     * width over 600 gives 5, width 500 or more gives 4, width 360 or more gives 3, and anything
     * else gives 2. For example, width 520 gives 4 and width 320 gives 2. In each else-if, the
     * compound width-and-height checks only pass when the width check before them already passed.
     */
    public int getScreenSizeBucket() {
        final Configuration configuration = context.getResources().getConfiguration();
        final int width = configuration.screenWidthDp;
        final int height = configuration.screenHeightDp;
        if (configuration.smallestScreenWidthDp > 600) {
            return 5;
        } else if (width > 600 || (width > 960 && height > 720) || (width > 720
                && height > 960)) {
            return 5;
        } else if (width >= 500 || (width > 640 && height > 480) || (width > 480
                && height > 640)) {
            return 4;
        } else if (width >= 360) {
            return 3;
        } else {
            return 2;
        }

    }

    public int getStackedTabMaxWidth() {
        return context
                .getResources()
                .getDimensionPixelSize(
                        R.dimen.abc_action_bar_stacked_tab_max_width
                );
    }

    /**
     * Reads the height attribute from the theme's actionBarStyle, or 0 when it is not set. When
     * tab embedding is off, the height is capped at the stacked maximum height.
     */
    public int getActionBarHeight() {
        final TypedArray actionBarStyles = context
                .obtainStyledAttributes(
                        null,
                        R.styleable.ActionBar,
                        R.attr.actionBarStyle,
                        0
                );
        int actionBarHeight =
                actionBarStyles.getLayoutDimension(
                        R.styleable.ActionBar_height,
                        0
                );

        final Resources resources = context.getResources();
        if (!isEmbedTabsEnabled()) {
            actionBarHeight = Math.min(
                    actionBarHeight,
                    resources.getDimensionPixelSize(R.dimen.abc_action_bar_stacked_max_height));
        }
        // The TypedArray is recycled only after the height has been read, since recycling returns
        // it to a shared pool.
        actionBarStyles.recycle();
        return actionBarHeight;
    }

    public boolean isEmbedTabsEnabled() {
        return context
                .getResources()
                .getBoolean(
                        R.bool.abc_action_bar_embed_tabs
                );
    }
}
