package ru.fensatix.income;

import android.text.Editable;
import android.text.TextWatcher;

class AccountTextWatcher implements TextWatcher {
    final Money money;

    @Override
    public void afterTextChanged(Editable editable) {
        money.prefs.edit().putString((new StringBuilder()).append("moneyAccount").append(money.selectedType).toString(), money.accountInput.getText().toString().trim()).apply();
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    AccountTextWatcher(Money money2) {
        money = money2;
    }
}
