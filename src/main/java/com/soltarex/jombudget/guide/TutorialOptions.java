/*
 * Holds the look and end rules of one guide step. TutorialSequence reads these package-private
 * fields directly: it reads cancelable, backgroundColor, shape and cornerRadius when it builds the
 * highlight, and it reads skippable each time the text circle is tapped.
 */
package com.soltarex.jombudget.guide;

/**
 * How a guide step looks and which taps end it. The setters chain.
 */
public class TutorialOptions {

    /**
     * The outline kept clear around the guided view. TapTargetView's highlight is a circle: for
     * ROUNDED_RECTANGLE it is made large enough to hold the view with its rounded corners.
     */
    public enum ShapeType {
        CIRCLE, ROUNDED_RECTANGLE
    }

    /**
     * Boxed so that null can mean unset. In that case show leaves the highlight's own default
     * colour.
     */
    Integer backgroundColor;
    /**
     * Both default to true, so a step shown with default options can be ended by either kind of
     * tap.
     */
    boolean skippable = true;
    boolean cancelable = true;
    ShapeType shape = ShapeType.CIRCLE;
    /**
     * Read only with ROUNDED_RECTANGLE. At 0, the highlight is the circle through the view's four
     * corners.
     */
    int cornerRadius;

    /** The colour (a colour value, not a resource id) of the circle that carries the text. */
    public TutorialOptions setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    /** With true, a tap on the text circle ends the step. */
    public TutorialOptions setSkippable(boolean skippable) {
        this.skippable = skippable;
        return this;
    }

    /** With true, a tap outside the circles or the back key ends the step. */
    public TutorialOptions setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TutorialOptions setShape(ShapeType shape) {
        this.shape = shape;
        return this;
    }

    /** The corner radius of a ROUNDED_RECTANGLE, in dp. */
    public TutorialOptions setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }
}
