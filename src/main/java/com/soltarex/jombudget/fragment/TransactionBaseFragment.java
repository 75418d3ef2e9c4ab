/*
 * Base fragment for a transaction entry screen, holding the shared state and view wiring that
 * subclasses fill in. It is built in stages: onCreate creates the data stores and reads
 * preferences, inflateView and bindViews attach the layout and keypad, and loadFromIntent either
 * loads a stored entry for editing or presets the date. The amount is built as a string in
 * expression and savedExpression, which are extended by onKeypadClick, tidied by the amount text
 * watcher and evaluated by evaluateExpression. Date and time live in separate int fields, set by
 * the pickers or by loadFromIntent. Photos reach pictureImage by camera or library; either path
 * may first wait for the storage permission callback.
 */
package com.soltarex.jombudget.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltarex.jombudget.Activity.DisplayImageActivity;
import com.soltarex.jombudget.Helper.BitmapUtils;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.Widget.MyAppWidgetProvider;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.icons.StoragePaths;
import com.soltarex.jombudget.icons.Theme;
import com.soltarex.jombudget.util2.NumberUtils;
import com.soltarex.jombudget.util2.TimeUtils;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.model.Template;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * Subclasses are expected to call inflateView before bindViews, because bindViews looks up every
 * keypad view in rootView, and both run after onCreate has created appHelper.
 */
public class TransactionBaseFragment extends android.support.v4.app.Fragment{

    protected LinearLayout templateSelect, accountRow, categoryRow, notesRow, dateRow, timeRow;

    /**
     * month holds the zero-based Calendar month; every display adds 1 to it.
     */
    protected int hour, minute, day, month, year, categoryId, accountId;
    /**
     * picturePath is the file path of the attached photo, or null when no photo is attached;
     * openPictureView acts only when it is non-empty.
     */
    protected String categoryName, picturePath;
    protected View rootView;
    protected long timeMillis;
    protected TextView dateView, timeView, categoryNameView, accountNameView, subtitleView, headerText;
    protected EditText amountInput, noteInput;
    protected Double amount;
    protected com.soltarex.jombudget.Helper.AppPreferences settings;
    protected com.soltarex.jombudget.util.AppHelper appHelper;
    protected com.soltarex.jombudget.dao.ImageDao imageStore;
    protected com.soltarex.jombudget.dao.TransactionDao transactionStore;
    protected com.soltarex.jombudget.dao.AccountDao accountStore;
    protected com.soltarex.jombudget.dao.BudgetDao budgetStore;
    protected Calendar calendar;
    protected LinearLayout contentLayout;
    protected ImageView imageView, categoryIcon, accountIcon, pictureImage, clearImage, placeholderImage;
    protected TextView placeholderText;
    protected Button oneButton, twoButton, threeButton, fourButton, fiveButton, sixButton, sevenButton, eightButton,
            nineButton, zeroButton, dotButton, subtractButton, plusButton, divideButton, multiplyButton, equalButton;
    com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment datePicker;
    com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment timePicker;

    protected SharedPreferences preferences;
    /**
     * Read in onCreate from the time-format preference; it selects both the picker mode and the
     * formatter used for timeView.
     */
    protected boolean use24HourFormat = false;
    protected Uri photoUri;
    /**
     * Set to "Camera" or "Choose from Library" before the permission check, so
     * onRequestPermissionsResult can resume the chosen action.
     */
    protected String pendingPhotoSource;
    /**
     * Id taken from the last template applied by showRecord; showFavouriteDialog passes it on to
     * the template dialog.
     */
    protected int transactionId = 0;
    /**
     * Id of the stored entry loaded by loadFromIntent; it stays 0 while a new entry is being made.
     */
    protected int editingId = 0;

    /**
     * expression and savedExpression are the amount typed on the keypad; each shown edit sets or
     * extends both together, and both are passed to calculator.evaluate.
     */
    protected String expression = "";
    protected String savedExpression = "";
    protected boolean isEditing = false;
    protected int transactionKey = 0;
    protected com.soltarex.jombudget.Calculator calculator;
    protected String multiplySymbol, divideSymbol, plusSymbol, minusSymbol, equalSymbol, dotSymbol;
    /**
     * A "file:" URI string for the camera output file; onActivityResult reads the path back from
     * it once the camera returns.
     */
    protected String cameraUriString;

