/*
 * Button listener for BaseActivity.showAlert; a click only dismisses the dialog.
 */
package com.cydarex.qkliveInteract;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final BaseActivity activity;

	DismissClickListener(BaseActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
