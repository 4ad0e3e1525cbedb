/*
 * Runs one card payment through the PosLink library and hands the outcome back to the screen that
 * opened it. onCreate copies intent extras into the form and, on first creation only, presses
 * Process. onClick builds a PaymentRequest from the form and starts an AsyncPosLinkTask; run()
 * delegates to process, which blocks in ProcessTrans while MyRunnable polls the terminal's
 * reported status through mHandler. onTaskCompleted turns the shared ptr into a handler message,
 * and the handler fills the response views and then either calls responseJson, which returns the
 * response as result 1000 and finishes, or shows a failure dialog. Two orderings matter:
 * setPaymentRequest must fill payrequest before process runs, and the response views must be
 * filled before responseJson reads them back.
 */
package com.Welrolix.invoice.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.Welrolix.invoice.Fregment.PopupDialogFragment;
import com.Welrolix.invoice.Fregment.ProgressDialogFragment;
import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.Util;
import com.pax.poslink.PaymentRequest;
import com.pax.poslink.PaymentResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

/**
 * Keeps the request inputs in EditText and Spinner fields and the response in TextViews. Those
 * response views also serve as storage: the handler's result-code check and responseJson both read
 * values back out of them, not out of the PaymentResponse object.
 */
public class Payment_Activity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener,
        ProgressDialogFragment.OnSetListener {
    private static final String TAG = "Payment_Activity";
    private Spinner mRequest_Tender = null;
    /**
     * Tender text as selected when the request was built; generateReceipt prints it, so the
     * receipt matches what was sent even if the spinner changes afterwards.
     */
    private String mLast_Request_Tender = null;
    private Spinner mRequest_Trans = null;
    /**
     * Transaction-type text captured with mLast_Request_Tender and used the same way by
     * generateReceipt.
     */
    private String mLast_Request_Trans = null;
    private EditText mRequest_Amount = null;
    private EditText mRequest_CashBackAmt = null;
    private EditText mRequest_ClerkID = null;
    private EditText mRequest_Zip = null;
    private EditText mRequest_TipAmt = null;
    private EditText mRequest_TaxAmt = null;
    private EditText mRequest_FuelAmt = null;
    private EditText mRequest_Street = null;
    private EditText mRequest_SurchargeAmt = null;
    private EditText mRequest_PONum = null;
    private EditText mRequest_OrigRefNum = null;
    private EditText mRequest_InvNum = null;
    private EditText mRequest_ECRRefNum = null;
    private EditText mRequest_AuthCode = null;
    private EditText mRequest_ExtData = null;
    private TextView mResponse_ResultCode = null;
    private TextView mResponse_ResultTxt = null;
    private TextView mResponse_AuthCode = null;
    private TextView mResponse_ApprovedAmount = null;
    private TextView mResponse_AvsResponse = null;
    private TextView mResponse_BogusAccountNum = null;
    private TextView mResponse_CardType = null;
    private TextView mResponse_CvResponse = null;
    private TextView mResponse_HostCode = null;
    private TextView mResponse_HostResponse = null;
    private TextView mResponse_Message = null;
    private TextView mResponse_RefNum = null;
    private TextView mResponse_RemainingBalance = null;
    private TextView mResponse_ExtraBalance = null;
    private TextView mResponse_RequestedAmount = null;
    private TextView mResponse_Timestamp = null;
    /**
     * Starts as an empty string so that action.equals in responseJson never runs on null; onCreate
     * replaces it only when the "action" extra is present.
     */
    private String action = "";
    private TextView mResponse_ExtDAta = null;
    /**
     * Shows the request summary built by setPaymentRequest.
     */
    private TextView payProcess;
    /**
     * Shows a response line written by setPaymentResponse.
     */
    private TextView payProcessResponse;
    private Button processBtn;
    /**
     * A fresh request is created on each Process press, so no value from an earlier run carries
     * over into the PosLink call.
     */
    private PaymentRequest payrequest;
    /**
     * A single builder is shared by every showAlertDialog call; each call overwrites its title,
     * message, icon and button before showing it.
     */
    private AlertDialog.Builder alertDialog;
    private final PosLink poslink = new PosLink(this, Context.class);
    /**
     * Written by process when ProcessTrans returns and read by onTaskCompleted. Because it is
     * static, all instances of this screen share one value.
     */
    private static ProcessTransResult ptr;
    /**
     * Static code passed back as the "Success" extra: 100 when success is reached through message
     * 100 and 102 when it is reached through message 101 or 102. It is set only just before
     * responseJson runs.
     */
    private static int success_trns = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);
        alertDialog = new AlertDialog.Builder(this);
        // initJob must run before the extras are applied, because it performs the findViewById
        // lookups that fill every field used below.
        initJob();
        Intent intent = new Intent();
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras: getExtras() is dereferenced with no null check,
        // and each value below is applied only when present, so an absent key leaves the layout's
        // default.
        if (extras.getString("action") != null) {
            action = extras.getString("action");
        }
        // ArrayAdapter.getPosition looks for an adapter item equal to the extra, so the value must
        // match a spinner entry's text exactly.
        if (extras.getString("EDC_Type") != null)
            mRequest_Tender.setSelection(((ArrayAdapter) mRequest_Tender.getAdapter()).getPosition(extras.getString("EDC_Type")));
        extras = getIntent().getExtras();
        if (extras.getString("Trans_type") != null)
            mRequest_Trans.setSelection(((ArrayAdapter) mRequest_Trans.getAdapter()).getPosition(extras.getString("Trans_type")));
        if (extras.getString("Amount") != null)
            mRequest_Amount.setText(extras.getString("Amount"));
        if (extras.getString("Cash_back_amount") != null)
            mRequest_CashBackAmt.setText(extras.getString("Cash_back_amount"));
        if (extras.getString("Tip_amount") != null)
            mRequest_TipAmt.setText(extras.getString("Tip_amount"));
        if (extras.getString("Clerk_ID") != null)
            mRequest_ClerkID.setText(extras.getString("Clerk_ID"));
        // A present but empty ECR_Ref becomes "1"; an absent one leaves the field untouched.
        if (extras.getString("ECR_Ref") != null) {
            if (extras.getString("ECR_Ref").isEmpty())
                mRequest_ECRRefNum.setText("1");
            else
                mRequest_ECRRefNum.setText(extras.getString("ECR_Ref"));
        }
        if (extras.getString("Number") != null)
            mRequest_InvNum.setText(extras.getString("Number"));
        if (extras.getString("street") != null)
            mRequest_Street.setText(extras.getString("street"));
        if (extras.getString("Exta_data") != null)
            mRequest_ExtData.setText(extras.getString("Exta_data"));
        setTask();
        // The transaction starts when the screen is first opened, not when it is recreated. This
        // must stay after the extras are copied into the fields and after setTask, because
        // setPaymentRequest reads the fields when Process is pressed.
        if (savedInstanceState == null)
            processBtn.callOnClick();
    }

    /**
     * The button labelled Retry does not start a new attempt. It returns result 1000 to the caller
     * with an intent that carries no payment extras, then finishes this screen.
     */
    private void showAlertDialog(String title, String message) {
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(R.drawable.delete);
        alertDialog.setPositiveButton(
                "Retry",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent i = new Intent(Payment_Activity.this,
                                    MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // Result code 1000 is also used by responseJson and by the Back key,
                            // so the caller cannot tell these exits apart by code; only this path
                            // and Back send no extras.
                            setResult(1000, i);

                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        alertDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Detaches the running task from this instance before it is torn down, so the task keeps
        // no reference to the old activity across recreation.
        if (mTask != null) mTask.setActivity(null);
        super.onSaveInstanceState(outState);
    }

    private void initJob() {
        payProcess = (TextView) findViewById(R.id.tv_multiline);
        payProcessResponse = (TextView) findViewById(R.id.tv_multilineres);
        mRequest_Tender = (Spinner) findViewById(R.id.payment_request_tenderType);
        // Starts on the first tender entry; onCreate then replaces it when an EDC_Type extra is
        // present.
        mRequest_Tender.setSelection(0);
        mRequest_Trans = (Spinner) findViewById(R.id.payment_request_transType);
        processBtn = (Button) findViewById(R.id.payment_btn_process);
        processBtn.setOnClickListener(this);
        mRequest_Amount = (EditText) findViewById(R.id.payment_request_amount);
        mRequest_CashBackAmt = (EditText) findViewById(R.id.payment_request_cashbackAmt);
        mRequest_ClerkID = (EditText) findViewById(R.id.payment_request_clerkId);
        mRequest_Zip = (EditText) findViewById(R.id.payment_request_zip);
        mRequest_TipAmt = (EditText) findViewById(R.id.payment_request_tipAmt);
        // onTouch always returns false, so this listener never consumes touches and normal editing
        // continues on tip, tax, fuel, street and surcharge.
        mRequest_TipAmt.setOnTouchListener(this);
        mRequest_TaxAmt = (EditText) findViewById(R.id.payment_request_taxAmt);
        mRequest_TaxAmt.setOnTouchListener(this);
        mRequest_FuelAmt = (EditText) findViewById(R.id.payment_request_fuelAmt);
        mRequest_FuelAmt.setOnTouchListener(this);
        mRequest_Street = (EditText) findViewById(R.id.payment_request_street);
        mRequest_Street.setOnTouchListener(this);
        mRequest_SurchargeAmt = (EditText) findViewById(R.id.payment_request_surchargeAmt);
        mRequest_SurchargeAmt.setOnTouchListener(this);
        mRequest_PONum = (EditText) findViewById(R.id.payment_request_PONum);
        mRequest_OrigRefNum = (EditText) findViewById(R.id.payment_request_orgRefNum);
        mRequest_InvNum = (EditText) findViewById(R.id.payment_request_invNum);
        mRequest_ECRRefNum = (EditText) findViewById(R.id.payment_request_ecrRefNum);
        mRequest_AuthCode = (EditText) findViewById(R.id.payment_request_authCode);
        // The extra-data and receipt buttons are both routed to onClick, but onClick acts only on
        // the Process button's id, so pressing these two does nothing.
        Button mRequest_SetExtData = (Button) findViewById(R.id.payment_request_set_extdata);
        mRequest_SetExtData.setOnClickListener(this);
        mRequest_ExtData = (EditText) findViewById(R.id.payment_request_extData);
        mResponse_ResultCode = (TextView) findViewById(R.id.payment_response_resultCode);
        mResponse_ResultTxt = (TextView) findViewById(R.id.payment_response_resultTxt);
        mResponse_AuthCode = (TextView) findViewById(R.id.payment_response_authCode);
        mResponse_ApprovedAmount = (TextView) findViewById(R.id.payment_response_approvedAmt);
        mResponse_AvsResponse = (TextView) findViewById(R.id.payment_response_avsResponse);
        mResponse_BogusAccountNum = (TextView) findViewById(R.id.payment_response_bogusAccountNum);
        mResponse_CardType = (TextView) findViewById(R.id.payment_response_cardType);
        mResponse_CvResponse = (TextView) findViewById(R.id.payment_response_cvResponse);
        mResponse_HostCode = (TextView) findViewById(R.id.payment_response_hostCode);
        mResponse_HostResponse = (TextView) findViewById(R.id.payment_response_hostResponse);
        mResponse_Message = (TextView) findViewById(R.id.payment_response_message);
        mResponse_RefNum = (TextView) findViewById(R.id.payment_response_refNum);
        mResponse_RemainingBalance = (TextView) findViewById(R.id.payment_response_remainingBalance);
        mResponse_ExtraBalance = (TextView) findViewById(R.id.payment_response_extraBalance);
        mResponse_RequestedAmount = (TextView) findViewById(R.id.payment_response_requestedAmt);
        mResponse_Timestamp = (TextView) findViewById(R.id.payment_response_timestamp);
        mResponse_ExtDAta = (TextView) findViewById(R.id.payment_response_extData);
        Button mResponse_ShowReceipt = (Button) findViewById(R.id.payment_show_receipt);
        mResponse_ShowReceipt.setOnClickListener(this);

    }

    /**
     * Points PosLink at the settings file and runs the request built from the form while polling
     * the terminal status.
     */
    private void process() {
        // PosLink gets the app's private files directory, and the communication settings are read
        // from setting.ini inside it. That file has to exist with valid settings before
        // ProcessTrans can reach the terminal.
        poslink.appDataFolder = getApplicationContext().getFilesDir().getAbsolutePath();
        poslink.PaymentRequest = payrequest;
        poslink.SetCommSetting(SettingINI.getCommSettingFromFile(poslink.appDataFolder + "/setting.ini"));
        // Polling is scheduled on mHandler first, and this thread then sleeps the same 500 ms. The
        // first status check therefore fires at about the moment the transaction call starts.
        mHandler.postDelayed(MyRunnable, 500);
        try {
            Thread.sleep(500);
            // ProcessTrans blocks until the terminal finishes, times out or is cancelled. This is
            // why process has to run off the main thread and why polling happens on the handler in
            // parallel.
            ptr = poslink.ProcessTrans();
            // Stops the polling loop, which otherwise reschedules itself every 500 ms for as long
            // as the activity lives.
            mHandler.removeCallbacks(MyRunnable);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void setPaymentRequest(PaymentRequest payrequest) {
        // Reading getSelectedItem().toString() assumes each spinner has a selection; an empty
        // adapter would give null here.
        mLast_Request_Tender = mRequest_Tender.getSelectedItem().toString();
        mLast_Request_Trans = mRequest_Trans.getSelectedItem().toString();
        // The spinner text is converted to PosLink's internal type through ParseTransType, so
        // spinner entries must use names that this parser accepts.
        payrequest.TransType = payrequest.ParseTransType(mLast_Request_Trans);
        payrequest.Amount = Util.getStringFromEdit(mRequest_Amount, payrequest.Amount);
        payrequest.TenderType = payrequest.ParseTenderType(mLast_Request_Tender);
        // Opens the on-screen summary with the transaction, the amount as typed and the tender.
        // Each optional field below appends its own line only when non-empty, so for instance a
        // tip of 200 adds "\nTip Amount: 200".
        String str = "Processing " + mLast_Request_Trans + " for Amount " + mRequest_Amount.getText() + " having EDCType " + mLast_Request_Tender + "\n";
        payProcess.setText(str);

        // Every optional field follows the same pattern: the EditText is copied through
        // Util.getStringFromEdit, with the request's current value passed as the second argument,
        // and the field is then echoed into the summary.
        payrequest.CashBackAmt = Util.getStringFromEdit(mRequest_CashBackAmt, payrequest.CashBackAmt);
        if (!mRequest_CashBackAmt.getText().toString().equals("")) {
            str += "\nCashback: " + mRequest_CashBackAmt.getText().toString();
            payProcess.setText(str);
        }
        payrequest.ClerkID = Util.getStringFromEdit(mRequest_ClerkID, payrequest.ClerkID);
        if (!mRequest_ClerkID.getText().toString().equals("")) {
            str += "\nClerkID: " + mRequest_ClerkID.getText().toString();
            payProcess.setText(str);
        }
        payrequest.Zip = Util.getStringFromEdit(mRequest_Zip, payrequest.Zip);
        if (!mRequest_Zip.getText().toString().equals("")) {
            str += "\nZip: " + mRequest_Zip.getText().toString();
            payProcess.setText(str);
        }
        payrequest.TipAmt = Util.getStringFromEdit(mRequest_TipAmt, payrequest.TipAmt);
        if (!mRequest_TipAmt.getText().toString().equals("")) {
            str += "\nTip Amount: " + mRequest_TipAmt.getText().toString();
            payProcess.setText(str);
        }
        payrequest.TaxAmt = Util.getStringFromEdit(mRequest_TaxAmt, payrequest.TaxAmt);
        if (!mRequest_TaxAmt.getText().toString().equals("")) {
            str += "\nTax Amount: " + mRequest_TaxAmt.getText().toString();
            payProcess.setText(str);
        }
        payrequest.FuelAmt = Util.getStringFromEdit(mRequest_FuelAmt, payrequest.FuelAmt);
        if (!mRequest_FuelAmt.getText().toString().equals("")) {
            str += "\nFuel Amount: " + mRequest_FuelAmt.getText().toString();
            payProcess.setText(str);
        }
        payrequest.Street = Util.getStringFromEdit(mRequest_Street, payrequest.Street);
        if (!mRequest_Street.getText().toString().equals("")) {
            str += "\nStreet: " + mRequest_Street.getText().toString();
            payProcess.setText(str);
        }
        payrequest.SurchargeAmt = Util.getStringFromEdit(mRequest_SurchargeAmt, payrequest.SurchargeAmt);
        if (!mRequest_SurchargeAmt.getText().toString().equals("")) {
            str += "\nSurcharge Amount: " + mRequest_SurchargeAmt.getText().toString();
            payProcess.setText(str);
        }
        payrequest.PONum = Util.getStringFromEdit(mRequest_PONum, payrequest.PONum);
        if (!mRequest_PONum.getText().toString().equals("")) {
            str += "\nPO Num: " + mRequest_PONum.getText().toString();
            payProcess.setText(str);
        }
        payrequest.OrigRefNum = Util.getStringFromEdit(mRequest_OrigRefNum, payrequest.OrigRefNum);
        if (!mRequest_OrigRefNum.getText().toString().equals("")) {
            str += "\nOrig Ref Num: " + mRequest_OrigRefNum.getText().toString();
            payProcess.setText(str);
        }
        payrequest.InvNum = Util.getStringFromEdit(mRequest_InvNum, payrequest.InvNum);
        if (!mRequest_InvNum.getText().toString().equals("")) {
            str += "\nInv Num: " + mRequest_InvNum.getText().toString();
            payProcess.setText(str);
        }
        payrequest.ECRRefNum = Util.getStringFromEdit(mRequest_ECRRefNum, payrequest.ECRRefNum);
        if (!mRequest_ECRRefNum.getText().toString().equals("")) {
            str += "\nECR Ref Num: " + mRequest_ECRRefNum.getText().toString();
            payProcess.setText(str);
        }
        payrequest.AuthCode = Util.getStringFromEdit(mRequest_AuthCode, payrequest.AuthCode);
        if (!mRequest_AuthCode.getText().toString().equals("")) {
            str += "\nAuth Code: " + mRequest_AuthCode.getText().toString();
            payProcess.setText(str);
        }

        // The extra-data text can also come from the activity result for request 301 (see
        // onActivityResult).
        payrequest.ExtData = Util.getStringFromEdit(mRequest_ExtData, payrequest.ExtData);
        if (!mRequest_ExtData.getText().toString().equals("")) {
            str += "\nExt Data: " + mRequest_ExtData.getText().toString();
            payProcess.setText(str);
        }

    }

    /**
     * Copies each response field into its TextView. Unlike setPaymentRequest, each non-empty field
     * replaces payProcessResponse's text instead of appending, so afterwards that panel shows only
     * the last non-empty field in this order, ending with Ext Data.
     */
    private void setPaymentResponse(PaymentResponse response) {
        mResponse_ResultCode.setText(response.ResultCode);
        if (!mResponse_ResultCode.getText().toString().equals("")) {
            String str = "\nResult Code: " + mResponse_ResultCode.getText().toString();
            payProcessResponse.setText(str);
        }
        mResponse_ResultTxt.setText(response.ResultTxt);
        if (!mResponse_ResultTxt.getText().toString().equals("")) {
            String str = "\nResult Text: " + mResponse_ResultTxt.getText().toString();
            payProcessResponse.setText(str);
        }
        mResponse_AuthCode.setText(response.AuthCode);
        if (!mResponse_AuthCode.getText().toString().equals("")) {
            String str = "\nAuth Code: " + mResponse_AuthCode.getText().toString();
            payProcessResponse.setText(str);
        }
        mResponse_ApprovedAmount.setText(response.ApprovedAmount);
        if (!mResponse_ApprovedAmount.getText().toString().equals("")) {
            String str = "\nApproved Amount: " + mResponse_ApprovedAmount.getText().toString();
            payProcessResponse.setText(str);
        }
        mResponse_AvsResponse.setText(response.AvsResponse);
        if (!mResponse_AvsResponse.getText().toString().equals("")) {
            String str = "\nAvs Response: " + mResponse_AvsResponse.getText().toString();
            payProcessResponse.setText(str);
        }
        mResponse_BogusAccountNum.setText(response.BogusAccountNum);
        if (!mResponse_BogusAccountNum.getText().toString().equals("")) {
            String str = "\nBogus Accuount Num: " + mResponse_BogusAccountNum.getText().toString();
            payProcessResponse.setText(str);
        }
        mResponse_CardType.setText(response.CardType);
        if (!mResponse_CardType.getText().toString().equals("")) {
            String str = "\nCard Type: " + mResponse_CardType.getText().toString();
            payProcessResponse.setText(str);
        }
        mResponse_CvResponse.setText(response.CvResponse);
        if (!mResponse_CvResponse.getText().toString().equals("")) {
            String str = "\nCV Response: " + mResponse_CvResponse.getText().toString();
            payProcessResponse.setText(str);
        }
        mResponse_HostCode.setText(response.HostCode);
        if (!mResponse_HostCode.getText().toString().equals("")) {
            String str = "\nHost Code: " + mResponse_HostCode.getText().toString();
            payProcessResponse.setText(str);
        }
        mResponse_HostResponse.setText(response.HostResponse);
        if (!mResponse_HostResponse.getText().toString().equals("")) {
            String str = "\nHost Response: " + mResponse_HostResponse.getText().toString();
            payProcessResponse.setText(str);
        }
        mResponse_Message.setText(response.Message);
        if (!mResponse_Message.getText().toString().equals("")) {
            String str = "\nMessage: " + mResponse_Message.getText().toString();
            payProcessResponse.setText(str);
        }
        mResponse_RefNum.setText(response.RefNum);
        if (!mResponse_RefNum.getText().toString().equals("")) {
            String str = "\nRef Num: " + mResponse_RefNum.getText().toString();
            payProcessResponse.setText(str);
        }
        mResponse_RemainingBalance.setText(response.RemainingBalance);
        if (!mResponse_RemainingBalance.getText().toString().equals("")) {
            String str = "\nRemaining Balance: " + mResponse_RemainingBalance.getText().toString();
            payProcessResponse.setText(str);
        }
        mResponse_ExtraBalance.setText(response.ExtraBalance);
        if (!mResponse_ExtraBalance.getText().toString().equals("")) {
            String str = "\nExtra Balance: " + mResponse_ExtraBalance.getText().toString();
            payProcessResponse.setText(str);
        }
        mResponse_RequestedAmount.setText(response.RequestedAmount);
        if (!mResponse_RequestedAmount.getText().toString().equals("")) {
            String str = "\nRequested Amount: " + mResponse_RequestedAmount.getText().toString();
            payProcessResponse.setText(str);
        }
        mResponse_Timestamp.setText(response.Timestamp);
        if (!mResponse_Timestamp.getText().toString().equals("")) {
            String str = "\nTime Stamp: " + mResponse_Timestamp.getText().toString();
            payProcessResponse.setText(str);
        }
        mResponse_ExtDAta.setText(response.ExtData);
        if (!mResponse_ExtDAta.getText().toString().equals("")) {
            String str = "\nExt Data: " + mResponse_ExtDAta.getText().toString();
            payProcessResponse.setText(str);
        }
    }

    /**
     * Blanks the result views before a new run. The result-code check in the handler reads
     * mResponse_ResultCode, so this keeps a previous "000000" from being read again on a later
     * failure path that never refills the views.
     */
    private void initPaymentResponse() {
        mResponse_ResultCode.setText("");
        mResponse_ResultTxt.setText("");
        mResponse_AuthCode.setText("");
        mResponse_ApprovedAmount.setText("");
        mResponse_AvsResponse.setText("");
        mResponse_BogusAccountNum.setText("");
        mResponse_CardType.setText("");
        mResponse_CvResponse.setText("");
        mResponse_HostCode.setText("");
        mResponse_HostResponse.setText("");
        mResponse_Message.setText("");
        mResponse_RefNum.setText("");
        mResponse_RemainingBalance.setText("");
        mResponse_RequestedAmount.setText("");
        mResponse_Timestamp.setText("");
        mResponse_ExtDAta.setText("");
    }

    @Override
    public void onClick(View v) {
        // The switch handles only payment_btn_process; the other buttons registered in initJob
        // fall through with no action.
        switch (v.getId()) {
            case R.id.payment_btn_process:
                // The order matters: views are cleared, then a new request is filled from the
                // form, then the status sentinel is reset, and only then is the task created and
                // started.
                initPaymentResponse();
                payrequest = new PaymentRequest();
                setPaymentRequest(payrequest);
                // Resetting to -1, a value outside the 0–4 statuses the poller reports, makes the
                // first status of the new run always count as a change, so it is shown.
                lastReportedStatus = -1;
                // A new task is created on every press, and dataFragment.setData stores it before
                // execute.
                mTask = new AsyncPosLinkTask(this);
                dataFragment.setData(mTask);
                mTask.execute();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 301 is the only one handled here. With RESULT_OK it copies the "Payment_ExtData"
        // string into the extra-data field.
        switch (requestCode) {
            case 301:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        mRequest_ExtData.setText(data.getStringExtra("Payment_ExtData"));
                    // The RESULT_OK case has no break and falls into default, so
                    // super.onActivityResult runs exactly once on both paths before returning.
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void run() {
        // Delegates to process. Because process sleeps and then blocks in ProcessTrans, calling
        // this on the main thread would freeze the UI for the whole transaction.
        process();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onSetListener(ProgressDialog dialog, boolean cancelable, boolean enDismiss) {
        // With cancelable set, the progress dialog gets a "Cancel Process" button that asks
        // PosLink to cancel the running transaction.
        if (cancelable) {
            dialog.setButton("Cancel Process", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    poslink.CancelTrans();
                }
            });
        }
        // With enDismiss set, dismissing the dialog by any means also cancels the transaction.
        if (enDismiss) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    poslink.CancelTrans();
                }
            });
        }
    }

    @Override
    public void onTaskCompleted() {
        // Clears the task that onClick stored in dataFragment, then sorts the shared ptr into
        // message codes: 100 for OK with the response, 102 for TimeOut and 101 for any other code.
        dataFragment.removeData();
        if (ptr.Code == ProcessTransResult.ProcessTransResultCode.OK) {
            PaymentResponse response = poslink.PaymentResponse;
            Message msg = new Message();
            msg.what = 100;
            msg.obj = response;
            mHandler.sendMessage(msg);
        } else if (ptr.Code == ProcessTransResult.ProcessTransResultCode.TimeOut) {
            Message msg = new Message();
            msg.what = 102;
            Bundle b = new Bundle();
            // The title is the result code's string form, and the message is the text PosLink
            // returned with it.
            b.putString("Title", String.valueOf(ptr.Code));
            b.putString("Message", ptr.Msg);
            msg.setData(b);
            mHandler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 101;
            Bundle b = new Bundle();
            b.putString("Title", String.valueOf(ptr.Code));
            b.putString("Message", ptr.Msg);
            msg.setData(b);
            mHandler.sendMessage(msg);
        }

    }

    @Override
    public DialogFragment createDialog() {
        // Supplies the prompt text and two flags to ProgressDialogFragment.newInstance;
        // onSetListener receives the dialog afterwards to attach cancellation.
        return ProgressDialogFragment.newInstance(getResources().getString(R.string.payment_process_prompt),
                true, false);
    }

    /**
     * Created during activity construction, so messages sent from the polling runnable or from
     * onTaskCompleted are handled on the thread that built the activity. All view updates and
     * dialogs happen in these cases.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    PaymentResponse response = (PaymentResponse) msg.obj;
                    setPaymentResponse(response);
                    // Only the exact result code "000000" counts as success here. Any other value,
                    // including an empty one, leads to the "Unable To Process" dialog instead of
                    // returning data.
                    if (mResponse_ResultCode.getText().toString().equals("000000")) {
                        success_trns = 100;
                        responseJson();
                    } else showAlertDialog("Unable To Process", "Please try " + "Card" + " Again");
                    break;
                case 101:
                // Shows the failure popup, then makes the same "000000" check on
                // mResponse_ResultCode. This path does not call setPaymentResponse, so the view
                // still holds whatever initPaymentResponse and earlier code left there.
                case 102:
                    try {
                        String title = msg.getData().getString("Title");
                        String message = msg.getData().getString("Message");
                        PopupDialogFragment.newInstance(title, message,
                                true, true).show(Payment_Activity.this.getSupportFragmentManager(), "payment_failure");
                        Payment_Activity.this.getSupportFragmentManager().beginTransaction().commit();
                        if (mResponse_ResultCode.getText().toString().equals("000000")) {
                            success_trns = 102;
                            responseJson();
                        } else
                            showAlertDialog("Unable To Process", "Please try " + "Card" + " Again");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 103:
                    String sTitle = "REPORTED STATUS";
                    // msg.obj is one of the status strings posted by MyRunnable, shown in a popup
                    // tagged "payment_status".
                    String sMessage = msg.obj.toString();
                    PopupDialogFragment.newInstance(sTitle, sMessage,
                            false, true).show(Payment_Activity.this.getSupportFragmentManager(), "payment_status");
                    Payment_Activity.this.getSupportFragmentManager().beginTransaction().commit();
                    break;
            }
        }
    };
    /**
     * Last status handled by the poller; -1 means nothing has been reported yet in this run.
     */
    private int lastReportedStatus = -1;
    // Polls the terminal status every 500 ms and reports each change
    private final Runnable MyRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(0);
                // Statuses 0 to 4 map to the five prompts below. Any other value posts nothing but
                // is still recorded as the last status, so a repeat of it is not checked again.
                int status = poslink.GetReportedStatus();
                // Messages are posted only on a change. For example, the sequence 0, 0, 1 produces
                // just two popups: one for card input and one for PIN entry.
                if (status != lastReportedStatus) {
                    switch (status) {
                        case 0:
                            Message msg0 = new Message();
                            msg0.what = 103;
                            msg0.obj = "Ready for CARD INPUT";
                            mHandler.sendMessage(msg0);
                            break;
                        case 1:
                            Message msg1 = new Message();
                            msg1.what = 103;
                            msg1.obj = "Ready for PIN ENTRY";
                            mHandler.sendMessage(msg1);
                            break;
                        case 2:
                            Message msg2 = new Message();
                            msg2.what = 103;
                            msg2.obj = "Ready for SIGNATURE";
                            mHandler.sendMessage(msg2);
                            break;
                        case 3:
                            Message msg3 = new Message();
                            msg3.what = 103;
                            msg3.obj = "Ready for ONLINE PROCESSING";
                            mHandler.sendMessage(msg3);
                            break;
                        case 4:
                            Message msg4 = new Message();
                            msg4.what = 103;
                            msg4.obj = "Ready for NEW CARD INPUT";
                            mHandler.sendMessage(msg4);
                            break;
                        default:
                            break;
                    }
                    lastReportedStatus = status;
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Reschedules itself every 500 ms without limit. Only the removeCallbacks in process
            // stops it, so that line has to run after each transaction.
            mHandler.postDelayed(this, 500);
        }
    };

    /**
     * Builds an HTML receipt from the last PaymentResponse held by poslink and the tender and
     * transaction captured by setPaymentRequest, adding one row per Util.paddingLine call. It has
     * to be called after a transaction has produced a response.
     */
    public String generateReceipt() {
        PaymentResponse response = poslink.PaymentResponse;
        String receiptWidth = "100%";
        // In landscape the table is narrowed to 40% so the receipt does not stretch across the
        // wide screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            receiptWidth = "40%";
        }

        String content = "<html><body><table width=\"" + receiptWidth + "\" align=\"center\" border=\"0\"><tbody>";

        String temp = response.Timestamp;
        // A non-empty timestamp must have at least 14 characters, or substring throws. Characters
        // 0–3 are read as the year, 4–5 as the month, 6–7 as the day and 8–13 as hours, minutes
        // and seconds, giving MM/DD/YYYY on the left and HH:MM:SS on the right.
        if (temp.length() > 0) {
            String left = temp.substring(4, 6) + "/" + temp.substring(6, 8) + "/" + temp.substring(0, 4);
            String right = temp.substring(8, 10) + ":" + temp.substring(10, 12) + ":" + temp.substring(12, 14);
            content += Util.paddingLine(left, right);
            content += Util.paddingLine("&nbsp;");
        }

        String left, right;
        left = mLast_Request_Tender + " " + mLast_Request_Trans + ":";
        right = "";
        content += Util.paddingLine(left, right);
        content += Util.paddingLine("&nbsp;");

        left = "Transaction #:";
        right = response.RefNum;
        content += Util.paddingLine(left, right);

        // Card
        if (response.CardType.length() > 0) {
            left = "Card Type:";
            right = response.CardType;
            content += Util.paddingLine(left, right);
        }

        left = "Account:";
        right = response.BogusAccountNum;
        content += Util.paddingLine(left, right);

        left = "Entry";
        // The entry mode comes from the PLEntryMode tag in ExtData. Digits are tested with
        // contains from 0 to 5 and the first match wins, so a value of "10" shows Manual.
        temp = Util.findXMl(poslink.PaymentResponse.ExtData, "PLEntryMode");
        if (temp.contains("0")) {
            right = "Manual";
        } else if (temp.contains("1")) {
            right = "Swipe";
        } else if (temp.contains("2")) {
            right = "Contactless";
        } else if (temp.contains("3")) {
            right = "Scanner";
        } else if (temp.contains("4")) {
            right = "Chip";
        } else if (temp.contains("5")) {
            right = "Chip Fall Back Swipe";
        }

        // The Entry row is added only when the tag value is non-empty.
        if (temp.length() > 0)
            content += Util.paddingLine(left, right);


        // Approved receipts list amounts, references, chip data and a signature block; anything
        // else gets only the response message between two rows of slashes.
        if (response.ResultCode.contains("000000")) {

            // Total Amount
            temp = response.ApprovedAmount;
            // ApprovedAmount is read as cents and a decimal point is put before the last two
            // digits: "1234" becomes "$12.34", "45" becomes "$0.45" and "5" becomes "$0.05".
            if (temp.length() > 0) {
                left = "Amount:";
                int len = temp.length();
                if (len == 2) {
                    right = "$0." + temp;
                } else if (len == 1) {
                    right = "$0.0" + temp;
                } else {
                    right = "$" + temp.substring(0, len - 2) + "." + temp.substring(len - 2);
                }

                content += Util.paddingLine(left, right);
            }

            //order number
            right = Util.findXMl(poslink.PaymentResponse.ExtData, "MOTOECommerceOrderNum");
            // The order number comes from the MOTOECommerceOrderNum tag in ExtData and is printed
            // only when found. The tag rows below (TC, TVR, AID, TSI, ATC, APPLAB, APPPN) follow
            // the same rule.
            if (right.length() > 0) {
                left = "Order Number";
                content += Util.paddingLine(left, right);
            }

            content += Util.paddingLine("&nbsp;");

            // Ref
            right = response.HostCode;
            // Note that the row labelled "Ref. Number:" prints HostCode, while RefNum is printed
            // above as "Transaction #:".
            if (right.length() > 0) {
                left = "Ref. Number:";
                content += Util.paddingLine(left, right);
            }

            // Auth Code
            right = response.AuthCode;
            if (right.length() > 0) {
                left = "Auth Code:";
                content += Util.paddingLine(left, right);
            }

            // response text
            right = response.Message;
            if (right.length() > 0) {
                left = "Response:";
                content += Util.paddingLine(left, right);
            }

            // TC
            right = Util.findXMl(poslink.PaymentResponse.ExtData, "TC");
            if (right.length() > 0) {
                left = "TC:";
                content += Util.paddingLine(left, right);
            }

            // TVR
            right = Util.findXMl(poslink.PaymentResponse.ExtData, "TVR");
            if (right.length() > 0) {
                left = "TVR:";
                content += Util.paddingLine(left, right);
            }

            // AID
            right = Util.findXMl(poslink.PaymentResponse.ExtData, "AID");
            if (right.length() > 0) {
                left = "AID:";
                content += Util.paddingLine(left, right);
            }


            // TSI
            right = Util.findXMl(poslink.PaymentResponse.ExtData, "TSI");
            if (right.length() > 0) {
                left = "TSI:";
                content += Util.paddingLine(left, right);
            }

            // ATC
            right = Util.findXMl(poslink.PaymentResponse.ExtData, "ATC");
            if (right.length() > 0) {
                left = "ATC:";
                content += Util.paddingLine(left, right);
            }

            // APP LABEL
            right = Util.findXMl(poslink.PaymentResponse.ExtData, "APPLAB");
            if (right.length() > 0) {
                left = "APPLAB:";
                content += Util.paddingLine(left, right);
            }

            // APP PN
            right = Util.findXMl(poslink.PaymentResponse.ExtData, "APPPN");
            if (right.length() > 0) {
                left = "APPPN:";
                content += Util.paddingLine(left, right);
            }

            content += Util.paddingLine("&nbsp;");
            content += Util.paddingLine("I AGREE TO PAY ABOVE TOTAL");
            content += Util.paddingLine("AMOUNT ACCORDING TO CARD ISSUER");
            content += Util.paddingLine("AGREEMENT (MERCHANT AGREEMENT");
            content += Util.paddingLine("IF CREDIT VOUCHER)");
            content += Util.paddingLine("&nbsp;");
            content += Util.paddingLine("X..............................", "");
            content += Util.paddingLine("SIGNATURE");
        } else if (!response.ResultCode.equals("000000")) {
            content += Util.paddingLine("///////////////////////////////");
            right = response.Message;
            if (right.length() > 0) {
                left = "Response:";
                content += Util.paddingLine(left, right);
            }
            content += Util.paddingLine("///////////////////////////////");
        }

        content += "</tbody></table></body></html>";
        return content;
    }

    /**
     * Returns the response to the caller: it fills a result intent from the response TextViews,
     * sets result 1000 and finishes. The flags and target class are set on the intent, but the
     * intent is handed to setResult, not started from here.
     */
    private void responseJson() {
        try {

            Intent i;
            // Only the exact action "Sale_evm_print" targets Sales_Activity; any other value,
            // including the default empty string, targets MainActivity.
            if (action.equals("Sale_evm_print")) {
                i = new Intent(Payment_Activity.this, Sales_Activity.class);
            } else {
                i = new Intent(Payment_Activity.this, MainActivity.class);
            }
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // "Return_From" = "Payment" is the one extra that marks this as a payment result, as
            // opposed to the extra-less intents from Back and Retry.
            i.putExtra("Return_From", "Payment");
            i.putExtra("Result_code", mResponse_ResultCode.getText().toString());
            i.putExtra("Result_Txt", mResponse_ResultTxt.getText().toString());
            i.putExtra("Auth_code", mResponse_AuthCode.getText().toString());
            i.putExtra("Approved_Amt", mResponse_ApprovedAmount.getText().toString());
            i.putExtra("Avs_Response", mResponse_AvsResponse.getText().toString());
            i.putExtra("Bogus_Account_Num", mResponse_BogusAccountNum.getText().toString());
            // Receivers have to use these key spellings exactly as written, such as "Cade_Type"
            // and "Remaining_blance", or the lookup finds nothing.
            i.putExtra("Cade_Type", mResponse_CardType.getText().toString());
            i.putExtra("Cv_Response", mResponse_CvResponse.getText().toString());
            i.putExtra("Host_code", mResponse_HostCode.getText().toString());
            i.putExtra("Host_Response", mResponse_HostResponse.getText().toString());
            i.putExtra("Message", mResponse_Message.getText().toString());
            i.putExtra("Ref_Num", mResponse_RefNum.getText().toString());
            i.putExtra("Remaining_blance", mResponse_RemainingBalance.getText().toString());
            i.putExtra("Extra_Balance", mResponse_ExtraBalance.getText().toString());
            i.putExtra("Requested_Amt", mResponse_RequestedAmount.getText().toString());
            i.putExtra("Time_stamp", mResponse_Timestamp.getText().toString());
            i.putExtra("Ext_Data", mResponse_ExtDAta.getText().toString());
            // Sends the static success_trns code that the handler set just before calling this
            // method.
            i.putExtra("Success", success_trns);

            setResult(1000, i);
            // Activity finished ok, return the data
            finish();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // The Back key finishes the screen with result 1000 and is consumed by returning true.
        if (keycode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keycode, e);
        }
        // Uses the same result code 1000 as responseJson, but the intent carries no extras, so a
        // caller reading "Result_code" or "Success" finds nothing here.
        Intent i = new Intent(Payment_Activity.this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        setResult(1000, i);

        finish();

        return true;
    }
}
