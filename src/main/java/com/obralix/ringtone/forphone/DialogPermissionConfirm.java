/*
 * Storage-permission prompt built on ConfirmationDialog. It sets the title, the description and
 * the allow and deny labels. Its result intent carries the CloseDetailActivity action, with the
 * user's choice in isApproved.
 */
package com.obralix.ringtone.forphone;

import android.content.Intent;
import android.os.Bundle;

public class DialogPermissionConfirm extends ConfirmationDialog {

    @Override
    protected Intent createResultIntent(boolean isApproved) {
        Intent intent = new Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", "Dialog");
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Saved state is cleared before super.onCreate, so nothing from an earlier instance is
        // restored.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        showTitle1(R.string.permission_storage_title);
        showDescription1(R.string.permission_storage);

        setYesText(R.string.allow);
        setNoText(R.string.deny);
    }

    @Override
    protected int getSecondMessageRes(){
        return R.string.permission_require;
    }

}
