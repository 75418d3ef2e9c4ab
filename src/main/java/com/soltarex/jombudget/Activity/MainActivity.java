/*
 * Hosts the app's main screen: a navigation drawer whose items swap fragments into the content
 * area, and a toolbar whose title and subtitle show the selected account. onCreate applies the
 * saved theme before the base setup. It then refreshes the pro and trial flags, runs an update
 * check at most every five days, and schedules the currency-rate and recurring alarms only when
 * they are missing. Last, it wires the drawer, header and tutorial and shows MainFragment.
 * showFragment and setBackNavigation keep the back stack and the toolbar's drawer or up indicator
 * in step, and onBackPressed reads that stack. The selected account id, the billing start day and
 * the toolbar texts are kept in static AppState fields.
 */
package com.soltarex.jombudget.Activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltarex.jombudget.Helper.AlarmCurrencyRateReceiver;
import com.soltarex.jombudget.Helper.AlarmRecurringReceiver;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.Helper.NetworkUtils;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.fragment.AccountListFragment;
import com.soltarex.jombudget.fragment.FavouriteFragment;
import com.soltarex.jombudget.fragment.MainFragment;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.icons.DateUtils;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.pager.ChartPagerFragment;
import com.soltarex.jombudget.pager.GridPagerFragment;
import com.soltarex.jombudget.pager.ListPagerFragment;
import com.soltarex.jombudget.q.SettingsFragment;
import com.soltarex.jombudget.tutorial.TutorialHelper;
import com.soltarex.jombudget.tutorial.TutorialTarget;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util2.NumberUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private AppPreferences appPrefs;
    /**
     * Request code for ProLicenseActivity; onActivityResult matches it to refresh the drawer
     * header after an upgrade.
     */
    private static final int REQ_UPGRADE = 20001;
    /**
     * When a result with this code comes back as RESULT_OK, onActivityResult recreates the
     * activity.
     */
    public static final int REQ_THEME_COLOR = 30002;
    /**
     * Static, so it holds the button from the most recently created instance of this activity.
     */
    public static FloatingActionButton fab;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    /**
     * Guards setBackNavigation so the toolbar click listener is installed only once per switch
     * into up-arrow mode.
     */
    private boolean isBackButtonVisible = false;
    private Toolbar toolbar;
    private LinearLayout header;
    private TextView headerText;
    private LinearLayout buttonPremium;
    private ActionBar supportActionBar;
    /**
     * Time of the last back press on the exit screen, in milliseconds; a second press within 2000
     * ms of it closes the activity.
     */
    private long lastBack = 0;
    private AppHelper appHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appPrefs = new AppPreferences(this);
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would not use it.
        setTheme(appPrefs.getThemeStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appHelper = new AppHelper(this);
        // Must run before the ActionBarDrawerToggle is built, because the toggle is given this
        // toolbar.
        initializeToolbar();
        updateVersionPreference();
        saveTrialNoteFlag();
        checkAppUpdate();
        scheduleRateConversionAlarm();
        loadInitialDay();
        schedulePeriodicAlarms();
        fab = (FloatingActionButton) findViewById(R.id.fab);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the drawer icon to the drawer's current open or closed state.
        drawerToggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.getHeaderView(0);
        setupHeader(headerView);
        assignNavMenuColorTint();
        loadCurrentAccount();
        showTutorialIfNeeded();
        // Only on a fresh start; after recreation the fragment manager restores the shown fragment
        // itself.
        if (savedInstanceState == null) {
            showFragment(new MainFragment(), false, 0);
            navigationView.setCheckedItem(R.id.nav_home);
        }
    }

    private void initializeToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        supportActionBar = getSupportActionBar();
    }

    private void updateVersionPreference() {
        boolean isPro = appHelper.isProVersion();
        appPrefs.setPro(isPro);
    }

    private void saveTrialNoteFlag() {
        boolean isTrial = appHelper.isRenewalDue();
        appPrefs.setFreeTrial(isTrial);
    }

    private void checkAppUpdate() {
        // Skipped when the connection is not fast or update checks are turned off in preferences.
        if (!NetworkUtils.isConnectedFast(this) || !appPrefs.isUpdate()) return;

        String today = DateUtils.getToday();
        String lastCheckDate = appPrefs.getUpdateToday();
        boolean shouldCheck = false;

        // The first run only records today's date, so the first check can happen five days later
        // at the earliest.
        if (lastCheckDate.equals("")) {
            appPrefs.setUpdateToday(today);
        } else {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            Date date1, date2;
            try {
                date2 = fmt.parse(today);
                date1 = fmt.parse(lastCheckDate);
                // Both dates are parsed at midnight, so the difference is in whole days: a last
                // check five days before today gives 5 and triggers a check, and four days gives 4
                // and does not.
                long daysDiff = TimeUnit.DAYS.convert(date2.getTime() - date1.getTime(), TimeUnit.MILLISECONDS);
                if (daysDiff >= 5) {
                    shouldCheck = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (shouldCheck) {
            // Today's date is stored before the check runs, so the next check waits another five
            // days whatever its outcome.
            appPrefs.setUpdateToday(today);
            appHelper.checkForUpdate(false, true);
        }
    }

    private void scheduleRateConversionAlarm() {
        // The preference is set after scheduling, so later launches skip this step even though
        // onCreate calls it every time.
        if (!appPrefs.isCurrencyConversionAlarm()) {
            AlarmCurrencyRateReceiver alarmReceiver = new AlarmCurrencyRateReceiver();
            alarmReceiver.scheduleRateUpdates(this);
            appPrefs.setCurrencyConversionAlarm(true);
        }
    }

    private void loadInitialDay() {
        AppState.billingStartDay = appPrefs.getInitialDay();
    }

    // Schedules each recurring alarm only when no matching pending broadcast exists yet
    private void schedulePeriodicAlarms() {
        // With FLAG_NO_CREATE, getBroadcast returns null instead of creating a PendingIntent when
        // none exists with request code 103 and an equal intent. Code 104 below is checked the
        // same way for the second alarm.
        boolean alarmExist = (PendingIntent.getBroadcast(this, 103,
                new Intent(this, AlarmRecurringReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null);

        if (!alarmExist) {
            AlarmRecurringReceiver alarmReceiver = new AlarmRecurringReceiver();
            alarmReceiver.scheduleReminderAlarm(this);
        }

        boolean alarm2Exist = (PendingIntent.getBroadcast(this, 104,
                new Intent(this, AlarmRecurringReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null);

        if (!alarm2Exist) {
            AlarmRecurringReceiver alarmReceiver = new AlarmRecurringReceiver();
            alarmReceiver.scheduleRecurringAlarm(this);
        }
    }

    /**
     * A non-null title goes into the toolbar, wrapped in small tags and stored in
     * AppState.actionBarTitle only when fromHtml is true. A non-null subtitle is always parsed as
     * HTML and stored. A null subtitle clears the toolbar subtitle and leaves the stored one
     * unchanged.
     */
    public void setHeaderText(boolean fromHtml, String title, String subtitle) {
        if (title != null) {
            if (fromHtml) {
                AppState.actionBarTitle = title;
                if (getSupportActionBar() != null) {
                    // Html.fromHtml with a mode flag exists only from API 24; older devices use
                    // the single-argument form.
                    if (Build.VERSION.SDK_INT >= 24) {
                        getSupportActionBar().setTitle(Html.fromHtml("<small>" + title + "</small>", Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        getSupportActionBar().setTitle(Html.fromHtml("<small>" + title + "</small>"));
                    }
                }
            } else {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(title);
                }
            }
        }
        if (subtitle != null) {
            AppState.actionBarSubtitle = subtitle;
            if (Build.VERSION.SDK_INT >= 24) {
                getSupportActionBar().setSubtitle(Html.fromHtml("<small>" + subtitle + "</small>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                getSupportActionBar().setSubtitle(Html.fromHtml("<small>" + subtitle + "</small>"));
            }
        } else {
            // Clearing sets an empty string, so a subtitle from a previous account does not stay
            // on screen.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle("");
            }
        }
    }

    /**
     * The two header views are looked up in the drawer header, but the premium button is looked up
     * in the activity layout. Pro users get the full-version label and the drawer image; others
     * get a trial or basic label, a gradient and a visible upgrade button.
     */
    private void setupHeader(View parent) {
        headerText = (TextView) parent.findViewById(R.id.nav_header_title);
        header = (LinearLayout) parent.findViewById(R.id.nav_header);
        buttonPremium = (LinearLayout) findViewById(R.id.button_premium);
        if (appHelper.isProEnabled()) {
            String appName = getString(R.string.version_full);
            headerText.setText(appName);
            header.setBackground(appHelper.resolveDrawable(R.drawable.drawer_header));
            buttonPremium.setVisibility(View.GONE);
        } else {
            // The trial label is chosen when AppHelper reports a renewal due; otherwise the basic
            // label is shown.
            if (appHelper.isRenewalDue())
                headerText.setText(getString(R.string.version_trial));
            else
                headerText.setText(getString(R.string.version_basic));
            header.setBackground(appHelper.resolveDrawable(R.drawable.background_gradient1));
            buttonPremium.setVisibility(View.VISIBLE);
            buttonPremium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, ProLicenseActivity.class);
                    startActivityForResult(intent, REQ_UPGRADE);
                }
            });
        }
    }

    private void showTutorialIfNeeded() {
        // Shows the toolbar tutorial only after tutorial 1 has been marked shown and while
        // tutorial 2 has not.
        if (!appPrefs.isTutorialShown(2) && appPrefs.isTutorialShown(1)) {
            showTutorial(toolbar);
        }
    }

    private void showTutorial(Toolbar actionBarView) {
        int tutorialId = 1;
        // Resets the shown flag for tutorial id 1, the same id given to the target below.
        appPrefs.setTutorialShown(tutorialId, false);
        final TutorialHelper mTutorial = new TutorialHelper(this);
        mTutorial.addTarget(TutorialTarget.forView(actionBarView
                , appHelper.resolveString(R.string.tutorial_mainmenu_submitT)
                , appHelper.resolveString(R.string.tutorial_mainmenu_submitD))
                .setPrimaryColor(R.color.colorBlueDark).setSecondaryColor(R.color.colorOrange)
                .setId(tutorialId));
        mTutorial.start();
        mTutorial.setListener(new TutorialHelper.TutorialListener() {
            @Override
            public void onCancel(TutorialTarget tutorialTarget) {
            }

            @Override
            public void onStep(TutorialTarget tutorialTarget, boolean clickedOnTarget) {
            }

            @Override
            public void onFinish() {
                // When the tutorial finishes, the drawer opens so the user lands on the menu it
                // pointed at.
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first, and nothing else happens.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // The fragment tagged "21" is the only screen where back presses lead to the exit
            // prompt.
            Fragment cf = fm.findFragmentByTag("21");
            int backEntryCount = fm.getBackStackEntryCount();
            // showFragment always records its transaction on the back stack, so a normal root
            // screen leaves one entry. A count above one means screens were pushed on top, and
            // back pops one of them.
            if (backEntryCount > 1) {
                fm.popBackStack();
                if (backEntryCount == 1) setBackNavigation(false);
            } else {
                if (cf != null && cf.isVisible()) {
                    long current = System.currentTimeMillis();
                    // Example: a press at 10,000 ms shows the toast and stores 10,000; a press at
                    // 11,500 ms is within 2000 ms and finishes the activity; a press at 12,500 ms
                    // would show the toast again and store the new time.
                    if (current - lastBack > 2000) {
                        lastBack = current;
                        Toast.makeText(this, getString(R.string.activity_back_exit), Toast.LENGTH_SHORT).show();
                    } else {
                        supportFinishAfterTransition();
                    }
                } else {
                    // On any other screen, back returns to MainFragment and marks Home as checked
                    // in the drawer.
                    navigationView.setCheckedItem(R.id.nav_home);
                    Fragment fragment = new MainFragment();
                    showFragment(fragment, false, 0);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer is closed at once, and each fragment change is posted to run 200 or 250 ms
        // later, after the drawer has started closing.
        int id = item.getItemId();
        Fragment fragment;
        boolean addToBackStack = false;
        int fragId = 0;
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (id) {
            // Home and any id not listed below land here and show MainFragment under tag "0".
            default:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Fragment fragment = new MainFragment();
                        showFragment(fragment, false, 0);
                    }
                }, 200);
                break;
            case R.id.nav_account:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Fragment fragment = new AccountListFragment();
                        showFragment(fragment, false, 2);
                    }
                }, 250);
                break;
            case R.id.nav_transaction:
                // The transaction list receives KEY_MENU_PARAM set to "REMOVE" in its arguments.
                // The final copies below are needed because the anonymous Runnable can only
                // capture final locals.
                fragment = new ListPagerFragment();
                Bundle arguments = new Bundle();
                arguments.putString("KEY_MENU_PARAM", "REMOVE");
                fragment.setArguments(arguments);
                addToBackStack = false;
                fragId = 1;
                final Fragment tempFragment = fragment;
                final boolean isBackStack = addToBackStack;
                final int fragId2 = fragId;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFragment(tempFragment, isBackStack, fragId2);
                    }
                }, 250);
                break;
            case R.id.nav_reportByDate:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Fragment fragment = new GridPagerFragment();
                        showFragment(fragment, false, 5);
                    }
                }, 250);
                break;
            case R.id.nav_reportByCategory:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Fragment fragment = new ChartPagerFragment();
                        showFragment(fragment, false, 3);
                    }
                }, 250);
                break;
            case R.id.nav_favourite:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Fragment fragment = new FavouriteFragment();
                        showFragment(fragment, false, 6);
                    }
                }, 250);
                break;
            case R.id.nav_settings:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Fragment fragment = new SettingsFragment();
                        showFragment(fragment, false, 4);
                    }
                }, 250);
                break;
        }
        // Returning true shows the tapped item as selected in the drawer.
        return true;
    }

    /**
     * Replaces the content area with a fade animation and tags the fragment with fragId as a
     * string. With isBackStack false, every ROOT_TAG entry and everything above it is popped
     * first, so the new screen becomes the only root entry.
     */
    private void showFragment(Fragment fragment, boolean isBackStack, int fragId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (isBackStack) {
            setBackNavigation(true);
            fragmentTransaction.addToBackStack((String) null);
        } else {
            setBackNavigation(false);
            // POP_BACK_STACK_INCLUSIVE also removes the entry named ROOT_TAG itself, not only the
            // entries above it.
            fm.popBackStack("ROOT_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        int fade_in = android.R.anim.fade_in;
        int fade_out = android.R.anim.fade_out;
        fragmentTransaction.setCustomAnimations(fade_in, fade_out, fade_in, fade_out);
        fragmentTransaction.replace(R.id.content_main, fragment, String.valueOf(fragId));
        // Naming the entry ROOT_TAG lets the next root navigation pop back to it and clear
        // everything pushed since.
        fragmentTransaction.addToBackStack("ROOT_TAG");
        fragmentTransaction.commit();
    }

    /**
     * true swaps the drawer icon for an up arrow that calls onBackPressed; false restores the
     * drawer icon and removes that listener.
     */
    private void setBackNavigation(boolean allow) {
        if (allow) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            // The listener is set only on the first switch into up-arrow mode; the flag is cleared
            // when the drawer icon returns.
            if (!isBackButtonVisible) {
                drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                isBackButtonVisible = true;
            }
        } else {
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.setToolbarNavigationClickListener((View.OnClickListener) null);
            isBackButtonVisible = false;
        }
    }

    public void loadCurrentAccount() {
        boolean isOK = false;
        // The stored account map is read after initAccount. The chosen id is written to
        // AppState.selectedAccountId, and the account is looked up in the summaries so its code,
        // currency and formatted amount fill the toolbar.
        appPrefs.initAccount();
        HashMap<String, Integer> mapAcc = appPrefs.getAccountMap();
        if (mapAcc != null) {
            AppState.selectedAccountId = mapAcc.get("PEARLTECH_EBUDGET_KEY_ACCOUNT");
            final List<LedgerEntry> accountSummaryList = appHelper.getAccountSummaries();
            if (accountSummaryList != null) {
                for (LedgerEntry s : accountSummaryList) {
                    if (AppState.selectedAccountId == s.getId()) {
                        // The entry's kind string is parsed with Double.parseDouble, which throws
                        // NumberFormatException if it is not numeric.
                        setHeaderText(true, s.getCode(), "(" + s.getCurrency() + NumberUtils.formatCurrency(Double.parseDouble(s.getKind())) + ")");
                        isOK = true;
                    }
                }
            }
        }
        // If no summary matched, the first stored account becomes selected; with no accounts at
        // all, the title is set to empty and the subtitle is cleared.
        if (!isOK) {
            AccountDao accountRepo = new AccountDao(this);
            if (accountRepo.countAccounts() > 0) {
                LedgerEntry firstAcc = accountRepo.getFirstAccount();
                AppState.selectedAccountId = firstAcc.getId();
                setHeaderText(true, firstAcc.getCode(), "(" + firstAcc.getCurrency() + NumberUtils.formatCurrency(Double.parseDouble(firstAcc.getKind())) + ")");
            } else {
                setHeaderText(false, "", null);
            }
        }
    }

    private void assignNavMenuColorTint() {
        // ColorStateList uses the first state spec that matches, and the empty spec matches any
        // state, so it must stay last as the default colour.
        int[][] state = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{}
        };
        int[] color = new int[]{
                appHelper.resolveColor(R.color.pinkPrimaryDark),
                appHelper.resolveColor(R.color.pinkPrimaryDark),
                appHelper.resolveColor(R.color.pinkPrimaryDark),
                appHelper.resolveColor(R.color.colorDarkBlueGray2)
        };
        ColorStateList csl = new ColorStateList(state, color);
        navigationView.setItemTextColor(csl);
        navigationView.setItemIconTintList(csl);
        // The Home icon gets its own colour filter on top of the tint list set just above.
        navigationView.getMenu().findItem(R.id.nav_home).getIcon().setColorFilter(appHelper.resolveColor(R.color.color2), PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQ_UPGRADE) {
            // Both a RESULT_OK and a pro flag in preferences are required before the header
            // switches to the full-version look.
            if (resultCode == RESULT_OK && appPrefs.isPro()) {
                LinearLayout premiumButton = (LinearLayout) findViewById(R.id.button_premium);
                premiumButton.setVisibility(View.GONE);
                NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                View headerView = navigationView.getHeaderView(0);
                if (headerView != null) {
                    TextView headerTitle = (TextView) headerView.findViewById(R.id.nav_header_title);
                    LinearLayout headerLayout = (LinearLayout) headerView.findViewById(R.id.nav_header);
                    if (headerTitle != null) {
                        headerTitle.setText(getString(R.string.version_full));
                    }
                    if (headerLayout != null) {
                        headerLayout.setBackground(appHelper.resolveDrawable(R.drawable.drawer_header));
                    }
                }
            }
        } else if (requestCode == REQ_THEME_COLOR) {
            if (resultCode == RESULT_OK) {
                // recreate reruns onCreate, which reads the initial day into AppState.billingStartDay again.
                recreate();
            }
        }
    }

    @Override
    public void onResume() {
        // Each resume refreshes the pro flag and reschedules any recurring alarm whose pending
        // broadcast has gone.
        super.onResume();
        updateVersionPreference();
        schedulePeriodicAlarms();
    }
}
