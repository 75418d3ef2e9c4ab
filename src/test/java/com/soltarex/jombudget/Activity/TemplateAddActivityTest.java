package com.soltarex.jombudget.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Adding, editing and copying a favourite through TemplateAddActivity, as the favourites list opens it. */
@RunWith(RobolectricTestRunner.class)
public class TemplateAddActivityTest {

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    private static TemplateAddActivity open(Intent intent) {
        return Robolectric.buildActivity(TemplateAddActivity.class, intent).setup().get();
    }

    private static void save(TemplateAddActivity form) {
        shadowOf(form).clickMenuItem(R.id.action_save_account);
    }

    private static void set(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static String text(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** Saves "Lunch", 12.5 from Saving, an income template after one type toggle. */
    private static Template addLunch() {
        TemplateAddActivity form = open(new Intent());
        set(form, R.id.amountValue, "12.5");
        set(form, R.id.nameTxt, "Lunch");
        form.findViewById(R.id.typeSelect).performClick();
        FormPicks.pick(form, R.id.accountSelect, "accountListDialog", "Saving");
        FormPicks.pick(form, R.id.categorySelect, "categoryListDialog", "Salary");
        save(form);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        return new TemplateDao(form).findTemplates(null).get(0);
    }

    @Test
    public void addStoresTheTemplate() {
        Template lunch = addLunch();
        assertEquals("Lunch", lunch.getName());
        assertEquals(12.5, lunch.getAmount(), 0.001);
        assertEquals("I", lunch.getType());
        assertEquals("Saving", lunch.getAccountName());
        assertEquals("Salary", lunch.getCategoryName());
    }

    @Test
    public void editUpdatesAndCopyAddsANewTemplate() {
        Template lunch = addLunch();

        TemplateAddActivity copy = open(new Intent().putExtra("KEY_ID_PARAM", 310).putExtra("PARAM_KEY", lunch.getId()));
        assertEquals("12.50", text(copy, R.id.amountValue));
        assertEquals("Saving", text(copy, R.id.accountName));
        set(copy, R.id.nameTxt, "Dinner");
        save(copy);

        TemplateDao dao = new TemplateDao(copy);
        List<Template> both = dao.findTemplates("ORDER BY tp_id");
        assertEquals(2, both.size());
        assertEquals("Lunch", both.get(0).getName());
        assertEquals("Dinner", both.get(1).getName());
        assertEquals("Salary", both.get(1).getCategoryName());

        TemplateAddActivity edit = open(new Intent().putExtra("PARAM_KEY", lunch.getId()));
        set(edit, R.id.amountValue, "15");
        save(edit);
        both = dao.findTemplates("ORDER BY tp_id");
        assertEquals(2, both.size());
        assertEquals(15, both.get(0).getAmount(), 0.001);
        assertEquals(12.5, both.get(1).getAmount(), 0.001);
    }

    @Test
    public void saveNeedsAnAccountAndACategory() {
        TemplateAddActivity form = open(new Intent());
        set(form, R.id.amountValue, "3");
        set(form, R.id.nameTxt, "Bus");
        save(form);
        assertEquals(form.getString(R.string.error_account_name_required), ShadowToast.getTextOfLatestToast());
        FormPicks.pick(form, R.id.accountSelect, "accountListDialog", "Cash");
        save(form);
        assertEquals(form.getString(R.string.error_category_name_required), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, new TemplateDao(form).findTemplates(null).size());
    }
}
