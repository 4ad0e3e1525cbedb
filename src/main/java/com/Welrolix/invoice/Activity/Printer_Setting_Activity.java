/*
 * Lets the user choose a printer interface, connect to or disconnect from a printer through
 * PrinterInstance, and set the print toggle, cash-drawer options and paper width. The switches
 * below handle interface indices 0 to 3 as Bluetooth, USB, network and serial. Each choice is
 * saved through PrefUtils or the "printer_on_Off" preferences. Connections start from the search
 * button's dialogs or from onActivityResult when a picker activity returns. Connection messages go
 * to mHandler, which sets the static isConnected, copies it into GlobalContants and refreshes the
 * labels through updateButtonState; broadcast receivers handle Bluetooth pairing, Bluetooth link
 * loss and USB permission replies.
 */
package com.Welrolix.invoice.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.BluetoothDeviceList;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.GlobalContants;
import com.Welrolix.invoice.Utility.PrefUtils;
import com.Welrolix.invoice.Utility.UsbDeviceList;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.PrinterInstance;
import com.printer.sdk.usb.USBPort;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own listener for button clicks, spinner selection and the paper-size radio group;
 * onClick, onItemSelected and onCheckedChanged below are those callbacks.
 */
public class Printer_Setting_Activity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {

	private static final String TAG = "SettingActivity";
	/**
	 * Its checked state is mirrored into Constant.print_or_Not and the "toggle_click" key of the
	 * "printer_on_Off" preferences.
	 */
	private ToggleButton print_or_not;
	/**
	 * Whether a cash drawer is used, stored as 1 or 0 under "checked_cash_drawer".
	 */
	private CheckBox chck_cashdrawer;

	private Context mContext;
	private LinearLayout header;
	/**
	 * These buttons are static, so every instance shares them; init rebinds them each time the
	 * activity is created.
	 */
	private static Button btn_search_devices;
	private static Button btn_scan_and_connect;
	private static Button btn_selfprint_test;

	private RadioButton rb_usb;
	private RadioButton rb_printer;

	/**
	 * The Bluetooth device last resolved by connect2BlueToothdevice; both Bluetooth receivers
	 * ignore broadcasts for any other device.
	 */
	private static BluetoothDevice mDevice = null;
	// 本地蓝牙适配器。
	private BluetoothAdapter mBtAdapter = null;

	private TextView tv_device_name;
	private TextView tv_printer_address;

	/**
	 * Printer that connections are opened on. It is set by connect2BlueToothdevice and
	 * onActivityResult, and is static, so it outlives the activity instance.
	 */
	private static PrinterInstance myPrinter = null;

	private ArrayAdapter<CharSequence> printType_adapter;
	private Spinner spinner_interface_type; // 选择 打印机

	/**
	 * Spinner position of the chosen interface. getSaveState loads it from "interfacetype" and
	 * onItemSelected updates it; every switch in this class branches on it.
	 */
	private int interfaceType = 0;
	/**
	 * Non-cancelable spinner dialog shown while a Bluetooth connection is made; mHandler dismisses
	 * it after any message.
	 */
	private ProgressDialog dialog;

	private CheckBox checkBox_print_receipt;
	private CheckBox checkBox_print_order;

