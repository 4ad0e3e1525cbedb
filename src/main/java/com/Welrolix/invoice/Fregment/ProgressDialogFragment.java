package com.Welrolix.invoice.Fregment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/** Progress dialog shown while the terminal works; an activity that is an OnSetListener adds its own buttons. */
public class ProgressDialogFragment extends DialogFragment {

    public interface OnSetListener {
        void onSetListener(ProgressDialog dialog, boolean cancelable, boolean enDismiss);
    }

    public static DialogFragment newInstance(String msg, boolean cancelable, boolean enDismiss) {
        ProgressDialogFragment f = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        args.putBoolean("cancelable", cancelable);
        args.putBoolean("enDismiss", enDismiss);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        boolean cancelable = args.getBoolean("cancelable");
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(args.getString("msg"));
        dialog.setIndeterminate(true);
        setCancelable(cancelable);
        if (getActivity() instanceof OnSetListener)
            ((OnSetListener) getActivity()).onSetListener(dialog, cancelable, args.getBoolean("enDismiss"));
        return dialog;
    }
}
