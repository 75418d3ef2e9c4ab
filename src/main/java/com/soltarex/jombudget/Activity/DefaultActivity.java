/*
 * Acts as a shell that places a DefaultCurrencyFragment into its content area and passes the
 * launching intent's extras to it as fragment arguments.
 */
package com.soltarex.jombudget.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.fragment.DefaultCurrencyFragment;

public class DefaultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // On recreation the fragment manager restores the fragment it already holds, so the
        // fragment is added only on a fresh start to avoid stacking a second copy.
        if (savedInstanceState == null) {
            Fragment fragment= new DefaultCurrencyFragment();
            fragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_default, fragment)
                    .commit();
        }
    }
}
