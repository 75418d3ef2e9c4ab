package com.soltarex.jombudget.Activity;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.soltarex.jombudget.R;

/**
 * Base of the add/edit screens (TemplateAddActivity, RecurringAddActivity): an AppCompatActivity
 * whose toolbar carries the save item (action_save_account) that the subclasses handle in
 * onOptionsItemSelected.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_account_menu, menu);
        return true;
    }
}
