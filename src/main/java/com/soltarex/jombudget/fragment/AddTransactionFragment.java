/*
 * Records a single expense: it collects an amount typed on an on-screen keypad, a ledger entry, a
 * category, date, time, notes and an optional photo, then validates them, warns about exceeded
 * budgets and saves. Form fields, the selected ids and the date parts live in
 * TransactionBaseFragment and are shared with the dialog callbacks here. Saving goes
 * submitTransaction, then checkBudgetsThenSave, then saveTransaction, which writes a BudgetItem
 * with payee "E" and lowers the balance kept as text in the ledger entry's getKind(). When
 * tutorial flag 4 is set, a guided tour runs alongside that path: amount, category, the submit
 * action, then a finish dialog.
 */
package com.soltarex.jombudget.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltarex.jombudget.Activity.InterstitialActivity;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.dialog.AccountSelectDialog;
import com.soltarex.jombudget.dialog.CategorySelectDialog;
import com.soltarex.jombudget.dialog.TemplateSelectDialog;
import com.soltarex.jombudget.guide.TutorialOptions;
import com.soltarex.jombudget.guide.TutorialSequence;
import com.soltarex.jombudget.guide.TutorialText;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.Category;
import com.soltarex.jombudget.model.Image;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.model.Product;
import com.soltarex.jombudget.model.Template;
import com.soltarex.jombudget.tutorial.TutorialHelper;
import com.soltarex.jombudget.tutorial.TutorialTarget;
import com.soltarex.jombudget.util.DateRangeFormatter;
import com.soltarex.jombudget.util2.NumberUtils;
import com.soltarex.jombudget.validation.InputValidator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as the click listener for every row and keypad key, and as the callback for the ledger,
 * category and template dialogs. Each callback writes into the inherited fields that
 * submitTransaction and saveTransaction later read.
 */
