/*
 * Checks the colour picker that ThemeActivity shows in an AlertDialog when it starts. Swatches are
 * found through their accessibility text with a depth-first search over the dialog's view tree.
 * Their colours are read by drawing each swatch into a bitmap. A tap moves the check mark, and the
 * OK or Cancel button then decides what reaches AppPreferences and the activity result. The first
 * test also builds a later screen to confirm that the stored theme is applied to it.
 */
package com.soltarex.jombudget.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.soltarex.jombudget.ColorPicker.ColorSwatch;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    /** The swatch whose accessibility text is the given one ("Colour 6" is the sixth colour). */
    static View findByDescription(View view, String description) {
        // String.valueOf turns a missing description into the text "null", so views with no
        // description never match a real swatch label.
        if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        // Children are searched in order and the first match anywhere in a subtree wins. Null
        // means no view in the tree carries the text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByDescription(((ViewGroup) view).getChildAt(i), description);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Swatch n (1-12) of the palette, checked or not. */
    private static View swatch(ThemeActivity activity, View root, int n) {
        // A checked swatch carries a different description from an unchecked one, so both forms
        // are tried. That way swatch n is found whichever state it is in, and null comes back only
        // if neither text exists.
        View swatch = findByDescription(root, activity.getString(R.string.color_swatch_description, n));
        return swatch != null ? swatch : findByDescription(root, activity.getString(R.string.color_swatch_description_selected, n));
    }

    /** The colour drawn at the middle of swatch n. */
    private static int drawnColour(ThemeActivity activity, View root, int n) {
        View image = swatch(activity, root, n).findViewById(R.id.color_picker_swatch);
        // The bitmap has the swatch image's laid-out size. A view that was never laid out has zero
        // size, and createBitmap refuses to make a zero-sized bitmap.
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(bitmap));
        // Reads the single pixel at the centre of the drawn image.
        return bitmap.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w320dp-h533dp")
    public void choosingAColourStoresItAndItsTheme() {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();

        // Twelve small swatches, the first (the default colour) checked, each drawn in its own colour.
        View first = findByDescription(root, activity.getString(R.string.color_swatch_description_selected, 1));
        assertTrue(first instanceof ColorSwatch);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.color_swatch_small), first.getLayoutParams().width);
        Set<Integer> drawn = new HashSet<>();
        for (int n = 1; n <= 12; n++) drawn.add(drawnColour(activity, root, n));
        // All twelve centre colours go into a set, so a size of 12 proves no two swatches share a
        // colour.
        assertEquals(12, drawn.size());
        assertEquals(ContextCompat.getColor(activity, R.color.tealPrimary), drawnColour(activity, root, 6));
        // Six columns fit in the dialog on a 320dp-wide screen: both ends of a row are shown whole.
        for (int n : new int[]{1, 6}) {
            View swatch = swatch(activity, root, n);
            Rect shown = new Rect();
            // getGlobalVisibleRect is false when nothing of the view is on screen. A visible width
            // equal to the full width means the swatch is not clipped.
            assertTrue(swatch.getGlobalVisibleRect(shown));
            assertEquals(swatch.getWidth(), shown.width());
        }

        // The sixth colour is teal; the tap moves the check mark, OK stores it.
        findByDescription(root, activity.getString(R.string.color_swatch_description, 6)).performClick();
        assertTrue(findByDescription(root, activity.getString(R.string.color_swatch_description_selected, 6)) != null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the OK click posts before the preferences and result are read.
        shadowOf(Looper.getMainLooper()).idle();

        AppPreferences preferences = new AppPreferences(activity);
        assertEquals(ContextCompat.getColor(activity, R.color.tealPrimary), preferences.getThemeColor());
        assertEquals(R.style.AppTheme_Teal, preferences.getThemeStyle());
        assertEquals(activity.getString(R.string.toast_save_color_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // The next screen started takes the teal theme.
        PinProtectedActivity next = Robolectric.buildActivity(PinProtectedActivity.class).setup().get();
        TypedValue primary = new TypedValue();
        // With resolveRefs set to true, colorPrimary is followed through the theme to its colour
        // value, which must equal the stored teal.
        next.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(preferences.getThemeColor(), primary.data);
    }

    @Test
    public void cancellingStoresNothing() {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        findByDescription(dialog.getWindow().getDecorView(), activity.getString(R.string.color_swatch_description, 3)).performClick();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping swatch 3 and then Cancel leaves the theme colour at 0, the value read when
        // nothing was stored, and the result at RESULT_CANCELED.
        assertEquals(0, new AppPreferences(activity).getThemeColor());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
