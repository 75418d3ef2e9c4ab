/*
 * Supplies seed data and menu items. It builds GridItem lists from the IconType and CategoryIcon
 * enums or from fixed entries, creates starter categories, accounts and a Bill, and converts the
 * account, category and bill models into ContentValues. The list builders are static, while the
 * conversions and seed builders need an instance.
 */
package com.soltarex.jombudget.icons;

import android.content.ContentValues;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.model.Bill;
import com.soltarex.jombudget.model.Category;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.model.GridItem;

import java.util.ArrayList;
import java.util.List;

/**
 * DefaultData is a helper class that contains the default data and the
 * key/ value pair data for the Models <br>
 * <ol>
 * <li> Category </li>
 * <li> Account </li>
 * <li> Premium </li>
 * </ol>
 */

public class DefaultData {


    public static List<GridItem> getCategoriesByType(String name) {
        List<GridItem> list = new ArrayList<>();

        // Keeps only the IconType entries whose category equals the given name exactly, in
        // declaration order; when nothing matches, the list is empty.
        for (IconType category: IconType.values()) {
            if (category.getCategory().equals(name))
                list.add(new GridItem(category.getLookupKey(), category.getDrawableRes(), category.getColorRes()));
        }

        return list;
    }

    public static List<GridItem> getDefaultCategories() {
        List<GridItem> list = new ArrayList<>();

        // Unlike getInitialCategories, this keeps every CategoryIcon, even those with an empty
        // category, and passes 1 as the fourth GridItem argument.
        for (CategoryIcon category: CategoryIcon.values()) {
            list.add(new GridItem(category.getItemName(), category.getIconRes(), category.getColorRes(), 1));
        }

        return list;
    }

    public static List<GridItem> getItemActions() {
        List<GridItem> list = new ArrayList<>();
        list.add(new GridItem("View", R.drawable.ic_glass, 0));
        list.add(new GridItem("Edit", R.drawable.ic_qa_edit, 0));
        list.add(new GridItem("Delete", R.drawable.ic_qa_delete, 0));

        return list;
    }

    public static List<GridItem> getExportFormats() {
        List<GridItem> list = new ArrayList<>();
        list.add(new GridItem("CSV/XLSX", R.drawable.ic_excel, 0));
        list.add(new GridItem("PDF", R.drawable.ic_pdf, 0));

        return list;
    }

    /**
     * Putting 'Key and Value' name of Account values.
     *
     * @return ContentValues of the Account.
     */
    public ContentValues toAccountValues(LedgerEntry account) {

        // Each key takes the value of the getter beside it, and the names of the pairs do not
        // match, so check both sides before changing one.
        ContentValues values = new ContentValues();
        values.put("ac_photo", account.getParentId());
        values.put("ac_photoName", account.getName());
        values.put("ac_name", account.getCode());
        values.put("ac_amount", account.getKind());
        values.put("ac_init_amount", account.getAmount());
        values.put("ac_currency", account.getCurrency());
        values.put("ac_notes", account.getLabel());
        values.put("ac_type", account.getRank());
        // The creation time is the moment of conversion, not a value from the entry, so converting
        // the same entry twice gives different timestamps.
        values.put("ac_cdt", System.currentTimeMillis());

        return values;
    }

    /**
     * Putting 'Key and Value' name of Category values.
     *
     * @return ContentValues of the Category.
     */
    public ContentValues toCategoryValues(Category category) {
        ContentValues values = new ContentValues();
        values.put("ct_name", category.getName());
        values.put("ct_description", category.getDescription());
        values.put("ct_imageId", category.getImageId());
        values.put("ct_imageName", category.getImageName());
        values.put("ct_type", category.getType());
        values.put("ct_color", category.getColor());
        // Unlike in the account conversion, both timestamps come from the model, so they must be
        // set before converting.
        values.put("ct_cdt", category.getCreatedTime());
        values.put("ct_mdt", category.getModifiedTime());

        return values;
    }

    /**
     * Put Premium object value to ContentValues
     *
     * @return ContentValues type of value
     */
    public ContentValues toPremiumValues(Bill bill) {
        ContentValues val = new ContentValues();
        val.put("PR_ISPREMIUM", bill.getPremium());
        val.put("PR_CDT", bill.getCreatedTime());

        return val;
    }

    /**
     * Default Expense and Income Categories
     *
     * @return List of Category values
     */
    public List<Category> getInitialCategories() {

        List<Category> categories = new ArrayList<>();
        // One timestamp is shared by every category built in this call and is used for both the
        // creation and the modification time.
        long cdt = System.currentTimeMillis();

        for (CategoryIcon category: CategoryIcon.values()) {

            if (category.getCategory() == null || category.getCategory().isEmpty()) continue;

            String type = "E";

            // Salary and Account get no expense entry; every other category name gets one with
            // type "E".
            if (!category.getCategory().equals("Salary") && !category.getCategory().equals("Account"))
                categories.add(new Category(category.getCategory(), "", 0, category.getIconName(), type, category.getColorRes(), cdt, cdt));

            // Separately from the expense check, icons using the loan, rent or money2 drawables
            // also get an income entry, so such an icon under any other category name yields two
            // categories, "E" and "I".
            if (category.getIconRes() == R.drawable.ic_loan || category.getIconRes() == R.drawable.ic_rent || category.getIconRes() == R.drawable.ic_money2) {
                type = "I";
                categories.add(new Category(category.getCategory(), "", 0, category.getIconName(), type, category.getColorRes(), cdt, cdt));
            }
        }

        return categories;
    }

    public List<Bill> getAccountTypes() {
        List<Bill> value = new ArrayList<>();
        value.add(new Bill(1, System.currentTimeMillis()));

        return value;
    }

    public List<LedgerEntry> getInitialAccounts() {
        List<LedgerEntry> accounts = new ArrayList<>();

        // The two accounts differ only in name, icon and the ninth argument, which is 1 for Cash
        // and 2 for Saving.
        accounts.add(new LedgerEntry(0, CategoryIcon.Money4.getIconName(), "Cash", "0", 0, "", "", "", 1,
                System.currentTimeMillis()));
        accounts.add(new LedgerEntry(0, CategoryIcon.Money6.getIconName(), "Saving", "0", 0, "", "", "", 2,
                System.currentTimeMillis()));

        return accounts;
    }
}
