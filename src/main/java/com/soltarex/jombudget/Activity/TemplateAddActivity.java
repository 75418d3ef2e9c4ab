/*
 * Edits or creates a transaction template (name, amount, account, category, income or expense
 * type, notes) and stores it through TemplateDao. onCreate sets up the toolbar, then calls
 * initViews, setClickListeners and loadTemplate in that order, since loading needs the DAO, the
 * views and the toolbar to already exist. The account and category dialogs report back through the
 * two listener callbacks, which fill accountId and categoryId, while the categoryType label itself
 * holds the chosen type. saveTemplate checks those fields, inserts or updates depending on
 * isEditing, sets the activity result from the DAO's return value and closes the screen.
 */
package com.soltarex.jombudget.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.model.Category;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.model.Template;
import com.soltarex.jombudget.icons.TransactionType;
import com.soltarex.jombudget.dao.TemplateDao;
import com.soltarex.jombudget.dialog.AccountSelectActivityDialog;
import com.soltarex.jombudget.dialog.AccountSelectActivityDialog.AccountSelectActivityListener;
import com.soltarex.jombudget.dialog.CategorySelectActivityDialog;
import com.soltarex.jombudget.dialog.CategorySelectActivityDialog.CategorySelectActivityListener;
import com.soltarex.jombudget.util2.NumberUtils;
import com.soltarex.jombudget.validation.InputValidator;

import java.util.List;

/**
 * Acts as its own click listener for the three selector rows and as the callback target for both
 * selection dialogs.
 */