    /**
     * Copies the current calendar fields into the date and time ints and redraws both labels. For
     * example, a Calendar month of 0 is shown as 1 in the day/month/year text.
     */
    protected void refreshDateTime(){
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        dateView.setText(day + "/" + (month + 1) + "/" + year);
        if (use24HourFormat) {
            timeView.setText(TimeUtils.formatTime24(hour, minute));
        } else {
            timeView.setText(TimeUtils.formatTime12(hour, minute));
        }
    }

    /**
     * Shows the chosen photo after the camera (request code 0) or the library picker (request code
     * 1) returns. Any other result code leaves the views untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // The image view is shown and the placeholders hidden before the request code is
            // checked, so a successful result with no data still hides the placeholder.
            pictureImage.setVisibility(View.VISIBLE);
            placeholderImage.setVisibility(View.GONE);
            placeholderText.setVisibility(View.GONE);

            switch (requestCode) {
                case  1:
                    if (data != null) {
                        // The picker's content URI is stored in photoUri, which
                        // getPicturePathFromUri then queries.
                        photoUri = data.getData();
                        picturePath = getPicturePathFromUri();
                        // The path queried from the media store is loaded straight from disk into
                        // pictureImage.
                        // A provider with no file path gives null, and the placeholder is shown.
                        com.squareup.picasso.Picasso.with(getActivity()).load(picturePath == null ? null : new File(picturePath)).placeholder(com.soltarex.jombudget.R.drawable.placeholder).error(com.soltarex.jombudget.R.drawable.placeholder).into(pictureImage);
                    }
                    break;
                case 0:
                    try {
                        // cameraUriString was built as "file:" plus an absolute path in
                        // capturePhoto, so getPath gives that file path back for saving.
                        Uri uri = Uri.parse(cameraUriString);
                        picturePath = uri.getPath();
                        // The bitmap is decoded at a reduced sample size through BitmapUtils. A
                        // FileNotFoundException is caught without any change, so the image view
                        // then keeps whatever it showed before.
                        pictureImage.setImageBitmap(BitmapUtils.decodeSampledBitmap(getActivity(), uri));
                    } catch (FileNotFoundException exception) {
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    break;

            }
        }
    }

    /**
     * Handles the answer to the storage permission request sent with code 123 by
     * checkStoragePermission. When the first permission is granted, the action recorded in
     * pendingPhotoSource is started.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // These literals must match the strings set in showPhotoSourceDialog, or the
                    // granted permission starts nothing.
                    if (pendingPhotoSource.equals("Camera")) {
                        try {
                            capturePhoto();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (pendingPhotoSource.equals("Choose from Library")) {
                        pickFromLibrary();
                    }

                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Creates the data stores, settings and helpers with the host activity as context. Every later
     * method relies on these fields, so none may run before this.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calendar = Calendar.getInstance();
        accountStore = new com.soltarex.jombudget.dao.AccountDao(getActivity());
        transactionStore = new com.soltarex.jombudget.dao.TransactionDao(getActivity());
        budgetStore = new com.soltarex.jombudget.dao.BudgetDao(getActivity());
        imageStore = new com.soltarex.jombudget.dao.ImageDao(getActivity());
        settings = new com.soltarex.jombudget.Helper.AppPreferences(getActivity());
        preferences = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());

        appHelper = new com.soltarex.jombudget.util.AppHelper(getActivity());
        // The time-format preference defaults to false, which means 12-hour display.
        use24HourFormat = preferences.getBoolean(getString(com.soltarex.jombudget.R.string.key_pref_tformat), false);

        // The fragment declares that it adds items to the options menu.
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the transaction layout into rootView without attaching it to container. Both theme
     * branches use the same layout resource.
     */
    protected void inflateView(LayoutInflater layoutInflater, ViewGroup container){
        if(settings.getTransactionTheme().equals(Theme.MODERN.getCode())){
            rootView = layoutInflater.inflate(com.soltarex.jombudget.R.layout.transaction_v2_view , container, false);
        } else {
            rootView = layoutInflater.inflate(com.soltarex.jombudget.R.layout.transaction_v2_view , container, false);
        }
    }

