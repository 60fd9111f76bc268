/*
 * Saves the account text from the Money screen after every edit, under a key tied to the payout
 * type that is currently selected.
 */
package ru.fensatix.income;

import android.text.Editable;
import android.text.TextWatcher;

class AccountTextWatcher implements TextWatcher {
    final Money money;

    @Override
    public void afterTextChanged(Editable s) {
        // The key is "moneyAccount" followed by selectedType, so type 2 writes "moneyAccount2".
        // The text is trimmed, and apply() writes it asynchronously.
        money.prefs.edit().putString((new StringBuilder()).append("moneyAccount").append(money.selectedType).toString(), money.accountInput.getText().toString().trim()).apply();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    AccountTextWatcher(Money money) {
        this.money = money;
    }
}
