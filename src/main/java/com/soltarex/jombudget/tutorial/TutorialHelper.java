/*
 * Collects TutorialTarget objects, then start sorts a copy by priority, passes their TapTargets to
 * one TapTargetSequence and turns its callbacks into both of the TutorialListener's callback sets.
 * The sequence's callbacks give only the library's TapTarget, so the anonymous listener keeps its
 * own index, current, into the sorted copy and advances it on every step. Notices that a target is
 * shown are posted to the main looper rather than called directly.
 */
package com.soltarex.jombudget.tutorial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Queues tutorial targets and shows them one after another (a TapTargetSequence). Tapping a
 * target goes on to the next one; tapping outside a cancelable target ends the tutorial.
 */
public class TutorialHelper {

    /**
     * Callers take either of two sets of callbacks, so every one has an empty default:
     * onStep / onCancel / onFinish, or onTargetShown / onTargetDismissed / onComplete.
     */
    public interface TutorialListener {
        /** The target was tapped (clickedOnTarget true) and the tutorial goes on. */
        default void onStep(TutorialTarget target, boolean clickedOnTarget) {
        }

        /** The tutorial was cancelled while this target was shown. */
        default void onCancel(TutorialTarget target) {
        }

        /** The last target was tapped. */
        default void onFinish() {
        }

        default void onTargetShown(TutorialTarget target) {
        }

        /** isClicked is true when the target was tapped, false when the tutorial was cancelled. */
        default void onTargetDismissed(TutorialTarget target, boolean isClicked) {
        }

        default void onComplete() {
        }
    }

    private final Activity activity;
    /**
     * These are the pending targets for the next start. start copies and clears the list, so
     * targets added during a run wait for the following start.
     */
    private final List<TutorialTarget> targets = new ArrayList<>();
    private TutorialListener listener;

    public TutorialHelper(Activity activity) {
        this.activity = activity;
    }

    public void addTarget(TutorialTarget target) {
        targets.add(target);
    }

    /**
     * The listener is read when each callback comes, so it may be set after start().
     */
    public void setListener(TutorialListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the queued targets, lowest priority first, and empties the queue for the next run.
     */
    public void start() {
        // With no targets queued, nothing is shown and no callback fires, not even onComplete.
        if (targets.isEmpty()) {
            return;
        }
        // A private copy keeps the running sequence's indexes stable even if addTarget is called
        // while it runs.
        final List<TutorialTarget> running = new ArrayList<>(targets);
        targets.clear();
        // Collections.sort is stable, so targets with equal priority (0 by default) keep the order
        // they were added in.
        Collections.sort(running, new Comparator<TutorialTarget>() {
            @Override
            public int compare(TutorialTarget first, TutorialTarget second) {
                return Integer.compare(first.priority, second.priority);
            }
        });
        List<TapTarget> tapTargets = new ArrayList<>();
        for (TutorialTarget target : running) {
            tapTargets.add(target.tapTarget);
        }

        new TapTargetSequence(activity).targets(tapTargets).listener(new TapTargetSequence.Listener() {
            // This is the index in running of the target now on screen. The sequence walks
            // tapTargets in the same order, so running.get(current) is the target the library just
            // reported.
            private int current = 0;

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                // The post-increment reads the target just dismissed, then points current at the
                // next one. With three targets, current is 3 after the third step, so no
                // onTargetShown is posted.
                TutorialTarget target = running.get(current++);
                if (listener != null) {
                    listener.onStep(target, targetClicked);
                    listener.onTargetDismissed(target, targetClicked);
                }
                if (current < running.size()) {
                    notifyShown(running.get(current));
                }
            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {
                // current was not advanced for this target, so it still names the one that was on
                // screen when the tutorial was cancelled.
                TutorialTarget target = running.get(current);
                if (listener != null) {
                    listener.onCancel(target);
                    listener.onTargetDismissed(target, false);
                }
            }

            @Override
            public void onSequenceFinish() {
                if (listener != null) {
                    listener.onFinish();
                    listener.onComplete();
                }
            }
        }).start();
        // Only the first target is announced here; the later ones are announced from
        // onSequenceStep.
        notifyShown(running.get(0));
    }

    /** Posted, so that a listener set just after start() hears about the first target. */
    private void notifyShown(final TutorialTarget target) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTargetShown(target);
                }
            }
        });
    }
}
