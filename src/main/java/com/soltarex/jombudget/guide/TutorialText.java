/*
 * Holds the text of a guide step. TutorialSequence reads both fields directly, and either may stay
 * null.
 */
package com.soltarex.jombudget.guide;

/**
 * The title and description of a guide step.
 */
public class TutorialText {

    String title;
    String description;

    public TutorialText setTitle(String title) {
        this.title = title;
        return this;
    }

    public TutorialText setDescription(String description) {
        this.description = description;
        return this;
    }
}
