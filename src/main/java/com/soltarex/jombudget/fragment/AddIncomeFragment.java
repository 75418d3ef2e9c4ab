/*
 * Income entry screen built on TransactionBaseFragment. onCreateView looks up the form views,
 * fills the date and time, loads any record passed in the intent, and wires every row and keypad
 * button to onClick. The account, category and template dialogs report back through the three
 * listener methods, which set the ids and names that saveTransaction later reads. Saving checks
 * the amount text, writes a BudgetItem tagged "I" through transactionStore, stores the picked
 * image, adds the amount to the chosen ledger entry's balance and then closes the activity.
 */
package com.soltarex.jombudget.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.soltarex.jombudget.dialog.AccountSelectDialog;
import com.soltarex.jombudget.dialog.CategorySelectDialog;
import com.soltarex.jombudget.dialog.TemplateSelectDialog;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.Category;
import com.soltarex.jombudget.model.Image;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.model.Template;
import com.soltarex.jombudget.validation.InputValidator;
import com.soltarex.jombudget.util2.NumberUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AddIncomeFragment extends TransactionBaseFragment
    implements View.OnClickListener,
        AccountSelectDialog.AccountSelectListener,
        CategorySelectDialog.CategorySelectListener,
        TemplateSelectDialog.TemplateSelectListener {

  /**
   * Looks up every form view in rootView, so inflateView must have run first. The ids are paired
   * like this: categoryNameView and categoryIcon are the etTransAccount and ivTransAccount views,
   * while accountNameView and accountIcon are the etTransCategory and ivTransCategory views.
   * onAccountSelected and onCategorySelected write to the views through these names, so a change
   * here must keep the two callbacks in step.
   */
  private void initViews() {
    categoryRow = (LinearLayout) rootView.findViewById(R.id.trans_category_main);
    accountRow = (LinearLayout) rootView.findViewById(R.id.trans_account_main);
    notesRow = (LinearLayout) rootView.findViewById(R.id.trans_notes_main);
    dateRow = (LinearLayout) rootView.findViewById(R.id.trans_date_main);
    timeRow = (LinearLayout) rootView.findViewById(R.id.trans_time_main);
    headerText = (TextView) rootView.findViewById(R.id.tvTransAccount);
    subtitleView = (TextView) rootView.findViewById(R.id.tvTransCategory);
    categoryNameView = (TextView) rootView.findViewById(R.id.etTransAccount);
    accountNameView = (TextView) rootView.findViewById(R.id.etTransCategory);
    dateView = (TextView) rootView.findViewById(R.id.etTransDate);
    timeView = (TextView) rootView.findViewById(R.id.etTransTime);
    noteInput = (EditText) rootView.findViewById(R.id.etTransNotes);
    amountInput = (EditText) rootView.findViewById(R.id.etTransAmount);
    categoryIcon = (ImageView) rootView.findViewById(R.id.ivTransAccount);
    imageView = (ImageView) rootView.findViewById(R.id.ivTransAmount);
    accountIcon = (ImageView) rootView.findViewById(R.id.ivTransCategory);
    imageView.setImageResource(R.drawable.radd);

    pictureImage = (ImageView) rootView.findViewById(R.id.ivTransImage);
    placeholderImage = (ImageView) rootView.findViewById(R.id.ivTransImageButton);
    contentLayout = (LinearLayout) rootView.findViewById(R.id.lvTransImage);
    placeholderText = (TextView) rootView.findViewById(R.id.tvTransImage);

    bindViews();
  }

  /** Registers this fragment as click listener on the form views and the keypad. */
  private void setListeners() {
    placeholderImage.setOnClickListener(this);
    pictureImage.setOnClickListener(this);
    contentLayout.setOnClickListener(this);

    categoryRow.setOnClickListener(this);
    accountRow.setOnClickListener(this);
    dateRow.setOnClickListener(this);
    timeRow.setOnClickListener(this);
    noteInput.setOnClickListener(this);
    noteInput.setOnEditorActionListener(
        new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any editor action hides the cursor again. Tapping the notes field turns it back on
            // through the etTransNotes case in onClick.
            noteInput.setCursorVisible(false);
            // For IME action buttons the event is null. Only a hardware Enter hides the keyboard.
            // Returning false keeps the default editor handling.
            if (event != null) {
              if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                hideKeyboard();
              }
            }
            return false;
          }
        });

    watchAmountInput();

    // Of these buttons only templateSelect has its own case in onClick. The digits, operators,
    // dot, equals and clear buttons all reach onKeypadClick through the default branch.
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
   * Runs its checks in order and stops at the first failure with a toast. The amount must be
   * present, must not end in an operator or dot, must hold no operator at all and must not be
   * zero. Then both name fields must be filled. Nothing is written until every check passes.
   */
  private void saveTransaction() {

    hideKeyboard();
    if (!InputValidator.isValid(amountInput)) { // display an error if validation fails

      Toast.makeText(getActivity(), R.string.transAmountError, Toast.LENGTH_SHORT).show();
    } else {

      if (amountInput.getText() != null) {
        String text = amountInput.getText().toString();
        // This rejects an expression that ends in an operator or a dot, such as "12+" or "12.",
        // before any evaluation is attempted.
        String lastChar = String.valueOf(text.charAt(text.length() - 1));

        if (lastChar.equals(multiplySymbol)
            || lastChar.equals(divideSymbol)
            || lastChar.equals(minusSymbol)
            || lastChar.equals(plusSymbol)
            || lastChar.equals(dotSymbol)) {

          Toast.makeText(getActivity(), R.string.transAmountInvalid, Toast.LENGTH_SHORT).show();
          return;
        }
      }
      if (amountInput.getText() != null) {

        String text = amountInput.getText().toString();

        // An operator still in the text means the expression has not been solved. The user must
        // evaluate it first, because the amount is parsed below as a plain number.
        if (text.contains(multiplySymbol)
            || text.contains(divideSymbol)
            || text.contains(minusSymbol)
            || text.contains(plusSymbol)) {

          Toast.makeText(getActivity(), R.string.transAmountInvalidSolve, Toast.LENGTH_SHORT).show();
          return;
        }
        // A zero amount is refused.
        if (NumberUtils.parseDoubleSafe(amountInput.getText().toString()) == 0.0) {

          Toast.makeText(getActivity(), R.string.transAmountInvalid, Toast.LENGTH_SHORT).show();
          return;
        }
      }
      if (!InputValidator.isValid(accountNameView)) {
        // display an error if validation fails

        Toast.makeText(getActivity(), R.string.transCategoryError, Toast.LENGTH_SHORT).show();
      } else if (!InputValidator.isValid(categoryNameView)) {
        // display an error if validation fails
        Toast.makeText(getActivity(), R.string.transAccountError, Toast.LENGTH_SHORT).show();
      } else {

        BudgetItem budgetItem = new BudgetItem();
        // The checks above leave only plain numeric text. Text that still is not a number makes
        // parseDouble throw.
        budgetItem.setAmount(Double.parseDouble(amountInput.getText().toString()));

        // setType receives the category id set in onCategorySelected, and setCategoryId receives
        // the ledger entry id set in onAccountSelected. HomeSummaryFragment.onRecurringSelected
        // stores recurring entries with the same pairing.
        budgetItem.setType(accountId);
        budgetItem.setCategoryId(categoryId);
        budgetItem.setMemo(noteInput.getText().toString());
        // "I" is the income tag. It is the same value passed to showFavouriteDialog for templates.
        budgetItem.setPayee("I"); // I = Income
        // assign the date/time to datetime object
        final Calendar calendar = new GregorianCalendar(year, month, day, hour, minute);
        // GregorianCalendar counts months from zero, so month must already be in that form. The
        // same instant becomes both the created and the updated time.
        timeMillis = calendar.getTimeInMillis();
        budgetItem.setReference(picturePath);
        budgetItem.setCreatedAt(timeMillis);
        budgetItem.setUpdatedAt(timeMillis);
        // setColor gets the formatted text of the same calendar, so the stored date string and the
        // millisecond time always agree.
        budgetItem.setColor(appHelper.formatDate(calendar));
        // Holds whatever update or insert returns. The image and balance steps below run only when
        // this value is above zero.
        long imageId = 0;
        if (isEditing) {

          budgetItem.setId(editingId);
          imageId = transactionStore.update(budgetItem);

        } else {

          imageId = transactionStore.insert(budgetItem);
        }

        // The widget is refreshed right after the transaction is written, before the balance and
        // image updates.
        updateWidget();
        // The id looked up here is the one set in onAccountSelected. If no entry is found, nothing
        // below runs: no image is stored, no balance changes, no toast shows and the screen stays
        // open.
        LedgerEntry account = accountStore.getAccount(categoryId);

        if (account != null) {

          if (isEditing) {

            // The image and balance steps run only when the store call returned an id above zero.
            if (imageId > 0) {

              Image budgetImage = new Image();
              // When editing, the existing image row is found through the transaction id and only
              // its path is replaced. No new image row is inserted.
              budgetImage.setId(imageStore.getImageId(editingId));
              budgetImage.setPath(picturePath);

              imageStore.updateImage(budgetImage);
              // The balance is held as text in getKind(), so it must parse as a double or
              // parseDouble throws.
              Double currentValue = Double.parseDouble(account.getKind());

              // this.amount is taken as the amount the transaction held before this edit.
              Double oldValue = this.amount;
              Double newValue = Double.parseDouble(amountInput.getText().toString());

              // Editing backs out the amount this transaction had before and adds the new one. For
              // example, a balance of 500, an old amount of 100 and a new amount of 150 give 150 -
              // 100 + 500 = 550.
              Double finalValue = newValue - oldValue + currentValue;
              account.setKind(finalValue.toString());
              account.setId(account.getId());

              accountStore.updateAmount(account);
              // The calculator state is cleared only after the balance update has been made.
              expression = "";
              savedExpression = "";
            }

            Intent returnExtra = new Intent();
            // RESULT_OK tells the calling screen that an edit was saved. The toast below still
            // works because finish() does not destroy the activity at once.
            getActivity().setResult(Activity.RESULT_OK, returnExtra);
            getActivity().finish();

            Toast.makeText(
                    getActivity(),
                    getString(R.string.toast_update_transaction),
                    Toast.LENGTH_SHORT)
                .show();
          } else {

            if (imageId > 0) {

              Image budgetImage = new Image();
              // The value returned by insert becomes the image's entry id, which links the image
              // row to the new transaction. The timestamp is the time of saving, not the
              // transaction date.
              budgetImage.setEntryId(imageId);
              budgetImage.setPath(picturePath);
              budgetImage.setTimestamp(System.currentTimeMillis());
              imageStore.insertImage(budgetImage);
              expression = "";
              savedExpression = "";

              Double currentValue = Double.parseDouble(account.getKind());
              Double newValue = Double.parseDouble(amountInput.getText().toString());

              // A new income adds its amount to the entry's balance. For example, 500 + 150 = 650.
              Double finalValue = newValue + currentValue;
              account.setKind(finalValue.toString());
              account.setId(account.getId());

              accountStore.updateAmount(account);
            }

            // The form is cleared before the screen closes, so no photo or amount carries over.
            picturePath = null;
            photoUri = null;
            amountInput.setText("");
            noteInput.setText("");

            this.pictureImage.setImageDrawable(null);
            Toast.makeText(
                    getActivity(), getString(R.string.toast_save_transaction), Toast.LENGTH_SHORT)
                .show();
            getActivity().finish();
          }
        }
      }
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // setListeners must come after initViews, because it calls methods on the views that initViews
    // looks up.
    inflateView(inflater, container);
    initViews();
    checkProStatus();
    refreshDateTime();
    // loadFromIntent runs after refreshDateTime, so the current date and time never overwrite
    // values it loads.
    loadFromIntent(getActivity().getIntent());
    setListeners();
    adjustForKeyboard();

    return rootView;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // On this screen only the income save action is shown.
    MenuItem item = menu.findItem(R.id.action_add_income_transaction);
    item.setVisible(true);
    MenuItem item1 = menu.findItem(R.id.action_add_expenses_transaction);
    item1.setVisible(false);
    MenuItem item2 = menu.findItem(R.id.action_add_transfer_transaction);
    item2.setVisible(false);
    // The superclass is called after the three items are set.
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onAccountSelected(LedgerEntry account, int position) {
    // The chosen ledger entry fills categoryNameView and categoryId. saveTransaction later uses
    // categoryId to find the entry whose balance it adjusts.
    categoryNameView.setText(account.getCode());
    // getParentId is used directly as the drawable resource for the icon.
    categoryIcon.setImageResource(account.getParentId());
    categoryId = account.getId();
    // categoryName takes getKind, the same text that saveTransaction parses as the entry's
    // balance.
    categoryName = account.getKind();
  }

  @Override
  public void onCategorySelected(Category category) {
    // The chosen category fills accountNameView and accountId. accountId is what gets stored
    // through setType.
    accountNameView.setText(category.getName());
    accountIcon.setImageResource(category.getIconRes());
    // accountId comes from the category, and saveTransaction stores it through setType.
    accountId = category.getId();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the income save item is handled here. Every other item goes to the superclass.
    if (item.getItemId() == R.id.action_add_income_transaction) {

      saveTransaction();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onTemplateSelected(Template templateId) {
    // The chosen template is handed to showRecord, which fills the form from it.
    showRecord(templateId);
  }

  @Override
  public void onClick(View view) {

    // Ids not matched here fall through to onKeypadClick, so keypad buttons need no case of their
    // own.
    switch (view.getId()) {

      // The image area and its button both start photo picking. Tapping the picture itself opens
      // the viewer instead.
      case R.id.lvTransImage:
        pickPhoto();
        break;
      case R.id.ivTransImage:
        openPictureView();
        break;
      case R.id.ivTransImageButton:
        pickPhoto();
        break;
      case R.id.templateSelect:
        // Passes the same "I" tag that saveTransaction stores as the payee.
        showFavouriteDialog("I");
        break;
      case R.id.trans_account_main:
        showAccountDialog();
        break;
      case R.id.trans_category_main:
        showCategoryDialog(false);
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
      default:
        onKeypadClick(view);
        break;
    }
  }
}
