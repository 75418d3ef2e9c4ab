/*
 * Tests for the favourites page. Templates are inserted through TemplateDao and the page is shown
 * in MainActivity with PageHost. The tests then check the listing order and amount colours, the
 * floating add button, how activity results reload the list, and each row's copy, edit and delete
 * actions. One test controls where AsyncTasks run so that a result arrives while the first load is
 * still queued, and checks that nothing is lost. tearDown resets the database after each test.
 */
package com.soltarex.jombudget.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.TemplateAddActivity;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.CategoryDao;
import com.soltarex.jombudget.dao.TemplateDao;
import com.soltarex.jombudget.model.Template;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The favourites page: templates listed by type, the add button, and each row's copy, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteFragmentTest {

    /**
     * A single DAO serves both the insert helper and the assertions that read templates back.
     */
    private final TemplateDao templates = new TemplateDao(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    private void template(String name, String type, double amount) {
        Template template = new Template();
        template.setName(name);
        template.setType(type);
        template.setAmount(amount);
        template.setAccountId(1);
        // Each template goes on account 1 with the first category of its type. The id only needs
        // to be valid.
        template.setCategoryId(new CategoryDao(RuntimeEnvironment.getApplication()).getCategories(type).get(0).getId());
        templates.insertTemplate(template);
    }

    private static TextView amount(RecyclerView list, int row) {
        return (TextView) list.getChildAt(row).findViewById(R.id.t_list_amount);
    }

    @Test
    public void addButtonOpensTheFormAndTheListShowsExpensesInRed() {
        template("Salary", "I", 3000);
        FavouriteFragment page = new FavouriteFragment();
        MainActivity activity = PageHost.show(page);
        // The activity exposes its floating button through a static field, and clicking it on this
        // page starts the template form.
        MainActivity.fab.performClick();
        assertEquals(TemplateAddActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        template("Lunch", "E", 12.5);
        // A RESULT_OK for request 200 makes the page toast the save message and reload, which
        // brings in the template inserted just above.
        page.onActivityResult(200, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.templateSaveSuccess), ShadowToast.getTextOfLatestToast());
        RecyclerView list = PageHost.list(page);
        assertEquals(2, list.getAdapter().getItemCount());
        // Ordered by type: E before I.
        assertEquals("Lunch", ((TextView) list.getChildAt(0).findViewById(R.id.t_list_name)).getText().toString());
        assertEquals("12.50", amount(list, 0).getText().toString());
        // Expense amounts are drawn in the red colour and income amounts in the tab3 colour.
        assertEquals(activity.getResources().getColor(R.color.colorRed), amount(list, 0).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.tab3), amount(list, 1).getCurrentTextColor());
    }

    @Test
    public void aResultBeforeTheFirstLoadHasFinishedIsListedOnceItHas() {
        template("Lunch", "E", 12.5);
        // Tasks run inline while the activity is built, so its own loads finish. After that they
        // are only collected, so the page's first load stays pending.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(new android.os.Bundle()).get();
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        FavouriteFragment page = new FavouriteFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, page).commitNow();

        template("Salary", "I", 3000);
        // The result arrives while the first load is still queued.
        page.onActivityResult(200, Activity.RESULT_OK, null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Later tasks run inline, and the queued loads then run from a copy of the list, so the
        // list is not changed while it is walked. Both templates must end up listed.
        new ArrayList<>(loads).forEach(Runnable::run);
        assertEquals(2, PageHost.list(page).getAdapter().getItemCount());
    }

    @Test
    public void rowActionsCopyEditAndDelete() {
        template("Lunch", "E", 12.5);
        int id = templates.findTemplates(null).get(0).getId();
        FavouriteFragment page = new FavouriteFragment();
        MainActivity activity = PageHost.show(page);

        // Action 0 on row 0 is copy. It starts the form with 310 under KEY_ID_PARAM and the
        // template id under PARAM_KEY.
        PageHost.action(page, 0, 0);
        Intent copy = shadowOf(activity).getNextStartedActivity();
        assertEquals(310, copy.getIntExtra("KEY_ID_PARAM", 0));
        assertEquals(id, copy.getIntExtra("PARAM_KEY", 0));

        PageHost.action(page, 0, 1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(id, edit.getIntExtra("PARAM_KEY", 0));
        // Edit passes the template id but no KEY_ID_PARAM, so reading that extra falls back to its
        // default of 0.
        assertEquals(0, edit.getIntExtra("KEY_ID_PARAM", 0));

        PageHost.action(page, 0, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the confirmed delete and its toast finish before the table
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, templates.findTemplates(null).size());
        assertEquals(activity.getString(R.string.templateDeleteSuccess, "Lunch"), ShadowToast.getTextOfLatestToast());
    }
}
