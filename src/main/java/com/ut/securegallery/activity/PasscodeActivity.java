/*
 * Shows a numeric keypad lock screen that creates, changes or checks a four-digit passcode, with
 * optional fingerprint unlock. Digit buttons append to passcodeInput, and its text watcher calls
 * onPasscodeEntered once four digits are present. That method branches on savedPasscode,
 * pendingPasscode and changingPasscode. With no saved passcode, the first entry is held in
 * pendingPasscode and a matching second entry is saved through PasscodeUtils. In change mode the
 * old passcode is checked first, then savedPasscode is set to null so the next entries take the
 * creation path. Fingerprint authentication starts in onResume and stops in onPause.
 */
package com.ut.securegallery.activity;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;
import com.ut.securegallery.R;
import com.ut.securegallery.utility.PasscodeUtils;

public class PasscodeActivity extends AppCompatActivity implements FingerPrintAuthCallback {

    TextView promptText, forgotPasswordText;
    RelativeLayout digitButton1, digitButton2, digitButton3, digitButton4, digitButton5, digitButton6,
    digitButton7, digitButton8, digitButton9, digitButton0;
    ImageView clearButton;
    private ViewSwitcher mainSwitcher;

    TextView passcodeInput;
    /**
     * Comes from the "ChangePasscode" extra. When true, the old passcode is verified before a new
     * one is set, and back behaves normally.
     */
    boolean changingPasscode = false;
    /**
     * A null savedPasscode means creation mode. pendingPasscode holds the first entry of a new
     * passcode until a second, matching entry confirms it.
     */
    String savedPasscode = "", pendingPasscode = null;
    private FingerPrintAuthHelper fingerprintHelper;
    /**
     * Read once in onCreate; it decides whether onResume shows the switcher and starts fingerprint
     * listening.
     */
    boolean fingerprintEnabled = false;
    /**
     * An entry completes at this many digits, and the digit buttons refuse input beyond it.
     */
    Integer passcodeLength = 4;

