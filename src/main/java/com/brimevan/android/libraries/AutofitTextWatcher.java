package com.brimevan.android.libraries;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Fits the text size again after every change of the text.
 */
class AutofitTextWatcher implements TextWatcher {
	final AutofitHelper helper;

	AutofitTextWatcher(AutofitHelper helper) {
		this.helper = helper;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		helper.refitText();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
