/*
 * Builds a report request from the spinners and text fields, sends it to a payment terminal
 * through PosLink, and shows either every field of the reply or an error popup. A click on the
 * process button blanks the reply views, creates an AsyncPosLinkTask, registers it with
 * dataFragment and executes it; the work entry point run() calls process(), which fills a
 * ReportRequest, loads the communication settings from setting.ini in the app's files directory
 * and stores the ProcessTrans result in ptr. onTaskCompleted reads ptr and poslink.ReportResponse,
 * so it depends on process() having finished first. It then posts a message to mHandler, which
 * fills the views or opens a popup. The back button and the Back key both finish the screen with
 * result code 1000.
 */
package com.Welrolix.invoice.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.Welrolix.invoice.Fregment.PopupDialogFragment;
import com.Welrolix.invoice.Fregment.ProgressDialogFragment;
import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.Util;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.ReportRequest;
import com.pax.poslink.ReportResponse;

public class ReportActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener,
		ProgressDialogFragment.OnSetListener {
	private static final String TAG = "ReportActivity";

	/**
	 * Request inputs: the spinners' selected text is parsed into request enums, and the edit
	 * fields are copied as strings in setReportRequest.
	 */
	private Spinner mTransTypeRequestEdit = null;
	private Spinner mEDCTypeRequestEdit = null;
	private Spinner mCardTypeRequestEdit = null;
	private Spinner mPaymentTypeRequestEdit = null;
	private EditText mRecordNumRequestEdit = null;
	private EditText mRefNumRequestEdit = null;
	private EditText mAuthCodeRequestEdit = null;
	private EditText mECRRefNumRequestEdit = null;

	/**
	 * Reply views: setReportResponse fills each one from the ReportResponse field of the same
	 * name, and initReportResponse blanks them all.
	 */
	private TextView mResultCodeResponseEdit = null;
	private TextView mResultTxtResponseEdit = null;
	private TextView mEDCTypeResponseEdit = null;
	private TextView mTotalRecordResponseEdit = null;
	private TextView mRecordNumberResponseEdit = null;
	private TextView mPaymentTypeResponseEdit = null;
	private TextView mOrigPaymentTypeResponseEdit = null;
	private TextView mHostTraceNumResponseEdit = null;
	private TextView mBatchNumResponseEdit = null;
	private TextView mAuthCodeResponseEdit = null;
	private TextView mHostCodeResponseEdit = null;
	private TextView mHostResponseResponseEdit = null;
	private TextView mMessageResponseEdit = null;
	private TextView mApprovedAmountResponseEdit = null;
	private TextView mRemainingBalanceResponseEdit = null;
	private TextView mExtraBalanceResponseEdit = null;
	private TextView mBogusAccountNumResponseEdit = null;
	private TextView mCardTypeResponseEdit = null;
	private TextView mCvResponseResponseEdit = null;
	private TextView mRefNumResponseEdit = null;
	private TextView mECRRefNumResponseEdit = null;
	private TextView mTimestampResponseEdit = null;
	private TextView mClerkIDResponseEdit = null;
	private TextView mShiftIDResponseEdit = null;
	private TextView mReportTypeResponseEdit = null;
	private TextView mCreditCountResponseEdit = null;
	private TextView mCreditAmountResponseEdit = null;
	private TextView mDebitCountResponseEdit = null;
	private TextView mDebitAmountResponseEdit = null;
	private TextView mEBTCountResponseEdit = null;
	private TextView mEBTAmountResponseEdit = null;
	private TextView mGiftCountResponseEdit = null;
	private TextView mGiftAmountResponseEdit = null;
	private TextView mLoyaltyCountResponseEdit = null;
	private TextView mLoyaltyAmountResponseEdit = null;
	private TextView mCashCountResponseEdit = null;
	private TextView mCashAmountResponseEdit = null;
	private TextView mCHECKCountResponseEdit = null;
	private TextView mCHECKAmountResponseEdit = null;
	private TextView mExtDataResponseEdit = null;
	private TextView mTransTotalResponseEdit = null;

	/**
	 * Result of the last ProcessTrans call. It is written by process() and read by
	 * onTaskCompleted. Because it is static, every instance of this activity shares one value, and
	 * the latest call overwrites it.
	 */
	private static ProcessTransResult ptr;
	/**
	 * Single PosLink kept for the activity's lifetime. It carries the request into ProcessTrans
	 * and holds the ReportResponse that onTaskCompleted reads afterwards.
	 */
	private PosLink poslink = new PosLink(this, Context.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initJob, because initJob looks up every view by id and
		// would get null views otherwise.
		setContentView(R.layout.report);
		this.initJob();
		setTask();

		Button back_btn = (Button) findViewById(R.id.back_report);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The returned intent names MainActivity, and the result code 1000 matches the one
				// onKeyDown sends for the Back key.
				Intent intentBack = new Intent(ReportActivity.this,
                        MainActivity.class);
				setResult(1000, intentBack);
				ReportActivity.this.finish();
			}
		});
	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Clears the task's link to this activity before state is saved, so a task still running
		// across a recreation no longer points at this instance.
		if (mTask != null) {
			mTask.setActivity(null);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void run() {
		// The background work consists only of process(). The UI is updated later, through
		// onTaskCompleted and mHandler.
		process();
	}

	/**
	 * Looks up every request and reply view once. Only the four text fields get a touch listener,
	 * and onTouch lets their touches pass through.
	 */
	private void initJob() {
		// Report Request Panel
		mTransTypeRequestEdit = (Spinner) findViewById(R.id.report_request_transType);
		mEDCTypeRequestEdit = (Spinner) findViewById(R.id.report_request_edcType);
		mCardTypeRequestEdit = (Spinner) findViewById(R.id.report_request_cardType);
		mPaymentTypeRequestEdit = (Spinner) findViewById(R.id.report_request_paymentType);
		mRecordNumRequestEdit = (EditText) findViewById(R.id.report_request_recordNum);
		mRecordNumRequestEdit.setOnTouchListener(this);
		mRefNumRequestEdit = (EditText) findViewById(R.id.report_request_refNum);
		mRefNumRequestEdit.setOnTouchListener(this);
		mAuthCodeRequestEdit = (EditText) findViewById(R.id.report_request_authCode);
		mAuthCodeRequestEdit.setOnTouchListener(this);
		mECRRefNumRequestEdit = (EditText) findViewById(R.id.report_request_ecrRefNum);
		mECRRefNumRequestEdit.setOnTouchListener(this);

		// Process
		Button processBtn = (Button) findViewById(R.id.report_btn_process);
		processBtn.setOnClickListener(this);

		// Report Response Panel
		mResultCodeResponseEdit = (TextView) findViewById(R.id.report_response_resultCode);
		mResultTxtResponseEdit = (TextView) findViewById(R.id.report_response_resultTxt);
		mEDCTypeResponseEdit = (TextView) findViewById(R.id.report_response_edcType);
		mTotalRecordResponseEdit = (TextView) findViewById(R.id.report_response_totalRecord);
		mRecordNumberResponseEdit = (TextView) findViewById(R.id.report_response_recordNumber);
		mPaymentTypeResponseEdit = (TextView) findViewById(R.id.report_response_paymentType);
		mOrigPaymentTypeResponseEdit = (TextView) findViewById(R.id.report_response_origPaymentType);
		mHostTraceNumResponseEdit = (TextView) findViewById(R.id.report_response_hostTraceNum);
		mBatchNumResponseEdit = (TextView) findViewById(R.id.report_response_batchNum);
		mAuthCodeResponseEdit = (TextView) findViewById(R.id.report_response_authCode);
		mHostCodeResponseEdit = (TextView) findViewById(R.id.report_response_hostCode);
		mHostResponseResponseEdit = (TextView) findViewById(R.id.report_response_hostResponse);
		mMessageResponseEdit = (TextView) findViewById(R.id.report_response_message);
		mApprovedAmountResponseEdit = (TextView) findViewById(R.id.report_response_approvedAmount);
		mRemainingBalanceResponseEdit = (TextView) findViewById(R.id.report_response_remainingBalance);
		mExtraBalanceResponseEdit = (TextView) findViewById(R.id.report_response_extraBalance);
		mBogusAccountNumResponseEdit = (TextView) findViewById(R.id.report_response_bogusAccountNum);
		mCardTypeResponseEdit = (TextView) findViewById(R.id.report_response_cardType);
		mCvResponseResponseEdit = (TextView) findViewById(R.id.report_response_cvResponse);
		mRefNumResponseEdit = (TextView) findViewById(R.id.report_response_refNum);
		mECRRefNumResponseEdit = (TextView) findViewById(R.id.report_response_ecrRefNum);
		mTimestampResponseEdit = (TextView) findViewById(R.id.report_response_timestamp);
		mClerkIDResponseEdit = (TextView) findViewById(R.id.report_response_clerkId);
		mShiftIDResponseEdit = (TextView) findViewById(R.id.report_response_shiftId);
		mReportTypeResponseEdit = (TextView) findViewById(R.id.report_response_reportType);
		mCreditCountResponseEdit = (TextView) findViewById(R.id.report_response_creditCount);
		mCreditAmountResponseEdit = (TextView) findViewById(R.id.report_response_creditAmount);
		mDebitCountResponseEdit = (TextView) findViewById(R.id.report_response_debitCount);
		mDebitAmountResponseEdit = (TextView) findViewById(R.id.report_response_debitAmount);
		mEBTCountResponseEdit = (TextView) findViewById(R.id.report_response_ebtCount);
		mEBTAmountResponseEdit = (TextView) findViewById(R.id.report_response_ebtAmount);
		mGiftCountResponseEdit = (TextView) findViewById(R.id.report_response_giftCount);
		mGiftAmountResponseEdit = (TextView) findViewById(R.id.report_response_giftAmount);
		mLoyaltyCountResponseEdit = (TextView) findViewById(R.id.report_response_loyaltyCount);
		mLoyaltyAmountResponseEdit = (TextView) findViewById(R.id.report_response_loyaltyAmount);
		mCashCountResponseEdit = (TextView) findViewById(R.id.report_response_cashCount);
		mCashAmountResponseEdit = (TextView) findViewById(R.id.report_response_cashAmount);
		mCHECKCountResponseEdit = (TextView) findViewById(R.id.report_response_checkCount);
		mCHECKAmountResponseEdit = (TextView) findViewById(R.id.report_response_checkAmount);
		mExtDataResponseEdit = (TextView) findViewById(R.id.report_response_extData);
		mTransTotalResponseEdit = (TextView) findViewById(R.id.report_response_transTotal);
	}

	private void setReportRequest(ReportRequest request) {
		// Each spinner's displayed text is handed to the matching Parse method of the request, so
		// the spinner entries must be text those methods accept.
		request.TransType = request.ParseTransType(mTransTypeRequestEdit.getSelectedItem().toString());
		request.EDCType = request.ParseEDCType(mEDCTypeRequestEdit.getSelectedItem().toString());
		request.CardType = request.ParseCardType(mCardTypeRequestEdit.getSelectedItem().toString());
		request.PaymentType = request.ParsePaymentType(mPaymentTypeRequestEdit.getSelectedItem().toString());
		// Each text field is read with Util.getStringFromEdit, which is also given the request's
		// current value for that field.
		request.RecordNum = Util.getStringFromEdit(mRecordNumRequestEdit, request.RecordNum);
		request.RefNum = Util.getStringFromEdit(mRefNumRequestEdit, request.RefNum);
		request.AuthCode = Util.getStringFromEdit(mAuthCodeRequestEdit, request.AuthCode);
		request.ECRRefNum = Util.getStringFromEdit(mECRRefNumRequestEdit, request.ECRRefNum);
	}

	/**
	 * Copies every reply field to its view. It is called only from mHandler for message 100, so
	 * the views are touched on the thread that owns the handler.
	 */
	private void setReportResponse(ReportResponse response) {
		mResultCodeResponseEdit.setText(response.ResultCode);
		mResultTxtResponseEdit.setText(response.ResultTxt);
		mEDCTypeResponseEdit.setText(response.EDCType);
		mTotalRecordResponseEdit.setText(response.TotalRecord);
		mRecordNumberResponseEdit.setText(response.RecordNumber);
		mPaymentTypeResponseEdit.setText(response.PaymentType);
		mOrigPaymentTypeResponseEdit.setText(response.OrigPaymentType);
		mHostTraceNumResponseEdit.setText(response.HostTraceNum);
		mBatchNumResponseEdit.setText(response.BatchNum);
		mAuthCodeResponseEdit.setText(response.AuthCode);
		mHostCodeResponseEdit.setText(response.HostCode);
		mHostResponseResponseEdit.setText(response.HostResponse);
		mMessageResponseEdit.setText(response.Message);
		mApprovedAmountResponseEdit.setText(response.ApprovedAmount);
		mRemainingBalanceResponseEdit.setText(response.RemainingBalance);
		mExtraBalanceResponseEdit.setText(response.ExtraBalance);
		mBogusAccountNumResponseEdit.setText(response.BogusAccountNum);
		mCardTypeResponseEdit.setText(response.CardType);
		mCvResponseResponseEdit.setText(response.CvResponse);
		mRefNumResponseEdit.setText(response.RefNum);
		mECRRefNumResponseEdit.setText(response.ECRRefNum);
		mTimestampResponseEdit.setText(response.Timestamp);
		mClerkIDResponseEdit.setText(response.ClerkID);
		mShiftIDResponseEdit.setText(response.ShiftID);
		mReportTypeResponseEdit.setText(response.ReportType);
		mCreditCountResponseEdit.setText(response.CreditCount);
		mCreditAmountResponseEdit.setText(response.CreditAmount);
		mDebitCountResponseEdit.setText(response.DebitCount);
		mDebitAmountResponseEdit.setText(response.DebitAmount);
		mEBTCountResponseEdit.setText(response.EBTCount);
		mEBTAmountResponseEdit.setText(response.EBTAmount);
		mGiftCountResponseEdit.setText(response.GiftCount);
		mGiftAmountResponseEdit.setText(response.GiftAmount);
		mLoyaltyCountResponseEdit.setText(response.LoyaltyCount);
		mLoyaltyAmountResponseEdit.setText(response.LoyaltyAmount);
		mCashCountResponseEdit.setText(response.CashCount);
		mCashAmountResponseEdit.setText(response.CashAmount);
		mCHECKCountResponseEdit.setText(response.CHECKCount);
		mCHECKAmountResponseEdit.setText(response.CHECKAmount);
		mExtDataResponseEdit.setText(response.ExtData);
		mTransTotalResponseEdit.setText(response.TransTotal);
	}

	/**
	 * Blanks every reply view before a new request runs. Otherwise values from the previous report
	 * would stay on screen while the new one is pending, or after it fails.
	 */
	private void initReportResponse() {
		mResultCodeResponseEdit.setText("");
		mResultTxtResponseEdit.setText("");
		mEDCTypeResponseEdit.setText("");
		mTotalRecordResponseEdit.setText("");
		mRecordNumberResponseEdit.setText("");
		mPaymentTypeResponseEdit.setText("");
		mOrigPaymentTypeResponseEdit.setText("");
		mHostTraceNumResponseEdit.setText("");
		mBatchNumResponseEdit.setText("");
		mAuthCodeResponseEdit.setText("");
		mHostCodeResponseEdit.setText("");
		mHostResponseResponseEdit.setText("");
		mMessageResponseEdit.setText("");
		mApprovedAmountResponseEdit.setText("");
		mRemainingBalanceResponseEdit.setText("");
		mExtraBalanceResponseEdit.setText("");
		mBogusAccountNumResponseEdit.setText("");
		mCardTypeResponseEdit.setText("");
		mCvResponseResponseEdit.setText("");
		mRefNumResponseEdit.setText("");
		mECRRefNumResponseEdit.setText("");
		mTimestampResponseEdit.setText("");
		mClerkIDResponseEdit.setText("");
		mShiftIDResponseEdit.setText("");
		mReportTypeResponseEdit.setText("");
		mCreditCountResponseEdit.setText("");
		mCreditAmountResponseEdit.setText("");
		mDebitCountResponseEdit.setText("");
		mDebitAmountResponseEdit.setText("");
		mEBTCountResponseEdit.setText("");
		mEBTAmountResponseEdit.setText("");
		mGiftCountResponseEdit.setText("");
		mGiftAmountResponseEdit.setText("");
		mLoyaltyCountResponseEdit.setText("");
		mLoyaltyAmountResponseEdit.setText("");
		mCashCountResponseEdit.setText("");
		mCashAmountResponseEdit.setText("");
		mCHECKCountResponseEdit.setText("");
		mCHECKAmountResponseEdit.setText("");
		mExtDataResponseEdit.setText("");
		mTransTotalResponseEdit.setText("");
	}

	/**
	 * Builds a fresh request on each run, so no values carry over from an earlier report. The
	 * reply is not returned from here; it stays in poslink and ptr.
	 */
	private void process() {
		ReportRequest reprequest = new ReportRequest();
		setReportRequest(reprequest);

		// appDataFolder must be set before the settings path is built, because that path is this
		// folder plus "/setting.ini".
		poslink.appDataFolder = getApplicationContext().getFilesDir().getAbsolutePath();
		poslink.ReportRequest = reprequest;
		
		poslink.SetCommSetting(SettingINI.getCommSettingFromFile(poslink.appDataFolder + "/setting.ini"));
		// The request and the communication settings are both assigned before ProcessTrans, which
		// uses them to run the exchange.
		ptr = poslink.ProcessTrans();
	}

	// 100: show report response, 101/102: show error popup
	private Handler mHandler = new Handler() {
		// The handler is created with the activity and its no-argument constructor binds it to the
		// creating thread's looper. handleMessage therefore runs on the main thread, where views
		// may be changed.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					ReportResponse response = (ReportResponse) msg.obj;
					setReportResponse(response);
					break;
				case 101:
				// Timeout (102) and other failures (101) are shown the same way, as a popup whose
				// title and message come from the message bundle.
				case 102:
					String title = msg.getData().getString("Title");
					String msgstring = msg.getData().getString("Message");
					// The "report_process" tag is the fragment tag the popup is shown under.
					PopupDialogFragment.newInstance(title, msgstring, true, true)
							.show(ReportActivity.this.getSupportFragmentManager(), "report_process");
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.commit();
					break;
			}
		}
	};

	/**
	 * Only the process button is handled. Each click creates a new task, so the current one is
	 * replaced in mTask and in dataFragment.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.report_btn_process:
				// The reply views are blanked before the task starts, so what is on screen never
				// mixes old and new results.
				initReportResponse();
				mTask = new AsyncPosLinkTask(this);
				dataFragment.setData(mTask);
				mTask.execute();
				break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the text field still gets its normal
		// focus and input handling.
		return false;
	}

	@Override
	public void onSetListener(ProgressDialog dialog, boolean indeter, boolean cancelable) {
	}

	/**
	 * Runs after the background work and turns ptr into a handler message. OK sends the reply
	 * (100), TimeOut sends 102, and every other code sends 101 with the code's string form as
	 * title and ptr.Msg as text.
	 */
	@Override
	public void onTaskCompleted() {
		Message msg;
		Bundle b;
		// Removes the finished task's data from dataFragment before the result is handled.
		dataFragment.removeData();
		// ptr must already have been set by process(). If it is still null on the first run,
		// reading Code throws.
		if (ptr.Code == ProcessTransResult.ProcessTransResultCode.OK) {
			// The reply is read from poslink, which ProcessTrans filled, rather than from ptr.
			ReportResponse response = poslink.ReportResponse;

			msg = new Message();
			msg.what = 100;
			msg.obj = response;
			mHandler.sendMessage(msg);
		} else if(ptr.Code == ProcessTransResult.ProcessTransResultCode.TimeOut) {
			msg = new Message();
			msg.what = 102;
			b = new Bundle();
			b.putString("Title", String.valueOf(ptr.Code));
			b.putString("Message", ptr.Msg);
			msg.setData(b);
			mHandler.sendMessage(msg);

		}else {
			msg = new Message();
			msg.what = 101;
			b = new Bundle();
			b.putString("Title", String.valueOf(ptr.Code));
			b.putString("Message", ptr.Msg);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public DialogFragment createDialog() {
		// Progress dialog shown while the task runs, with the report prompt string as its text.
		return ProgressDialogFragment.newInstance(getResources().getString(R.string.report_process_prompt),
				false, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key leaves this screen with result code 1000, the same code
		// the back button uses.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		Intent i = new Intent(this, MainActivity.class);
		// The flags only go onto the result intent handed to the caller through setResult. This
		// activity does not start that intent itself.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TASK);
		setResult(1000, i);
		ReportActivity.this.finish();
		// Returning true marks the Back key as handled, so the default Back behaviour does not
		// also run after finish().
		return true;
	}
}
