/*
 * Opens WelcomeActivity as soon as it is created and finishes itself, so the splash layout is set
 * but this screen leaves the back stack immediately.
 */
package com.soltarex.jombudget.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soltarex.jombudget.R;

public class SplashScreenActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }
}
