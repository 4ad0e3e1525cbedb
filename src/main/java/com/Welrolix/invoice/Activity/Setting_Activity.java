/*
 * Settings screen with three tabs that loads stored values into its fields at start and writes
 * them back when the save button is pressed. Values live in three stores: the "my_key" shared
 * preferences (identifier key, secret, port, IP address), DBHelper setting rows (password,
 * terminal, which check box is chosen), and a single '#'-separated line in save.txt holding the
 * communication fields. The emv and payworks listeners store their choice at once, while every
 * other field is stored only on save. Saving also updates setting.ini through SettingINI and calls
 * Constant.loadApiUrl, then shows a confirmation dialog.
 */
package com.Welrolix.invoice.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.DBHelper;
import com.Welrolix.invoice.Utility.Simple_alert;
import com.pax.poslink.CommSetting;
import com.pax.poslink.LogSetting;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class Setting_Activity extends Activity {
	
	private EditText identifier_key,secret_key,port_no, typeInput, timeoutInput, destIpInput, portInput, serialPortInput, urlInput, api_url, offine_pass, terminal;
    private Button saveButton;
    private SharedPreferences sharedpreferences,sharedPreferences_check;
	private SharedPreferences.Editor editor,editor_check;
	private ListView listview;
	private ArrayAdapter<String> m_adapter;
	/**
	 * Backs the destination-IP list view; every add first checks contains, so it holds no
	 * duplicate entries.
	 */
	private final ArrayList<String> m_listItems = new ArrayList<String>();
	private String destIpEntry;

	private LinearLayout pax_panel,miura_panel;
	private ToggleButton et_paypal_toggle;
	private CheckBox emv,payworks;
	private EditText ip_address;
	/**
	 * Index of the list entry last tapped; it stays 0 until a click, and startup reads it before
	 * any click can happen.
	 */
	private int selectedIpPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_com);
		TabHost host = (TabHost)findViewById(R.id.tabHost);
		host.setup();

		//Tab 1
		TabHost.TabSpec spec = host.newTabSpec("Setting_Activity");
		spec.setContent(R.id.tab1);
		spec.setIndicator("General");
		host.addTab(spec);

		//Tab 2
		spec = host.newTabSpec("Pax");
		spec.setContent(R.id.tab2);
		spec.setIndicator("Pax");
		host.addTab(spec);
		
		//Tab 3
		spec = host.newTabSpec("Miura");
		spec.setContent(R.id.tab3);
		spec.setIndicator("Miura");
		host.addTab(spec);
		
		// Styles each tab title; it runs after all three tabs are added so getTabCount covers
		// every one of them.
		for(int i=0;i<host.getTabWidget().getTabCount();i++)
		{
		    ((TextView) host.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextSize(20);
			((TextView) host.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setGravity(Gravity.CENTER);
			((TextView) host.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.WHITE);
		}

		typeInput = (EditText) findViewById(R.id.editText1);
		timeoutInput = (EditText) findViewById(R.id.editText2);
		destIpInput = (EditText) findViewById(R.id.editText3);
		portInput = (EditText) findViewById(R.id.editText4);
		serialPortInput = (EditText) findViewById(R.id.et_led);
		urlInput = (EditText) findViewById(R.id.et_url);
		saveButton = (Button) findViewById(R.id.button1);
		listview = (ListView)findViewById(R.id.lv_portID);
		offine_pass = (EditText) findViewById(R.id.et_onlinepass);
		api_url = (EditText) findViewById(R.id.et_api_url);
		terminal=findViewById(R.id.et_terminal);

		// A stored non-empty password is shown; otherwise the field starts as 1234, and that value
		// is then written on the next save.
		DBHelper dbHelper = new DBHelper(this);
		if (!dbHelper.show_setting("name ='PassWord'").equals("")){
			offine_pass.setText(dbHelper.show_setting("name ='PassWord'"));
		}else {
			offine_pass.setText("1234");
		}
		terminal.setText(dbHelper.show_setting("name ='Terminal'"));

		emv = findViewById(R.id.rb_emv);
		payworks = findViewById(R.id.rb_paywork);
		payworks.setChecked(false);
		identifier_key=findViewById(R.id.et_Merchant_Identifier);
		secret_key=findViewById(R.id.et_Merchant_secret);
		port_no=findViewById(R.id.et_port);
		ip_address=findViewById(R.id.et_ip_address);
		sharedpreferences = getSharedPreferences("my_key",Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();

		pax_panel=findViewById(R.id.pax_panel);
		miura_panel=findViewById(R.id.miura_panel);

		// The second argument is used only when the key is absent, for example port 38521 on first
		// launch.
		identifier_key.setText(sharedpreferences.getString("identifier_key","Enter Key").trim());
		secret_key.setText(sharedpreferences.getString("secret_key","some_value").trim());
		port_no.setText(sharedpreferences.getString("port_no","38521").trim());
		ip_address.setText(sharedpreferences.getString("ip_address","192.168.0.10").trim());
		String vaule_1=dbHelper.show_setting("name ='Check_box'");

		if (vaule_1.equals("")){
			vaule_1="two";
		}
		if(vaule_1.equals("one")) {
			emv.setChecked(true);
			pax_panel.setEnabled(true);
		}else if(vaule_1.equals("two")){
			payworks.setChecked(true);
			miura_panel.setEnabled(true);
		}else if(vaule_1.equals("three")){
			payworks.setChecked(false);
			miura_panel.setEnabled(false);
			emv.setChecked(false);
			pax_panel.setEnabled(false);
		}
		// These setChecked calls run before the listeners are attached, so restoring the state
		// writes nothing back to the database.
		dbHelper.closeDb();
		// Checking emv unchecks payworks. If payworks was checked, its listener fires first with
		// false and stores "three", then this one stores "one", so "one" is the final value.
		// Unchecking stores "three".
		emv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

	      @Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	      if (isChecked)
			   {
					payworks.setChecked(false);
					pax_panel.setEnabled(true);
					DBHelper dbHelper = new DBHelper(Setting_Activity.this);
					dbHelper.insert_setting("Check_box", "one", "check", "name ='Check_box'");
					dbHelper.closeDb();

			   }
			   else {
					DBHelper dbHelper = new DBHelper(Setting_Activity.this);
					dbHelper.insert_setting("Check_box", "three", "check", "name ='Check_box'");
					dbHelper.closeDb();

			   }
		}
    });

		// Mirror of the emv listener: checking stores "two" after any "three" written by emv being
		// unchecked, and unchecking stores "three".
		payworks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked)
				{
					emv.setChecked(false);
					miura_panel.setEnabled(true);
					DBHelper dbHelper = new DBHelper(Setting_Activity.this);
					dbHelper.insert_setting("Check_box", "two", "check", "name ='Check_box'");
					dbHelper.closeDb();

				}
				else
				{
					DBHelper dbHelper = new DBHelper(Setting_Activity.this);
					dbHelper.insert_setting("Check_box", "three", "check", "name ='Check_box'");
					dbHelper.closeDb();
				}
			}
		});


		m_adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,m_listItems);
		listview.setAdapter(m_adapter);
			// Saved data reading
		File file = new File(getFilesDir() + "save.txt");
		if (file.exists()) {
			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				String line = br.readLine();
				String[] str1 = line.split("#");
				for(int i=0;i<str1.length;i++) {
					if (str1[i].split(":")[0].equals("TYPE")) {
						// The -1 limit keeps a trailing empty piece, so "TYPE:" yields an empty
						// string at index 1.
						typeInput.setText(str1[i].split(":", -1)[1].trim());
					}
					if (str1[i].split(":")[0].equals("TIMEOUT")) {
						timeoutInput.setText(str1[i].split(":", -1)[1].trim());
					}
					if (str1[i].split(":")[0].equals("DESTIP")) {
						for(int k=1;k<str1[i].split(":")[1].length();k++){
							if(!m_listItems.contains(str1[i].split("-")[1].trim())){
								m_listItems.add(str1[i].split("-")[1].trim());
							}
							m_adapter.notifyDataSetChanged();
						}
					}
					if (str1[i].split(":")[0].equals("PORT")) {
						portInput.setText(str1[i].split(":", -1)[1].trim());
					}
					if (str1[i].split(":")[0].equals("Led")) {
						// These three keys take everything after the first colon, so a value such
						// as a URL with its own colons is kept whole. split(":")[1] would stop at
						// the second colon.
						if (str1[i].substring(str1[i].indexOf(":")+1,str1[i].length()) != "") {
							serialPortInput.setText(str1[i].substring(str1[i].indexOf(":")+1,str1[i].length()).trim());
						}
					}
					if (str1[i].split(":")[0].equals("URL")) {
						if (str1[i].substring(str1[i].indexOf(":")+1,str1[i].length()) != "") {
							urlInput.setText(str1[i].substring(str1[i].indexOf(":")+1,str1[i].length()).trim());
						}
					}
					if (str1[i].split(":")[0].equals("Api_url")) {
						if (str1[i].substring(str1[i].indexOf(":")+1,str1[i].length()) != "") {
							api_url.setText(str1[i].substring(str1[i].indexOf(":")+1,str1[i].length()).trim());
						}
					}
				}
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A tapped entry fills the destination-IP field that the save button writes.
				destIpInput.setText((String) listview.getAdapter().getItem(position));
				selectedIpPosition=position;
			}
		});
		// selectedIpPosition is 0 here, so the first saved address fills the field. An empty list makes
		// getItem throw, which is caught and leaves the field unchanged.
		try {
			if(listview.getAdapter().getItem(selectedIpPosition)!=null){
				String dest_ip = (String) listview.getAdapter().getItem(selectedIpPosition);
				destIpInput.setText(dest_ip.trim());
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// Puts the address now in the field into the list. If nothing was loaded, this adds the
		// field's current text, which may be empty.
		if (!m_listItems.contains(destIpInput.getText().toString())) {
			m_listItems.add(destIpInput.getText().toString());
		}
		m_adapter.notifyDataSetChanged();
		listview.setAdapter(m_adapter);

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed address joins the list before saving, so it appears without reopening
				// the screen.
				if (!m_listItems.contains(destIpInput.getText().toString())) {
					m_listItems.add(destIpInput.getText().toString());
				}
				m_adapter.notifyDataSetChanged();
				listview.setAdapter(m_adapter);

				editor.putString("identifier_key", identifier_key.getText().toString());
				editor.putString("secret_key", secret_key.getText().toString());
				editor.putString("port_no", port_no.getText().toString());
				editor.putString("ip_address", ip_address.getText().toString());
				// commit writes synchronously, so the preferences are stored before the database
				// and file steps run.
				editor.commit();

				DBHelper dbHelper = new DBHelper(Setting_Activity.this);
				// Writes use the same name clauses that onCreate reads with, so the next launch
				// shows these values.
				dbHelper.insert_setting("PassWord", offine_pass.getText().toString(), "Offline", "name ='PassWord'");
				dbHelper.insert_setting("Terminal", terminal.getText().toString(), "terminal", "name ='Terminal'");
				dbHelper.closeDb();

				destIpEntry = " - " + destIpInput.getText().toString();
				String etName = "TYPE:" + typeInput.getText().toString().trim() + "#" + "TIMEOUT:" + timeoutInput.getText().toString().trim() + "#"
						+ "DESTIP:" + destIpEntry + "#" + "PORT:" + portInput.getText().toString().trim() + "#"
						+ "Led:" + serialPortInput.getText().toString().trim() + "#" + "URL:" + urlInput.getText().toString().trim() + "#"
						+ "Api_url:" + api_url.getText().toString().trim();
				try {
					// FileWriter truncates the file, so it always holds just this one line, which
					// matches the loader reading only the first line.
					FileWriter fileWritter = new FileWriter(getFilesDir() + "save.txt");
					BufferedWriter bufferWritter = new BufferedWriter(fileWritter);
					bufferWritter.write(etName);
					bufferWritter.flush();
					bufferWritter.close();
					// Runs only after the new line is written and closed, and it is skipped if
					// writing throws.
					Constant.loadApiUrl(Setting_Activity.this);

				//save PAX communication settings
					String iniFile = getApplicationContext().getFilesDir().getAbsolutePath() + "/setting.ini";
					// Existing settings are loaded first, then overwritten field by field. The
					// baud rate is fixed at 9600 and the MAC address is cleared on every save.
					CommSetting commset = SettingINI.getCommSettingFromFile(iniFile);
					commset.setType(typeInput.getText().toString());
					commset.setTimeOut(timeoutInput.getText().toString());
					commset.setSerialPort(serialPortInput.getText().toString());
					commset.setBaudRate("9600");
					commset.setDestIP(destIpInput.getText().toString());
					commset.setDestPort(portInput.getText().toString());
					commset.setMacAddr("");
					SettingINI.saveCommSettingToFile(iniFile, commset);

					// The same setting.ini path as above; logging is turned on at ERROR level
					// before it is saved.
					String LogSettingIniFile = getApplicationContext().getFilesDir().getAbsolutePath() + "/setting.ini";
					getResources().getStringArray(R.array.log_switch);
					LogSetting.setLogMode(true);
					LogSetting.setLevel(LogSetting.LOGLEVEL.valueOf("ERROR"));
					SettingINI.saveLogSettingToFile(LogSettingIniFile);

					// Reached only when every step in the try succeeds, so a failure in the file
					// or ini steps shows no confirmation. The preferences and database writes
					// above stay done either way.
					showAlertDialog();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Builds the confirmation dialog and wires its OK button to dismiss it; any error from dismiss
	 * is printed, not thrown.
	 */
	private void showAlertDialog(){
		final Simple_alert smd = new Simple_alert(this, false, true);
		Button dialogokButton = smd.btnok;
		dialogokButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					smd.dismiss();
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		smd.showDialog("Setting Saved");
	}
	
}
