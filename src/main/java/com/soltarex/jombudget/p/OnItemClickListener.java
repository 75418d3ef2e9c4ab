/*
 * Callback contract for reporting a click on a list item by its position.
 */
package com.soltarex.jombudget.p;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
