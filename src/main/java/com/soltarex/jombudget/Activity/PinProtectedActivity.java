/*
 * A four-digit PIN keypad screen that either sets a new PIN by asking for it twice or checks what
 * is typed against the stored PIN. Digit presses grow enteredPin, which holds the real digits, and
 * maskedPin, which holds one bullet per press and is what pinDisplay shows. A text watcher on
 * pinDisplay runs the check as soon as four characters are displayed. The intent's request code
 * picks the mode: 250, the default, sets a PIN; 251 clears the stored PIN after a correct entry;
 * any other value opens MainActivity after a correct entry.
 */
package com.soltarex.jombudget.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;

public class PinProtectedActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Keypad buttons are only kept to attach listeners; onClick works from each button's label,
     * not from these fields.
     */
    private Button btnOne, btnTwo, btnThree, btnFour, btnFive, btnSix, btnSeven, btnEight, btnNine, btnZero, btnCancel;
    private ImageButton backButton;
    private TextView pinDisplay, titleText;
    /**
     * Read once in onCreate; 250 means set a new PIN, and every other value means verify the
     * stored PIN.
     */
    private int requestCode;
    /**
     * firstPin holds the first entry while the confirmation is typed; null or empty means no first
     * entry has been taken yet.
     */
    private String firstPin, confirmPin;
    private AppPreferences prefs;
    /**
     * The watcher counts the length of this bullet string as shown in pinDisplay, not the length
     * of enteredPin.
     */
    private String maskedPin = "";
    private String enteredPin = "";

    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Always adds a bullet, but adds a digit only for labels "0" to "9". Pressing 1, 2, 3, 4 gives
     * maskedPin "••••" and enteredPin "1234", and the fourth setText triggers the watcher's check.
     */
    private void appendDigit(String digit) {
        maskedPin += "\u2022";
        switch(digit) {
            case "0":
                enteredPin += "0";
                break;
            case "1":
                enteredPin += "1";
                break;
            case "2":
                enteredPin += "2";
                break;
            case "3":
                enteredPin += "3";
                break;
            case "4":
                enteredPin += "4";
                break;
            case "5":
                enteredPin += "5";
                break;
            case "6":
                enteredPin += "6";
                break;
            case "7":
                enteredPin += "7";
                break;
            case "8":
                enteredPin += "8";
                break;
            case "9":
                enteredPin += "9";
                break;
            default:
                break;
        }
        pinDisplay.setText(maskedPin);
    }


    @Override
    public void onClick(View v) {
        // The text buttons carry a label; the single ImageButton acts as backspace.
        if (v instanceof Button) {
            Button btn = (Button) v;
            String value = btn.getText().toString();

            // "C" resets both strings; setting the display to "" reaches the watcher with length
            // 0, so no check runs.
            if (value.equals("C")) {
                pinDisplay.setText("");
                maskedPin = "";
                enteredPin = "";
            } else {
                appendDigit(value);
            }
        } else if (v instanceof ImageButton) {
            // The length guard keeps substring from being asked for index -1 on an empty entry.
            if (enteredPin.length() > 0) {
                enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                maskedPin = maskedPin.substring(0, maskedPin.length() - 1);
                pinDisplay.setText(maskedPin);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = new AppPreferences(PinProtectedActivity.this);
        // The theme must be set before setContentView so that the layout inflates with it.
        setTheme(prefs.getThemeStyle());

        setContentView(R.layout.pinprotected_activity);

        prefs = new AppPreferences(PinProtectedActivity.this);

        //find pin display field
        pinDisplay = (TextView) findViewById(R.id.pinText);
        titleText = (TextView) findViewById(R.id.pinTitle);
        pinDisplay.setText("");

        // request code
        Intent i = getIntent();
        if (i != null) {
            // A missing extra falls back to 250, the set-new-PIN mode.
            requestCode = i.getIntExtra("PINPROTECTED_REQUESTCODE", 250);
            if (requestCode == 251) {
                titleText.setText(getString(R.string.pin_protected_old_pin));
            }
        }

        //find button views
        btnOne = (Button) findViewById(R.id.btn_one);
        btnTwo = (Button) findViewById(R.id.btn_two);
        btnThree = (Button) findViewById(R.id.btn_three);
        btnFour = (Button) findViewById(R.id.btn_four);
        btnFive = (Button) findViewById(R.id.btn_five);
        btnSix = (Button) findViewById(R.id.btn_six);
        btnSeven = (Button) findViewById(R.id.btn_seven);
        btnEight = (Button) findViewById(R.id.btn_eight);
        btnNine = (Button) findViewById(R.id.btn_nine);
        btnZero = (Button) findViewById(R.id.btn_zero);
        btnCancel = (Button) findViewById(R.id.btn_calc_cancel);

        backButton = (ImageButton) findViewById(R.id.btn_back);

        //attach click listeners
        btnOne.setOnClickListener(this);
        btnTwo.setOnClickListener(this);
        btnThree.setOnClickListener(this);
        btnFour.setOnClickListener(this);
        btnFive.setOnClickListener(this);
        btnSix.setOnClickListener(this);
        btnSeven.setOnClickListener(this);
        btnEight.setOnClickListener(this);
        btnNine.setOnClickListener(this);
        btnZero.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        backButton.setOnClickListener(this);

        // pin handler
        pinDisplay.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only exactly four displayed characters trigger a check; shorter entries just
                // wait.
                if (s.length() == 4) {

                    // set new pin
                    if (requestCode == 250) {
                        // First pass: keep the entry, clear the keypad and ask for the same PIN
                        // again.
                        if (firstPin == null || firstPin.isEmpty()) {
                            titleText.setText(getString(R.string.pin_protected_confirm_pin));
                            firstPin = enteredPin;
                            pinDisplay.setText("");
                            maskedPin = "";
                            enteredPin = "";
                        } else {
                            confirmPin = enteredPin;
                            // On a match the PIN is saved and RESULT_OK is returned. On a mismatch
                            // firstPin becomes "", so the next four-digit entry counts as a new
                            // first entry.
                            if (firstPin.equals(confirmPin)) {
                                prefs.setPassword(confirmPin);
                                Intent resultIntent = new Intent();
                                setResult(Activity.RESULT_OK, resultIntent);
                                finish();
                            } else {
                                showToast(getResources().getString(R.string.pinProtectedFalse));
                                titleText.setText(getString(R.string.pin_protected_new_pin));
                                pinDisplay.setText("");
                                maskedPin = "";
                                enteredPin = "";
                                firstPin = "";
                                confirmPin = "";
                            }
                        }

                        // check stored pin
                    } else {
                        // Verify mode: a correct entry ends the screen with RESULT_OK.
                        if (enteredPin.equals(prefs.getPassword())) {
                            if (requestCode == 251) {
                                // Request code 251 wipes the stored PIN, which removes the
                                // protection.
                                prefs.setPassword("");
                            } else {
                                Intent intent = new Intent(PinProtectedActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            Intent resultIntent = new Intent();
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        } else {
                            // On a wrong PIN the keypad is cleared and the screen stays open for
                            // another try.
                            pinDisplay.setText("");
                            maskedPin = "";
                            enteredPin = "";
                            firstPin = "";
                            confirmPin = "";

                            showToast(getString(R.string.pinProtectedMismatch));
                        }
                    }
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow backs out with RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            Intent resultIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, resultIntent);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
