/*
 * Sets each ViewPager page's alpha, translation and scale from its position, where 0 is centred,
 * -1 is one page to the left and 1 is one page to the right.
 */
package com.soltarex.jombudget.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page slide where the page moving out to the right sinks away: it fades and shrinks towards
 * MIN_SCALE while it stays in place, and the page coming in from the left slides over it.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen.
            page.setAlpha(0f);
        } else if (position <= 0) {
            // The page on the left slides as usual.
            page.setAlpha(1f);
            // The reset is needed because a page that was on the right would otherwise keep its
            // faded, shifted and shrunken values.
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // The page on the right is held in place against the slide, fading and shrinking.
            page.setAlpha(1f - position);
            // At position 0.5 on a 1000 px page, translationX is -500, which cancels the pager's
            // own 500 px shift so the page stays put; the scale is 0.75 + 0.25 × 0.5 = 0.875 and
            // the alpha 0.5.
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
