/*
 * Lets the user pick an icon from tabbed pages and returns the choice to the caller. IconDao
 * supplies the premium icon rows; each adds a tab with its icon and a page, after a first "All
 * Icon" page. Tab selection and page selection are mirrored through two listeners. When an
 * IconPickerFragment reports a pick, its image and colour resource ids go back as RESULT_OK
 * extras; back returns RESULT_CANCELED; both finish with no transition animation.
 */
package com.soltarex.jombudget.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.TabFragmentPagerAdapter;
import com.soltarex.jombudget.dao.IconDao;
import com.soltarex.jombudget.fragment.IconPickerFragment;
import com.soltarex.jombudget.model.IconItem;
import com.soltarex.jombudget.model.GridItem;
import com.soltarex.jombudget.util.AppHelper;

import java.util.List;

public class PagerTabImageActivity extends AppCompatActivity implements IconPickerFragment.OnIconSelectedListener {
    private IconDao iconRepository;
    private TabLayout tabLayout;
    /**
     * Static, so these hold the pager and adapter from the most recent onCreate of any instance.
     */
    private static ViewPager viewPager;
    private static TabFragmentPagerAdapter pagerAdapter;
    private AppHelper iconResolver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_image);
        iconRepository = new IconDao(this);
        iconResolver = new AppHelper(this);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        boolean showAllIcon = shouldShowAllIcon();
        setupPagerAdapter(showAllIcon);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();
                // false jumps straight to the page without a smooth scroll.
                viewPager.setCurrentItem(tabIndex, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                tabLayout.getTabAt(index).select();
            }

            @Override
            public void onPageScrollStateChanged(int index) {
            }
        });
    }

    private void setupPagerAdapter(boolean showAllIcon) {
        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), showAllIcon);
        IconPickerFragment fragmentAll = new IconPickerFragment();
        pagerAdapter.addPage(fragmentAll, "All Icon");
        StringBuilder conditionBuilder = new StringBuilder();
        // Passed to getIcons as a condition limiting the rows to icons of type PREMIUM.
        conditionBuilder.append("AND IC_TYPE = 'PREMIUM' ");
        final List<IconItem> iconsList = iconRepository.getIcons(conditionBuilder.toString());
        if (iconsList != null && iconsList.size() > 0) {
            for (IconItem item : iconsList) {
                pagerAdapter.addPage(fragmentAll, item.getTitle());
                TabLayout.Tab tab = tabLayout.newTab();
                // The row's icon name is resolved to a drawable id for the tab.
                tab.setIcon(iconResolver.getDrawableId(item.getIconName()));
                tabLayout.addTab(tab);
            }
        }
        viewPager.setAdapter(pagerAdapter);
    }

    // True when a premium entry is titled "All Icon" or exactly eight premium entries precede the end
    private boolean shouldShowAllIcon() {
        // Example: eight premium rows, none titled "All Icon", leave index at 8 and give true; ten
        // such rows leave index at 10 and give false; a match at any position gives true through
        // the break.
        boolean showAll = false;
        int index = 0;
        StringBuilder conditionBuilder = new StringBuilder();
        conditionBuilder.append("AND IC_TYPE = 'PREMIUM' ");
        List<IconItem> iconItems = iconRepository.getIcons(conditionBuilder.toString());
        if (iconItems != null && iconItems.size() > 0) {
            for (IconItem item : iconItems) {
                if (item.getTitle().equals("All Icon")) {
                    showAll = true;
                    break;
                }
                index++;
            }
        }
        if (index == 8) showAll = true;
        return showAll;
    }

    @Override
    public void onIconSelected(GridItem selectedIcon) {
        Bundle args = new Bundle();
        // The caller reads the picked icon back from these two keys in the result extras.
        args.putInt("KEY_PARAM_IMAGEID", selectedIcon.getImageRes());
        args.putInt("KEY_PARAM_IMAGECOLOR", selectedIcon.getColorRes());
        Intent data = new Intent();
        data.putExtras(args);
        setResult(RESULT_OK, data);
        finish();
        // Passing 0 for both animations makes the activity close without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(0, 0);
    }
}
