/*
 * Shows a four-slide onboarding pager on first launch; on later launches it routes the user
 * elsewhere instead. A stored default currency code leads to the PIN or main screen. Without one,
 * the code is derived from the saved currency symbol, applied to accounts and stored as a
 * conversion row; an unknown symbol leads to DefaultActivity. The skip button and the last slide's
 * button both open DefaultActivity with an empty bundle. The page listener keeps the dots and
 * button labels in step with the pager.
 */
package com.soltarex.jombudget.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.ConversionDao;
import com.soltarex.jombudget.icons.CurrencyCode;
import com.soltarex.jombudget.model.CurrencyConversion;
import com.soltarex.jombudget.model.LedgerEntry;

public class WelcomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private LinearLayout dotsContainer;
    private Button skipButton;
    private Button nextButton;
    private TextView[] dotViews;
    /**
     * The length of this array sets the page count, the dot count and the last-page test.
     */
    private int[] slideLayouts;

    private SharedPreferences sharedPreferences;
    private AppPreferences appPreferences;

    /**
     * Finishing after startActivity keeps this screen off the back stack.
     */
    private void launchHome(Bundle bundle) {

        Intent intent = new Intent(this, DefaultActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);

        finish();
    }

    /**
     * Stores a conversion row whose name and description are both the currency code and whose code
     * field is "1". The two timestamps come from separate currentTimeMillis calls, so they can
     * differ by a millisecond.
     */
    private void insertCurrency(String name) {

        ConversionDao dao = new ConversionDao(this);

        CurrencyConversion account = new CurrencyConversion();
        account.setName(name);
        account.setDescription(name);
        account.setCode("1");

        account.setCreatedAt(System.currentTimeMillis());
        account.setUpdatedAt(System.currentTimeMillis());

        dao.insertConversion(account);
    }

    /**
     * Rebuilds every dot on each call. All dots take the inactive colour indexed by the current
     * page, then the current dot takes the active colour at that index, so both colour arrays need
     * at least as many entries as there are slides.
     */
    private void updateDots(int currentPosition) {

        dotViews = new TextView[slideLayouts.length];

        int[] dotActiveColors = getResources().getIntArray(R.array.array_dot_active);
        int[] dotInactiveColors = getResources().getIntArray(R.array.array_dot_inactive);

        dotsContainer.removeAllViews();

        for (int i = 0; i < dotViews.length; i++) {

            dotViews[i] = new TextView(this);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            dotViews[i].setTextColor(dotInactiveColors[currentPosition]);

            dotsContainer.addView(dotViews[i]);
        }

        if (dotViews.length > 0) {
            dotViews[currentPosition]
                    .setTextColor(dotActiveColors[currentPosition]);
        }
    }

    private int getOffsetPosition(int offset) {
        return viewPager.getCurrentItem() + offset;
    }

    /**
     * A stored default currency code means setup already happened. Otherwise the code is derived
     * from the saved symbol. It is then stored, applied to all records, and used to name a new
     * conversion row before continuing.
     */
    private void checkFirstLaunch() {

        String code = appPreferences.getCurrencyDefaultCode();

        if (code != null && !code.isEmpty()) {

            openPinOrMain();

        } else {

            CurrencyCode currencyCode = CurrencyCode
                    .findBySymbol(appPreferences.getCurrencySymbol());

            // A null result means the saved symbol matched no CurrencyCode, so nothing is stored
            // and DefaultActivity opens with PARAM_KEY set.
            if (currencyCode != null) {

                appPreferences.setCurrencyDefaultCode(currencyCode.getCode());

                AccountDao accountDao = new AccountDao(this);
                LedgerEntry value = new LedgerEntry();

                value.setCurrency(appPreferences.getCurrencySymbol());
                // updateAllCurrency gets the symbol and the code in one LedgerEntry, with the code
                // in the notes field.
                value.setNotes(currencyCode.getCode());

                accountDao.updateAllCurrency(value);

                insertCurrency(currencyCode.getCode());

                openPinOrMain();

            } else {

                Bundle params = new Bundle();
                params.putString("PARAM_KEY", "FinEX");

                launchHome(params);
            }
        }
    }

    /**
     * The password preference defaults to false. When it is on, PinProtectedActivity starts for a
     * result with request code 252, also passed as an extra, and this activity stays open.
     * Otherwise MainActivity starts and this activity finishes.
     */
    private void openPinOrMain() {

        boolean passwordEnabled = this.sharedPreferences
                .getBoolean(this.getString(R.string.key_pref_password), false);

        if (passwordEnabled) {
            Intent intent = new Intent(this, PinProtectedActivity.class);

            intent.putExtra("PINPROTECTED_REQUESTCODE", 252);
            this.startActivityForResult(intent, 252);
        } else {
            this.startActivity(new Intent(WelcomeActivity.this, MainActivity.class));

            finish();
        }
    }

    @SuppressWarnings("deprecation")
    private void setTransparentStatusBar() {
        // making notification bar transparent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.appPreferences = new AppPreferences(this);
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Only a first launch goes on to build the slides; other launches are routed through
        // checkFirstLaunch and then finish() is called.
        if (!appPreferences.isFirstTimeLaunch()) {
            checkFirstLaunch();
            finish();
        }

        // With readAgain false, the defaults from preferences.xml are written only if they were
        // never applied before.
        PreferenceManager
                .setDefaultValues(this, R.xml.preferences,
                        false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout draw under the status bar, which setTransparentStatusBar then makes
            // see-through.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_welcome);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsContainer = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);

        slideLayouts = new int[]{R.layout.welcome_slide1, R.layout.welcome_slide2, R.layout.welcome_slide3,
                R.layout.welcome_slide4};

        // ViewPager does not call onPageSelected for the first page, so the dots for page 0 are
        // drawn here.
        updateDots(0);

        setTransparentStatusBar();

        adapter = new SlidePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                launchHome(params);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last slide (index 3) the next index is 4, which equals the slide count,
                // so the button opens DefaultActivity instead of paging.
                int next = getOffsetPosition(1);
                if (next < slideLayouts.length) {
                    viewPager.setCurrentItem(next);
                } else {
                    Bundle params = new Bundle();
                    launchHome(params);
                }
            }
        });

    }

    /**
     * Inflates each slide on demand and uses the inflated view as its own key, which is why
     * isViewFromObject compares by identity and destroyItem removes that same view.
     */
    public class SlidePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layoutResource = slideLayouts[position];
            View view = inflater.inflate(layoutResource, container, false);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageSelected(int position) {
            // On the last page the next button reads welcome_start and skip is hidden; every other
            // page restores NEXT and shows skip.
            updateDots(position);
            if (position == slideLayouts.length - 1) {
                nextButton.setText(getString(R.string.welcome_start));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.NEXT));
                skipButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Assigned in onCreate before the pager gets it.
     */
    private SlidePagerAdapter adapter;
}
