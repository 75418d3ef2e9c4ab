/*
 * Shows a dialog of twelve preset colors over the activity and lets the user pick the app theme
 * color. The current choice lives in selectedColor: it starts as the stored preference, or the
 * first palette color when the stored value is 0, and each swatch tap replaces it. OK writes it to
 * AppPreferences and returns RESULT_OK, while No and the Back key close without saving.
 */
package com.soltarex.jombudget.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.soltarex.jombudget.ColorPicker.ColorPickerPalette;
import com.soltarex.jombudget.ColorPicker.ColorSwatch;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.util.AppHelper;

public class ThemeActivity extends Activity {

    private AppHelper resourceHelper;
    private AppPreferences themePreferences;
    private int selectedColor;

    /**
     * Back reaching the activity reports RESULT_CANCELED so the caller knows no color was saved.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.resourceHelper = new AppHelper(this);
        this.themePreferences = new AppPreferences(this);
        // Colors are resolved from resources through AppHelper; the first entry doubles as the
        // default when no theme color has been stored.
        final int[] colors = {
                resourceHelper.getColorValue(R.color.colorPrimary),
                resourceHelper.getColorValue(R.color.indigoPrimary),
                resourceHelper.getColorValue(R.color.pinkPrimary),
                resourceHelper.getColorValue(R.color.yellowPrimary),
                resourceHelper.getColorValue(R.color.purplePrimary),
                resourceHelper.getColorValue(R.color.tealPrimary),
                resourceHelper.getColorValue(R.color.redPrimary),
                resourceHelper.getColorValue(R.color.greenPrimary),
                resourceHelper.getColorValue(R.color.orangePrimary),
                resourceHelper.getColorValue(R.color.bgreyPrimary),
                resourceHelper.getColorValue(R.color.brownPrimary),
                resourceHelper.getColorValue(R.color.dpurplePrimary)
        };


        final ColorPickerPalette palette = (ColorPickerPalette) LayoutInflater
                .from(this).inflate(R.layout.color_picker, null);

        // Each tap records the color and passes the full array again with it, so the palette
        // redraws with the new swatch marked as selected.
        palette.configure(colors.length, 6,
                new ColorSwatch.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        selectedColor = color;
                        palette.setColors(colors, color);

                    }
                }
        );

        // A stored value of 0 is treated as no saved choice.
        if (themePreferences.getThemeColor() == 0) {
            selectedColor = colors[0];
            palette.setColors(colors, selectedColor);
        } else {
            selectedColor = themePreferences.getThemeColor();
            palette.setColors(colors, selectedColor);
        }

        AlertDialog.Builder themeDialog = new AlertDialog.Builder(this);
        themeDialog
                .setTitle(R.string.color_picker_default_title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        // Only this button writes the preference; the color saved is whatever the
                        // palette last reported.
                        themePreferences.setThemeColor(selectedColor);
                        resourceHelper.showShortToast(getString(R.string.toast_save_color_selected));
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_CANCELED, intent);
                        finish();
                    }
                })
                .setView(palette)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            finish();
                        }
                        return true;
                    }
                })
                .create()
                .show();
    }


}
