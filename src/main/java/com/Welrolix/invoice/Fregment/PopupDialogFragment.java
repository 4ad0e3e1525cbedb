package com.Welrolix.invoice.Fregment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/** Titled message from the terminal: an OK button when withOk, dismissable by Back when cancelable. */
public class PopupDialogFragment extends DialogFragment {

    public static DialogFragment newInstance(String title, String message, boolean withOk, boolean cancelable) {
        PopupDialogFragment f = new PopupDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("withOk", withOk);
        f.setArguments(args);
        f.setCancelable(cancelable);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"));
        if (getArguments().getBoolean("withOk")) b.setPositiveButton("OK", null);
        return b.create();
    }
}
