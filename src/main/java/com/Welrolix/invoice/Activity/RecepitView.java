/*
 * Shows a receipt HTML file from the app's private files directory in a WebView and offers three
 * actions: print through MainActivity, email a PDF rendered from the WebView, or return home.
 * onCreate picks the file, stores its name and file URL in fields, reads its text into invoice,
 * and wires the buttons. The home button, onBackPressed and onDestroy later use those same fields
 * to find and delete that HTML file. Session extras (api, username, useremail, companyemail) are
 * passed on to home_activity when leaving.
 */
package com.Welrolix.invoice.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.DBHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class RecepitView extends Activity{
	String recepit_name, file_name;
	Bundle bundle;
	WebView recepit_web;
	/**
	 * Collects the HTML text with line breaks dropped, since readLine strips them; the mail
	 * handler splits it on "</head>".
	 */
	String invoice = "";
	/**
	 * Shared across loop iterations, so each earlier reader can be closed before the next one
	 * opens.
	 */
	BufferedReader br;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recepit_view);
		Button bt_home = (Button) findViewById(R.id.bt_home);
		Button bt_mail = (Button) findViewById(R.id.bt_mail);
		bundle = getIntent().getExtras();
		recepit_web = (WebView) findViewById(R.id.web_recepit);

		// An empty "recepit" extra skips everything below, which leaves the buttons without
		// listeners and the WebView blank.
		if (bundle.getString("recepit").equals("")) {

		} else {
			// The last .html file found in the app's files directory is shown
			File directory = new File(getFilesDir().toString());
			// java.io.File gives no ordering for listFiles, so which match counts as last depends
			// on the file system's listing.
			File[] file_list = directory.listFiles();
			for (File recepit_view : file_list) {
				if (recepit_view.isFile()
						&& recepit_view.getName().endsWith(
								".html")) {
					try {
						// Closing the previous reader leaves only the final match's reader open
						// for the read loop below.
						if (br != null) {
							br.close();
						}
						br = new BufferedReader(new FileReader(
								recepit_view));
						recepit_name = recepit_view.getName();
						file_name = "file:///" + recepit_view.toString();
					} catch (Exception e) {

					}

				}

			}

			Button bt_print = (Button) findViewById(R.id.bt_print);
			// Passes the same receipt string under both "Receipt_data" and "order_print", plus the
			// merchant data; onActivityResult does not inspect request code 1000.
			bt_print.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent_1 = new Intent(RecepitView.this,
							MainActivity.class);
					intent_1.putExtra("action", "Sale_print");
					intent_1.putExtra("Receipt_data", bundle.getString("recepit"));
					intent_1.putExtra("order_print",bundle.getString("recepit"));
					intent_1.putExtra("Merchant_data",
							bundle.getString("merchant"));
					startActivityForResult(intent_1, 1000);

				}
			});

			recepit_web.loadUrl(file_name);
			String displayContent = "";
			try {
				while ((displayContent = br.readLine()) != null) {
					invoice = invoice + displayContent;

				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bt_home.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The path is rebuilt from recepit_name, and the file is deleted only if that
					// path matches the loaded URL and ends in .html.
					File myfile = new File(getFilesDir().toString() + "/"
							+ recepit_name);
					if (("file:///" + myfile.toString()).equals(file_name)
							&& myfile.getName().endsWith(".html") == true) {
						myfile.delete();

					}
					// Finishing after starting home_activity removes this screen from the back
					// stack.
					if (bundle != null) {
						Intent intent = new Intent(RecepitView.this,
								home_activity.class);
						intent.putExtra("api", bundle.getString("api"));
						intent.putExtra("username", bundle.getString("username"));
						intent.putExtra("useremail", bundle.getString("useremail"));
						intent.putExtra("companyemail", bundle.getString("companyemail"));
						startActivity(intent);
						finish();
					}

				}
			});

			bt_mail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					/* Fill it with Data */
					emailIntent.setType("message/rfc822");
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,
							"Invoice from Ledgerpoint");
					// EXTRA_EMAIL expects an array, so the single customer address is wrapped in a
					// one-element array.
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { bundle
							.getString("custemail") });
					DBHelper dbh = new DBHelper(RecepitView.this);
					String data_invoice[] = invoice.split("</head>");

					emailIntent.putExtra(Intent.EXTRA_TEXT, " Dear "
							+ bundle.getString("custname")
							+ "\n \n Please see attached confirmation of sale invoice"
							+ "\n \n \n Best Regards,\n Ledgerpoint");
					// The PDF is made from what the WebView currently shows, and its path is
					// attached as a file Uri.
					String path = createWebPrintJob(recepit_web);
					File fileWithinMyDir = new File(path);
					Uri uri = Uri.fromFile(fileWithinMyDir);
					emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
					/* Send it off to the Activity-Chooser */
					if (emailIntent.resolveActivity(getPackageManager()) != null) {
						startActivityForResult(Intent.createChooser(emailIntent,
								"Choose Email Client"), 1000);
					}

				}

			});
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		File myfile = new File(getFilesDir().toString() + "/"
				+ recepit_name);
		// The isFinishing guard keeps the file through a configuration change, so the recreated
		// activity can load it again.
		if (isFinishing() && ("file:///" + myfile.toString()).equals(file_name)
				&& myfile.getName().endsWith(".html") == true) {
			myfile.delete();

		}
	
	}
	/**
	 * Names the PDF after the current milliseconds, such as "1234567890123.pdf", inside a folder
	 * under the public DCIM directory. On API levels below 21 nothing is written, but the path is
	 * still returned.
	 */
	private String createWebPrintJob(WebView webView) {

		String jobName = getString(R.string.app_name) + " Document";
		PrintAttributes attributes = null;
		// Define PrintAttributes to be used when creating the PDF.

		if (Build.VERSION.SDK_INT >= 19) {
			// Sets A5 paper, 600x600 resolution and no margins; below API 19 the attributes stay
			// null.
			attributes = new PrintAttributes.Builder()
					.setMediaSize(PrintAttributes.MediaSize.ISO_A5)
					.setResolution(
							new PrintAttributes.Resolution("pdf", "pdf", 600,
									600)).setMinMargins(PrintAttributes.Margins.NO_MARGINS)
					.build();
		}

		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
						+ "/CBINOVICES/");

		PdfPrint pdfPrint = new PdfPrint(attributes);

		String filename = System.currentTimeMillis() + ".pdf";

		// Write the WebView's print adapter output to the PDF file
		if (Build.VERSION.SDK_INT >= 21) {
			pdfPrint.print(webView.createPrintDocumentAdapter(jobName), path,
					filename);
		}

		return path + "/" + filename;

	}

	@Override
	public void onBackPressed() {
		// Default back handling runs first; then the file is deleted and home_activity is opened,
		// matching the home button.
		super.onBackPressed();
		File myfile = new File(getFilesDir().toString() + "/"
				+ recepit_name);
		if (("file:///" + myfile.toString()).equals(file_name)
				&& myfile.getName().endsWith(".html") == true) {
			myfile.delete();

		}
		if (bundle != null) {
			Intent intent = new Intent(RecepitView.this,
					home_activity.class);
			intent.putExtra("api", bundle.getString("api"));
			intent.putExtra("username", bundle.getString("username"));
			intent.putExtra("useremail", bundle.getString("useremail"));
			intent.putExtra("companyemail", bundle.getString("companyemail"));
			startActivity(intent);
			finish();
		}
	
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
}
