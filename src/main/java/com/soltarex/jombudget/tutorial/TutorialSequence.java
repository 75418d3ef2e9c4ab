/*
 * Wraps TapTargetView.showFor so that callbacks receive a TutorialSequence, not the library's
 * view. The private constructor leaves showFor as the only way to build one. showFor fills the
 * wrapper's view field from the library's return value, and the anonymous listener passes each
 * library callback, with the wrapper, to the caller's TutorialSequenceListener.
 */
package com.soltarex.jombudget.tutorial;

import android.app.Activity;

import com.getkeepsafe.taptargetview.TapTargetView;

/**
 * A single tutorial target shown at once (a TapTargetView), with its own listener.
 */
public class TutorialSequence {

    /**
     * Callbacks of a shown target. By default a tap on the target dismisses it; an override that
     * calls super keeps that.
     */
    public static class TutorialSequenceListener {
        public void onTargetClick(TutorialSequence sequence) {
            sequence.view.dismiss(true);
        }

        /** userInitiated is true when a tap dismissed the target. */
        public void onTargetDismissed(TutorialSequence sequence, boolean userInitiated) {
        }
    }

    private TapTargetView view;

    private TutorialSequence() {
    }

    public static TutorialSequence showFor(Activity activity, TutorialTarget target, final TutorialSequenceListener listener) {
        final TutorialSequence sequence = new TutorialSequence();
        // listener must not be null, because each callback calls it directly.
        sequence.view = TapTargetView.showFor(activity, target.tapTarget, new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                listener.onTargetClick(sequence);
            }

            @Override
            public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                listener.onTargetDismissed(sequence, userInitiated);
            }
        });
        return sequence;
    }
}
