package com.telmevik.android.utilities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a number field grouped in thousands while typing: the digits 12345 show as "12,345". Any
 * character other than a digit is dropped.
 */
public class ThousandDecimalTextWatcher implements TextWatcher {

    private boolean formatting = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Replacing the text calls this watcher again; that nested call is skipped.
        if (formatting) return;
        String digits = s.toString().replaceAll("[^0-9]", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) grouped.append(',');
            grouped.append(digits.charAt(i));
        }
        if (!grouped.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), grouped);
            formatting = false;
        }
    }
}
