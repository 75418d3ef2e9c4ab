package com.soltarex.jombudget.LibraryProgressbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's horizontal progress bar: an optional icon (the layout's android:src) before a bar with
 * round corners, whose filled part takes the progress colour, with a text over the bar. Max and
 * progress are amounts (BudgetAdapter, SummaryAdapter, ReportCategoryAdapter); the bar shows their
 * ratio, full when the progress reaches or passes the max.
 */
public class IconRoundCornerProgressBar extends LinearLayout {

    private static final int SCALE = 1000;

    private ProgressBar bar;
    private TextView text;
    private float max;
    private float progress;

    public IconRoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public IconRoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
        Drawable iconDrawable = a.getDrawable(0);
        a.recycle();
        if (iconDrawable != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(iconDrawable);
            int size = (int) (24 * density);
            LayoutParams iconParams = new LayoutParams(size, size);
            iconParams.rightMargin = (int) (4 * density);
            addView(icon, iconParams);
        }

        FrameLayout frame = new FrameLayout(context);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(SCALE);
        float radius = 8 * density;
        GradientDrawable track = new GradientDrawable();
        track.setCornerRadius(radius);
        track.setColor(Color.LTGRAY);
        GradientDrawable fill = new GradientDrawable();
        fill.setCornerRadius(radius);
        fill.setColor(Color.WHITE);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track,
                new ClipDrawable(fill, Gravity.START, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        bar.setProgressDrawable(layers);
        frame.addView(bar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (16 * density),
                Gravity.CENTER_VERTICAL));
        text = new TextView(context);
        text.setTextSize(11);
        text.setTextColor(Color.WHITE);
        frame.addView(text, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(frame, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setProgressColor(int color) {
        bar.setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setMax(float max) {
        this.max = max;
        update();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        update();
    }

    public void setProgressText(String progressText) {
        text.setText(progressText);
    }

    private void update() {
        int value = 0;
        if (max > 0 && progress > 0) {
            value = Math.round(Math.min(progress, max) / max * SCALE);
        }
        bar.setProgress(value);
    }
}
