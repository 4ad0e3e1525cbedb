/*
 * Lets the user save a PIN of one to four characters that is not 1234; it is stored in preferences
 * with Isuserlogged set to true. The go button checks the password field in order (empty, longer
 * than four, equal to 1234) and shows a toast for the first rule that fails. After saving, an
 * action extra of PIN_CHANGE_REQUEST opens the home screen with the api, username, useremail and
 * companyemail extras passed through; in any other case the screen closes.
 */
package com.Welrolix.invoice.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.PrefUtils;

/**
 * this class using for set new passcode.
 */
public class PinSettingsActivity extends Activity {


    private static SharedPreferences sharedpreferences;

    private RadioButton[] showDirections = new RadioButton[5];
    private RadioButton[] hideDirections = new RadioButton[5];

    private RadioButton[] showEaseTypes = new RadioButton[31];
    private RadioButton[] hideEaseTypes = new RadioButton[31];

    private SeekBar showDuration;
    private SeekBar hideDuration;

    private TextView showDurationTextView;
    private TextView hideDurationTextView;
    private Button go;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinsettings);


        go = (Button) findViewById(R.id.go);


        go.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {//For Save Password/Pin

                if ("".equals(((EditText) findViewById(R.id.password)).getText().toString())) {
                    Toast.makeText(PinSettingsActivity.this, R.string.password_is_empty, Toast.LENGTH_SHORT).show();
                } else {
                    // Length counts characters, so together with the empty check only lengths 1 to
                    // 4 are accepted.
                    if (((EditText) findViewById(R.id.password)).getText().toString().length() > 4) {
                        Toast.makeText(PinSettingsActivity.this, R.string.password_too_long, Toast.LENGTH_SHORT).show();
                    } else {
                        if (((EditText) findViewById(R.id.password)).getText().toString().equals("1234")) {
                            Toast.makeText(PinSettingsActivity.this, "Please enter PIN other than 1234", Toast.LENGTH_SHORT).show();
                        } else {
                            PrefUtils.setString(PinSettingsActivity.this.getApplicationContext(), "Isuserlogged", "true");
                            // These are the preference keys Login_Activity reads at start-up to
                            // send a returning user to pin_login.
                            PrefUtils.setString(PinSettingsActivity.this.getApplicationContext(), "pinpassword", ((EditText) findViewById(R.id.password)).getText().toString());

                            Toast.makeText(PinSettingsActivity.this, "PIN saved successfully", Toast.LENGTH_SHORT).show();

                            Bundle bndl = getIntent().getExtras();

                            if(bndl != null){
                                // On the PIN change path, the account extras from the launching
                                // intent are forwarded unchanged to home_activity, and this screen
                                // is not finished.
                                if(bndl.getString("action").equals("PIN_CHANGE_REQUEST")){

                                    Intent homeIntent = new Intent(PinSettingsActivity.this , home_activity.class);

                                    homeIntent.putExtra("api",bndl.getString("api"));
                                    homeIntent.putExtra("username",bndl.getString("username"));
                                    homeIntent.putExtra("useremail",bndl.getString("useremail"));
                                    homeIntent.putExtra("companyemail",bndl.getString("companyemail"));

                                    startActivity(homeIntent);
                                }else {
                                    finish();
                                }
                            }else {
                                finish();
                            }
                        }
                    }
                }
            }
        });

    }




}
