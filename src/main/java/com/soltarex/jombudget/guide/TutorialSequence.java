/*
 * Shows one TapTargetView step over a view. from() starts the chain, the setters store trigger,
 * text and options, and showOn() posts the display to the view's queue. The dismissed flag, shared
 * by showOn, dismiss and the posted task, lets dismiss() cancel a step still waiting to show.
 * tapTargetView keeps the shown view so that dismiss can close it.
 */
package com.soltarex.jombudget.guide;

import android.app.Activity;
import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

/**
 * One guide step on a view (a TapTargetView): its text, its look, and what the user does to end
 * it. The setters chain.
 */
public class TutorialSequence {

    /** CLICK: a tap on the guided view ends the step and reaches the view as a click. */
    public enum TutorialTrigger {
        CLICK
    }

    private final Activity activity;
    /**
     * Null until set, so without CLICK a tap on the guided view only closes the step.
     */
    private TutorialTrigger trigger;
    private TutorialText text = new TutorialText();
    private TutorialOptions options = new TutorialOptions();
    private TapTargetView tapTargetView;
    private boolean dismissed;

    private TutorialSequence(Activity activity) {
        this.activity = activity;
    }

    public static TutorialSequence from(Activity activity) {
        return new TutorialSequence(activity);
    }

    public TutorialSequence setTrigger(TutorialTrigger trigger) {
        this.trigger = trigger;
        return this;
    }

    public TutorialSequence setText(TutorialText text) {
        this.text = text;
        return this;
    }

    public TutorialSequence setOptions(TutorialOptions options) {
        this.options = options;
        return this;
    }

    /**
     * Shows the step once the view has its size (it may not be laid out yet when this is called).
     */
    public void showOn(final View view) {
        // Cleared so that calling showOn after dismiss shows the step again.
        dismissed = false;
        view.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, so a dismiss between posting and running stops the
                // step.
                if (!dismissed) {
                    show(view);
                }
            }
        });
    }

    /** Ends the step if it is shown, and keeps a pending one from showing. */
    public void dismiss() {
        dismissed = true;
        if (tapTargetView != null) {
            tapTargetView.dismiss(false);
            tapTargetView = null;
        }
    }

    private void show(final View view) {
        TapTarget target = TapTarget.forView(view, text.title, text.description).cancelable(options.cancelable);
        if (options.backgroundColor != null) {
            target.outerCircleColorInt(options.backgroundColor);
        }
        if (options.shape == TutorialOptions.ShapeType.ROUNDED_RECTANGLE) {
            // The circle through the far points of the rounded corners holds the whole outline.
            float density = view.getResources().getDisplayMetrics().density;
            float corner = options.cornerRadius * density;
            // Example: for a 100x40 px view at density 2 with cornerRadius 8 dp, corner is 16 px,
            // giving hypot(50-16, 20-16) = hypot(34, 4) ≈ 34.23, plus 16 ≈ 50.23 px. The max(…, 0)
            // keeps a corner larger than half a side from giving a negative leg.
            double reach = Math.hypot(Math.max(view.getWidth() / 2f - corner, 0), Math.max(view.getHeight() / 2f - corner, 0)) + corner;
            // The radius is given in dp, so it is divided by density. Rounding up keeps the
            // outline inside: 50.23 / 2 ≈ 25.12 becomes 26.
            target.targetRadius((int) Math.ceil(reach / density));
        }
        tapTargetView = TapTargetView.showFor(activity, target, new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView targetView) {
                // Ends the step, then with CLICK passes the tap on, so the view's own click
                // handler still runs.
                targetView.dismiss(true);
                if (trigger == TutorialTrigger.CLICK) {
                    view.performClick();
                }
            }

            @Override
            public void onOuterCircleClick(TapTargetView targetView) {
                // When not skippable, a tap here leaves the step shown.
                if (options.skippable) {
                    targetView.dismiss(false);
                }
            }
        });
    }
}
