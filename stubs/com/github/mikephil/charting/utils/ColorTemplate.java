package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's colour sets (com.github.mikephil.charting, not served here). The
 * colours are this stand-in's own choice: a strong set and a pastel set.
 */
public class ColorTemplate {

    public static final int[] MATERIAL_COLORS = {
            0xFF26A69A, 0xFF42A5F5, 0xFFFFA726, 0xFFEF5350
    };

    public static final int[] VORDIPLOM_COLORS = {
            0xFFB2DFDB, 0xFFFFF59D, 0xFFFFCC80, 0xFFBBDEFB, 0xFFF8BBD0
    };
}
