package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's chart component base (com.github.mikephil.charting, not served
 * here): a part of a chart that can be switched on or off.
 */
public abstract class ComponentBase {

    /**
     * Only this switch is kept; the library's component base also holds offsets, text size and
     * colour.
     */
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
