/*
 * Drives TemplateAddActivity with the three intents the favourites page uses and checks the rows
 * TemplateDao stores. An intent with no extras opens an empty form for a new favourite.
 * KEY_ID_PARAM 310 together with PARAM_KEY copies an existing row into a new one. PARAM_KEY alone
 * edits that row in place. Fields are typed through set, picks are made with FormPicks.pick by
 * view id, dialog tag and entry text, and saving is the action_save_account menu item, so the
 * order of steps mirrors what a user does.
 */
package com.soltarex.jombudget.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.TemplateDao;
import com.soltarex.jombudget.model.Template;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Adding, copying and editing a favourite through TemplateAddActivity, as the favourites page opens it. */
@RunWith(RobolectricTestRunner.class)
public class TemplateAddActivityTest {

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    /**
     * setup() runs the full create, start and resume, so the form's views and any loaded row are
     * ready when this returns.
     */
    private static TemplateAddActivity open(Intent intent) {
        return Robolectric.buildActivity(TemplateAddActivity.class, intent).setup().get();
    }

    /**
     * Casts to EditText, so the id must name an editable field on the form.
     */
    private static void set(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void addThenCopyAddsASecondTemplateAndEditUpdates() {
        TemplateAddActivity form = open(new Intent());
        set(form, R.id.amountValue, "12.5");
        set(form, R.id.nameTxt, "Lunch");
        // One tap on the type selector switches the new favourite to income, stored as "I".
        form.findViewById(R.id.typeSelect).performClick();
        FormPicks.pick(form, R.id.accountSelect, "accountListDialog", "Saving");
        FormPicks.pick(form, R.id.categorySelect, "categoryListDialog", "Salary");
        shadowOf(form).clickMenuItem(R.id.action_save_account);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        TemplateDao dao = new TemplateDao(form);
        // A null clause lists every template. Only Lunch exists at this point, so index 0 is it.
        Template lunch = dao.findTemplates(null).get(0);
        assertEquals("I", lunch.getType());
        assertEquals("Saving", lunch.getAccountName());

        TemplateAddActivity copy = open(new Intent().putExtra("KEY_ID_PARAM", 310).putExtra("PARAM_KEY", lunch.getId()));
        // The copied amount 12.5 is shown with two decimals, as "12.50".
        assertEquals("12.50", ((TextView) copy.findViewById(R.id.amountValue)).getText().toString());
        set(copy, R.id.nameTxt, "Dinner");
        shadowOf(copy).clickMenuItem(R.id.action_save_account);
        // Ordering by tp_id lists rows in insertion order, so the original comes first and the
        // copy second. The copy keeps the original's category, Salary.
        List<Template> both = dao.findTemplates("ORDER BY tp_id");
        assertEquals(2, both.size());
        assertEquals("Lunch", both.get(0).getName());
        assertEquals("Dinner", both.get(1).getName());
        assertEquals("Salary", both.get(1).getCategoryName());

        // Without KEY_ID_PARAM, the same PARAM_KEY edits Lunch in place: the count stays at two
        // and only the first row's amount becomes 15.
        TemplateAddActivity edit = open(new Intent().putExtra("PARAM_KEY", lunch.getId()));
        set(edit, R.id.amountValue, "15");
        shadowOf(edit).clickMenuItem(R.id.action_save_account);
        both = dao.findTemplates("ORDER BY tp_id");
        assertEquals(2, both.size());
        assertEquals(15, both.get(0).getAmount(), 0.001);
    }

    @Test
    public void saveNeedsAnAccountAndACategory() {
        TemplateAddActivity form = open(new Intent());
        set(form, R.id.amountValue, "3");
        set(form, R.id.nameTxt, "Bus");
        // The checks run in order, account before category, and each failed save shows its own
        // toast and writes no row.
        shadowOf(form).clickMenuItem(R.id.action_save_account);
        assertEquals(form.getString(R.string.error_account_name_required), ShadowToast.getTextOfLatestToast());
        FormPicks.pick(form, R.id.accountSelect, "accountListDialog", "Cash");
        shadowOf(form).clickMenuItem(R.id.action_save_account);
        assertEquals(form.getString(R.string.error_category_name_required), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new TemplateDao(form).findTemplates(null).size());
    }
}
