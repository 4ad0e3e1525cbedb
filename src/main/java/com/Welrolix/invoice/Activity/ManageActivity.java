package com.Welrolix.invoice.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.Welrolix.invoice.R;

/**
 * Opened by the back office's Manage() for result 1000; like Batch and Report it goes back to
 * MainActivity with result 1000.
 */
public class ManageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);
        ((Button) findViewById(R.id.back_manage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(1000, new Intent(this, MainActivity.class));
        finish();
    }
}
