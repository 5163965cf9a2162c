/*
 * IoAction whose perform step shows the delete_msg string through DetailActivity.showMessage.
 */
package com.obralix.ringtone.forphone;

class DeleteDialogCallback implements IoAction {

	final DetailActivity detailActivity;

	DeleteDialogCallback(DetailActivity detailActivity) {
		this.detailActivity = detailActivity;
	}

	@Override
	public void perform() {
		detailActivity.showMessage(R.string.delete_msg);
	}

}