	private RadioButton rb_sales_receipt_print;
	private RadioButton rb_save_order_print;
	private SharedPreferences sharedpreferences;
	/**
	 * Kept open for the activity's life; the print toggle listener writes through it and then
	 * calls apply.
	 */
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.printer_setting);
		init();
		// Fetched after init because only the later dialog handlers use it; they check it for
		// null, which is what this returns on a device without Bluetooth.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Persisted as "count3" on each sound playback; it restarts at 0 for each instance and is not
	 * read back here.
	 */
	private int count = 0;

	/**
	 * Plays the test and beep sounds at the same time; mHandler calls this for messages -1, -2 and
	 * -3.
	 */
	private void vibrator() {
		count++;
		PrefUtils.setInt(mContext, "count3", count);
		MediaPlayer mMediaPlayer = MediaPlayer.create(mContext, R.raw.test);
		MediaPlayer mMediaPlayer2 = MediaPlayer.create(mContext, R.raw.beep);
		// One listener serves both players because it releases whichever player finished.
		MediaPlayer.OnCompletionListener releaseOnDone = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		};
		mMediaPlayer.setOnCompletionListener(releaseOnDone);
		mMediaPlayer2.setOnCompletionListener(releaseOnDone);
		mMediaPlayer.start(); // 播放
		mMediaPlayer2.start(); // 播放
	}

	/**
	 * Binds views and listeners, then restores saved state; getSaveState must run before
	 * updateButtonState because it settles isConnected.
	 */
	private void init() {
		mContext = this;
		header = (LinearLayout) findViewById(R.id.ll_headerview_settingactivity);
		initHeader();
		spinner_interface_type = (Spinner) findViewById(R.id.spinner_interface_type);

		print_or_not = (ToggleButton) findViewById(R.id.toggle_print_or_not);
		btn_search_devices = (Button) findViewById(R.id.btn_search_devices);
		btn_scan_and_connect = (Button) findViewById(R.id.btn_scan_and_connect);
		btn_selfprint_test = (Button) findViewById(R.id.btn_selfprint_test);

		btn_search_devices.setOnClickListener(this);
		btn_scan_and_connect.setOnClickListener(this);
		btn_selfprint_test.setOnClickListener(this);

		chck_cashdrawer = (CheckBox) findViewById(R.id.chk_setting_cashdrawer);
		// Cleared first; the saved drawer state below may check it again.
		chck_cashdrawer.setChecked(false);
		rb_usb = (RadioButton) findViewById(R.id.rb_USB);
		rb_printer = (RadioButton) findViewById(R.id.rb_Printer);
		rg_cash_drawer_type = (RadioGroup) findViewById(R.id.select_print_way);
		// Mode 0 is Context.MODE_PRIVATE.
		sharedpreferences = getSharedPreferences(
				"printer_on_Off", 0);
		editor = sharedpreferences.edit();

		// Set before the listener is attached at the next step, so restoring the state does not
		// write it back.
		if (Constant.print_or_Not) {
			print_or_not.setChecked(true);
		} else {
			print_or_not.setChecked(false);
		}

		checkBox_print_order = (CheckBox) findViewById(R.id.checkbox_print_order);
		checkBox_print_receipt = (CheckBox) findViewById(R.id.checkbox_print_recipt);

		print_or_not.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Both branches store isChecked in Constant and under "toggle_click"; they differ
				// only in background and on-text.
				if (isChecked == true) {
					print_or_not
							.setBackgroundResource(R.drawable.toggle_shap);
					print_or_not.setTextOn("Printer On");
					Constant.print_or_Not = isChecked;
					editor.putBoolean("toggle_click", isChecked);
				} else {
					print_or_not
							.setBackgroundResource(R.drawable.toggle_shap_off);
					print_or_not.setTextOn("Pinter Off");
					editor.putBoolean("toggle_click", isChecked);
					Constant.print_or_Not = isChecked;
				}
				editor.apply();

			}
		});

		// 0 hides the type group. 1 shows it and checks USB for stored type 1 or the printer
		// button for type 2. Any other value leaves the checkbox cleared. The listeners are
		// attached afterwards, so these calls do not save anything.
		int get_check_cashsdrawerCheckState = PrefUtils.getInt(mContext, "checked_cash_drawer");

		if (get_check_cashsdrawerCheckState == 0) {
			chck_cashdrawer.setChecked(false);
			rg_cash_drawer_type.setVisibility(View.INVISIBLE);
		} else if (get_check_cashsdrawerCheckState == 1) {
			chck_cashdrawer.setChecked(true);
			rg_cash_drawer_type.setVisibility(View.VISIBLE);
			int get_cashDrawertype = PrefUtils.getInt(mContext, "cash_drawer_state");
			if (get_cashDrawertype == 1) {
				rb_usb.setChecked(true);
			} else if (get_cashDrawertype == 2) {
				rb_printer.setChecked(true);
			}
		}

		chck_cashdrawer
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
                        // Reads the checkbox itself, which holds the same value as isChecked here.
                        if (chck_cashdrawer.isChecked()) {
                            PrefUtils.setInt(mContext, "checked_cash_drawer", 1);
                            rg_cash_drawer_type.setVisibility(View.VISIBLE);
                        } else {
                            PrefUtils.setInt(mContext, "checked_cash_drawer", 0);
                            rg_cash_drawer_type.setVisibility(View.GONE);
                        }
                    }
                });
        // Saves 1 for the USB button and 2 for the printer button; init and onClick read the value
        // back.
        rg_cash_drawer_type
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						int radioButtonId = checkedId;
						if (radioButtonId == R.id.rb_USB) {
							PrefUtils.setInt(mContext, "cash_drawer_state", 1);
                        } else if (radioButtonId == R.id.rb_Printer) {
                            PrefUtils.setInt(mContext, "cash_drawer_state", 2);
                        }
                    }
                });

        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_printer_address = (TextView) findViewById(R.id.tv_printer_address);

		// The array resource fixes the spinner order, and each position is the interfaceType value
		// used everywhere else.
		printType_adapter = ArrayAdapter.createFromResource(this,
				R.array.interface_type, android.R.layout.simple_spinner_item);

		printType_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_interface_type.setAdapter(printType_adapter);
		// The listener is attached before getSaveState sets the selection, so onItemSelected also
		// runs for the restored position, saving it again and showing its index toast.
		spinner_interface_type.setOnItemSelectedListener(this);

		rg__select_paper_size = (RadioGroup) findViewById(R.id.rg__select_paper_size);
		rg__select_paper_size.setOnCheckedChangeListener(this);

		// Built once per creation and reused for each Bluetooth connection attempt.
		this.dialog = new ProgressDialog(mContext);
		this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.dialog.setTitle(getString(R.string.connecting));
		this.dialog.setMessage(getString(R.string.please_wait));
		this.dialog.setIndeterminate(true);
		this.dialog.setCancelable(false);

		getSaveState();
		updateButtonState(isConnected);

		// The paper width is stored under the "wifiname" key. The radio listener is already
		// attached, so each check() calls onCheckedChanged, which stores the width again. Any
		// value other than 384, 576 or 724 falls to the 80 mm button, so 576 gets stored.
		PrinterConstants.paperWidth = (PrefUtils.getInt(mContext, "wifiname"));
		switch (PrinterConstants.paperWidth) {
		case 384:
			rg__select_paper_size.check(R.id.rb_58mm);
			break;
		case 576:
			rg__select_paper_size.check(R.id.rb_80mm);
			break;
		case 724:
			rg__select_paper_size.check(R.id.rb_100mm);
			break;
		default:
			rg__select_paper_size.check(R.id.rb_80mm);
			break;
		}
	}

	/**
	 * Restores connection state, interface type and the text of setting.dat.
	 */
	private void getSaveState() {

		// isConnected is static, and it stays true only if it was already true in this process and
		// the last saved "connectState" is true; a fresh process always starts false.
		isConnected = isConnected && PrefUtils.getBoolean(this, "connectState");
		interfaceType = PrefUtils.getInt(mContext, "interfacetype");
		spinner_interface_type.setSelection(interfaceType);
		BufferedReader br = null;

		try {
			// Lines are joined without separators, so lines "a" and "b" show as "ab"; a missing
			// file shows empty text.
			String data = "";
			File fname = new File(getFilesDir() + "/setting.dat");
			if (!fname.exists()) {
				TextView tv = (TextView) findViewById(R.id.tv_file);
				tv.setText(data);
				return;
			}
			br = new BufferedReader(new FileReader(fname));
			String str_line;
			while ((str_line = br.readLine()) != null) {
				data += str_line;
			}

			TextView tv = (TextView) findViewById(R.id.tv_file);
			tv.setText(data);
		} catch (Exception e) {
			// A read failure is logged and leaves the label unchanged; the finally block still
			// closes the reader and ignores close errors.
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The header's left image finishes the activity; the title comes from headview_setting.
	 */
	private void initHeader() {
		setHeaderLeftImage(header, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setHeaderCenterText(header, getString(R.string.headview_setting));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * myReceiver is registered only after a Bluetooth connect message, which the static flag
	 * records. The other two receivers may never have been registered, or may have already
	 * unregistered themselves. Unregistering an unknown receiver throws IllegalArgumentException,
	 * which is ignored here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (hasRegDisconnectReceiver) {
			mContext.unregisterReceiver(myReceiver);
			hasRegDisconnectReceiver = false;

		}
		try {
			mContext.unregisterReceiver(boundDeviceReceiver);
		} catch (IllegalArgumentException e) {
		}
		try {
			mContext.unregisterReceiver(mUsbReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Shared by connectThread, which writes it on a background thread, and by mHandler and the
	 * click handlers.
	 */
	private static boolean isConnected = false;
	// 连接的设备名称
	private static String devicesName = "Unknown device";
	// 连接到设备按钮的地址
	private static String devicesAddress = null;

	/**
	 * Request code for all three picker activities; onActivityResult tells them apart by
	 * interfaceType.
	 */
	private static final int CONNECT_DEVICE = 1;

	/**
	 * The search button first saves the cash-drawer settings, then connects if offline or closes
	 * the current connection if online.
	 */
	@Override
	public void onClick(View v) {
		if (v == btn_search_devices) { // 搜索按钮
			if (chck_cashdrawer.isChecked()) {
				PrefUtils.setInt(mContext, "checked_cash_drawer", 1);

				for (int i = 0; i < rg_cash_drawer_type.getChildCount(); i++) {
					rg_cash_drawer_type.getChildAt(i).setEnabled(true);
				}

				// When no button is checked the id is -1, and "cash_drawer_state" keeps its
				// previous value.
				int id = rg_cash_drawer_type.getCheckedRadioButtonId();

				if (id == rb_usb.getId()) {
					PrefUtils.setInt(mContext, "cash_drawer_state", 1);
				} else if (id == rb_printer.getId()) {
					PrefUtils.setInt(mContext, "cash_drawer_state", 2);
				}

			} else {
				PrefUtils.setInt(mContext, "checked_cash_drawer", 0);

				for (int i = 0; i < rg_cash_drawer_type.getChildCount(); i++) {
					rg_cash_drawer_type.getChildAt(i).setEnabled(false);
				}
			}

			// For Bluetooth, the positive button reconnects to the saved "deviceAddress" and the
			// negative button opens BluetoothDeviceList. If the adapter is off, both ask to enable
			// it, but only the negative button goes on to open the list right away.
			if (!isConnected) {
				switch (interfaceType) {
				case 0:

					new AlertDialog.Builder(this)
							.setTitle(R.string.str_message)
							.setMessage(R.string.str_connlast)
							.setPositiveButton(R.string.yesconn,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											if (mBtAdapter != null) {
												if (!mBtAdapter.isEnabled()) {
													Intent enableIntent = new Intent(
															BluetoothAdapter.ACTION_REQUEST_ENABLE);
													startActivity(enableIntent);
												} else {
													// mHandler writes "deviceAddress" only after a
													// successful Bluetooth connection; onActivityResult
													// saves under the separate "device" key.
													devicesAddress = PrefUtils
															.getString(
																	mContext,
																	"deviceAddress");
													if (devicesAddress != null
															&& devicesAddress.length() > 0) {
														connect2BlueToothdevice();
													} else {
														// No saved address exists, so the toast asks the
														// user to search for and select a device instead.
														Toast.makeText(
																Printer_Setting_Activity.this,
																"您是第一次启动程序，请选择重新搜索连接！",
																Toast.LENGTH_SHORT)
																.show();

													}
												}

											}

										}
									})
							.setNegativeButton(R.string.str_resel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											if (mBtAdapter != null) {
												if (!mBtAdapter.isEnabled()) {
													Intent enableIntent = new Intent(
															BluetoothAdapter.ACTION_REQUEST_ENABLE);
													startActivity(enableIntent);
													Intent intent = new Intent(
															mContext,
															BluetoothDeviceList.class);
													startActivityForResult(
															intent,
															CONNECT_DEVICE);

												} else {
													Intent intent = new Intent(
															mContext,
															BluetoothDeviceList.class);
													startActivityForResult(
															intent,
															CONNECT_DEVICE);
												}
											}

										}

									}).show();

					break;
				case 1:

					// For USB, the positive button connects to the first attached USB printer and
					// the negative button opens UsbDeviceList.
					new AlertDialog.Builder(this)
							.setTitle(R.string.str_message)
							.setMessage(R.string.str_connlast)
							.setPositiveButton(R.string.yesconn,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
											usbAutoConn(mUsbManager);

										}
									})
							.setNegativeButton(R.string.str_resel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											Intent intent = new Intent(mContext,
													UsbDeviceList.class);
											startActivityForResult(intent,
													CONNECT_DEVICE);
										}

									}).show();

					break;
				case 2:
					// For network, opens IpEditActivity with the current SSID and flag "0"; the
					// returned "ip_address" is connected in onActivityResult.
					Intent Serveraddress = new Intent(mContext,
							IpEditActivity.class);
					Serveraddress.putExtra("wifiname", getWiFiName());
					Serveraddress.putExtra("flag", "0");
					startActivityForResult(Serveraddress, CONNECT_DEVICE);
					break;
				}
			} else {

				// Gets a PrinterInstance for the current target and closes it. Message 103 is
				// posted first, so the handler marks the state disconnected.
				try {

					Intent data = this.getIntent();
					PrinterInstance closingPrinter;
					switch (interfaceType) {
					case 0:
						closingPrinter = PrinterInstance.getPrinterInstance(mDevice,
								mHandler);
						mHandler.obtainMessage(103).sendToTarget(); // connection closed
						closingPrinter.closeConnection();

						break;
					case 1:
						Intent intent = new Intent(mContext,
								UsbDeviceList.class);
						closingPrinter = PrinterInstance.getPrinterInstance(mContext,
								mUSBDevice, mHandler);
						mHandler.obtainMessage(103).sendToTarget(); // connection closed
						closingPrinter.closeConnection();
						break;
					case 2:
						// Also starts IpEditActivity, so a new address picked there reconnects
						// through onActivityResult after this close.
						data = new Intent(mContext, IpEditActivity.class);
						data.putExtra("wifiname", getWiFiName());
						data.putExtra("flag", "0");
						startActivityForResult(data, CONNECT_DEVICE);

						devicesAddress = PrefUtils.getWifiAddress(mContext, "wifiaddress");
						closingPrinter = PrinterInstance.getPrinterInstance(
								devicesAddress, 9100, mHandler);
						mHandler.obtainMessage(103).sendToTarget(); // connection closed
						closingPrinter.closeConnection();
						break;
					case 3:

						// Reuses the path and baud rate that onActivityResult saved for the serial
						// interface.
						String path = PrefUtils.getString(mContext, "searial_path");
						devicesName = "Serial device";
						devicesAddress = path;
						Bundle extras1 = data.getExtras();
						String com_baudrate = String.valueOf(PrefUtils.getInt(mContext, "searial_path_boud_rate"));
						if ((com_baudrate != null)
								&& (com_baudrate.length() == 0)) {

						}
						// The baud rate was stored as an int, so valueOf followed by parseInt
						// gives back the same number.
						int baudrate = Integer.parseInt(com_baudrate);

						closingPrinter = PrinterInstance.getPrinterInstance(
								new File(path), baudrate, 0, mHandler);
						mHandler.obtainMessage(103).sendToTarget(); // connection closed
						closingPrinter.closeConnection();
						break;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (v == btn_scan_and_connect) {

		}

		if (v == btn_selfprint_test) {

			// Only reports the connection state in a toast; nothing is sent to the printer.
			if (isConnected) {

				try {
					Toast.makeText(getApplicationContext(), "printer connectd", Toast.LENGTH_LONG)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(mContext, "no connted", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Only RESULT_OK results are handled. CONNECT_DEVICE results are sent on by interfaceType, and
	 * each branch creates myPrinter for the returned target and opens it.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CONNECT_DEVICE) {
				if (interfaceType == 0) {
					devicesAddress = data.getExtras().getString(
							"device_address");
					devicesName = data.getExtras().getString(
							"device_name");
					PrefUtils.setString(mContext, "device",
							devicesAddress);
					connect2BlueToothdevice();
				} else if (interfaceType == 1) {
					// UsbDeviceList returns the device and its list position; the position is
					// saved under "device".
					mUSBDevice = (UsbDevice) (data
							.getParcelableExtra("device"));
					myPrinter = PrinterInstance.getPrinterInstance(mContext,
							mUSBDevice, mHandler);
					devicesName = "USB device";
					UsbManager mUsbManager = (UsbManager) mContext
							.getSystemService(Context.USB_SERVICE);
					position = (data.getIntExtra("position", 0));
					PrefUtils.setInt(this, "device", position);

					// Opens at once if permission is already held. Otherwise it registers
					// mUsbReceiver and asks for permission, and the receiver opens the connection
					// once the answer arrives.
					if (mUsbManager.hasPermission(mUSBDevice)) {
						myPrinter.openConnection();
						PrefUtils.setInt(this, "device", position);
					} else {
						PendingIntent pendingIntent = PendingIntent
								.getBroadcast(mContext, 0, new Intent(
										ACTION_USB_PERMISSION), 0);
						IntentFilter filter = new IntentFilter(
								ACTION_USB_PERMISSION);
						filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
						filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
						mContext.registerReceiver(mUsbReceiver, filter);
						mUsbManager.requestPermission(mUSBDevice,
								pendingIntent);
					}
				} else if (interfaceType == 2) {
					devicesName = "Net device";
					devicesAddress = data.getStringExtra("ip_address");
					// Uses port 9100 and opens the connection on a new thread, keeping that
					// network work off the UI thread.
					myPrinter = PrinterInstance.getPrinterInstance(
							devicesAddress, 9100, mHandler);

					PrefUtils.saveWifiAddress(mContext, "wifiaddress", devicesAddress);
					new Thread(new Runnable() {
						@Override
						public void run() {
							myPrinter.openConnection();
						}
					}).start();

				} else if (interfaceType == 3) {
					String path = data.getStringExtra("path");

					devicesName = "Serial device";
					devicesAddress = path;

					Bundle extras = data.getExtras();
					String com_baudrate = (extras.getString("baudrate"));
					if ((com_baudrate != null) && (com_baudrate.length() == 0)) {

					}
					// parseInt needs the "baudrate" extra to be decimal digits; "9600" gives 9600,
					// which is saved with the path so the close branch can rebuild the same
					// printer.
					int baudrate = Integer.parseInt(com_baudrate);
					PrefUtils.setInt(mContext, "searial_path_boud_rate",
							baudrate);
					PrefUtils.setString(mContext, "searial_path", path);

					myPrinter = PrinterInstance.getPrinterInstance(new File(
							path), baudrate, 0, mHandler);
					myPrinter.openConnection();
				}
			}

			// The address is checked with checkBluetoothAddress before getRemoteDevice gets it; an
			// invalid one is shown in a toast instead.
			if (requestCode == SCANNIN_GREQUEST_CODE) {
				devicesAddress = data.getExtras().getString(
						"device_address");
				if (BluetoothAdapter.checkBluetoothAddress(devicesAddress)) {
					connect2BlueToothdevice();
				} else {
					Toast.makeText(mContext, "蓝牙mac:" + devicesAddress + "不合法",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Shows the progress dialog, resolves mDevice from devicesAddress, saves the address under
	 * "device" and creates myPrinter. An unbonded device is paired first, and any other bond state
	 * connects right away.
	 */
	private void connect2BlueToothdevice() {
		this.dialog.show();
		mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
				devicesAddress);
		devicesName = mDevice.getName();
		PrefUtils.setString(mContext, "device",
				devicesAddress);
		myPrinter = PrinterInstance.getPrinterInstance(mDevice, mHandler);

		if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
			PairOrConnect(true);
		} else {
			PairOrConnect(false);
		}
	}

	/**
	 * With true, registers boundDeviceReceiver and calls createBond through reflection; the
	 * receiver starts the connection once bonding succeeds. Reflection failures are only logged.
	 */
	private void PairOrConnect(boolean pairOrConect) {
		if (pairOrConect) {
			IntentFilter boundFilter = new IntentFilter(
					BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			mContext.registerReceiver(boundDeviceReceiver, boundFilter);
			try {
				Method createBondMethod;
				createBondMethod = BluetoothDevice.class
						.getMethod("createBond");
				boolean isSuccess = (Boolean) createBondMethod
						.invoke(mDevice);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} else {
			// 连接蓝牙打印机
			new connectThread().start();
		}
	}

	/**
	 * Value 2, which differs from CONNECT_DEVICE's 1, so onActivityResult can tell the results
	 * apart.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 0x02;
	private RadioGroup rg__select_paper_size;
    private RadioGroup rg_cash_drawer_type;

	/**
	 * Switches the button text, header and labels between online and offline and saves the state
	 * as "connectState" for getSaveState. The online labels keep the resource text before its
	 * first colon, so "Name:x" becomes "Name: " plus devicesName.
	 */
	private void updateButtonState(boolean connectState) {
		if (connectState == true) {
			headerConnecedState.setText(R.string.on_line);
			btn_search_devices.setText(R.string.disconnect);
			setTitleState(getResources().getString(R.string.on_line));
			tv_device_name.setText((getString(R.string.printerName)).split(":")[0]
					+ ": " + devicesName);
			tv_printer_address.setText((getString(R.string.printerAddress)).split(":")[0]
					+ ": " + devicesAddress);
			PrefUtils.setBoolean(this, "connectState",
					connectState);
		} else {
			btn_search_devices.setText(R.string.connect);
			headerConnecedState.setText(R.string.off_line);
			setTitleState(getResources().getString(R.string.off_line));
			tv_device_name.setText((getString(R.string.printerName)));
			tv_printer_address.setText((getString(R.string.printerAddress)));
			PrefUtils.setBoolean(this, "connectState",
					connectState);
		}
	}

	/**
	 * Opens myPrinter off the UI thread and stores the result in the shared isConnected.
	 */
	private class connectThread extends Thread {
		@Override
		public void run() {

			if (myPrinter != null) {
                isConnected = myPrinter.openConnection();
            }
		}
	}

	// Receives connection state messages from the printer SDK.
	private final Handler mHandler = new Handler() {
		// Handles the connection codes 101 to 104 and the sound codes -1 to -3. Whatever the code,
		// including unlisted ones, it refreshes the labels and dismisses the progress dialog at
		// the end.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101: // connected
				isConnected = true;
				GlobalContants.ISCONNECTED = isConnected;
				GlobalContants.DEVICENAME = Printer_Setting_Activity.devicesName;
				// For Bluetooth, saves the address for the reconnect dialog and registers
				// myReceiver, setting the flag that onDestroy checks.
				if (interfaceType == 0) {
					PrefUtils.setString(mContext, "deviceAddress", devicesAddress);
					bluDisconnectFilter = new IntentFilter();
					bluDisconnectFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
					mContext.registerReceiver(myReceiver, bluDisconnectFilter);
					hasRegDisconnectReceiver = true;
				}
				break;
			case 102: // connection failed
				isConnected = false;
				Toast.makeText(mContext, R.string.conn_failed, Toast.LENGTH_SHORT).show();
				break;
			case 103: // connection closed
				isConnected = false;
				GlobalContants.ISCONNECTED = isConnected;
				GlobalContants.DEVICENAME = Printer_Setting_Activity.devicesName;
				Toast.makeText(mContext, R.string.conn_closed, Toast.LENGTH_SHORT).show();
				break;
			case 104: // no device
				isConnected = false;
				Toast.makeText(mContext, R.string.conn_no, Toast.LENGTH_SHORT).show();
				break;
			// Codes -1, -2 and -3 all play the sounds.
			case -1:
				vibrator();
				break;
			case -2:
				vibrator();
				break;
			case -3:
				vibrator();
				break;
			}
			 updateButtonState(isConnected);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

    /**
     * When mDevice's link drops while connected, closes the printer and posts 103 so the labels
     * switch to offline.
     */
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                if (null != device && myPrinter != null && isConnected) {
                    if (device.equals(mDevice)) {
                        myPrinter.closeConnection();
                        mHandler.obtainMessage(103).sendToTarget(); // connection closed
                    }
                }
            }
        }

	};

	/**
	 * Follows pairing of mDevice. BOND_NONE unregisters the receiver and hides the dialog, and
	 * BOND_BONDING waits. BOND_BONDED unregisters it, shows the dialog and starts connectThread.
	 */
	private final BroadcastReceiver boundDeviceReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (mDevice.equals(device)) {
					switch (device.getBondState()) {
					case BluetoothDevice.BOND_NONE:
						mContext.unregisterReceiver(boundDeviceReceiver);
						dialog.dismiss();
						break;
					case BluetoothDevice.BOND_BONDING:
						break;
					case BluetoothDevice.BOND_BONDED:
						mContext.unregisterReceiver(boundDeviceReceiver);
						dialog.show();
						if (myPrinter != null) {
							new connectThread().start();
						}
						break;
					}
				}
			}
		}
	};

	/**
	 * Static, so it matches registration of myReceiver even across instances; onDestroy clears it
	 * after unregistering.
	 */
	private static boolean hasRegDisconnectReceiver = false;
	private IntentFilter bluDisconnectFilter;

	/**
	 * The same string is used for the PendingIntent and the filter, so the permission reply
	 * reaches mUsbReceiver.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";
	/**
	 * Unregisters itself on the first permission reply. It opens myPrinter only when permission
	 * was granted for the same device as mUSBDevice, and otherwise posts 102.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (ACTION_USB_PERMISSION.equals(action)) {
				// Locks on the receiver object itself.
				synchronized (this) {
					mContext.unregisterReceiver(mUsbReceiver);
					UsbDevice usbDevice = (UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					// user chose YES in the permission popup for the selected device
					if (intent.getBooleanExtra(
							UsbManager.EXTRA_PERMISSION_GRANTED, false)
							&& mUSBDevice.equals(usbDevice)) {
						myPrinter.openConnection();
					} else {
						mHandler.obtainMessage(102).sendToTarget(); // connection failed
					}

				}
			}
		}
	};

	/**
	 * Rebuilt from scratch by every doDiscovery call.
	 */
	private List<UsbDevice> deviceList;
	/**
	 * Static, so a device chosen earlier stays set after the activity is recreated.
	 */
	private static UsbDevice mUSBDevice = null; // 用于连接USB打印机的设备的连接
	/**
	 * List position returned by UsbDeviceList, saved under "device".
	 */
	private int position = 0;

	/**
	 * Takes the first printer found. If none is found, a previously set mUSBDevice is still used;
	 * only when it is null does this post 102, show a toast and close any existing printer.
	 */
	private void usbAutoConn(UsbManager usbManager) {
		doDiscovery(usbManager);
		if (!deviceList.isEmpty()) {
			mUSBDevice = deviceList.get(0);
		}

		if (mUSBDevice != null) {
			PrinterInstance.getPrinterInstance(mContext,
					mUSBDevice, mHandler).openConnection();
		} else {
			mHandler.obtainMessage(102).sendToTarget(); // connection failed
			Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT)
					.show();
			if (myPrinter != null) {
				myPrinter.closeConnection();
			}
		}
	}

	/**
	 * Keeps only devices that USBPort.isUsbPrinter accepts; the list follows HashMap order, so
	 * "first" has no fixed meaning.
	 */
	@SuppressLint("NewApi")
	private void doDiscovery(UsbManager usbManager) {
		HashMap<String, UsbDevice> deviceMap = usbManager.getDeviceList();

		Collection<UsbDevice> deviceCollection = deviceMap.values();

		Iterator<UsbDevice> deviceIterator = deviceCollection.iterator();

		deviceList = new ArrayList<UsbDevice>();

		while (deviceIterator.hasNext()) {
			UsbDevice mUsbDevice = deviceIterator.next();

			if (USBPort.isUsbPrinter(mUsbDevice)) {
				deviceList.add(mUsbDevice);
			}
		}
	}

	/**
	 * Turns WiFi on if it is off, then reads the SSID and strips its quotes, so "\"Shop\"" becomes
	 * Shop.
	 */
	private String getWiFiName() {
		String wifiname = "";
		WifiManager mWifi = (WifiManager) getApplicationContext()
				.getSystemService(WIFI_SERVICE);
		if (!mWifi.isWifiEnabled()) {
            mWifi.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = mWifi.getConnectionInfo();
		wifiname = wifiInfo.getSSID().replaceAll("\"", "");
		return wifiname;

	}

	/**
	 * Saves the position and sets interfaceType. Under the "BlueTooth" key it stores "BlueTooth"
	 * for position 0 and "USB" for every other position, network and serial included. Then it
	 * shows the index in a toast.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		if (parent == spinner_interface_type) {
			PrefUtils.setInt(mContext, "interfacetype",
					position);
			interfaceType = position;
			if (String.valueOf(interfaceType).equals("0")) {
				PrefUtils.setString(mContext, "BlueTooth",
						"BlueTooth");
				Toast.makeText(Printer_Setting_Activity.this,
						String.valueOf(interfaceType), Toast.LENGTH_LONG)
						.show();

			} else {
				PrefUtils.setString(mContext, "BlueTooth", "USB");
				Toast.makeText(Printer_Setting_Activity.this,
						String.valueOf(interfaceType), Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Maps the 58, 80 and 100 mm buttons to widths 384, 576 and 724, with 576 for any other id.
	 * The width is stored under "wifiname", which init reads back.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_58mm:
			PrinterConstants.paperWidth = (384);
			break;
		case R.id.rb_80mm:
			PrinterConstants.paperWidth = (576);
			break;
		case R.id.rb_100mm:
			PrinterConstants.paperWidth = (724);
			break;
		default:
			PrinterConstants.paperWidth = (576);
			break;
		}
		PrefUtils.setInt(mContext, "wifiname",
				PrinterConstants.paperWidth);
	}

}