    /**
     * The fullscreen flag is set before setContentView. bindViews must run before anything else
     * because every listener below uses the bound fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.new_passcode_activity);


        //initilaze
        bindViews();

        fingerprintEnabled = PasscodeUtils.isFingerprintEnabled(this);


        savedPasscode = PasscodeUtils.getPasscode(this);

        fingerprintHelper = FingerPrintAuthHelper.getHelper(this, this);


        // A missing extra leaves change mode off.
        if (getIntent().hasExtra("ChangePasscode")) {
            changingPasscode = getIntent().getBooleanExtra("ChangePasscode", false);
        }

        // Creation mode shows the prompt and an instruction dialog that cannot be cancelled, so
        // the user must press OK.
        if (savedPasscode == null) {
            promptText.setVisibility(View.VISIBLE);
            promptText.setText("Create a 4-digit passcode");

            //popup message

            MaterialStyledDialog.Builder dialog = new MaterialStyledDialog.Builder(PasscodeActivity.this);
            dialog.setTitle("Instruction");
            dialog.setCancelable(false);
            dialog.setDescription("Enter a 4-digit passcode, and press done button to continue. \n\nOnce set up, you can enter the PIN code and press done button to unlock private space.");
            dialog.setPositiveText("OK");

            dialog.setStyle(Style.HEADER_WITH_TITLE);
            dialog.setHeaderColor(R.color.colorAccent);
            dialog.show();
        }

        // This runs after the creation check, so in change mode its prompt replaces the creation
        // prompt.
        if (changingPasscode) {
            promptText.setVisibility(View.VISIBLE);
            promptText.setText("Enter old passcode");
        }

        passcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // With text present the clear button is shown and faded in; at length 0 it only
                // fades out, and its visibility is not changed.
                if (editable.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    clearButton.animate().alpha(1.0f).setDuration(300);
                } else clearButton.animate().alpha(0.0f).setDuration(300);
                // onPasscodeEntered clears the input with setText("") in every branch that does
                // not finish. That re-enters this watcher with length 0, so the check does not run
                // twice.
                if (editable.length() >= passcodeLength) {
                    // gets triggered when the passcode length limit is reached
                    onPasscodeEntered();

                }
            }
        });

        // Each digit button appends its digit only while the entry is short: with "123", pressing
        // 4 gives "1234" and triggers the check.
        digitButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pinText = passcodeInput.getText().toString();

                if (pinText.length() < passcodeLength) {
                    passcodeInput.setText(pinText + ("1"));
                }

            }
        });
        digitButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pinText = passcodeInput.getText().toString();

                if (pinText.length() < passcodeLength) {
                    passcodeInput.setText(pinText + ("2"));
                }

            }
        });
        digitButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pinText = passcodeInput.getText().toString();

                if (pinText.length() < passcodeLength) {
                    passcodeInput.setText(pinText + ("3"));
                }

            }
        });
        digitButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pinText = passcodeInput.getText().toString();

                if (pinText.length() < passcodeLength) {
                    passcodeInput.setText(pinText + ("4"));
                }

            }
        });
        digitButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pinText = passcodeInput.getText().toString();

                if (pinText.length() < passcodeLength) {
                    passcodeInput.setText(pinText + ("5"));
                }
            }
        });

        digitButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pinText = passcodeInput.getText().toString();

                if (pinText.length() < passcodeLength) {
                    passcodeInput.setText(pinText + ("6"));
                }
            }
        });

        digitButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pinText = passcodeInput.getText().toString();

                if (pinText.length() < passcodeLength) {
                    passcodeInput.setText(pinText + ("7"));
                }
            }
        });

        digitButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pinText = passcodeInput.getText().toString();

                if (pinText.length() < passcodeLength) {
                    passcodeInput.setText(pinText + ("8"));
                }
            }
        });


        digitButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pinText = passcodeInput.getText().toString();

                if (pinText.length() < passcodeLength) {
                    passcodeInput.setText(pinText + ("9"));
                }
            }
        });

        digitButton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pinText = passcodeInput.getText().toString();

                // A 0 is not appended when the input is exactly "0", so an entry cannot begin
                // "00"; "10" and "100" are still possible.
                if (pinText.length() < passcodeLength && !pinText.equalsIgnoreCase("0")) {
                    passcodeInput.setText(pinText + ("0"));
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole entry is cleared at once; there is no single-digit delete.
                passcodeInput.setText("");
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The forgot-passcode screen replaces this one, because finish removes the lock
                // screen from the back stack.
                startActivity(new Intent(getApplicationContext(), ForgetPasscodeActivity.class));
                finish();
            }
        });

    }


    /**
     * Handles a full four-digit entry. In creation mode it collects and confirms a new passcode,
     * in change mode it checks the old one, and otherwise it unlocks on a match.
     */
    private void onPasscodeEntered() {

        String pin = passcodeInput.getText().toString();
        if (savedPasscode == null) {
            // A null pendingPasscode means this is the first entry; otherwise the entry is
            // compared with that first one.
            if (pendingPasscode == null) {
                // user just entered the new passcode for the first time
                pendingPasscode = pin;
                promptText.setText("Confirm passcode");

            } else if (pendingPasscode.equalsIgnoreCase(pin)) {
                // user has confirmed the passcode by entering the same passcode twice in a row
                if (changingPasscode) {
                    // In change mode the new passcode is saved and the activity finishes back to
                    // its caller without opening MainActivity.
                    PasscodeUtils.savePasscode(getApplicationContext(), pendingPasscode);


                } else {
                    PasscodeUtils.savePasscode(getApplicationContext(), pendingPasscode);
                    // When no security answer is saved, the user is sent to set one up first;
                    // finishing here keeps back from returning to the keypad.
                    if (PasscodeUtils.getSecurityAnswer(getApplicationContext()) == null) {
                        startActivity(new Intent(getApplicationContext(), SecurityQuestionActivity.class));
                        finish();
                        return;
                    }else {
                        // passcode set, open the vault
                        startActivity(new Intent(this, MainActivity.class));
                    }

                }
                // Both confirmed paths end here and close the lock screen.
                finish();
                return;
            } else {
                // confirmation does not match, clear the input for re-entry
                Toast.makeText(getApplicationContext(), "Passcode dose not match.", Toast.LENGTH_SHORT).show();
            }
            // Reached after a first entry or a mismatch. On a mismatch pendingPasscode is kept, so
            // the next entry is compared with the first one again.
            passcodeInput.setText("");

        } else if (!pin.equalsIgnoreCase("")) {
            if (changingPasscode) {
                // A correct old passcode sets savedPasscode to null. pendingPasscode is still
                // null, so the next four digits become the first entry of the new passcode.
                if (savedPasscode.equals(passcodeInput.getText().toString())) {
                    savedPasscode = null;

                    promptText.setVisibility(View.VISIBLE);
                    promptText.setText("Enter new 4-digit passcode");
                }else {
                    Toast.makeText(this, "Not match old passcode", Toast.LENGTH_SHORT).show();
                }
                passcodeInput.setText("");
                return;
            }
            // user is opening the vault
            if (pin.equalsIgnoreCase(savedPasscode)) {
                // verification passed, unlock the vault
                Intent intent ;
                // Unlocking also goes to the security question screen first when no answer is
                // saved.
                if (PasscodeUtils.getSecurityAnswer(getApplicationContext()) == null) {
                     intent = new Intent(getApplicationContext(), SecurityQuestionActivity.class);

                }else {
                     intent= new Intent(this, MainActivity.class);
                }

                startActivity(intent);
                finish();

            } else {
                // verification failed, clear the input
                passcodeInput.setText("");
                // A wrong passcode only clears the input and shows a toast; the number of attempts
                // is not counted.
                Toast.makeText(getApplicationContext(), "Please enter right password", Toast.LENGTH_SHORT).show();

            }
        }

    }

