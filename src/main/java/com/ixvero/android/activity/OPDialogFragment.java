package com.ixvero.android.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Base of the dialogs that OPBaseActivity shows. Each dialog draws its own title in its layout,
 * so the window title bar is turned off for all of them.
 */
public class OPDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }
}
