/*
 * Builds an untitled dialog from the simple_alert layout and chooses which buttons it shows. A
 * cancelable dialog shows the yes/no pair, relabelled for a retry prompt when Istry is true; any
 * other dialog shows only the ok button. Callers attach listeners to the public buttons and then
 * call showDialog with the message.
 */
package com.Welrolix.invoice.Utility;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Welrolix.invoice.R;

public class Simple_alert extends Dialog {

    public Dialog dialog;
    private TextView txtcontent;
    public final Button btnyes, btnno, btnok;
    public EditText edextra_notes;

    public Simple_alert(Context context, Boolean IsCancelable, Boolean Istry) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simple_alert);
        setCancelable(IsCancelable);
        // The window background is made transparent so only the layout's own drawables form the
        // visible dialog shape.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        btnyes = (Button) findViewById(R.id.btn_yes);
        btnno = (Button) findViewById(R.id.btn_no);
        btnok = (Button) findViewById(R.id.btn_ok);
        txtcontent = (TextView) findViewById(R.id.title);
        edextra_notes = (EditText) findViewById(R.id.edextra_notes);

        // IsCancelable controls both back-button dismissal and the button set, so a dialog that
        // cannot be cancelled offers only the single ok button.
        if (IsCancelable) {
            if (Istry) {
                btnyes.setText("Try again");
                btnno.setText("Continue");
            }
            btnyes.setVisibility(View.VISIBLE);
            btnno.setVisibility(View.VISIBLE);
            btnok.setVisibility(View.GONE);
        } else {
            btnyes.setVisibility(View.GONE);
            btnno.setVisibility(View.GONE);
            btnok.setVisibility(View.VISIBLE);
        }

    }

    public void showDialog(String msg) {
        // txtcontent is re-pointed at text_dialog here, so the message goes to that view rather
        // than to the title view found in the constructor.
        txtcontent = (TextView) findViewById(R.id.text_dialog);
        txtcontent.setText(msg);
        this.show();
    }
}
