/*
 * Shows a static about screen: it tints the status bar on Lollipop and later, then fills the name,
 * version and author views, putting the current calendar year before the author text.
 */
package com.soltarex.jombudget.Activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.soltarex.jombudget.R;

import java.util.Calendar;

public class AboutUsActivity extends Activity {

    private TextView nameView, versionView, authorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // Colour the status bar on Lollipop and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorBlueBlack));
        }

        // These ids must exist in activity_about_us, because findViewById runs after
        // setContentView and a missing id would give null and crash on setText.
        nameView = (TextView) findViewById(R.id.finexName);
        versionView = (TextView) findViewById(R.id.finexVersion);
        authorView = (TextView) findViewById(R.id.finexAuthor);

        // The year comes from the device clock and default time zone each time the screen opens,
        // so the author line follows the current year.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        nameView.setText("FinEX - Financial Expenses");
        versionView.setText("Version " + "1.5.5");
        authorView.setText(year+" - Example Studio");

    }
}