    /**
     * Fills the form from a saved template. The template's category id, name and image go to
     * accountId and the account views. Its account id, name and photo go to categoryId and the
     * category views.
     */
    protected void showRecord(Template record){
        transactionId = record.getId();
        accountId = record.getCategoryId();
        accountNameView.setText(record.getCategoryName());
        accountIcon.setImageResource(appHelper.getDrawableId(record.getCategoryImageName()));

        categoryId = record.getAccountId();
        categoryNameView.setText(record.getAccountName());
        categoryIcon.setImageResource(appHelper.getDrawableId(record.getAccountPhotoName()));
        noteInput.setText(record.getNotes());
        // The amount is put in the input and into both expression strings, so later keypad presses
        // extend the template amount instead of starting over.
        amountInput.setText(NumberUtils.formatTwoDecimalsSafe(record.getAmount()));
        appHelper.showShortToast(getString(com.soltarex.jombudget.R.string.favourite_applied, new Object[]{record.getName()}));
        expression = NumberUtils.formatTwoDecimalsSafe(record.getAmount());
        savedExpression = NumberUtils.formatTwoDecimalsSafe(record.getAmount());
    }

    /**
     * Opens the category picker for expense ("E") or income ("I") entries. Request code 301 marks
     * this dialog when it reports back to its target fragment, which is this one.
     */
    protected void showCategoryDialog(boolean expense) {
        hideKeyboard();
        Bundle args = new Bundle();
        if(expense){
            args.putString("KEY_CATEGORY_PARAM", "E");
        }else{
            args.putString("KEY_CATEGORY_PARAM", "I");
        }
        android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        com.soltarex.jombudget.dialog.CategorySelectDialog dialogFragment = new com.soltarex.jombudget.dialog.CategorySelectDialog();
        dialogFragment.setArguments(args);
        dialogFragment.setTargetFragment(this, 301);
        dialogFragment.show(fm, "categoryListDialog");
    }

    /**
     * Opens DisplayImageActivity with the stored path only when a photo path is set.
     */
    protected void openPictureView(){
        if(picturePath != null && !picturePath.isEmpty()){
            Bundle extras = new Bundle();
            extras.putString("picturePath", picturePath);
            Intent intent = new Intent(getActivity().getBaseContext(), DisplayImageActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    /**
     * getView must be non-null, so this may only be called while the fragment's view exists.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Sets the window's soft input mode to always hidden; loadFromIntent applies the same mode
     * when it loads an entry for editing.
     */
    protected void adjustForKeyboard() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Shows a radial time picker that starts at the current hour and minute fields. The 24-hour
     * and 12-hour branches differ only in the forced format and in the formatter used for
     * timeView.
     */
    protected void showTimePicker() {
        if (use24HourFormat) {
            timePicker = new com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment()
                    .setStartTime(hour, minute)
                    .setDoneText(getString(com.soltarex.jombudget.R.string.ok))
                    .setCancelText(getString(com.soltarex.jombudget.R.string.cancel))
                    .setThemeLight()
                    .setForced24hFormat()
                    .setOnTimeSetListener(new com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment dialog, int hourOfDay, int minutes) {
                            // Only the hour and minute fields take the picked time; calendar is
                            // not changed, so a later refreshDateTime call would replace the
                            // choice with calendar's values.
                            hour = hourOfDay;
                            minute = minutes;
                            timeView.setText(TimeUtils.formatTime24(hour, minute));
                        }
                    });
        } else {
            timePicker = new com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment()
                    .setStartTime(hour, minute)
                    .setDoneText(getString(com.soltarex.jombudget.R.string.ok))
                    .setCancelText(getString(com.soltarex.jombudget.R.string.cancel))
                    .setThemeLight()
                    .setForced12hFormat()
                    .setOnTimeSetListener(new com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment dialog, int hourOfDay, int minutes) {
                            hour = hourOfDay;
                            minute = minutes;
                            timeView.setText(TimeUtils.formatTime12(hour, minute));
                        }
                    });
        }

