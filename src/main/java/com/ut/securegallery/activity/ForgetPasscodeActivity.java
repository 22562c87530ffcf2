/*
 * Lets the user reset a lost passcode. The stored security question is shown, and a matching
 * answer removes the saved passcode and reopens PasscodeActivity, which then finds no passcode and
 * asks for a new one. A wrong answer leaves the passcode in place and only shows a toast.
 */
package com.ut.securegallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ut.securegallery.R;
import com.ut.securegallery.utility.PasscodeUtils;

/**
 * Asks the stored security question; the right answer removes the passcode, so the lock screen
 * asks for a new one.
 */
public class ForgetPasscodeActivity extends AppCompatActivity {

    EditText answerInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_passcode);
        answerInput = findViewById(R.id.edt_answer);
        ((TextView) findViewById(R.id.txt_question)).setText(PasscodeUtils.getSecurityQuestion(this));

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSecurityAnswer trims the input and ignores case, so " rex " matches a stored
                // "Rex"; with no stored answer the comparison is against null, which is false, so
                // the toast follows.
                if (PasscodeUtils.isSecurityAnswer(getApplicationContext(), answerInput.getText().toString())) {
                    PasscodeUtils.removePasscode(getApplicationContext());
                    startActivity(new Intent(ForgetPasscodeActivity.this, PasscodeActivity.class));
                    finish();
                } else {
                    Toast.makeText(ForgetPasscodeActivity.this, "Wrong answer", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
