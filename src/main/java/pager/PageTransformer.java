/*
 * Parallax effect for a ViewPager page: it shifts one child view against the swipe.
 */
package pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Moves the page's child view at half the swipe speed, so it lags behind its page.
 */
public class PageTransformer implements ViewPager.PageTransformer {
    private final int childId;

    public PageTransformer(int childId) {
        this.childId = childId;
    }

    @Override
    public void transformPage(View page, float position) {
        View child = page.findViewById(childId);
        if (child != null) {
            // position is 0 for the centred page and 1 for one page to the right. At 1, with a
            // page width of 1080, the child moves -540 px, so it has travelled only half as far as
            // its page.
            child.setTranslationX(-position * page.getWidth() / 2f);
        }
    }
}
