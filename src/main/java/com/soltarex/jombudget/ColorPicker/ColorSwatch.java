/*
 * Builds one palette cell: a frame holding the inflated swatch layout, whose image is tinted with
 * a single color and whose checkmark is shown or hidden, and which reports that color to an
 * OnColorSelectedListener when clicked. The constructor stores the color and listener, inflates
 * the layout into itself, looks up both image views, then tints, checks and registers itself as
 * its own click listener.
 */
package com.soltarex.jombudget.ColorPicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soltarex.jombudget.R;

public class ColorSwatch extends FrameLayout implements View.OnClickListener
{
    private ImageView swatchView;
    private ImageView checkView;
    private int       color;

    /**
     * May be null; clicks are then ignored by onClick.
     */
    private OnColorSelectedListener listener;

    public ColorSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener)
    {
        super(context);
        this.color = color;
        this.listener = listener;

        // Configure view
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.color_picker_swatch, this);
        // Both lookups must come before setColor and setChecked below, which dereference these
        // fields.
        swatchView = (ImageView) findViewById(R.id.color_picker_swatch);
        checkView = (ImageView) findViewById(R.id.color_picker_checkmark);

        // Configure UI
        setColor(color);
        setChecked(checked);
        setOnClickListener(this);
    }

    private void setChecked(boolean checked)
    {
        // GONE rather than INVISIBLE, so a hidden checkmark takes no layout space.
        if (checked)
            checkView.setVisibility(View.VISIBLE);
        else
            checkView.setVisibility(View.GONE);
    }

    /* Interfaces */

    @Override
    public void onClick(View view)
    {
        if (listener != null)
            listener.onColorSelected(this.color);
    }

    protected void setColor(int color)
    {
        Resources res = getContext().getResources();
        // Single-layer array: the swatch shape drawable becomes the only layer that SwatchDrawable
        // tints with the color.
        Drawable[] colorDrawables = new Drawable[]{
                res.getDrawable(R.drawable.color_picker_swatch)
        };
        SwatchDrawable colorDrawable = new SwatchDrawable(colorDrawables, color);
        swatchView.setImageDrawable(colorDrawable);
    }

    /* Interface */

    public interface OnColorSelectedListener
    {
        /**
         * Called when a specific color has been selected.
         */
        void onColorSelected(int color);
    }
}
