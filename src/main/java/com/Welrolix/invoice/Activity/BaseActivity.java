package com.Welrolix.invoice.Activity;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Welrolix.invoice.R;

/**
 * Fills a screen's header bar: back image on the left, title in the middle, connection state on the right.
 */
public class BaseActivity extends Activity {
    protected TextView headerConnecedState;

    private void fillHeader(LinearLayout header) {
        if (header.findViewById(R.id.header_left) == null) {
            getLayoutInflater().inflate(R.layout.header_view, header, true);
            headerConnecedState = (TextView) header.findViewById(R.id.header_state);
        }
    }

    public void setHeaderLeftImage(LinearLayout header, View.OnClickListener listener) {
        fillHeader(header);
        header.findViewById(R.id.header_left).setOnClickListener(listener);
    }

    public void setHeaderCenterText(LinearLayout header, String text) {
        fillHeader(header);
        ((TextView) header.findViewById(R.id.header_center)).setText(text);
    }

    public void setTitleState(String state) {
        setTitle(state);
    }
}
