/*
 * Collects a security question from a fixed list and its answer once a new passcode exists. It
 * stores both together through PasscodeUtils, then opens MainActivity and finishes itself, so back
 * does not return here.
 */
package com.ut.securegallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ut.securegallery.R;
import com.ut.securegallery.utility.PasscodeUtils;

/**
 * Asks for a security question and its answer after a new passcode, then opens the vault.
 */
public class SecurityQuestionActivity extends AppCompatActivity {

    Spinner questionSpinner;
    EditText answerInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);
        questionSpinner = findViewById(R.id.spinner_question);
        answerInput = findViewById(R.id.edt_answer);
        questionSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.security_questions, android.R.layout.simple_spinner_dropdown_item));

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The answer is trimmed before the check and before saving, so an answer of only
                // spaces counts as empty; it is refused without storing anything or leaving the
                // screen.
                String answer = answerInput.getText().toString().trim();
                if (answer.isEmpty()) {
                    Toast.makeText(SecurityQuestionActivity.this, "Please enter an answer", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The spinner starts on its first item, so a user who never touches it saves the
                // first question of the array.
                PasscodeUtils.saveSecurityAnswer(getApplicationContext(), questionSpinner.getSelectedItem().toString(), answer);
                startActivity(new Intent(SecurityQuestionActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
