/*
 * Wraps one TapTarget together with a priority. The static factories build the TapTarget for a
 * view, for fixed bounds or for a toolbar item, and each setter passes its value straight to the
 * TapTarget and returns this for chaining. TutorialHelper and TutorialSequence read tapTarget and
 * priority directly through package access.
 */
package com.soltarex.jombudget.tutorial;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;

import java.util.ArrayList;

/**
 * One spot of a first-run tutorial: a highlighted target with a title and a description, shown by
 * TapTargetView. Colours are colour resource ids. The setters chain.
 */
public class TutorialTarget {

    final TapTarget tapTarget;
    /**
     * priority defaults to 0, so a negative value sorts before targets whose priority was never
     * set.
     */
    int priority;

    private TutorialTarget(TapTarget tapTarget) {
        this.tapTarget = tapTarget;
    }

    public static TutorialTarget forView(View view, String title, String description) {
        return new TutorialTarget(TapTarget.forView(view, title, description));
    }

    /** A target at fixed screen bounds, with no view behind it; usually given an icon. */
    public static TutorialTarget forBounds(Rect bounds, String title, String description) {
        return new TutorialTarget(TapTarget.forBounds(bounds, title, description));
    }

    /** The toolbar's action button of the menu item; the whole toolbar while that is not shown. */
    public static TutorialTarget create(Toolbar toolbar, int menuItemId, String title, String description) {
        // findViewById returns null when no view with that id is in the toolbar's hierarchy, for
        // example before the menu is inflated.
        View item = toolbar.findViewById(menuItemId);
        return forView(item != null ? item : toolbar, title, description);
    }

    /**
     * The toolbar's navigation (back) button, the whole toolbar when it has none. The button has no
     * id, so it is found by a content description set for a moment.
     */
    public static TutorialTarget create(Toolbar toolbar, String title, String description) {
        CharSequence previous = toolbar.getNavigationContentDescription();
        // The marker is a string no other view's description should match, so the search finds
        // only the navigation button.
        String marker = "tutorial-navigation-target";
        toolbar.setNavigationContentDescription(marker);
        ArrayList<View> found = new ArrayList<>();
        toolbar.findViewsWithText(found, marker, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The previous description is put back right after the search, so the button's
        // accessibility text is unchanged; found still holds the view itself.
        toolbar.setNavigationContentDescription(previous);
        return forView(found.isEmpty() ? toolbar : found.get(0), title, description);
    }

    /** The colour of the large circle that carries the text. */
    public TutorialTarget setPrimaryColor(int colorRes) {
        // The value goes to TapTarget.outerCircleColor, which takes a colour resource id, not a
        // colour int.
        tapTarget.outerCircleColor(colorRes);
        return this;
    }

    public TutorialTarget setCircleColor(int colorRes) {
        // setCircleColor and backgroundColor are other names for setPrimaryColor; all three set
        // the same outer colour, and the last call wins.
        return setPrimaryColor(colorRes);
    }

    public TutorialTarget backgroundColor(int colorRes) {
        return setPrimaryColor(colorRes);
    }

    /** The colour of the small circle around the target. */
    public TutorialTarget setSecondaryColor(int colorRes) {
        tapTarget.targetCircleColor(colorRes);
        return this;
    }

    public TutorialTarget targetColor(int colorRes) {
        // This is another name for setSecondaryColor and sets the same target circle colour.
        return setSecondaryColor(colorRes);
    }

    public TutorialTarget setTextColor(int colorRes) {
        tapTarget.textColor(colorRes);
        return this;
    }

    /** With true, the target circle is left clear so the view shows through it. */
    public TutorialTarget setTransparent(boolean transparent) {
        tapTarget.transparentTarget(transparent);
        return this;
    }

    /** The target circle's radius in dp. */
    public TutorialTarget setTargetRadius(int radius) {
        tapTarget.targetRadius(radius);
        return this;
    }

    public TutorialTarget setId(int id) {
        // The id is stored on the TapTarget, which returns it from id(); TutorialHelper itself
        // matches steps by position, not by this id.
        tapTarget.id(id);
        return this;
    }

    public TutorialTarget id(int id) {
        return setId(id);
    }

    public TutorialTarget icon(Drawable icon) {
        tapTarget.icon(icon);
        return this;
    }

    public TutorialTarget drawShadow(boolean drawShadow) {
        tapTarget.drawShadow(drawShadow);
        return this;
    }

    /** With true, a tap outside the circles cancels the tutorial. */
    public TutorialTarget cancelable(boolean cancelable) {
        tapTarget.cancelable(cancelable);
        return this;
    }

    /** With true, the target's icon is drawn in the outer circle's colour. */
    public TutorialTarget tintTarget(boolean tintTarget) {
        tapTarget.tintTarget(tintTarget);
        return this;
    }

    /** Targets queued in one TutorialHelper are shown lowest priority first. */
    public TutorialTarget setPriority(int priority) {
        // Only TutorialHelper reads priority; TutorialSequence shows a single target and ignores
        // it.
        this.priority = priority;
        return this;
    }
}
