/*
 * Provides the transfer form, where the user picks a source and a destination account, enters an
 * amount on the shared keypad and saves the transfer as a pair of BudgetItem rows. onCreateView
 * builds and binds the views and fills the date and time. loadIntentData then either preselects a
 * default source account or loads an existing transfer into edit mode, and only after that are the
 * listeners attached. The two account pickers report back through onAccountSelected, which fills
 * either the source or the destination fields. submitTransfer validates the form, converts the
 * destination amount, adjusts both account balances and inserts or updates the two rows. Much of
 * the state it relies on, such as isEditing, editingId, transactionKey, amount and the keypad
 * expression, is inherited from TransactionBaseFragment.
 */
package com.soltarex.jombudget.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.dao.ConversionDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.dialog.AccountSelectDialog;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.validation.InputValidator;
import com.soltarex.jombudget.util2.NumberUtils;
import com.soltarex.jombudget.util2.TimeUtils;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Transfer screen: the layout's account row (categoryNameView, accountRow) holds the source
 * account and its category row (accountNameView, categoryRow) holds the destination. A transfer is
 * saved as two BudgetItem rows, one per account.
 */
public class TransferFragment extends TransactionBaseFragment implements View.OnClickListener, AccountSelectDialog.AccountSelectListener {
    private ConversionDao conversionDao;
    /**
     * Id of the chosen source account. A value of 0 means none is chosen yet, which submitTransfer
     * treats as missing unless the source label is valid. It is set by loadIntentData and by the
     * 202 picker result.
     */
    private int sourceAccountId;
    private String sourceKind;
    /**
     * Source account code as shown on the form. It is also used in the "(from -> to)" memo line of
     * a new transfer, so the memo matches the label.
     */
    private String sourceAccountName;
    /**
     * Id of the destination account. It stays 0 until an account is picked from the 203 picker or
     * loaded from an existing transfer, since no destination is preselected.
     */
    private int destAccountId;
    private String destKind;
    private String destAccountName;
    /**
     * Amount stored on the destination row of a transfer being edited, read by loadIntentData.
     * submitTransfer subtracts it from the newly converted amount so the destination balance moves
     * only by the difference.
     */
    private double destAmount;

    /**
     * Looks up every form view from rootView, so inflateView must have set rootView first.
     * bindViews is called only once all these fields are assigned.
     */
    private void initViews() {
        conversionDao = new ConversionDao(getActivity());
        categoryRow = (LinearLayout)
                rootView.findViewById(R.id.trans_category_main);
        accountRow = (LinearLayout)
                rootView.findViewById(R.id.trans_account_main);
        notesRow = (LinearLayout)
                rootView.findViewById(R.id.trans_notes_main);
        dateRow = (LinearLayout)
                rootView.findViewById(R.id.trans_date_main);
        timeRow = (LinearLayout)
                rootView.findViewById(R.id.trans_time_main);
        headerText = (TextView)
                rootView.findViewById(R.id.tvTransAccount);
        subtitleView = (TextView)
                rootView.findViewById(R.id.tvTransCategory);
        // The inherited account/category labels are relabelled as source and destination, so the
        // rows below keep their layout ids but change meaning.
        headerText.setText(getString(R.string.accountSource));
        subtitleView.setText(getString(R.string.accountDestination));
        categoryNameView = (TextView)
                rootView.findViewById(R.id.etTransAccount);
        categoryNameView.setHint(getString(R.string.accountSourceChoose));
        accountNameView = (TextView)
                rootView.findViewById(R.id.etTransCategory);
        accountNameView.setHint(getString(R.string.accountDestinationChoose));
        dateView = (TextView)
                rootView.findViewById(R.id.etTransDate);
        timeView = (TextView)
                rootView.findViewById(R.id.etTransTime);
        noteInput = (EditText)
                rootView.findViewById(R.id.etTransNotes);
        amountInput = (EditText)
                rootView.findViewById(R.id.etTransAmount);
        // categoryIcon sits in the source row and accountIcon in the destination row, matching
        // categoryNameView and accountNameView.
        categoryIcon = (ImageView)
                rootView.findViewById(R.id.ivTransAccount);
        imageView = (ImageView)
                rootView.findViewById(R.id.ivTransAmount);
        accountIcon = (ImageView)
                rootView.findViewById(R.id.ivTransCategory);
        // The amount row shows the transfer icon.
        imageView.setImageResource(R.drawable.ic_transfer);

        // Initialize picture section
        pictureImage = (ImageView) rootView.findViewById(R.id.ivTransImage);
        placeholderImage = (ImageView) rootView.findViewById(R.id.ivTransImageButton);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.lvTransImage);
        placeholderText = (TextView) rootView.findViewById(R.id.tvTransImage);

