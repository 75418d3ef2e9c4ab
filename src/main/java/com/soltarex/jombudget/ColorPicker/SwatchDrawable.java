/*
 * Tints its layers with a base color and switches to a darker tint while the view is pressed or
 * focused. The framework calls onStateChange on drawable state changes because isStateful reports
 * true.
 */
package com.soltarex.jombudget.ColorPicker;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Layer drawable that tints a swatch with its color and darkens it while pressed or focused.
 */
public class SwatchDrawable extends LayerDrawable
{
    private int baseColor;

    public SwatchDrawable(Drawable[] layers, int baseColor)
    {
        super(layers);
        this.baseColor = baseColor;
    }

    private static int darken(int color)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales only the HSV value by 0.7, so pure red (255,0,0) with value 1.0 becomes value
        // 0.7, about (178,0,0). Hue and saturation are kept, and the result is fully opaque.
        hsv[2] = hsv[2] * 0.7f;
        return Color.HSVToColor(hsv);
    }

    @Override
    public boolean isStateful()
    {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] states)
    {
        boolean stateful = false;

        for (int state : states)
        {
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused)
            {
                stateful = true;
                break;
            }
        }

        if (stateful)
        {
            // SRC_ATOP paints the color only over the layer's existing pixels, keeping the
            // swatch's shape and transparent corners.
            super.setColorFilter(darken(baseColor), PorterDuff.Mode.SRC_ATOP);
        } else
        {
            super.setColorFilter(baseColor, PorterDuff.Mode.SRC_ATOP);
        }

        return super.onStateChange(states);
    }
}
