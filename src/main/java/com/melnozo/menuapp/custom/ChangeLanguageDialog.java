/*
 * Single-choice list of Arabic and English. Picking a row stores the choice, applies it and
 * recreates the host activity so its views reload in that language.
 */
package com.melnozo.menuapp.custom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.melnozo.menuapp.R;
import com.melnozo.menuapp.utils.Utility;

/**
 * Arabic or English into the int pref "lang" (1 Arabic, 2 English), then the screen is recreated
 * in that language.
 */
public class ChangeLanguageDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = {getString(R.string.lang_arabic), getString(R.string.lang_english)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.change_lang)
                .setSingleChoiceItems(items, Utility.getLangDefult(getActivity()).equals("ar") ? 0 : 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row 0 is stored as 1 and row 1 as 2. The pref is written before
                        // setLanguageFromPrefs and recreate run.
                        Utility.addToPref(getActivity(), "lang", which == 0 ? 1 : 2);
                        Utility.setLanguageFromPrefs(getActivity());
                        dismiss();
                        getActivity().recreate();
                    }
                })
                .create();
    }
}
