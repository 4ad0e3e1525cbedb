/*
 * Runs a batch command on a PAX terminal through the POSLink library and shows the terminal's
 * reply. The process button clears the reply views and starts an AsyncPosLinkTask built on this
 * activity. The activity's run() calls process(), which builds a BatchRequest from the two
 * spinners and the timestamp field, loads communication settings from setting.ini in the app's
 * files folder, and stores the outcome of ProcessTrans in ptr. When completion is reported,
 * onTaskCompleted turns ptr into a message for mHandler, which either fills the reply views from
 * poslink.BatchResponse or pops up the result code and text. Both the back button and the Back key
 * finish with result code 1000.
 */
package com.Welrolix.invoice.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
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
import com.pax.poslink.BatchRequest;
import com.pax.poslink.BatchResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

public class BatchActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener,
        ProgressDialogFragment.OnSetListener {
    private static final String TAG = BatchActivity.class.getSimpleName();

    /**
     * Outcome of the last ProcessTrans call, written by process() and read by onTaskCompleted, so
     * process() must have run before completion is handled or ptr is null; being static, it is one
     * field shared by every instance.
     */
    private static ProcessTransResult ptr;

    private Spinner mTransTypeRequestEdit = null;
    private Spinner mEDCTypeRequestEdit = null;
    private EditText mTimestAmpRequestEdit = null;

    private TextView mResultCodeResponseEdit = null;
    private TextView mResultTxtResponseEdit = null;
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
    private TextView mTimestampResponseEdit = null;
    private TextView mTIDResponseEdit = null;
    private TextView mMIDResponseEdit = null;
    private TextView mHostTraceNumResponseEdit = null;
    private TextView mBatchNumResponseEdit = null;
    private TextView mAuthCodeResponseEdit = null;
    private TextView mHostCodeResponseEdit = null;
    private TextView mHostResponseResponseEdit = null;
    private TextView mMessageResponseEdit = null;
    private TextView mExtDataResponseEdit = null;

    /**
     * One PosLink per activity: process() sets its folder, request and settings, and
     * onTaskCompleted reads its BatchResponse after a successful call.
     */
    private final PosLink poslink = new PosLink(BatchActivity.this, Context.class);

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg_val) {
            switch (msg_val.what) {
                case 100:
                    BatchResponse response = (BatchResponse) msg_val.obj;
                    setBatchResponse(response);
                    break;
                case 101:
                case 102:
                    String title = msg_val.getData().getString("Title");
                    String message = msg_val.getData().getString("Message");
                    PopupDialogFragment.newInstance(title, message, true, true).show(getSupportFragmentManager(),
                            "batch_failure");
                    getSupportFragmentManager().beginTransaction().commit();

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch);

        // initJob binds every view that onClick, setBatchResponse and initBatchResponse later use,
        // so it has to come before any click can arrive.
        initJob();
        setTask();

        Button back_btn3 = (Button) this.findViewById(R.id.back_batch);
        back_btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentBack3 = new Intent(BatchActivity.this, MainActivity.class);
                // Result code 1000 is what the caller receives here and also from the Back key in
                // onKeyDown.
                BatchActivity.this.setResult(1000, intentBack3);
                BatchActivity.this.finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // mTask may be null, for example before any process click, hence the check.
        if (mTask != null) {
            mTask.setActivity(null);
        }

        super.onSaveInstanceState(outState);
    }

    private void initJob() {

        mTransTypeRequestEdit = (Spinner) findViewById(R.id.batch_request_transType);
        mEDCTypeRequestEdit = (Spinner) findViewById(R.id.batch_request_edcType);
        Button processBtn = (Button) findViewById(R.id.batch_btn_process);
        processBtn.setOnClickListener(this);
        mTimestAmpRequestEdit = (EditText) findViewById(R.id.batch_request_timestamp);

        mResultCodeResponseEdit = (TextView) findViewById(R.id.batch_response_resultCode);
        mResultTxtResponseEdit = (TextView) findViewById(R.id.batch_response_resultTxt);
        mCreditCountResponseEdit = (TextView) findViewById(R.id.batch_response_creditCount);
        mCreditAmountResponseEdit = (TextView) findViewById(R.id.batch_response_creditAmount);
        mDebitCountResponseEdit = (TextView) findViewById(R.id.batch_response_debitCount);
        mDebitAmountResponseEdit = (TextView) findViewById(R.id.batch_response_debitAmount);
        mEBTCountResponseEdit = (TextView) findViewById(R.id.batch_response_ebtCount);
        mEBTAmountResponseEdit = (TextView) findViewById(R.id.batch_response_ebtAmount);
        mGiftCountResponseEdit = (TextView) findViewById(R.id.batch_response_giftCount);
        mGiftAmountResponseEdit = (TextView) findViewById(R.id.batch_response_giftAmount);
        mLoyaltyCountResponseEdit = (TextView) findViewById(R.id.batch_response_loyaltyCount);
        mLoyaltyAmountResponseEdit = (TextView) findViewById(R.id.batch_response_loyaltyAmount);
        mCashCountResponseEdit = (TextView) findViewById(R.id.batch_response_cashCount);
        mCashAmountResponseEdit = (TextView) findViewById(R.id.batch_response_cashAmount);
        mTimestampResponseEdit = (TextView) findViewById(R.id.batch_response_timestamp);
        mTIDResponseEdit = (TextView) findViewById(R.id.batch_response_tid);
        mMIDResponseEdit = (TextView) findViewById(R.id.batch_response_mid);
        mHostTraceNumResponseEdit = (TextView) findViewById(R.id.batch_response_hostTraceNum);
        mBatchNumResponseEdit = (TextView) findViewById(R.id.batch_response_batchNum);
        mAuthCodeResponseEdit = (TextView) findViewById(R.id.batch_response_authCode);
        mHostCodeResponseEdit = (TextView) findViewById(R.id.batch_response_hostCode);
        mHostResponseResponseEdit = (TextView) findViewById(R.id.batch_response_hostResponse);
        mMessageResponseEdit = (TextView) findViewById(R.id.batch_response_message);
        mExtDataResponseEdit = (TextView) findViewById(R.id.batch_response_extData);
    }

    private void process() {

        BatchRequest batchrequest = new BatchRequest();
        setBatchRequest(batchrequest);

        // setting.ini is read from this same private files folder, so the folder is set before the
        // settings path is built from it.
        poslink.appDataFolder = getApplicationContext().getFilesDir().getAbsolutePath();
        poslink.BatchRequest = batchrequest;
        poslink.SetCommSetting(SettingINI.getCommSettingFromFile(poslink.appDataFolder + "/setting.ini"));
        // The returned outcome is kept in ptr; on success the reply itself is left in
        // poslink.BatchResponse.
        ptr = poslink.ProcessTrans();

    }

    private void setBatchRequest(BatchRequest request) {

        // Spinner labels are turned into request codes by the request's own ParseTransType and
        // ParseEDCType, so the labels decide the codes sent.
        request.TransType = request.ParseTransType(mTransTypeRequestEdit.getSelectedItem().toString());
        request.EDCType = request.ParseEDCType(mEDCTypeRequestEdit.getSelectedItem().toString());
        request.Timestamp = Util.getStringFromEdit(mTimestAmpRequestEdit, request.Timestamp);
    }

    private void setBatchResponse(BatchResponse response) {

        // Copies each BatchResponse field into the view of the same name, as held by the response,
        // with no formatting here.
        mResultCodeResponseEdit.setText(response.ResultCode);
        mResultTxtResponseEdit.setText(response.ResultTxt);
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
        mTimestampResponseEdit.setText(response.Timestamp);
        mTIDResponseEdit.setText(response.TID);
        mMIDResponseEdit.setText(response.MID);
        mHostTraceNumResponseEdit.setText(response.HostTraceNum);
        mBatchNumResponseEdit.setText(response.BatchNum);
        mAuthCodeResponseEdit.setText(response.AuthCode);
        mHostCodeResponseEdit.setText(response.HostCode);
        mHostResponseResponseEdit.setText(response.HostResponse);
        mMessageResponseEdit.setText(response.Message);
        mExtDataResponseEdit.setText(response.ExtData);
    }

    private void initBatchResponse() {

        // Clears every reply view before a new run, so a failed run, which only shows a popup,
        // leaves no figures from the previous run on screen.
        mResultCodeResponseEdit.setText("");
        mResultTxtResponseEdit.setText("");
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
        mTimestampResponseEdit.setText("");
        mTIDResponseEdit.setText("");
        mMIDResponseEdit.setText("");
        mHostTraceNumResponseEdit.setText("");
        mBatchNumResponseEdit.setText("");
        mAuthCodeResponseEdit.setText("");
        mHostCodeResponseEdit.setText("");
        mHostResponseResponseEdit.setText("");
        mMessageResponseEdit.setText("");
        mExtDataResponseEdit.setText("");
    }

    @Override
    public void onClick(View _v) {
        switch (_v.getId()) {
            case R.id.batch_btn_process:

                // Order matters: old output is cleared first, the new task is handed to
                // dataFragment.setData before execute(), and onTaskCompleted later calls
                // removeData().
                initBatchResponse();
                mTask = new AsyncPosLinkTask(this);
                dataFragment.setData(mTask);
                mTask.execute();

                break;
        }
    }

    @Override
    public void run() {
        // Overrides the base class's run(); its only work is process().
        process();
    }

    @Override
    public boolean onTouch(View _v, MotionEvent _e) {
        // Returning false leaves the touch unconsumed, so the view's normal handling still runs.
        return false;
    }

    @Override
    public void onSetListener(ProgressDialog dialog, boolean cancelable, boolean enDismiss) {

    }

    @Override
    public void onTaskCompleted() {
        // The task is dropped from dataFragment first; then ptr.Code picks the message: OK gives
        // 100 with the response, TimeOut gives 102, any other code gives 101.
        dataFragment.removeData();
        if (ptr.Code == ProcessTransResult.ProcessTransResultCode.OK) {
            BatchResponse response = poslink.BatchResponse;

            Message msg = new Message();
            msg.what = 100;
            msg.obj = response;
            mHandler.sendMessage(msg);

        } else if (ptr.Code == ProcessTransResult.ProcessTransResultCode.TimeOut) {

            Message msg = new Message();
            msg.what = 102;
            Bundle b = new Bundle();
            // The popup title is the result code turned into text by String.valueOf, and its body
            // is ptr.Msg.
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
        // The progress dialog text comes from the batch_process_prompt string, with both flags
        // passed as false.
        return ProgressDialogFragment.newInstance(this.getResources().getString(R.string.batch_process_prompt),
                false, false);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Keys other than Back get the default handling; Back returns result 1000 like the back
        // button, and returning true consumes the key so the default Back handling does not also
        // run.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        Intent i = new Intent (BatchActivity.this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        setResult(1000, i);
        finish();

        return true;
    }
}