        bindViews();
    }

    /**
     * Every tap on the form lands in this fragment's onClick, which dispatches by view id. That
     * covers the picture views, both account rows, the date and time rows, the note field and the
     * keypad.
     */
    private void setListeners() {
        placeholderImage.setOnClickListener(this);
        pictureImage.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        accountRow.setOnClickListener(this);
        categoryRow.setOnClickListener(this);

        dateRow.setOnClickListener(this);
        timeRow.setOnClickListener(this);
        noteInput.setOnClickListener(this);
        // Any editor action hides the cursor, but the keyboard is hidden only for an Enter key
        // event. Returning false lets the default action run as well.
        noteInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                noteInput.setCursorVisible(false);
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                }
                return false;
            }
        });
        watchAmountInput();
        // Templates are hidden on the transfer screen.
        templateSelect.setVisibility(View.GONE);
        // The keypad buttons have no case of their own in onClick, so they reach onKeypadClick
        // through its default branch.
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
     * Opens the account picker for the source side and stores nothing itself. The choice arrives
     * later in onAccountSelected.
     */
    private void saveTransaction() {
        hideKeyboard();
        Bundle extras = new Bundle();
        // Code 202 marks the source picker. onAccountSelected uses it to tell which side the
        // dialog result fills.
        extras.putInt("ACCOUNT_PARAM_KEY", 202);
        android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        AccountSelectDialog aListDialog = new AccountSelectDialog();
        // Both pickers use the same request code 300, so the ACCOUNT_PARAM_KEY argument is the
        // only thing that separates the two results.
        aListDialog.setTargetFragment(this, 300);
        aListDialog.setArguments(extras);
        aListDialog.show(fm, "accountSourceListDialog");
    }

    /**
     * Mirrors the source picker, but for the destination row. Its result also arrives in
     * onAccountSelected.
     */
    private void showDestAccountDialog() {
        hideKeyboard();
        Bundle extras = new Bundle();
        // Code 203 marks the destination picker and must match the check in onAccountSelected.
        extras.putInt("ACCOUNT_PARAM_KEY", 203);
        android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        AccountSelectDialog aListDialog = new AccountSelectDialog();
        aListDialog.setTargetFragment(this, 300);
        aListDialog.setArguments(extras);
        aListDialog.show(fm, "accountDestListDialog");
    }

    /**
     * Checks run in a fixed order and each failure shows one toast and stops: amount present,
     * amount not ending in an operator or dot, no unsolved operator, amount not zero, source
     * chosen, destination chosen, source differs from destination.
     */
    private void submitTransfer() {
        hideKeyboard();

        // The first gate rejects an amount field that InputValidator does not accept, before any
        // character of it is read.
        if (!InputValidator.isValid(amountInput)) {
            Toast.makeText(getActivity(), R.string.transAmountError,
                    Toast.LENGTH_SHORT).show();
        } else {
            if (amountInput.getText() != null) {
                String amountVal = amountInput.getText().toString();
                // This runs only after InputValidator has accepted the amount. The
                // trailing-character check catches an unfinished expression such as "12+" before
                // the broader check below.
                String lastCharVal = String.valueOf(amountVal.charAt(amountVal.length() - 1));
                if (lastCharVal.equals(multiplySymbol) || lastCharVal.equals(divideSymbol) || lastCharVal.equals(minusSymbol) || lastCharVal.equals(plusSymbol) || lastCharVal.equals(dotSymbol)) {
                    Toast.makeText(getActivity(), R.string.transAmountInvalid,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (amountInput.getText() != null) {
                String amountVal = amountInput.getText().toString();
                // Any operator left in the text means the keypad expression was not evaluated with
                // "=". Because minus is one of them, a negative amount is rejected here too.
                if (amountVal.contains(multiplySymbol) || amountVal.contains(divideSymbol) || amountVal.contains(minusSymbol) || amountVal.contains(plusSymbol)) {
                    Toast.makeText(getActivity(), R.string.transAmountInvalidSolve,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // A value that parses to zero, such as "0" or "0.00", is refused. Any other value,
                // even a small one like "0.01", passes this check.
                double amountValue = NumberUtils.parseDoubleSafe(amountInput.getText().toString());
                if (amountValue == 0) {
                    Toast.makeText(getActivity(), R.string.transAmountInvalid,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // An account fails only when both its label is invalid and its id is still 0, so
            // either one alone is enough to pass.
            if (!InputValidator.isValid(categoryNameView) && sourceAccountId == 0) {
                Toast.makeText(getActivity(), R.string.transAccountSourceError,
                        Toast.LENGTH_SHORT).show();
            } else if (!InputValidator.isValid(accountNameView) && destAccountId == 0) {
                Toast.makeText(getActivity(), R.string.transAccountDestError,
                        Toast.LENGTH_SHORT).show();
            } else if (categoryNameView.getText().toString().equals(accountNameView.getText().toString())) {
                Toast.makeText(getActivity(), R.string.transAccountSourceDestSameError,
                        Toast.LENGTH_SHORT).show();
            } else {

                // The date and time fields come from the base fragment's date and time handling or
                // from loadIntentData. This constructor sets seconds and milliseconds to zero, so
                // both rows share a whole-minute timestamp.
                Calendar c = new GregorianCalendar(year, month, day,
                        hour, minute);
                timeMillis = c.getTimeInMillis();

                // Rows are written through TransactionDao here, while loadIntentData reads them
                // through transactionStore.
                TransactionDao transactionDao = new TransactionDao(getActivity());

                BudgetItem item = new BudgetItem();
                item.setAmount(Double.parseDouble(amountInput.getText().toString()));
                item.setCategoryId(sourceAccountId);
                item.setType(1);
                // Location "0" marks this row as the source half. loadIntentData relies on it to
                // keep the pair in source-then-destination order.
                item.setLocation("0");
                String memo = noteInput.getText().toString();
                // The "(from -> to)" line is appended only for new transfers. When editing, the
                // memo was loaded from the stored row and already carries it, so appending again
                // would repeat the line.
                if (!isEditing) {
                    memo += System.getProperty("line.separator");
                    memo = memo + "(" + getString(R.string.transfer) + " " + getString(R.string.from) + ": " + sourceAccountName + " -> " + getString(R.string.to) + ": " + destAccountName + ")";
                }
                item.setMemo(memo);
                item.setPayee("T");
                if (picturePath != null && !picturePath.isEmpty()) {
                    item.setReference(picturePath);
                }
                // createdAt and updatedAt get the same value. loadIntentData later reads the form
                // time back from updatedAt and finds the partner row by createdAt.
                item.setCreatedAt(timeMillis);
                item.setUpdatedAt(timeMillis);
                // This field holds the ISO-formatted transaction date for both rows.
                item.setColor(appHelper.formatIsoDate(c));

                // The source row keeps the typed amount. Only the destination row is converted,
                // using a rate looked up from the accounts' notes codes (destination code first,
                // then source). For example, 100 at a rate of 4.2 gives 420 to the destination. A
                // rate of 0 or below leaves the amount unchanged.
                double amount = Double.parseDouble(amountInput.getText().toString());
                String srcCode = accountStore.getAccount(sourceAccountId).getNotes();
                String toCode = accountStore.getAccount(destAccountId).getNotes();
                Float exchangeRate = appHelper.getExchangeRate(toCode, srcCode);

                if (exchangeRate > 0) {
                    amount = amount * exchangeRate;
                }

                // The destination half mirrors the source half: same memo, payee marker, type,
                // picture and timestamps, with location "1" instead of "0". loadIntentData finds a
                // transfer's partner row by equal created time and the opposite tt_inout value, so
                // both halves must keep the same createdAt and opposite locations.
                BudgetItem item2 = new BudgetItem();
                item2.setAmount(amount);
                item2.setCategoryId(destAccountId);
                item2.setType(1);
                item2.setLocation("1");
                item2.setMemo(memo);
                item2.setPayee("T");
                if (picturePath != null && !picturePath.isEmpty()) {
                    item2.setReference(picturePath);
                }
                item2.setCreatedAt(timeMillis);
                item2.setUpdatedAt(timeMillis);
                item2.setColor(appHelper.formatIsoDate(c));
                // Both accounts' stored balances (ac_amount, the text in kind) move with the
                // transfer: the source loses the typed amount, the destination gains the converted
                // one. An edit moves them by the change of each row's amount only.
                double sourceChange = Double.parseDouble(amountInput.getText().toString());
                double destChange = amount;
                if (isEditing) {
                    // this.amount is the inherited field that loadIntentData set from the source
                    // row being edited. Without "this." it would read the local converted amount
                    // declared above.
                    sourceChange -= this.amount;
                    destChange -= destAmount;
                }
                accountStore.addToBalance(sourceAccountId, -sourceChange);
                accountStore.addToBalance(destAccountId, destChange);

                // When editing, editingId is the source row and transactionKey is its partner.
                // Both rows are updated in place rather than inserted again.
                if (isEditing) {
                    // The ids saved by loadIntentData decide which stored rows are overwritten.
                    // item takes the source ("0") row's id and item2 takes the partner's id.
                    item.setId(Integer.valueOf(editingId));
                    item2.setId(Integer.valueOf(transactionKey));
                    transactionDao.update(item);
                    transactionDao.update(item2);
                    // The caller gets RESULT_OK with an empty intent. The edit path returns here
                    // without clearing the form or calling updateWidget.
                    Intent i = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, i);
                    getActivity().finish();
                    Toast.makeText(getActivity(), getString(R.string.toast_update_transaction),
                            Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    transactionDao.insert(item);
                    transactionDao.insert(item2);
                }
                // Form and keypad state are cleared so that no picture, amount or expression
                // carries over.
                picturePath = null;
                photoUri = null;
                pictureImage.setImageDrawable(null);
                amountInput.setText("");
                noteInput.setText("");
                expression = "";
                savedExpression = "";

                // For a new transfer, the widget refresh and the success toast run before the
                // activity is closed.
                updateWidget();
                showToast(getString(R.string.toast_save_transaction));
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The order matters. Views must exist before refreshDateTime and loadIntentData write into
        // them. loadIntentData runs after refreshDateTime so that an edited transfer's time or a
        // passed date replaces the current one. Listeners are attached only after the fields are
        // filled.
        inflateView(inflater, container);
        initViews();
        checkProStatus();
        refreshDateTime();
        loadIntentData(getActivity().getIntent());
        setListeners();
        adjustForKeyboard();
        return rootView;
    }

    /**
     * The default source account is the one whose id is AppState.selectedAccountId when that value is
     * positive. If that lookup throws, or the value is not positive, the default account is used.
     * Nothing is preselected when there are no accounts.
     */
    private void loadIntentData(Intent i) {
        // account stays null when there are no accounts. That leaves the source label empty and
        // sourceAccountId at 0.
        LedgerEntry account = null;
        if (accountStore.countAccounts() > 0) {
            if (AppState.selectedAccountId > 0) {
                try {
                    account = accountStore.getAccount(AppState.selectedAccountId);
                } catch (Exception e) {
                    // When the lookup throws, the message is logged and the first account takes
                    // its place.
                    Log.e("TransactionBaseFragment", e.getMessage());
                    account = accountStore.getFirstAccount();
                }
            } else {
                account = accountStore.getFirstAccount();
            }
        }
        if (account != null) {
            // The label shows the account code, while the icon is resolved from the account name.
            // sourceAccountName also takes the code, so the memo line matches the label.
            categoryNameView.setText(account.getCode());
            categoryIcon.setImageResource(appHelper.getDrawableId(account.getName()));
            sourceAccountId = account.getId();
            sourceKind = account.getKind();
            sourceAccountName = account.getCode();
        }

        if (i != null) {
            int transIdParam = i.getIntExtra("KEY_ID_PARAM", 0);
            // A positive KEY_ID_PARAM switches to edit mode. The given row is loaded first, then
            // its partner: the row with the same created time and the opposite tt_inout ("0"
            // becomes "1" and "1" becomes "0").
            if (transIdParam > 0) {
                // Each query is a condition fragment starting with "AND", with the values quoted
                // inline, and it is handed to loadTransactions as the filter.
                String where1 = "AND tt_id = '" + transIdParam + "' ";
                where1 = "" + where1;
                List<BudgetItem> trans1 = transactionStore.loadTransactions(where1);

                // With no matching row the loop body never runs. The form then keeps the
                // preselected source and edit mode is not entered.
                for (BudgetItem t : trans1) {
                    String where2 = "AND tt_cdt = '" + t.getCreatedAt() + "' ";
                    // Opening a source row (location "0") searches for "1" and keeps the lists as
                    // they are. Opening a destination row searches for "0", and the swap below
                    // makes trans1 the source.
                    String loc = t.getLocation().equals("0") ? "1" : "0";
                    where2 = where2 + "AND tt_inout = '" + loc + "' ";

                    List<BudgetItem> trans2 = transactionStore.loadTransactions(where2);
                    // The form's source is always the "0" row, also when the destination row was
                    // opened, so that saving keeps the direction of the transfer.
                    if (loc.equals("0")) {
                        List<BudgetItem> opened = trans1;
                        trans1 = trans2;
                        trans2 = opened;
                    }

                    if (trans1 != null && trans2 != null) {
                        int inCatId = trans1.get(0).getCategoryId();
                        // Icons are resolved from each loaded row's category value, and the labels
                        // come from its description. Both are read from the rows themselves, not
                        // from accountStore.
                        int inAccIcon = appHelper.getDrawableId(trans1.get(0).getCategory());
                        String inAccName = trans1.get(0).getDescription();
                        int outCatId = trans2.get(0).getCategoryId();
                        int exAccIcon = appHelper.getDrawableId(trans2.get(0).getCategory());
                        String exAccName = trans2.get(0).getDescription();
                        String sAmount = String.valueOf(trans1.get(0).getAmount());
                        // Kept so that submitTransfer can turn the new destination amount into a
                        // balance delta.
                        destAmount = trans2.get(0).getAmount();
                        String sNotes = trans1.get(0).getMemo();
                        String sPicturePath = trans1.get(0).getReference();
                        // The form time is taken from updatedAt, which submitTransfer always
                        // writes with the same value as createdAt.
                        long sTime = trans1.get(0).getUpdatedAt();

                        // The inherited amount holds the stored source amount. submitTransfer
                        // subtracts it to get the source balance delta.
                        amount = Double.parseDouble(sAmount);

                        Calendar c = new GregorianCalendar();
                        c.setTimeInMillis(sTime);
                        year = c.get(Calendar.YEAR);
                        month = c.get(Calendar.MONTH);
                        day = c.get(Calendar.DAY_OF_MONTH);
                        hour = c.get(Calendar.HOUR_OF_DAY);
                        minute = c.get(Calendar.MINUTE);

                        // Calendar months are 0-based, so one is added for display in
                        // day/month/year form.
                        dateView.setText(day + "/" + (month + 1) + "/" + year);

                        // ✅ Format based on setting
                        if (use24HourFormat) {
                            // Only the display differs between the two formats. hour and minute
                            // keep their 24-hour values for the Calendar built in submitTransfer.
                            timeView.setText(TimeUtils.formatTime24(hour, minute));
                        } else {
                            timeView.setText(TimeUtils.formatTime12(hour, minute));
                        }

                        // The same formatted text seeds the keypad expression further down, so the
                        // field and the keypad start out equal.
                        amountInput.setText(NumberUtils.formatTwoDecimalsSafe(sAmount));
                        noteInput.setText(sNotes);

                        categoryNameView.setText(inAccName);
                        // Both account rows are disabled while editing, so a transfer's accounts
                        // cannot be changed, only its amount, note, date, time and picture.
                        categoryNameView.setEnabled(false);
                        accountRow.setEnabled(false);
                        categoryIcon.setImageResource(inAccIcon);
                        sourceAccountId = inCatId;
                        sourceAccountName = inAccName;
                        sourceKind = accountStore.getAccount(inCatId).getKind();

                        accountNameView.setText(exAccName);
                        accountNameView.setEnabled(false);
                        categoryRow.setEnabled(false);
                        accountIcon.setImageResource(exAccIcon);
                        destAccountId = outCatId;
                        destAccountName = exAccName;
                        destKind = accountStore.getAccount(outCatId).getKind();

                        // A stored picture path replaces the placeholder with the image. Without
                        // one, the picture section keeps its initial state.
                        if (sPicturePath != null && !sPicturePath.isEmpty()) {
                            pictureImage.setVisibility(View.VISIBLE);
                            placeholderImage.setVisibility(View.GONE);
                            placeholderText.setVisibility(View.GONE);
                            picturePath = sPicturePath;
                            // Picasso shows the placeholder drawable while loading and also when
                            // the file cannot be loaded.
                            com.squareup.picasso.Picasso.with(getActivity()).load(new File(sPicturePath))
                                    .placeholder(R.drawable.placeholder)
                                    .error(R.drawable.placeholder)
                                    .into(pictureImage);
                        }

                        // The keypad expression is seeded with the loaded amount so that further
                        // keypad input continues from it.
                        expression = NumberUtils.formatTwoDecimalsSafe(sAmount);
                        savedExpression = NumberUtils.formatTwoDecimalsSafe(sAmount);

                        // Set only after all fields are filled. submitTransfer then updates the
                        // rows with these two ids instead of inserting new ones.
                        isEditing = true;
                        editingId = trans1.get(0).getId();
                        transactionKey = trans2.get(0).getId();

                        adjustForKeyboard();
                    }
                }

            } else {
                isEditing = false;
                // KEY_DATE_FROM_PARAM is split on "-" as year, month, day with a 1-based month,
                // which is shifted to 0-based for Calendar. Fewer than three parts throws.
                String activitySelectedDate = i.getStringExtra("KEY_DATE_FROM_PARAM");
                if (activitySelectedDate != null && !activitySelectedDate.isEmpty()) {
                    String[] dateParts = activitySelectedDate.split("-");
                    year = Integer.parseInt(dateParts[0]);
                    // Example: a month part of 3 becomes Calendar month 2 and is shown again as 3
                    // in the date label. hour and minute are left as they were.
                    month = Integer.parseInt(dateParts[1]) - 1;
                    day = Integer.parseInt(dateParts[2]);
                    dateView.setText(day + "/" + (month + 1) + "/" + year);
                }
            }
        }
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only the transfer action is offered on this screen. Selecting it submits the form.
        menu.findItem(R.id.action_add_income_transaction).setVisible(false);
        menu.findItem(R.id.action_add_expenses_transaction).setVisible(false);
        menu.findItem(R.id.action_add_transfer_transaction).setVisible(true);
        // The base class receives the menu after these visibility changes.
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onAccountSelected(LedgerEntry selAccount, int accountParam) {
        // An accountParam of 0 or below is treated as a failed selection. Any positive code other
        // than 202 or 203 is ignored.
        if (accountParam > 0) {
            // 203 fills the destination side and 202 the source side, matching the codes the two
            // pickers put in ACCOUNT_PARAM_KEY.
            if (accountParam == 203) {
                accountNameView.setText(selAccount.getCode());
                // The selected account's parent id is used directly as the icon's drawable
                // resource id.
                accountIcon.setImageResource(selAccount.getParentId());
                destAccountId = selAccount.getId();
                destAccountName = selAccount.getCode();
                destKind = selAccount.getKind();
            } else if (accountParam == 202) {
                // Choosing an account here only updates the form. Nothing is stored until
                // submitTransfer runs.
                categoryNameView.setText(selAccount.getCode());
                categoryIcon.setImageResource(selAccount.getParentId());
                sourceAccountId = selAccount.getId();
                sourceAccountName = selAccount.getCode();
                sourceKind = selAccount.getKind();
            }
        } else {
            showToast(getString(R.string.returnParam));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add_transfer_transaction:
                // Returning true marks the item as handled, so the base class does not see it.
                submitTransfer();
                return true;
            default:
                // Any other menu item is left to the base class.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the empty picture area or the picture button both start pickPhoto. Tapping a
            // picture that is already shown opens it with openPictureView instead.
            case R.id.lvTransImage:
                pickPhoto();
                break;
            case R.id.ivTransImage:
                openPictureView();
                break;
            case R.id.ivTransImageButton:
                pickPhoto();
                break;
            // Tapping the account row opens the source picker, and tapping the category row opens
            // the destination picker.
            case R.id.trans_account_main:
                saveTransaction();
                break;
            case R.id.trans_category_main:
                showDestAccountDialog();
                break;
            case R.id.etTransNotes:
                // Shows the cursor again after the editor action listener has hidden it.
                noteInput.setCursorVisible(true);
                break;
            case R.id.trans_date_main:
                showDatePicker();
                break;
            case R.id.trans_time_main:
                showTimePicker();
                break;
            // Every other id, the keypad buttons included, goes to the shared keypad handler.
            default:
                onKeypadClick(view);
                break;
        }
    }

}