public class TemplateAddActivity extends BaseActivity implements View.OnClickListener,
        AccountSelectActivityListener,
        CategorySelectActivityListener {

    private LinearLayout categorySelectLayout;
    private LinearLayout accountSelectLayout;
    private LinearLayout typeSelectLayout;
    private ImageView accountImage;
    private ImageView categoryImage;
    /**
     * Zero means no category is chosen; toggleType resets it to zero and saveTemplate refuses to
     * save while it is zero.
     */
    private int categoryId;
    /**
     * Zero means no account is chosen, which saveTemplate rejects; it is set by loadTemplate or
     * onAccountSelected.
     */
    private int accountId;
    /**
     * Id of the row read in loadTemplate; saveTemplate writes it into the template only when
     * updating.
     */
    private int templateId;
    private boolean unusedFlag = false;
    private TextView amountTitle;
    private TextView accountName;
    private TextView categoryName;
    private TextView categoryType;
    private EditText amountValue;
    private EditText nameText;
    private EditText notesText;
    private TemplateDao templateStore;
    private AppHelper resourceHelper;
    /**
     * Selects update over insert in saveTemplate; loadTemplate sets it true only after a stored
     * row is found and the launch was not a copy.
     */
    private boolean isEditing = false;
    private Toolbar toolbar;

    private void initViews() {
        templateStore = new TemplateDao(this);
        resourceHelper = new AppHelper(this);

        categorySelectLayout = (LinearLayout) findViewById(R.id.categorySelect);
        accountSelectLayout = (LinearLayout) findViewById(R.id.accountSelect);
        typeSelectLayout = (LinearLayout) findViewById(R.id.typeSelect);


        accountImage = (ImageView) findViewById(R.id.accountImage);
        categoryImage = (ImageView) findViewById(R.id.categoryImage);

        amountValue = (EditText) findViewById(R.id.amountValue);
        nameText = (EditText) findViewById(R.id.nameTxt);
        notesText = (EditText) findViewById(R.id.notesText);
        amountTitle = (TextView) findViewById(R.id.amountTitle);
        accountName = (TextView) findViewById(R.id.accountName);
        categoryName = (TextView) findViewById(R.id.categoryName);
        categoryType = (TextView) findViewById(R.id.categoryType);

    }

    private void setClickListeners() {
        accountSelectLayout.setOnClickListener(this);
        categorySelectLayout.setOnClickListener(this);
        typeSelectLayout.setOnClickListener(this);
    }

    /**
     * The dialog receives "E" when asked for expense categories and "I" otherwise, under
     * KEY_CATEGORY_PARAM, so it can limit its list to one type.
     */
    private void showCategoryDialog(boolean showExpense) {
        Bundle params = new Bundle();
        if (showExpense) {
            params.putString("KEY_CATEGORY_PARAM", "E");
        } else {
            params.putString("KEY_CATEGORY_PARAM", "I");
        }
        CategorySelectActivityDialog categoryDialog = new CategorySelectActivityDialog();
        categoryDialog.setArguments(params);
        categoryDialog.show(getSupportFragmentManager(), "categoryListDialog");
    }

    private void showAccountDialog() {
        Bundle params = new Bundle();
        // The dialog reads this fixed action code from its arguments under ACCOUNT_PARAM_KEY.
        int accountAction = 200;
        params.putInt("ACCOUNT_PARAM_KEY", accountAction);
        AccountSelectActivityDialog accountDialog = new AccountSelectActivityDialog();
        accountDialog.setArguments(params);
        accountDialog.show(getSupportFragmentManager(), "accountListDialog");
    }

    /**
     * Flips the type label between expenses and income and clears the chosen category first,
     * because the category dialog lists only categories of the current type, so one chosen under
     * the old type would otherwise stay. For example, with Expenses shown and a category picked,
     * one tap leaves Income shown, categoryId 0 and the help icon, so saving is blocked until a
     * new income category is chosen.
     */
    private void toggleType() {
        this.categoryId = 0;
        categoryName.setText(getString(R.string.category_select));
        categoryImage.setImageResource(R.drawable.ic_help);
        // Any label other than the expenses string, including the income string, switches to
        // expenses.
        if (categoryType.getText().toString().equals(getString(R.string.expenses))) {
            categoryType.setText(getString(R.string.income));
        } else {
            categoryType.setText(getString(R.string.expenses));
        }

    }

    /**
     * Fills the form from a stored template when the launching intent carries a positive PARAM_KEY
     * id; with no intent, no id or no match, the screen stays in add mode with its default title.
     * Only the first matching row is used, and any exception is logged and leaves the form filled
     * as far as it got.
     */
    private void loadTemplate() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                int templateId = intent.getIntExtra("PARAM_KEY", 0);
                if (templateId > 0) {
                    List<Template> templateList = templateStore.findTemplates("AND tp_id = '" + templateId + "'");
                    if (templateList != null && templateList.size() > 0) {
                        Template currentTemplate = templateList.get(0);
                        toolbar.setTitle(getString(R.string.favourite_edit));
                        // Icons are set only when an image name is stored; otherwise the layout's
                        // default stays.
                        if (currentTemplate.getAccountPhotoName() != null) {
                            accountImage.setImageResource(this.resourceHelper.getDrawableId(currentTemplate.getAccountPhotoName()));
                        }
                        if (currentTemplate.getCategoryImageName() != null) {
                            categoryImage.setImageResource(this.resourceHelper.getDrawableId(currentTemplate.getCategoryImageName()));
                        }
                        amountValue.setText(NumberUtils.formatTwoDecimals(currentTemplate.getAmount()));
                        // The stored type code is turned into the same label text that toggleType,
                        // onClick and saveTemplate compare against.
                        categoryType.setText(TransactionType.labelFromCode(currentTemplate.getType()));
                        amountTitle.setText(getString(R.string.amount) + " (" + currentTemplate.getCurrency() + ")");
                        notesText.setText(currentTemplate.getNotes());
                        accountName.setText(currentTemplate.getAccountName());
                        categoryName.setText(currentTemplate.getCategoryName());
                        nameText.setText(currentTemplate.getName());
                        accountId = currentTemplate.getAccountId();
                        categoryId = currentTemplate.getCategoryId();
                        // A copy (KEY_ID_PARAM 310) starts from the stored row but saves a new one.
                        isEditing = intent.getIntExtra("KEY_ID_PARAM", 0) != 310;
                        // Kept even for a copy; saveTemplate reads it only when isEditing is true.
                        this.templateId = currentTemplate.getId();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("TemplateAddActivity", ex.getMessage());
        }
    }

    @Override
    public void onAccountSelected(LedgerEntry selectedAccount, int which) {
        // The entry's code is shown as the account name and its id becomes accountId, which
        // saveTemplate requires to be non-zero.
        accountName.setText(selectedAccount.getCode());
        accountImage.setImageResource(selectedAccount.getParentId());
        accountId = selectedAccount.getId();
    }

    @Override
    public void onCategorySelected(Category selectedCategory) {
        // The category's id replaces categoryId, which is what saveTemplate stores; the name label
        // only has to be non-empty for the check there.
        categoryName.setText(selectedCategory.getName());
        categoryImage.setImageResource(selectedCategory.getImageResource());
        categoryId = selectedCategory.getId();
    }

    /**
     * Checks amount, name, account and category in that order and shows a toast for the first one
     * missing, leaving the screen open; an account or category counts only when its id is non-zero
     * and its name label has text. On success it builds a new Template from the form, inserts it
     * or, when editing, updates the row with templateId, then finishes.
     */
    public void saveTemplate() {

        if (!(InputValidator.hasText(amountValue))) {
            resourceHelper.showShortToast(getString(R.string.error_amount_required));
        } else if (!(InputValidator.hasText(nameText))) {
            resourceHelper.showShortToast(getString(R.string.error_name_required));
        } else if (!(accountId != 0 && InputValidator.hasText(accountName))) {
            resourceHelper.showShortToast(getString(R.string.error_account_name_required));
        } else if (!(categoryId != 0 && InputValidator.hasText(categoryName))) {
            resourceHelper.showShortToast(getString(R.string.error_category_name_required));
        } else {
            Template rowTemplate = new Template();
            rowTemplate.setName(nameText.getText().toString());
            rowTemplate.setAmount(NumberUtils.parseDoubleSafe(amountValue.getText().toString()));
            rowTemplate.setCategoryId(categoryId);
            rowTemplate.setAccountId(accountId);
            // The type is stored as the code derived from the label currently shown, so that label
            // is the only place the type is kept.
            rowTemplate.setType(TransactionType.codeFromLabel(categoryType.getText().toString()));
            rowTemplate.setNotes(notesText.getText().toString());
            rowTemplate.setCreatedAt(System.currentTimeMillis());
            rowTemplate.setUpdatedAt(System.currentTimeMillis());

            long rowId;
            if (!isEditing) {
                rowTemplate.setCreatedAt(System.currentTimeMillis());
                rowTemplate.setUpdatedAt(System.currentTimeMillis());
                rowId = this.templateStore.insertTemplate(rowTemplate);
            } else {
                rowTemplate.setUpdatedAt(System.currentTimeMillis());
                // The row id tells updateTemplate which stored template to overwrite.
                rowTemplate.setId(Integer.valueOf(this.templateId));
                rowId = this.templateStore.updateTemplate(rowTemplate);
            }
            Intent intent = new Intent();
            // A DAO result of zero or below counts as failure and the caller receives
            // RESULT_CANCELED; the screen closes either way.
            if (rowId > 0) {
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.accountSelect:
                showAccountDialog();
                break;
            case R.id.categorySelect:
                // The dialog is opened for the type currently shown, so only categories matching
                // the label can be picked.
                if (categoryType.getText().toString().equals(getString(R.string.expenses))) {
                    showCategoryDialog(true);
                } else {
                    showCategoryDialog(false);
                }
                break;
            case R.id.typeSelect:
                toggleType();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.template_add_activity);

        toolbar = (Toolbar) findViewById(R.id.templateToolbar);
        toolbar.setTitle(getString(R.string.favourite_add));
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        initViews();
        setClickListeners();
        loadTemplate();
    }

    /**
     * Save runs saveTemplate but leaves accept false, so the item is also passed to the
     * superclass; Up is handled here by behaving like Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean accept = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_save_account:
                saveTemplate();
                break;
            case android.R.id.home:
                onBackPressed();
                accept = true;
                break;
        }
        if (!accept) {
            accept = super.onOptionsItemSelected(item);
        }
        return accept;
    }
}
