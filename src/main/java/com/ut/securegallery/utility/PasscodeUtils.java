package com.ut.securegallery.utility;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Keeps the passcode, the security question and its answer in the default shared preferences,
 * where the settings screen keeps its fingerprint switch too.
 */
public class PasscodeUtils {

    private static final String PASSCODE = "passcode";
    private static final String SECURITY_QUESTION = "security_question";
    private static final String SECURITY_ANSWER = "security_answer";
    private static final String FINGERPRINT_ENABLED = "fingerprint_enabled";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Null when no passcode is set.
     */
    public static String getPasscode(Context context) {
        return prefs(context).getString(PASSCODE, null);
    }

    public static void savePasscode(Context context, String passcode) {
        prefs(context).edit().putString(PASSCODE, passcode).commit();
    }

    public static void removePasscode(Context context) {
        prefs(context).edit().remove(PASSCODE).commit();
    }

    public static String getSecurityQuestion(Context context) {
        return prefs(context).getString(SECURITY_QUESTION, null);
    }

    /**
     * Null when no answer is stored.
     */
    public static String getSecurityAnswer(Context context) {
        return prefs(context).getString(SECURITY_ANSWER, null);
    }

    public static void saveSecurityAnswer(Context context, String question, String answer) {
        prefs(context).edit().putString(SECURITY_QUESTION, question).putString(SECURITY_ANSWER, answer).commit();
    }

    public static boolean isSecurityAnswer(Context context, String answer) {
        return answer.trim().equalsIgnoreCase(getSecurityAnswer(context));
    }

    /**
     * The settings screen's fingerprint switch.
     */
    public static boolean isFingerprintEnabled(Context context) {
        return prefs(context).getBoolean(FINGERPRINT_ENABLED, false);
    }
}
