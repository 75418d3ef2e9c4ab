package com.soltarex.jombudget.Activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;

/**
 * TEMPORARY build shim, not part of the app: the real MainActivity (src/main, issue 17) and the
 * pages it opens reference each other, so none of them could compile before all do. This shim
 * holds only what the pages call on MainActivity, so that each page can come into the build and
 * be tested on its own. Issue 17 brings the real MainActivity in and deletes the shim/ folder.
 * (It lies outside its package folder so that the pom's exclusion of the real file misses it.)
 */
public class MainActivity extends AppCompatActivity {
    public static FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(new AppPreferences(this).getThemeStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        fab = (FloatingActionButton) findViewById(R.id.fab);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public void loadCurrentAccount() {
    }

    public void setHeaderText(boolean fromHtml, String title, String subtitle) {
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setSubtitle(subtitle);
    }
}
