package com.soltarex.jombudget.ColorPicker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.soltarex.jombudget.R;

/**
 * Custom view for the palette of available colors and sizes.
 *
 */
public class ColorPickerPalette extends TableLayout
{
    /**
     * Each swatch keeps the listener it was built with, so set this through configure before
     * calling setColors.
     */
    public ColorSwatch.OnColorSelectedListener listener;

    /**
     * Must be at least 1 and set by configure before setColors. Every row is padded to this many
     * cells.
     */
    private int columnCount;

    private String descriptionFormat;
    private String selectedDescriptionFormat;

    private int swatchSize;
    private int swatchMargin;

    public ColorPickerPalette(Context context)
    {
        super(context);
    }

    public ColorPickerPalette(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Create and arrange color swatches into a grid (palette).
     *
     * @param size           Size of swatch. 1 selects the large size, anything else the small size.
     * @param columns        Number of columns in the palette.
     * @param listener       Listener for color swatch click.
     */
    public void configure(int size, int columns, ColorSwatch.OnColorSelectedListener listener)
    {
        columnCount = columns;
        Resources res = getResources();

        // The margin follows the same size choice, so large swatches also get the large margins.
        if (size == 1)
        {
            swatchSize = res.getDimensionPixelSize(R.dimen.color_swatch_large);
            swatchMargin = res.getDimensionPixelSize(R.dimen.color_swatch_margins_large);
        } else
        {
            swatchSize = res.getDimensionPixelSize(R.dimen.color_swatch_small);
            swatchMargin = res.getDimensionPixelSize(R.dimen.color_swatch_margins_small);
        }

        this.listener = listener;
        descriptionFormat = res.getString(R.string.color_swatch_description);
        selectedDescriptionFormat = res.getString(R.string.color_swatch_description_selected);
    }

    /**
     * Adds swatches to table in a serpentine format.
     *
     * @param colors          Set of colors to be added.
     * @param selectedColor   Currently selected color.
     */
    public void setColors(int[] colors, int selectedColor)
    {
        setColors(colors, selectedColor, null);
    }

    /**
     * Adds swatches to table in a serpentine format.
     *
     * @param colors           Set of colors to be added.
     * @param selectedColor    Currently selected color.
     * @param colorDescriptions (optional) List of color descriptions that match up with colors[].
     *                         Colors without a matching description get a generated one.
     */
    public void setColors(int[] colors, int selectedColor, String[] colorDescriptions)
    {
        // A null array leaves the current swatches in place. An empty array clears the table and
        // adds no row.
        if (colors != null)
        {
            // Initialize local vars
            this.removeAllViews();
            TableRow row = newRow();
            ColorSwatch swatch;
            int color;
            boolean isSelected;
            int rowNum = 0;
            int colCount = 0;
            int index = 0;

            // Create a new table of swatches from left to right, up to down
            for (int i = 0; i < colors.length; i++, index++, colCount++)
            {
                color = colors[i];
                // Every entry equal to selectedColor is checked, so duplicate colors all show the
                // checkmark.
                isSelected = color == selectedColor;

                // Create swatch
                swatch = createSwatch(color, selectedColor);
                setSwatchDescription(rowNum, index, colCount, isSelected, swatch, colorDescriptions);

                // Add to view
                addSwatch(row, swatch, rowNum);

                // Create a new row if column count has been reached
                if (colCount == columnCount - 1)
                {
                    addView(row);
                    row = newRow();
                    rowNum++;
                    // This is -1 because the loop header increments it back to 0 for the first
                    // cell of the new row.
                    colCount = -1;
                }
            }

            // Fill remaining empty columns with spacers so that everything's aligned
            if (colCount > 0)
            {
                // colCount is the number of swatches in the unfinished row. It is 0 when
                // colors.length is a multiple of columnCount. For example, 7 colors in 4 columns
                // leave 3, so one spacer is added. On an odd row the spacer lands at the left
                // edge.
                for (int i = colCount; i != columnCount; i++)
                {
                    ImageView disabledSwatch = createSpacer();
                    addSwatch(row, disabledSwatch, rowNum);
                }
                addView(row);
            }
        }
    }

    /* Private Functions */

    private TableRow newRow()
    {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TableRow row = new TableRow(getContext());
        row.setLayoutParams(lp);
        return row;
    }

    private ColorSwatch createSwatch(final int color, final int selectedColor)
    {
        ColorSwatch swatch = new ColorSwatch(getContext(), color, (color == selectedColor), listener);

        TableRow.LayoutParams lp = new TableRow.LayoutParams(swatchSize, swatchSize);
        lp.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
        swatch.setLayoutParams(lp);
        return swatch;
    }

    private void setSwatchDescription(int row, int index, int col, boolean isSelected, View swatch, String[] colorDescriptions)
    {
        String description;
        // Descriptions are matched by position in colors[]. When the array is shorter, the
        // remaining colors fall back to the generated text.
        if (colorDescriptions != null && colorDescriptions.length > index)
        {
            description = colorDescriptions[index];
        } else
        {
            // Calculate colorNumber because colors[] is drawn left to right, but swatches are added right to left (for odd-numbered rows in the table)
            int colorNumber = (row % 2 == 0) ? index + 1 : (row + 1) * columnCount - col;
            description = isSelected
                    ? String.format(selectedDescriptionFormat, colorNumber)
                    : String.format(descriptionFormat, colorNumber);
        }
        swatch.setContentDescription(description);
    }

    private static void addSwatch(TableRow row, View swatch, int rowNum)
    {
        // Even rows append, so they read left to right. Odd rows insert at the front, so they read
        // right to left, which gives the serpentine order.
        if (rowNum % 2 == 0)
            row.addView(swatch);
        else
            row.addView(swatch, 0);
    }

    // Empty spacer with the same size and margins as a swatch
    private ImageView createSpacer()
    {
        ImageView swatch = new ImageView(getContext());

        TableRow.LayoutParams lp = new TableRow.LayoutParams(swatchSize, swatchSize);
        lp.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
        swatch.setLayoutParams(lp);

        return swatch;
    }
}
