package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's chart description (com.github.mikephil.charting, not served here).
 * The app only switches it off.
 */
public class Description extends ComponentBase {
}
