/*
 * Stand-in for the Android Tooltips library (com.tooltip.Tooltip and its Builder), which is not
 * served here. A tooltip is a small popup under its anchor view holding the text on a
 * round-cornered coloured background; a cancelable one closes on a touch outside it.
 */
package com.tooltip;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    /**
     * The popup stays private and this class has no dismiss(), so a tooltip built not cancelable
     * stays up, while the library's Tooltip can be dismissed.
     */
    private final PopupWindow popup;

    private Tooltip(Builder builder) {
        float density = builder.anchor.getResources().getDisplayMetrics().density;
        TextView text = new TextView(builder.anchor.getContext());
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        int padding = (int) (8 * density);
        text.setPadding(padding, padding, padding, padding);

        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(builder.cornerRadius);
        text.setBackground(background);

        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(builder.cancelable);
        popup.setFocusable(builder.cancelable);
    }

    public static class Builder {
        private final View anchor;
        private String text = "";
        private boolean cancelable;
        private int backgroundColor = Color.DKGRAY;
        private int textColor = Color.WHITE;
        private float cornerRadius;

        public Builder(View anchor) {
            this.anchor = anchor;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /** true: a touch outside the tooltip closes it. */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder setCornerRadius(float radius) {
            this.cornerRadius = radius;
            return this;
        }

        /** Builds the tooltip and shows it under the anchor. */
        public Tooltip show() {
            Tooltip tooltip = new Tooltip(this);
            tooltip.popup.showAsDropDown(anchor);
            return tooltip;
        }
    }
}
