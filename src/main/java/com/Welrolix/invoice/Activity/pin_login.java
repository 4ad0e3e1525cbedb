/*
 * Shows a numeric PIN lock over the screen's image and routes the user on once the PIN matches the
 * pinpassword preference. A correct PIN leads to Sync_Activity until the isSynced preference is
 * "true", then to home_activity, passing the stored api key and username. With no stored api key,
 * the user is logged out to Splash_Activity. The lock's left button offers a logout confirmation,
 * and tapping the image shows the lock again.
 */
package com.Welrolix.invoice.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.DBHelper;
import com.Welrolix.invoice.Utility.PrefUtils;
import com.Welrolix.invoice.Utility.Simple_alert;
import com.nightonke.blurlockview.BlurLockView;
import com.nightonke.blurlockview.Directions.HideType;
import com.nightonke.blurlockview.Directions.ShowType;
import com.nightonke.blurlockview.Eases.EaseType;
import com.nightonke.blurlockview.Password;

public class pin_login extends Activity implements View.OnClickListener, BlurLockView.OnPasswordInputListener, BlurLockView.OnLeftButtonClickListener {


    private BlurLockView blurLockView;
    private ImageView imageView1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_login);
        imageView1 = (ImageView) findViewById(R.id.image_1);
        blurLockView = (BlurLockView) findViewById(R.id.blurlockview);



    }

    /**
     * Returns the San Francisco font from assets only when the TYPEFACE extra is SAN; any other
     * value, or no extra, gives the default typeface.
     */
    private Typeface getTypeface() {
        if("SAN".equals(getIntent().getStringExtra("TYPEFACE"))) {
            return Typeface.createFromAsset(getAssets(), "fonts/San Francisco Regular.ttf");
        } else if("DEFAULT".equals(getIntent().getStringExtra("TYPEFACE"))) {
            return Typeface.DEFAULT;
        } else {
            return Typeface.DEFAULT;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Configured in onResume, so a pinpassword changed while the screen was paused is picked
        // up on return.
        blurLockView.setBlurredView(imageView1);
        blurLockView.setCorrectPassword(PrefUtils.getString(pin_login.this,"pinpassword"));
        blurLockView.setBigButtonViewsBackground(R.drawable.bigpinbuttonbkg);
        blurLockView.setTitle(getIntent().getStringExtra("TITLE"));
        blurLockView.setLeftButton("Logout");
        blurLockView.setRightButton("Backspace");
        blurLockView.setOverlayColor(Color.parseColor("#85C1E9"));
        blurLockView.setType(Password.NUMBER, false);
        blurLockView.setOnPasswordInputListener(this);
        blurLockView.setOnLeftButtonClickListener(this);
        imageView1.setOnClickListener(this);
    }

    @Override
    public void correct(String inputPassword) {
        // The hide duration comes from the HIDE_DURATION extra, or 1000 ms when it is absent.
        blurLockView.hide(getIntent().getIntExtra("HIDE_DURATION", 1000),
                HideType.FADE_OUT, EaseType.EaseInOutExpo);

        DBHelper dbHelper = new DBHelper(pin_login.this);

        String api_key = dbHelper.show_setting("name ='api'");
        String username = dbHelper.show_setting("name ='username'");
        dbHelper.closeDb();
        // isSynced must be exactly "true"; any other stored value routes the user to
        // Sync_Activity.
        if(PrefUtils.getString(pin_login.this,"isSynced").equals("true"))
        {
            if(!api_key.equals(""))
            {
                Intent intent = new Intent(pin_login.this,home_activity.class);
                intent.putExtra("api", api_key);
                intent.putExtra("comman", "listitemsbylimit");
                intent.putExtra("username", username);
                startActivity(intent);
            }
            else
            {
                // Without an api key, the session is marked logged out and the splash flow starts
                // over.
                Toast.makeText(pin_login.this,"No Configuration setting found, Please relogin to continue..",Toast.LENGTH_LONG).show();
                PrefUtils.setString(getApplicationContext(),"Isuserlogged","false");
                Intent intent = new Intent(pin_login.this,Splash_Activity.class);
                startActivity(intent);
            }

        }
        else
        {
            // Sync_Activity gets the same extras as home_activity, including an empty api key if
            // none is stored.
            Intent intent = new Intent(pin_login.this,Sync_Activity.class);
            intent.putExtra("api", api_key);
            intent.putExtra("comman", "listitemsbylimit");
            intent.putExtra("username", username);
            startActivity(intent);
        }
    }

    @Override
    public void incorrect(String inputPassword) {
        Toast.makeText(this, R.string.password_incorrect, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void input(String inputPassword) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_1:
                // Tapping the image brings the lock back with a 1000 ms fade-in.
                blurLockView.show(1000, ShowType.FADE_IN, EaseType.EaseInOutExpo);
                break;
            default:
                break;
        }
    }

    /**
     * Handler for the left (Logout) button from OnLeftButtonClickListener; it only asks for
     * confirmation.
     */
    @Override
    public void onClick() {
        showlogoutAlertDialog("Do you want to Logout..!");
    }
    /**
     * The yes handler logs out only when msg is the logout text; with any other message it just
     * closes the dialog. The no button always just closes it.
     */
    private void showlogoutAlertDialog(final String msg) {
        final Simple_alert smd = new Simple_alert(pin_login.this, true, false);
        Button dialogokButton = smd.btnyes;
        dialogokButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (msg.equals("Do you want to Logout..!")) {
                        PrefUtils.setString(getApplicationContext(), "Isuserlogged", "false");
                        startActivity(new Intent(pin_login.this, Splash_Activity.class));
                        smd.dismiss();
                        // Finishing removes the PIN screen, so pressing back from the splash does
                        // not return to it.
                        pin_login.this.finish();
                    } else {
                        smd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        smd.btnno.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { smd.dismiss(); } });

        smd.showDialog(msg);
    }
}