public class AddTransactionFragment extends TransactionBaseFragment implements View.OnClickListener
        , AccountSelectDialog.AccountSelectListener, CategorySelectDialog.CategorySelectListener, TemplateSelectDialog.TemplateSelectListener {


    /**
     * Looked up in the host activity rather than in rootView, because the submit action and the
     * tutorial targets sit on the activity's toolbar.
     */
    private Toolbar toolbar;

    /**
     * Shows the single submit step; its onComplete submits the form.
     */
    private TutorialHelper tutorialSequencer;
    /**
     * Used for the closing finish or play-again step, kept apart from the submit step's target
     * list and listener.
     */
    private TutorialHelper finishTutorialSequencer;
    /**
     * Built in startTutorial and null until then, so showAmountTutorial must not run before it.
     */
    private TutorialSequence amountTutorial;
    private TutorialSequence categoryTutorial;

    private TutorialOptions tutorialOptions;

    /**
     * beforeTextChanged fires on every edit, so this flag makes the category step appear only
     * once.
     */
    private boolean tutorialShown = false;
    /**
     * Gates every tutorial step. It is set in startTutorial and cleared in showFinishedTutorial
     * and showPlayAgainTutorial.
     */
    private boolean tutorialActive = false;

    /**
     * The order matters here. inflateView must set rootView before initViews looks up children,
     * and initViews must run before setListeners. initTutorialOptions must run before
     * startTutorial, whose sequences capture tutorialOptions. startTutorial must run before
     * showAmountTutorial, which dereferences amountTutorial.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateView(inflater, container);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_transaction);
        tutorialSequencer = new TutorialHelper(getActivity());
        finishTutorialSequencer = new TutorialHelper(getActivity());
        initViews();
        checkProStatus();
        refreshDateTime();
        initTutorialOptions();
        loadFromIntent(getActivity().getIntent());
        setListeners();
        // startTutorial clears flag 4 at once, so the tour starts at most once until something
        // sets the flag again.
        if (settings.isTutorialStatus(4)) {
            startTutorial();
            showAmountTutorial();
        }
        adjustForKeyboard();
        return rootView;
    }

    private void initViews() {
        // Caches the inherited view fields that setListeners, the dialog callbacks and
        // saveTransaction use.
        categoryRow = (LinearLayout) rootView.findViewById(R.id.trans_category_main);
        accountRow = (LinearLayout) rootView.findViewById(R.id.trans_account_main);
        notesRow = (LinearLayout) rootView.findViewById(R.id.trans_notes_main);
        dateRow = (LinearLayout) rootView.findViewById(R.id.trans_date_main);
        timeRow = (LinearLayout) rootView.findViewById(R.id.trans_time_main);

        headerText = (TextView) rootView.findViewById(R.id.tvTransAccount);
        subtitleView = (TextView) rootView.findViewById(R.id.tvTransCategory);
        // categoryNameView is bound to etTransAccount and filled by onAccountSelected;
        // accountNameView is bound to etTransCategory and filled by onCategorySelected.
        categoryNameView = (TextView) rootView.findViewById(R.id.etTransAccount);
        accountNameView = (TextView) rootView.findViewById(R.id.etTransCategory);

        dateView = (TextView) rootView.findViewById(R.id.etTransDate);
        timeView = (TextView) rootView.findViewById(R.id.etTransTime);
        noteInput = (EditText) rootView.findViewById(R.id.etTransNotes);
        amountInput = (EditText) rootView.findViewById(R.id.etTransAmount);
        categoryIcon = (ImageView) rootView.findViewById(R.id.ivTransAccount);
        imageView = (ImageView) rootView.findViewById(R.id.ivTransAmount);
        accountIcon =  (ImageView) rootView.findViewById(R.id.ivTransCategory);
        imageView.setImageResource(R.drawable.rminus);
        pictureImage = (ImageView) rootView.findViewById(R.id.ivTransImage);
        placeholderImage = (ImageView) rootView.findViewById(R.id.ivTransImageButton);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.lvTransImage);
        placeholderText = (TextView) rootView.findViewById(R.id.tvTransImage);

        bindViews();
    }

    /**
     * One options object is shared by both sequences. Neither can be skipped or cancelled, so the
     * user has to click the highlighted view to continue.
     */
    private void initTutorialOptions() {
        tutorialOptions = new TutorialOptions()
                .setBackgroundColor(appHelper.getColor(R.color.actionMode))
                .setSkippable(false)
                .setCancelable(false)
                .setShape(TutorialOptions.ShapeType.ROUNDED_RECTANGLE)
                .setCornerRadius(8);
    }

    /**
     * Every row, the image views, the template button and each keypad key route to onClick on this
     * fragment, which dispatches on the view id.
     */
    private void setListeners() {
        placeholderImage.setOnClickListener(AddTransactionFragment.this);
        pictureImage.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        categoryRow.setOnClickListener(this);
        accountRow.setOnClickListener(this);
        dateRow.setOnClickListener(this);
        timeRow.setOnClickListener(this);
        noteInput.setOnClickListener(this);
        noteInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The cursor is hidden after any editor action and shown again when the notes
                // field is clicked (see onClick).
                noteInput.setCursorVisible(false);
                // The KeyEvent is null when the action comes from a soft-keyboard IME action, so
                // the keyboard is hidden here only when an Enter key event arrives.
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        hideKeyboard();
                    }
                }
                return false;
            }
        });
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The text is read before the change is applied. Starting from "0", typing a first
                // digit sees "0" and does nothing; the next edit sees, for example, "5" and moves
                // the tour to the category row.
                if (tutorialActive) {
                    String amountStrings = amountInput.getText().toString();
                    if (!amountStrings.equals("0") && !amountStrings.isEmpty()) {
                        showCategoryTutorial();
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        watchAmountInput();
        templateSelect.setOnClickListener(this);
        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        fiveButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        sevenButton.setOnClickListener(this);
        eightButton.setOnClickListener(this);
        nineButton.setOnClickListener(this);
        zeroButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        subtractButton.setOnClickListener(this);
        divideButton.setOnClickListener(this);
        multiplyButton.setOnClickListener(this);
        clearImage.setOnClickListener(this);
        dotButton.setOnClickListener(this);
        equalButton.setOnClickListener(this);
    }

    /**
     * Clears flag 4 before anything is shown, so leaving halfway through does not bring the tour
     * back on the next launch.
     */
    private void startTutorial() {
        tutorialActive = true;
        settings.setTutorialStatus(4, false);
        TutorialText amountText = new TutorialText()
                .setTitle(appHelper.getString(R.string.tutorial_add_expenses_amountT))
                .setDescription(appHelper.getString(R.string.tutorial_add_expenses_amountD));
        TutorialText categoryText = new TutorialText()
                .setTitle(appHelper.getString(R.string.tutorial_add_expenses_categoryT))
                .setDescription(appHelper.getString(R.string.tutorial_add_expenses_categoryD));

        // Both steps use the CLICK trigger and the shared options, so each waits for a tap on its
        // target.
        amountTutorial = TutorialSequence.from(getActivity())
                .setTrigger(TutorialSequence.TutorialTrigger.CLICK)
                .setText(amountText)
                .setOptions(tutorialOptions);

        categoryTutorial = TutorialSequence.from(getActivity())
                .setTrigger(TutorialSequence.TutorialTrigger.CLICK)
                .setText(categoryText)
                .setOptions(tutorialOptions);
    }

    private void showAmountTutorial() {
        amountTutorial.showOn(amountInput);
    }

    /**
     * Runs at most once per tour. It dismisses the amount spotlight before highlighting
     * categoryRow, so the two never overlap.
     */
    private void showCategoryTutorial() {
        if (!tutorialActive || tutorialShown) {
            return;
        }
        if (amountTutorial != null) {
            amountTutorial.dismiss();
        }
        categoryTutorial.showOn(categoryRow);
        tutorialShown = true;
    }

    /**
     * Called from onCategorySelected and a no-op outside the tour. It points at the toolbar's
     * expense action, and completing that target calls submitTransaction, so the tour goes through
     * the same validation as a real tap.
     */
    private void showSubmitTutorial() {
        if (!tutorialActive) {
            return;
        }
        try {
            if (categoryTutorial != null) {
                categoryTutorial.dismiss();
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }

        tutorialSequencer.addTarget(TutorialTarget.create(toolbar, R.id.action_add_expenses_transaction,
                appHelper.getString(R.string.tutorial_add_expenses_submitT),
                appHelper.getString(R.string.tutorial_add_expenses_submitD))
                .setCircleColor(R.color.colorBlueDark)
                .setTextColor(R.color.colorOrange)
                .setTransparent(false).setPriority(1));
        tutorialSequencer.start();
        tutorialSequencer.setListener(new TutorialHelper.TutorialListener() {
            @Override
            public void onTargetShown(TutorialTarget target) {

            }

            @Override
            public void onTargetDismissed(TutorialTarget target, boolean isClicked) {

            }

            @Override
            public void onComplete() {
                submitTransaction();
            }
        });
    }

    /**
     * Clears tutorialActive before highlighting the toolbar. When the user completes the target,
     * MainActivity is started.
     */
    private void showFinishedTutorial() {
        tutorialActive = false;
        if (toolbar != null) {
            finishTutorialSequencer.addTarget(TutorialTarget.create(toolbar,
                    appHelper.getString(R.string.tutorial_add_expenses_submitT),
                    appHelper.getString(R.string.tutorial_add_expenses_submitD))
                    .setCircleColor(R.color.colorBlueDark)
                    .setTextColor(R.color.colorOrange)
                    .setPriority(1));
            finishTutorialSequencer.start();
            finishTutorialSequencer.setListener(new TutorialHelper.TutorialListener() {
                @Override
                public void onComplete() {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onTargetShown(TutorialTarget target) {

                }

                @Override
                public void onTargetDismissed(TutorialTarget target, boolean isClicked) {

                }
            });
        }

    }

    /**
     * Reuses finishTutorialSequencer to show the play-again text on the toolbar. No listener is
     * attached in this method.
     */
    private void showPlayAgainTutorial() {
        tutorialActive = false;
        if (toolbar != null) {
            finishTutorialSequencer.addTarget(TutorialTarget.create(toolbar,
                    appHelper.getString(R.string.tutorial_add_expenses_gobackPlayAgainT),
                    appHelper.getString(R.string.tutorial_add_expenses_gobackPlayAgainD))
                    .setCircleColor(R.color.colorBlueDark)
                    .setTextColor(R.color.colorOrange)
                    .setPriority(1));
            finishTutorialSequencer.start();
        }
    }

    /**
     * Shown only while the tour is active, right after the first expense saved during it. It sets
     * tutorial flag 1 and offers two buttons, each of which ends the tour through
     * showFinishedTutorial or showPlayAgainTutorial.
     */
    private void showTutorialFinishDialog() {
        if (!tutorialActive) {
            return;
        }
        settings.setTutorialStatus(1, true);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(appHelper.getString(R.string.tutorial_add_expenses_finishT));
        alertDialog.setMessage(appHelper.getString(R.string.tutorial_add_expenses_finishD));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, appHelper.getString(R.string.finish), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showFinishedTutorial();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, appHelper.getString(R.string.welcome_play_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showPlayAgainTutorial();
            }
        });
        alertDialog.show();
    }

    /**
     * Runs a chain of checks; each failure shows a toast and returns, so saving happens only when
     * all pass. The text must pass InputValidator. It must not end in an operator or dot, so "12+"
     * is rejected. It must contain no operator, so the unsolved "12+3" is rejected. It must not
     * parse to 0, so "0.00" is rejected. Then both selection views must pass InputValidator.
     */
    private void submitTransaction() {
        hideKeyboard();
        if (!InputValidator.isValid(amountInput)) {
            Toast.makeText(getActivity(), R.string.transAmountError, Toast.LENGTH_SHORT).show();
            return;
        }
        if(amountInput.getText() != null) {
            String lastChar = amountInput.getText().toString();
            String compareStringLast = String.valueOf(lastChar.charAt(lastChar.length() - 1));
            if(compareStringLast.equals(multiplySymbol) || compareStringLast.equals(divideSymbol) || compareStringLast.equals(minusSymbol) || compareStringLast.equals(plusSymbol) || compareStringLast.equals(dotSymbol)){
                Toast.makeText(getActivity(), R.string.transAmountInvalid, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if(amountInput.getText() != null) {
            String stringSolve = amountInput.getText().toString();
            if(stringSolve.contains(multiplySymbol) || stringSolve.contains(divideSymbol) || stringSolve.contains(minusSymbol) || stringSolve.contains(plusSymbol)) {
                Toast.makeText(getActivity(), R.string.transAmountInvalidSolve, Toast.LENGTH_SHORT).show();
                return;
            }else{
                if(NumberUtils.parseDoubleSafe(amountInput.getText().toString()) == 0.0) {
                    Toast.makeText(getActivity(), R.string.transAmountInvalid, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        if (!InputValidator.isValid(accountNameView)) {
            Toast.makeText(getActivity(), R.string.transCategoryError, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputValidator.isValid(categoryNameView)) {
            Toast.makeText(getActivity(), R.string.transAccountError, Toast.LENGTH_SHORT).show();
            return;
        }

        // checkBudgetsThenSave may hold the save behind a warning dialog, so saveTransaction is
        // not called directly here.
        checkBudgetsThenSave();
    }

    /**
     * Builds the expense row from the inherited fields: setType receives accountId and
     * setReference receives the picture path. It then updates or inserts it depending on
     * isEditing. Later steps, including the balance update, image row, form reset and navigation,
     * run only when accountStore returns a ledger entry for categoryId.
     */
    private void saveTransaction() {
        // new transaction object
        BudgetItem transaction = new BudgetItem();
        transaction.setAmount(NumberUtils.parseDoubleSafe(amountInput.getText().toString()));
        transaction.setType(accountId);
        transaction.setCategoryId(categoryId);
        transaction.setMemo(noteInput.getText().toString());
        transaction.setPayee("E");// expense
        // year, month, day, hour and minute come from the inherited pickers. GregorianCalendar
        // takes a zero-based month, and the resulting millis are kept in timeMillis for both
        // timestamps.
        Calendar calendar = new GregorianCalendar(year, month, day, hour, minute);
        timeMillis = calendar.getTimeInMillis();
        transaction.setReference(picturePath);//passing the picture path to the reference
        transaction.setCreatedAt(timeMillis);
        transaction.setUpdatedAt(timeMillis);
        transaction.setColor(appHelper.formatDate(calendar));
        long transId = 0;
        if (isEditing) {
            transaction.setId(editingId);
            transId = transactionStore.update(transaction);
        } else {
            transId = transactionStore.insert(transaction);

        }

        LedgerEntry ledgerEntry = accountStore.getAccount(categoryId);

        if (ledgerEntry != null) {

            if (isEditing) {

                // Moves the balance only by the change in amount. For example, a balance of "100",
                // a stored amount of 20 and a new input of 30 give a difference of 10, so the
                // balance becomes "90.0".
                if (transId > 0) {
                    // create new image model
                    Image image = new Image();
                    // The existing image row is found through the edited transaction's id, and
                    // only its path is replaced.
                    image.setId(imageStore.getImageId(editingId));
                    image.setPath(picturePath);
                    imageStore.updateImage(image);
                    Double updateReplaceValue  = NumberUtils.parseDoubleSafe(ledgerEntry.getKind());
                    Double updateAmountValueUpdate = amount;
                    Double updateAmountReplaceValue = NumberUtils.parseDoubleSafe(amountInput.getText().toString());
                    Double updateAmountValue = updateAmountReplaceValue - updateAmountValueUpdate;
                    String updateAmountFinal = Double.valueOf(updateReplaceValue - updateAmountValue).toString();
                    ledgerEntry.setKind(updateAmountFinal);
                    ledgerEntry.setId(ledgerEntry.getId());
                    accountStore.updateAmount(ledgerEntry);
                    // Clears the keypad's expression buffers so the next entry starts empty.
                    expression = "";
                    savedExpression = "";
                }

                // When editing, the activity always closes with RESULT_OK, even if the update
                // returned 0.
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                Toast.makeText(getActivity(), getString(R.string.toast_update_transaction), Toast.LENGTH_SHORT).show();
            } else {

                // For a new row, an image record is inserted even when picturePath is null. The
                // balance drops by the full amount: a balance of "100" and an input of 25 store
                // "75.0", the output of Double.toString.
                if (transId > 0) {

                    // create new image model
                    Image image = new Image();
                    image.setTransactionId(transId);
                    image.setPath(picturePath);
                    image.setCreatedAt(System.currentTimeMillis());
                    // insert image
                    imageStore.insertImage(image);
                    expression = "";
                    savedExpression = "";
                    if(ledgerEntry != null) {
                        Double replaceValue  = NumberUtils.parseDoubleSafe(ledgerEntry.getKind());
                        Double amountFinalValue = NumberUtils.parseDoubleSafe(amountInput.getText().toString());
                        String amountFinal = Double.valueOf(replaceValue - amountFinalValue).toString();
                        ledgerEntry.setKind(amountFinal);
                        // categoryId is the id the entry was fetched by, so this keeps the same
                        // id.
                        ledgerEntry.setId(categoryId);
                        accountStore.updateAmount(ledgerEntry);
                    }

                }
                // reset to defaults
                picturePath = null;
                amountInput.setText("");

                noteInput.setText("");
                pictureImage.setImageDrawable(null);
                updateWidget();
                Toast.makeText(getActivity(), getString(R.string.toast_save_transaction), Toast.LENGTH_SHORT).show();
                // During the tour, the finish dialog takes the place of the usual rating,
                // interstitial or finish step.
                if (tutorialActive) {
                    showTutorialFinishDialog();
                } else {
                    // Counts expense rows after this save. The checks run in order: rating dialog,
                    // then finish-after-save, then interstitial, and otherwise finish. When the
                    // rating dialog is shown, the activity stays open.
                    int countAfterSave = transactionStore.countFiltered("AND tt_type = 'E' ");
                    if (appHelper.shouldShowRateDialog(countAfterSave)) {
                        com.codemybrainsout.ratingdialog.RatingDialog.Builder builder = new com.codemybrainsout.ratingdialog.RatingDialog.Builder(getActivity());
                        com.codemybrainsout.ratingdialog.RatingDialog alertDialog = builder.build();
                        alertDialog.setTitle(getString(R.string.dialog_rate));
                        alertDialog.show();
                    } else if (appHelper.shouldFinishAfterSave()) {
                        getActivity().finish();
                    } else if (appHelper.shouldShowInterstitial(countAfterSave)) {
                        Intent intent = new Intent(getActivity(), InterstitialActivity.class);
                        startActivity(intent);
                    } else {
                        getActivity().finish();
                    }
                }
            }
        }

    }

    /**
     * Only the expense submit action is visible on this screen.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_add_income_transaction).setVisible(false);
        menu.findItem(R.id.action_add_expenses_transaction).setVisible(true);
        menu.findItem(R.id.action_add_transfer_transaction).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * The toolbar action and the tutorial's onComplete both enter through submitTransaction.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_add_expenses_transaction:
                submitTransaction();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAccountSelected(LedgerEntry ledgerEntry, int pos) {
        // set text
        categoryNameView.setText(ledgerEntry.getCode());
        categoryIcon.setImageResource(ledgerEntry.getParentId());
        // set ids
        categoryId = ledgerEntry.getId();
        categoryName = ledgerEntry.getKind();
    }

    @Override
    public void onCategorySelected(Category category) {
        // set text
        accountNameView.setText(category.getName());
        accountIcon.setImageResource(category.getIconResId());
        // set ids
        accountId = category.getId();
        showSubmitTutorial();
    }

    @Override
    public void onTemplateSelected(Template template) {
        showRecord(template);
    }

    /**
     * Totals what has been spent in each budget's period and builds one warning per alerting
     * budget that this amount would push below zero. If a warning exists, saving waits for the
     * dialog's OK button; otherwise saveTransaction runs directly. The currency of the selected
     * ledger entry becomes the prefix of each amount in the warning.
     */
    public void checkBudgetsThenSave() {
        String currency = accountStore.getAccount(categoryId).getCurrency();
        String baseCurrrency = settings.getBaseCurrency();
        LinkedHashMap<Integer, List<Product>> budgetMap = new LinkedHashMap<>();
        List<Product> budgets = budgetStore.getBudgets((String) null);
        String[] range = {};
        int alertCount = 0;

        double budgetAmount;
        // toString() never returns null, so only the empty check decides the case; empty text
        // counts as 0.
        if (amountInput.getText().toString() != null && !amountInput.getText().toString().isEmpty()) {
            budgetAmount = NumberUtils.parseDoubleSafe(amountInput.getText().toString());
        } else {
            budgetAmount = 0D;
        }

        // step 1, group budgets by period type
        for (Product budget : budgets) {
            // Budgets are grouped by getRank(), so each period range is computed once per group.
            // Step 4 labels ranks 1 to 4 as weekly, monthly, yearly and monthly-based.
            Integer key = budget.getRank();
            if (budgetMap.containsKey(key)) {
                budgetMap.get(key).add(budget);
            } else {
                List<Product> list = new ArrayList<>();
                list.add(budget);
                budgetMap.put(key, list);
            }
        }

        List<Product> alerts = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        // Periods are based on the date chosen in the form rather than on today; the time of day
        // is left as it was.
        calendar.set(year, month, day);

        // step 2, calculate remaining amount for each budget
        for (Integer period : budgetMap.keySet()) {

            new DateRangeFormatter();
            // Each rank is passed to DateRangeFormatter as a different code: 1 as 2, 2 as 3, 3 as
            // 5 and 4 as 4. range[0] and range[1] are used as the bounds.
            if (period == 1) {
                range = DateRangeFormatter.formatRange(2, calendar);
            } else if (period == 2) {
                range = DateRangeFormatter.formatRange(3, calendar);
            } else if (period == 3) {
                range = DateRangeFormatter.formatRange(5, calendar);
            } else if (period == 4) {
                range = DateRangeFormatter.formatRange(4, calendar);
            }

            List<Product> budgetList = budgetMap.get(period);

            // build query based on start and end dates
            for (Product budget : budgetList) {
                // Selects the budget's categories from the comma-separated getSize(), the rows
                // dated within the range, and, when categoryId is positive, only that ledger
                // entry.
                StringBuilder where = new StringBuilder();
                where.append("AND tt_category IN (" + budget.getSize() + ") ");
                where.append("AND tt_ddt BETWEEN '" + range[0] + "' AND '" + range[1] + "' ");
                if (categoryId > 0) {
                    where.append("AND ac_id = '" + categoryId + "' ");
                }
                List<BudgetItem> transactions = transactionStore.loadTransactions(where.toString());

                // step 3, calculate remaining amount for current budget
                double sum = 0D;
                for (BudgetItem transaction : transactions) {
                    if (transaction.getPayee().equals("E")) {
                        // Rows are converted to the base currency only when categoryId is 0,
                        // meaning no ledger filter was applied. A rate of 0 or less leaves the
                        // amount as stored.
                        if (categoryId == 0) {
                            // convert the amount to the base currency
                            Float baseAmount = appHelper.convertRate(baseCurrrency, transaction.getCurrency());
                            if (baseAmount > 0) {
                                transaction.setAmount(baseAmount * transaction.getAmount());
                            }
                        }
                        sum += transaction.getAmount();
                    }
                }
                // getWeight() holds the amount spent and getCost() the amount left. For example, a
                // price of 500 with 420 spent leaves a cost of 80.
                budget.setWeight(sum);
                budget.setBarcode(NumberUtils.formatCurrency(sum));
                budget.setUpc(NumberUtils.formatCurrency(budget.getPrice()));
                budget.setCode(currency);
                budget.setCost(budget.getPrice() - budget.getWeight());
                // Only budgets whose getSeq() is 1 become alert candidates.
                if (budget.getSeq() == 1) {
                    alerts.add(budget);
                }
            }
        }

        // step 4, show alerts

        String warning = "";
        String periodText = "";
        String line = System.getProperty("line.separator");

        for (Product alert : alerts) {
            // A budget with no category list is skipped. Otherwise it alerts only if accountId is
            // in the list; "3,7" with accountId 7 matches.
            if (alert.getSize() == null) {
                continue;
            }
            String[] categoryIds = alert.getSize().split(",");
            boolean show = false;
            for (String id : categoryIds) {
                if (accountId == Integer.parseInt(id)) {
                    show = true;
                    break;
                }
            }
            if (!show) {
                continue;
            }

            // add remaining amount
            if (alert.getCost() - budgetAmount < 0D) {
                alertCount++;
                double remaining = alert.getCost() - budgetAmount;
                Log.d("BudgetName: ", alert.getName());
                Log.d("TotalRemaining: ", String.valueOf(remaining));
                Log.d("Break: ", "=============================");
                String symbol = "";
                if (alert.getRank() == 1) {
                    symbol = getString(R.string.budget_weekly);
                } else if (alert.getRank() == 2) {
                    symbol = getString(R.string.budget_monthly);
                } else if (alert.getRank() == 3) {
                    symbol = getString(R.string.budget_yearly);
                } else if (alert.getRank() == 4) {
                    symbol = getString(R.string.budget_monthlybased);
                }
                // periodText is rebuilt for each alert and appended to warning, with a blank line
                // between alerts.
                periodText = "(" + symbol + ")" + line;
                periodText += getString(R.string.budget_exceed_limit_desc, "\"" + alert.getName() + "\"", alert.getCode() + NumberUtils.formatCurrency(Math.abs(remaining))) + line + line;
                warning += periodText;
            }
        }

        // warning is non-empty whenever alertCount is positive. The save then runs only from the
        // OK button, so closing the dialog any other way saves nothing.
        if (alertCount > 0) {
            if (warning != null && !warning.isEmpty()) {
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.budget_exceed_limit))
                        .setMessage(warning)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveTransaction();
                            }
                        }).show();

            } else {
              saveTransaction();
            }
        } else {
             saveTransaction();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.templateSelect:
                showFavouriteDialog("E");
                break;
            case R.id.trans_account_main:
                showAccountDialog();
                break;

            case R.id.trans_category_main:
                showCategoryDialog(true);
                break;

            case R.id.lvTransImage:
                pickPhoto();
                break;

            case R.id.etTransNotes:
                noteInput.setCursorVisible(true);
                break;

            case R.id.trans_date_main:
                showDatePicker();
                break;
            case R.id.trans_time_main:
                showTimePicker();
                break;

            case R.id.ivTransImageButton:
                pickPhoto();
                break;

            case R.id.ivTransImage:
                openPictureView();
                break;

            default:
                onKeypadClick(view);
                break;
        }
    }
}