    /**
     * Fingerprint listening stops while the screen is not in the foreground, and onResume restarts
     * it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        fingerprintHelper.stopAuth();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The switcher is shown and listening starts only when fingerprint unlock is enabled;
        // otherwise the switcher is hidden.
        if (fingerprintEnabled) {
            mainSwitcher.setVisibility(View.VISIBLE);
            fingerprintHelper.startAuth();
        } else mainSwitcher.setVisibility(View.GONE);


    }


    /**
     * A recognised fingerprint opens MainActivity directly. finishAffinity also finishes the
     * activities below this one in the task that share its affinity.
     */
    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
        finishAffinity();
    }


    @Override
    public void onAuthFailed(int errMsgId, String errString) {

    }

    /**
     * Without fingerprint hardware, the switcher advances to its next child.
     */
    @Override
    public void onNoFingerPrintHardwareFound() {
        mainSwitcher.showNext();
    }

    @Override
    public void onBelowMarshmallow() {
    }

    /**
     * With no enrolled fingerprint, the switcher advances to its next child, the same as when
     * there is no hardware.
     */
    @Override
    public void onNoFingerPrintRegistered() {
        mainSwitcher.showNext();
    }

    private void bindViews() {
        passcodeInput = findViewById(R.id.txt_answer);
        promptText = findViewById(R.id.txt_passcode_text);
        forgotPasswordText = findViewById(R.id.txtForgetPassword);

        digitButton1 = findViewById(R.id.btn_calc_1);
        digitButton2 = findViewById(R.id.btn_calc_2);
        digitButton3 = findViewById(R.id.btn_calc_3);
        digitButton4 = findViewById(R.id.btn_calc_4);
        digitButton5 = findViewById(R.id.btn_calc_5);
        digitButton6 = findViewById(R.id.btn_calc_6);
        digitButton7 = findViewById(R.id.btn_calc_7);
        digitButton8 = findViewById(R.id.btn_calc_8);
        digitButton9 = findViewById(R.id.btn_calc_9);
        digitButton0 = findViewById(R.id.btn_calc_0);
        clearButton = findViewById(R.id.btn_calc_clear);
        mainSwitcher = findViewById(R.id.main_switcher);
    }

    /**
     * Outside change mode, back opens the home screen instead of closing this activity, so the
     * lock screen stays in place beneath it.
     */
    @Override
    public void onBackPressed() {


        if (changingPasscode) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);

            startActivity(intent);
        }

    }
}
