package com.Welrolix.invoice.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.Welrolix.invoice.R;

/**
 * Shows the description of the product long-pressed on the sales screen.
 */
public class Pro_Description extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pro_description);
        ((TextView) findViewById(R.id.tv_description)).setText(getIntent().getStringExtra("pro_description"));
    }
}
