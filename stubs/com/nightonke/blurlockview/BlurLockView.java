// Stand-in for the BlurLockView PIN-pad library (com.nightonke.blurlockview), not served anywhere reachable: a plain working PIN pad.
package com.nightonke.blurlockview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Digit buttons type a PIN; once it is as long as the correct password it is compared and the
 * listener hears correct or incorrect. The right button deletes a digit, the left one calls its listener.
 */
public class BlurLockView extends LinearLayout {
    public interface OnPasswordInputListener {
        void correct(String inputPassword);

        void incorrect(String inputPassword);

        void input(String inputPassword);
    }

    public interface OnLeftButtonClickListener {
        void onClick();
    }

    private final TextView title, dots;
    private final Button left, right;
    private final Button[] digits = new Button[10];
    private String correctPassword = "", input = "";
    private OnPasswordInputListener passwordListener;
    private OnLeftButtonClickListener leftListener;

    public BlurLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        title = new TextView(context);
        dots = new TextView(context);
        addView(title);
        addView(dots);
        left = new Button(context);
        right = new Button(context);
        LinearLayout row = null;
        for (int i = 1; i <= 12; i++) {
            if (row == null || row.getChildCount() == 3) {
                row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER);
                addView(row);
            }
            if (i == 10) {
                row.addView(left);
            } else if (i == 12) {
                row.addView(right);
            } else {
                final int digit = i == 11 ? 0 : i;
                Button b = new Button(context);
                b.setText(String.valueOf(digit));
                b.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        type(digit);
                    }
                });
                digits[digit] = b;
                row.addView(b);
            }
        }
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) leftListener.onClick();
            }
        });
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input.length() > 0) setInput(input.substring(0, input.length() - 1));
            }
        });
    }

    private void type(int digit) {
        setInput(input + digit);
        if (passwordListener == null) return;
        passwordListener.input(input);
        if (input.length() >= correctPassword.length()) {
            String typed = input;
            setInput("");
            if (typed.equals(correctPassword)) passwordListener.correct(typed);
            else passwordListener.incorrect(typed);
        }
    }

    private void setInput(String value) {
        input = value;
        dots.setText(new String(new char[value.length()]).replace('\0', '*'));
    }

    public void setBlurredView(View view) {
    }

    public void setCorrectPassword(String password) {
        correctPassword = password;
    }

    public void setBigButtonViewsBackground(int resId) {
        for (Button b : digits) b.setBackgroundResource(resId);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftButton(String text) {
        left.setText(text);
    }

    public void setRightButton(String text) {
        right.setText(text);
    }

    public void setOverlayColor(int color) {
        setBackgroundColor(color);
        title.setTextColor(Color.BLACK);
    }

    public void setType(Password type, boolean animate) {
    }

    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        passwordListener = listener;
    }

    public void setOnLeftButtonClickListener(OnLeftButtonClickListener listener) {
        leftListener = listener;
    }

    public void show(int duration, Directions.ShowType showType, Eases.EaseType easeType) {
        setVisibility(VISIBLE);
    }

    public void hide(int duration, Directions.HideType hideType, Eases.EaseType easeType) {
        setVisibility(GONE);
    }
}
