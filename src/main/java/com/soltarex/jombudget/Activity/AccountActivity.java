/*
 * Hosts AccountEditFragment to create or edit an account and passes the outcome back to the caller
 * as an activity result. onCreate sets the "new" title first, and setEditTitle replaces it only
 * when the intent names an existing account. The intent extras are forwarded to the fragment as
 * arguments. The fragment reports through onAccountSaved, and back or the close icon always
 * returns RESULT_CANCELED.
 */
package com.soltarex.jombudget.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.fragment.AccountEditFragment;
import com.soltarex.jombudget.model.LedgerEntry;

public class AccountActivity extends AppCompatActivity
        implements AccountEditFragment.AccountSaveListener {

    /**
     * The missing-extra default of 0 and any non-positive id keep the "new account" title. An id
     * such as 5 triggers a database lookup, and the title switches only if that returns an entry
     * whose own id is above zero.
     */
    private void setEditTitle(Toolbar toolbar) {
        int id = getIntent().getIntExtra("ACCOUNT_PARAM_KEY", 0);

        if (id > 0) {
            AccountDao accountDao = new AccountDao(this);
            LedgerEntry ledgerEntry = accountDao.getAccount(id);
            if (ledgerEntry != null && ledgerEntry.getId() > 0) {
                toolbar.setTitle(getString(R.string.accountEdit));
            }
        }
    }

    /**
     * Called by the fragment after it tries to save. true becomes RESULT_OK and false becomes
     * RESULT_CANCELED, so the caller can tell whether to refresh. Either way an empty intent is
     * attached and the activity closes.
     */
    @Override
    public void onAccountSaved(boolean success) {
        Intent returnIntent = new Intent();
        if (success) {
            setResult(RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CANCELED, returnIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_activity);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_account);
        // Must run before setEditTitle so that the edit title can override it, and before
        // setSupportActionBar so the toolbar shows it.
        toolbar.setTitle(getString(R.string.accountNew));
        setSupportActionBar(toolbar);

        setEditTitle(toolbar);

        // The close drawable is wrapped before tinting so the white tint applies to a tint-capable
        // copy. It then replaces the default up arrow.
        Drawable icon = ResourcesCompat.getDrawable(getResources(),  R.drawable.ic_close, null);
        icon = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(icon, Color.WHITE);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(icon);
        }

        Bundle bundle = getIntent().getExtras();
        AccountEditFragment accountEditFragment = new AccountEditFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (bundle != null) {
            // Without extras the fragment gets no arguments, which it must treat as a new account.
            accountEditFragment.setArguments(bundle);
        }
        // On re-creation the fragment manager restores the fragment already added.
        if (savedInstanceState == null) ft.add(R.id.content_main_activity, accountEditFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_account_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        boolean result;
        // The toolbar's home (close) icon takes the same path as the back key, which sets
        // RESULT_CANCELED.
        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
