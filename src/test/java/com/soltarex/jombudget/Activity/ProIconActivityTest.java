/*
 * Tests the icon store screen with an IInAppBillingService.Stub bound under the billing component
 * name and AsyncTask work run inline, so purchase queries finish during setup. Items recorded as
 * owned before open() decide which packs the activity writes into IconDao as PREMIUM icons. They
 * also decide which rows show purchased in place of a buy button. tearDown clears the recorded
 * items and the database so ownership never carries over between tests.
 */
package com.soltarex.jombudget.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.IconDao;
import com.soltarex.jombudget.icons.IconCategory;
import com.soltarex.jombudget.model.IconItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

/** The icon store: packs owned through billing are stored as PREMIUM rows; a refused purchase stores nothing. */
@RunWith(RobolectricTestRunner.class)
public class ProIconActivityTest {

    @Before
    public void setUp() {
        // bindService for this component name is answered with this Stub, so the activity uses it
        // as its billing service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new IInAppBillingService.Stub());
        // Running AsyncTask work on the calling thread makes background queries and database
        // writes finish before open() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() throws Exception {
        IInAppBillingService.Stub.clearOwnedItems();
        TestDb.reset();
    }

    private ActivityController<ProIconActivity> open() {
        ActivityController<ProIconActivity> controller = Robolectric.buildActivity(ProIconActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private List<IconItem> premiumIcons() {
        // The SQL fragment keeps only rows whose IC_TYPE is PREMIUM, the type that owned packs are
        // stored with.
        return new IconDao(RuntimeEnvironment.getApplication()).getIcons("AND IC_TYPE = 'PREMIUM' ");
    }

    @Test
    public void buyingWithoutPaymentStoresNothing() {
        ProIconActivity activity = open().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // measure(0, 0) passes UNSPECIFIED specs; the 480x2000 layout then binds the rows so view
        // holders can be found by position.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Rows follow IconCategory order, so the Food row is at FOOD's ordinal.
        View foodRow = list.findViewHolderForAdapterPosition(IconCategory.FOOD.ordinal()).itemView;
        assertEquals(View.VISIBLE, foodRow.findViewById(R.id.iconBuy).getVisibility());

        foodRow.findViewById(R.id.iconBuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With nothing recorded as owned, the buy click yields no purchase: no PREMIUM row is
        // written and the store stays open.
        assertTrue(premiumIcons().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ownedPackIsStoredAndShownPurchased() {
        // Recording the Food key as owned by this package before open() makes the startup
        // ownership query report it.
        IInAppBillingService.Stub.recordOwnedItem(RuntimeEnvironment.getApplication().getPackageName(),
                IconCategory.FOOD.getKey());
        ProIconActivity activity = open().get();

        List<IconItem> icons = premiumIcons();
        // The Food pack is stored as a single PREMIUM row named zood_birthdaycake.
        assertEquals(1, icons.size());
        assertEquals("Food", icons.get(0).getCategory());
        assertEquals("zood_birthdaycake", icons.get(0).getName());

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        View foodRow = list.findViewHolderForAdapterPosition(IconCategory.FOOD.ordinal()).itemView;
        assertEquals(View.VISIBLE, foodRow.findViewById(R.id.iconPurchased).getVisibility());
        assertEquals(View.GONE, foodRow.findViewById(R.id.iconBuy).getVisibility());
    }

    @Test
    public void owningAllIconsStoresEveryPack() {
        IInAppBillingService.Stub.recordOwnedItem(RuntimeEnvironment.getApplication().getPackageName(),
                IconCategory.ALL.getKey());
        open();

        // Owning the ALL key stores one row for each other category; ALL is itself one of
        // IconCategory's values, which is why one is subtracted.
        assertEquals(IconCategory.values().length - 1, premiumIcons().size());
    }
}