        timePicker.show(getActivity().getSupportFragmentManager(), "time_picker_name");
    }

    /**
     * Shows a date picker preset to the year, month and day fields. The listener writes the picked
     * values back to those fields and redraws dateView.
     */
    protected void showDatePicker() {
        datePicker = new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment()
                .setThemeLight()
                .setPreselectedDate(year, month, day)
                .setOnDateSetListener(new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dialog, int y, int m, int d) {
                        year = y;
                        // The picker gives a zero-based month like Calendar, so it is stored as is
                        // and shown plus 1.
                        month = m;
                        day = d;
                        dateView.setText(day + "/" + (month + 1) + "/" + year);
                    }
                });
        datePicker.show(getActivity().getSupportFragmentManager(), "date_picker_name");
    }

    /**
     * Without the pro version, the photo dialog is offered only while countTransactions is at most
     * 10. For example, 10 stored transactions opens the source dialog, while 11 shows the license
     * dialog instead.
     */
    protected void pickPhoto(){
        if(!appHelper.isProEnabled()){
            if (transactionStore.countTransactions() > 10){
                new com.soltarex.jombudget.dialog.LicenseDialog().show(getActivity().getSupportFragmentManager(), "licensePro");
            } else {
                showPhotoSourceDialog();
            }
        } else {
            showPhotoSourceDialog();
        }
    }

    /**
     * Lets the user choose camera or library. The choice is saved first, so that when
     * checkStoragePermission returns false and asks the system, onRequestPermissionsResult can
     * start the same action once permission is granted.
     */
    protected void showPhotoSourceDialog() {
        final CharSequence[] items = {"Camera", "Choose from Library"};
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Camera")) {
                    pendingPhotoSource = "Camera";
                    if (checkStoragePermission()) {
                        try {
                            capturePhoto();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (items[item].equals("Choose from Library")) {
                    pendingPhotoSource = "Choose from Library";
                    if (checkStoragePermission()) {
                        pickFromLibrary();
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Returns true when the external storage write permission may be used now. Below API level M
     * it is always true. Without the grant it starts a request (code 123), either directly or from
     * the rationale dialog's positive button, and returns false so the caller waits for
     * onRequestPermissionsResult.
     */
    @TargetApi(16)
    public boolean checkStoragePermission() {
        boolean hasPermission = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // When the system reports that a rationale should be shown, an explanation dialog
                // comes first, and the permission is requested only if the user taps yes.
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Show an explanation to the user before requesting the permission again.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    builder.setTitle(getString(R.string.permission_necessary));
                    builder.setMessage(getString(R.string.permission_external));
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestPermissions(
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    123);

                        }
                    });
                    android.support.v7.app.AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    requestPermissions(
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            123);
                }

                // false is returned whichever way the request was made, since the answer arrives
                // later through the callback.
                hasPermission = false;

            } else {
                // Permission has already been granted
                hasPermission = true;
            }
        }

        return hasPermission;
    }

    /**
     * Starts a chooser over the media store's image picker with request code 1, which
     * onActivityResult matches.
     */
    protected void pickFromLibrary(){
        final Intent photoPicker = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(photoPicker, getString(R.string.select_file)), 1);
    }

    /**
     * Starts the camera app with a file to write into, only if some activity can handle the
     * capture intent. If the first file creation gives null or throws IOException, it returns
     * without launching the camera.
     */
    protected void capturePhoto() throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = StoragePaths.createMediaImageFile();
                if (photoFile != null) {
                    // The file from the first call is deleted at once; a second file is then
                    // created below and used as the camera output.
                    photoFile.delete();
                }
                if (photoFile == null) {
                    return;
                }
            } catch (IOException ex) {
                return;
            }

            photoFile = StoragePaths.createMediaImageFile();
            // The camera is given a content URI from the FileProvider authority, while
            // cameraUriString keeps the plain file path for onActivityResult.
            photoUri = FileProvider.getUriForFile(getActivity(), "com.soltarex.jombudget.provider", photoFile);
            cameraUriString = "file:" + photoFile.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Request code 0 is the camera branch in onActivityResult.
            startActivityForResult(takePictureIntent, 0);

        }
    }

    /**
     * Reads the DATA column for photoUri from the first row of the query. The result may be null
     * when the provider has no file path, which onActivityResult turns into the placeholder.
     */
    protected String getPicturePathFromUri(){
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(photoUri, proj, null, null, null);
        int picPathcolumn_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(picPathcolumn_index);
    }

    /**
     * Looks up the keypad views in rootView and creates the Calculator. It also resolves the
     * operator, equal and dot symbols from string resources, which the amount text watcher
     * compares against.
     */
    protected void bindViews(){
        templateSelect = (LinearLayout) rootView.findViewById(com.soltarex.jombudget.R.id.templateSelect);
        calculator = new com.soltarex.jombudget.Calculator();

        oneButton = (Button) rootView.findViewById(com.soltarex.jombudget.R.id.one);
        twoButton = (Button) rootView.findViewById(com.soltarex.jombudget.R.id.two);
        threeButton = (Button) rootView.findViewById(com.soltarex.jombudget.R.id.three);
        fourButton = (Button) rootView.findViewById(com.soltarex.jombudget.R.id.four);
        fiveButton = (Button) rootView.findViewById(com.soltarex.jombudget.R.id.five);
        sixButton = (Button) rootView.findViewById(com.soltarex.jombudget.R.id.six);
        sevenButton = (Button) rootView.findViewById(com.soltarex.jombudget.R.id.seven);
        eightButton = (Button) rootView.findViewById(com.soltarex.jombudget.R.id.eight);
        nineButton = (Button) rootView.findViewById(com.soltarex.jombudget.R.id.nine);
        zeroButton = (Button) rootView.findViewById(com.soltarex.jombudget.R.id.zero);

        plusButton = (Button) rootView.findViewById(com.soltarex.jombudget.R.id.plus);
        subtractButton = (Button) rootView.findViewById(com.soltarex.jombudget.R.id.subtract);
        divideButton = (Button) rootView.findViewById(com.soltarex.jombudget.R.id.divide);
        multiplyButton = (Button) rootView.findViewById(com.soltarex.jombudget.R.id.multiply);
        clearImage = (ImageView) rootView.findViewById(com.soltarex.jombudget.R.id.ac);
        dotButton = (Button) rootView.findViewById(com.soltarex.jombudget.R.id.dot);
        equalButton = (Button) rootView.findViewById(com.soltarex.jombudget.R.id.equal);

        multiplySymbol = appHelper.resolveString(R.string.multiply);
        divideSymbol = appHelper.resolveString(R.string.divide);
        minusSymbol = appHelper.resolveString(R.string.minus);
        plusSymbol = appHelper.resolveString(R.string.plus);
        equalSymbol = appHelper.resolveString(R.string.equal);
        dotSymbol = appHelper.resolveString(R.string.dot);
    }

    /**
     * Watches every change to amountInput and rewrites the text when it breaks the amount rules.
     * Each rewrite sets expression and savedExpression and calls updateAmountDisplay, and setting
     * the text fires this listener again on the shorter string.
     */
    protected void watchAmountInput(){

        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Removes a leading operator, collapses doubled operators and limits the decimal digits.
                String result = s.toString();
                // A lone operator, equal or dot as the whole text is removed, leaving an empty
                // amount.
                if(result.length() == 1 && (result.equals(multiplySymbol) || result.equals(divideSymbol) || result.equals(minusSymbol) || result.equals(plusSymbol) || result.equals(equalSymbol) || result.equals(dotSymbol))){
                    result = result.substring(0, result.length() - 1);
                    expression = result;
                    savedExpression = result;
                    updateAmountDisplay();
                } else {
                    String item = "";
                    if( result.length() > 1) {
                        item = result.substring(result.length() - 1);
                    }
                    // When the text is longer than 2 characters and ends in an operator or dot,
                    // the character before it decides the action.
                    if (result.length() > 2 && (item.equals(multiplySymbol) || item.equals(divideSymbol) || item.equals(minusSymbol) || item.equals(plusSymbol) || item.equals(dotSymbol))) {
                        String currentItem = String.valueOf(result.charAt(result.length() - 2));

                        if (currentItem.equals(multiplySymbol) || currentItem.equals(divideSymbol) || currentItem.equals(minusSymbol) || currentItem.equals(plusSymbol)) {
                            // Two operators in a row keep only the newer one. For example, "12+*"
                            // becomes "12*".
                            result = result.substring(0, result.length() - 2) + item;
                            expression = result;
                            savedExpression = result;
                            updateAmountDisplay();
                        } else if (currentItem.equals(dotSymbol)) {
                            // A dot followed by an operator or dot drops the dot. For example,
                            // "12.+" becomes "12+".
                            result = result.substring(0, result.length() - 2) + item;
                            expression = result;
                            savedExpression = result;
                            updateAmountDisplay();
                        } else if (result.length() > 3) {

                            // The last character is dropped when the character three from the end
                            // is the dot symbol and character code 46 occurs twice in the text.
                            // For example, "1.2." becomes "1.2".
                            if (String.valueOf(result.charAt(result.length() - 3)).equals(dotSymbol) && result.indexOf(46, result.indexOf(46) + 1) != -1) {
                                String trimmed = result.substring(0, result.length() - 1);
                                expression = trimmed;
                                savedExpression = trimmed;
                                updateAmountDisplay();
                            }
                            // The same rule with the dot four from the end. For example, "1.23."
                            // becomes "1.23".
                            if (result.length() > 4 && String.valueOf(result.charAt(result.length() - 4)).equals(dotSymbol) && result.indexOf(46, result.indexOf(46) + 1) != -1) {
                                String trimmed = result.substring(0, result.length() - 1);
                                expression = trimmed;
                                savedExpression = trimmed;
                                updateAmountDisplay();
                            }
                        }
                    } else {
                        // Text that ends in some other character, or that has at most 2
                        // characters, comes here. item is still empty when the text has fewer than
                        // 2 characters.
                        String nextItem = "";
                        String secondItem = "";
                        if(result.length() > 3) {
                            nextItem = String.valueOf(result.charAt(result.length() - 4));
                            secondItem = String.valueOf(result.charAt(result.length() - 2));
                        }

                        // A third decimal digit is removed when the dot sits four from the end and
                        // no operator sits second from the end. For example, "1.234" becomes
                        // "1.23", while "1.2+3" is kept because "+" is second from the end.
                        if (nextItem.equals(dotSymbol)&& !secondItem.equals(multiplySymbol) && !secondItem.equals(divideSymbol) && !secondItem.equals(minusSymbol) && !secondItem.equals(plusSymbol) && (item.equals("0") || item.equals("1") || item.equals("2") || item.equals("3") || item.equals("4") || item.equals("5") || item.equals("6") || item.equals("7") || item.equals("8") || item.equals("9") || item.equals("."))) {
                            result = result.substring(0, result.length() - 1);
                            expression = result;
                            savedExpression = result;
                            updateAmountDisplay();
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes expression into the input, which also runs the text watcher on it.
     */
    protected void updateAmountDisplay(){
        amountInput.setText(expression);
    }

    /**
     * Removes the last character of the shown amount and copies the shorter text into both
     * expression strings. An empty input is left as is.
     */
    protected void backspace(){
        if(amountInput.getText().toString() != null && !amountInput.getText().toString().isEmpty()){
            String result = amountInput.getText().toString();
            result = result.substring(0, result.length() - 1);
            amountInput.setText(result);
            expression = result;
            savedExpression = result;
        }
    }

    /**
     * Evaluates the typed expression with the calculator and replaces the amount with the
     * formatted result. A negative result comes back from formatResult as an empty string, so the
     * amount is cleared.
     */
    protected void evaluateExpression(){
        String result = formatResult(calculator.evaluate(expression, savedExpression));
        expression = result;
        savedExpression = result;
        amountInput.setText(result);
    }

    protected void checkProStatus(){
        // Nothing is done here for users without the pro version.
        if(!appHelper.isProEnabled()){
        }
    }

    /**
     * Prepares the form from the launching intent. The category views are first preset from
     * accountStore. Then a positive "KEY_ID_PARAM" loads that stored entry for editing, and
     * otherwise a "KEY_DATE_FROM_PARAM" string can preset the date.
     */
    protected void loadFromIntent(Intent intent){
        LedgerEntry account = null;
        // The default shown in the category views comes from accountStore. AppState.selectedAccountId is used
        // as the id when positive. On any lookup error it falls back to the first entry. With no
        // entries nothing is preset.
        if (accountStore.countAccounts() > 0){
            if (AppState.selectedAccountId > 0){
                try {
                    account = accountStore.getAccount(AppState.selectedAccountId);
                }catch (Exception e){
                    Log.e("TransactionBaseFragment", e.getMessage());
                    account = accountStore.getFirstAccount();
                }
            } else {
                account = accountStore.getFirstAccount();
            }
        }

        if (account != null){
            // The entry's code fills the name view and its name picks the icon drawable, while
            // categoryName takes the entry's kind.
            categoryNameView.setText(account.getCode());
            categoryIcon.setImageResource(appHelper.getDrawableId(account.getName()));
            categoryId = account.getId();
            categoryName = account.getKind();
        }

        if (intent != null) {
            // An id of 0, or no extra at all, means a new entry.
            int idParam = intent.getIntExtra("KEY_ID_PARAM", 0);
            if (idParam > 0) {
                noteInput.setFocusableInTouchMode(true);
                // The id is put into a where fragment for loadTransactions; only the first row of
                // the result is used.
                String where  = "AND tt_id = '" + idParam + "' ";
                List<BudgetItem> list = transactionStore.loadTransactions("" + where);
                if(list != null && list.size() > 0){
                    // The row's fields are mapped as follows: getCategory and getDescription give
                    // the category image and name, getType gives the account id, getNotes and
                    // getTag give the account image and name, getMemo the note, getReference the
                    // picture path and getUpdatedAt the time.
                    String amountString = String.valueOf(list.get(0).getAmount());
                    int entryCategoryId = list.get(0).getCategoryId();
                    String category_image = list.get(0).getCategory();
                    int cat_image = appHelper.getDrawableId(category_image);
                    String category_name = list.get(0).getDescription();
                    int entryAccountId = list.get(0).getType();
                    int account_image = appHelper.getDrawableId(list.get(0).getNotes());
                    String account_name = list.get(0).getTag();
                    String note = list.get(0).getMemo();
                    String entryPicturePath = list.get(0).getReference();
                    long entryTime = list.get(0).getUpdatedAt();

                    // The amount string must parse as a double; a parse failure throws out of this
                    // method.
                    amount = Double.parseDouble(amountString);
                    Calendar entryCalendar = Calendar.getInstance();
                    entryCalendar.setTimeInMillis(entryTime);

                    year = entryCalendar.get(Calendar.YEAR);
                    month = entryCalendar.get(Calendar.MONTH);
                    day = entryCalendar.get(Calendar.DAY_OF_MONTH);
                    hour = entryCalendar.get(Calendar.HOUR_OF_DAY);
                    minute = entryCalendar.get(Calendar.MINUTE);

                    dateView.setText(day + "/" + (month + 1) + "/" + year);

                    if (use24HourFormat) {
                        timeView.setText(TimeUtils.formatTime24(hour, minute));
                    } else {
                        timeView.setText(TimeUtils.formatTime12(hour, minute));
                    }

                    // The amount is formatted once here for the input and again below for both
                    // expression strings, so editing continues from the loaded value.
                    amountInput.setText(NumberUtils.formatTwoDecimalsSafe(amountString));

                    noteInput.setText(note);

                    categoryNameView.setText(category_name);
                    categoryIcon.setImageResource(cat_image);
                    categoryId = entryCategoryId;
                    // categoryName is refreshed with the kind of the stored category, looked up
                    // again by its id.
                    LedgerEntry budget = accountStore.getAccount(entryCategoryId);
                    String currency = budget.getKind();
                    categoryName = currency;

                    accountNameView.setText(account_name);
                    accountIcon.setImageResource(account_image);
                    accountId = entryAccountId;

                    // A stored picture is shown only when its path is non-empty; otherwise the
                    // placeholder stays in view.
                    if(entryPicturePath != null && !entryPicturePath.isEmpty()){
                        pictureImage.setVisibility(View.VISIBLE);
                        placeholderImage.setVisibility(View.GONE);
                        placeholderText.setVisibility(View.GONE);

                        picturePath = entryPicturePath;

                        com.squareup.picasso.Picasso.with(getActivity()).load(new File(entryPicturePath)).placeholder(com.soltarex.jombudget.R.drawable.placeholder).error(com.soltarex.jombudget.R.drawable.placeholder).into(pictureImage);
                    }

                    expression = NumberUtils.formatTwoDecimalsSafe(amountString);
                    savedExpression = NumberUtils.formatTwoDecimalsSafe(amountString);

                    // isEditing and editingId mark this form as an edit of the loaded row.
                    isEditing = true;

                    editingId = list.get(0).getId();
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                }
            } else {
                isEditing = false;

                String date = intent.getStringExtra("KEY_DATE_FROM_PARAM");
                if(date != null && !date.isEmpty()) {
                    // The date string is split on "-" into year, month and day, with a month that
                    // starts at 1. For example, a month part of "3" is stored as month 2 and shown
                    // again as 3. Fewer than three parts or non-numeric parts throw.
                    String[] array = date.split("-");
                    year = Integer.parseInt(array[0]);
                    month = Integer.parseInt(array[1]) - 1;
                    day = Integer.parseInt(array[2]);
                    dateView.setText(day + "/" + (month + 1) + "/" + year);
                }
            }
        }
    }

    /**
     * Keypad handler: digits, dot and operators append a plain ASCII character to both expression
     * strings and redraw the input. Equal evaluates the expression, and the ac view deletes one
     * character. Views with other ids are ignored.
     */
    protected void onKeypadClick(View v){
        switch (v.getId()) {
            case com.soltarex.jombudget.R.id.multiply:
                expression = expression + "*";
                savedExpression = savedExpression + "*";
                updateAmountDisplay();
                break;

            case  com.soltarex.jombudget.R.id.seven:
                expression = expression + "7";
                savedExpression = savedExpression + "7";
                updateAmountDisplay();
                break;

            case com.soltarex.jombudget.R.id.eight:
                expression = expression + "8";
                savedExpression = savedExpression + "8";
                updateAmountDisplay();
                break;

            case com.soltarex.jombudget.R.id.nine:
                expression = expression + "9";
                savedExpression = savedExpression + "9";
                updateAmountDisplay();
                break;

            case com.soltarex.jombudget.R.id.divide:
                expression = expression + "/";
                savedExpression = savedExpression + "/";
                updateAmountDisplay();
                break;

            case com.soltarex.jombudget.R.id.four:
                expression = expression + "4";
                savedExpression = savedExpression + "4";
                updateAmountDisplay();
                break;

            case com.soltarex.jombudget.R.id.five:
                expression = expression + "5";
                savedExpression = savedExpression + "5";
                updateAmountDisplay();
                break;

            case com.soltarex.jombudget.R.id.six:
                expression = expression + "6";
                savedExpression = savedExpression + "6";
                updateAmountDisplay();
                break;

            case com.soltarex.jombudget.R.id.one:
                expression = expression + "1";
                savedExpression = savedExpression + "1";
                updateAmountDisplay();
                break;

            case com.soltarex.jombudget.R.id.two:
                expression = expression + "2";
                savedExpression = savedExpression + "2";
                updateAmountDisplay();
                break;

            case com.soltarex.jombudget.R.id.three:
                expression = expression + "3";
                savedExpression = savedExpression + "3";
                updateAmountDisplay();
                break;

            case com.soltarex.jombudget.R.id.dot:
                expression = expression + ".";
                savedExpression = savedExpression + ".";
                updateAmountDisplay();
                break;

            case com.soltarex.jombudget.R.id.zero:
                expression = expression + "0";
                savedExpression = savedExpression + "0";
                updateAmountDisplay();
                break;

            case com.soltarex.jombudget.R.id.equal:
                evaluateExpression();
                break;

            case com.soltarex.jombudget.R.id.plus:
                expression = expression + "+";
                savedExpression = savedExpression + "+";
                updateAmountDisplay();
                break;

            case com.soltarex.jombudget.R.id.ac:
                backspace();
                break;

            case com.soltarex.jombudget.R.id.subtract:
                expression = expression + "-";
                savedExpression = savedExpression + "-";
                updateAmountDisplay();
                break;
        }
    }

    /**
     * Opens the template dialog with the current transactionId and the given transaction type.
     * Request code 302 marks this dialog when it reports back to this fragment.
     */
    protected void showFavouriteDialog(String transactionType) {
        hideKeyboard();

        Bundle args = new Bundle();
        args.putInt("PARAM_KEY", transactionId);
        args.putString("KEY_CATEGORY_PARAM", transactionType);
        android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        com.soltarex.jombudget.dialog.TemplateSelectDialog dialogFragment = new com.soltarex.jombudget.dialog.TemplateSelectDialog();
        dialogFragment.setTargetFragment(this, 302);
        dialogFragment.setArguments(args);
        dialogFragment.show(fm, "favouriteDialog");
    }

    /**
     * Formats a calculator result for display. A negative value gives an empty string. A result
     * ending in exactly ".0" loses that suffix, so "12.0" becomes "12", and any other value goes
     * through NumberUtils.formatTwoDecimals. A result with no dot makes substring throw, and the
     * catch then returns the empty string.
     */
    protected String formatResult(String result){
        String evaluatedResult = "";
        try {
            if (NumberUtils.parseDoubleSafe(result) < 0) {
                evaluatedResult = "";
            } else {
                int index = result.indexOf(".");
                String suffix = result.substring(index, result.length());
                if (suffix.equals(".0")) {
                    evaluatedResult = result.substring(0, index);
                } else {
                    evaluatedResult = NumberUtils.formatTwoDecimals(NumberUtils.parseDoubleSafe(result));
                }
            }
        } catch (Exception exception) {
        }
        return evaluatedResult;
    }

    /**
     * Sends an update broadcast to MyAppWidgetProvider so the home screen widget can redraw after
     * a change.
     */
    protected void updateWidget(){
        Intent intent1 = new Intent(getActivity(), MyAppWidgetProvider.class);
        intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = {R.xml.appwidgetprovider};
        intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        getActivity().sendBroadcast(intent1);
    }

    /**
     * Opens the account picker with the argument 200. Request code 300 marks this dialog when it
     * reports back to this fragment.
     */
    protected void showAccountDialog() {
        hideKeyboard();
        Bundle args = new Bundle();
        args.putInt("ACCOUNT_PARAM_KEY", 200);
        android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        com.soltarex.jombudget.dialog.AccountSelectDialog dialogFragment = new com.soltarex.jombudget.dialog.AccountSelectDialog();
        dialogFragment.setTargetFragment(this, 300);
        dialogFragment.setArguments(args);
        dialogFragment.show(fm, "accountListDialog");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
