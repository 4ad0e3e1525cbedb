/*
 * Lists delivery orders as cards in a RecyclerView, one card per orderModel, showing customer,
 * payment type, status, address, note and order lines, and at most one card's expandable area open
 * at a time. The accept and deny radio buttons change the order's status and send it to the server
 * through driverorderstatus. Deny first asks for confirmation and restores the earlier status if
 * the user declines. The process button, shown only on accepted orders, opens a dialog that starts
 * Sales_Activity with the order and the chosen action. The task reads the public api and username
 * fields when a status is sent, so the caller sets them before the user taps a radio button.
 */
package com.Welrolix.invoice.Adpter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Welrolix.invoice.Activity.Sales_Activity;
import com.Welrolix.invoice.Model.orderLines;
import com.Welrolix.invoice.Model.orderModel;
import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.ServiceHandler;
import com.Welrolix.invoice.Utility.Simple_alert;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.core.AsyncTask;

import org.json.JSONObject;

public class orderAdapter extends RecyclerView.Adapter<orderAdapter.ViewHolder> {

    private ArrayList<orderModel> mData= new ArrayList<orderModel>();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Holds the adapter position of the expanded card, or -1 when none is expanded.
     */
    private int expandedPosition = -1;
    private Dialog confirmDialog;
    /**
     * Together with the next field, records which order is awaiting deny confirmation and its
     * status beforehand, so the No button can put that status back.
     */
    private orderModel denyPendingOrder;
    private String denyPendingPrevStatus;
    public static Button bt_done;
    public static Dialog Serial_pro_dialog;
    public Activity activity;
    private Context mContext;
    public String api,username;
    public String command;
    // data is passed into the constructor
    public orderAdapter( Activity activity, Context context, ArrayList<orderModel> data) {
        this.activity = activity;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;

    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.order_tracking_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Holders are recycled, so every view and listener below is set again for this order on
        // each bind.
        final orderModel objModel = mData.get(position);
        holder.tvCustomName.setText(objModel.getCustomerName());
        holder.tvPaymentType.setText(objModel.getPayment_type());
        holder.tvStatus.setText(objModel.getStatus());
        // Only "initiated" and "accepted" are matched. Any other status, including "denied", shows
        // as denied. Status must be non-null. The process button is visible only for accepted
        // orders. The listeners of the order this row showed before are dropped first.
        holder.rdAccepted.setOnCheckedChangeListener(null);
        holder.rdDeny.setOnCheckedChangeListener(null);
        if(objModel.getStatus().equals("initiated")){
            holder.rdAccepted.setChecked(false);
            holder.rdDeny.setChecked(false);
            holder.btnprocess.setVisibility(View.GONE);
        } else if(objModel.getStatus().equals("accepted")){
            holder.rdAccepted.setChecked(true);
            holder.rdDeny.setChecked(false);
            holder.btnprocess.setVisibility(View.VISIBLE);
        }else{
            holder.rdAccepted.setChecked(false);
            holder.rdDeny.setChecked(true);
            holder.btnprocess.setVisibility(View.GONE);

        }
        // Ticking accept sets the status on the model and sends "accepted" right away, with no
        // confirmation. Unticking only hides the process button and leaves the status unchanged.
        holder.rdAccepted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                         @Override
                                                         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                             if (isChecked) {
                                                                 // Unticking deny here fires deny's listener with
                                                                 // false, which does nothing.
                                                                 holder.rdDeny.setChecked(false);
                                                                 objModel.setStatus("accepted");
                                                                 mData.get(position).setStatus("accepted");
                                                                 holder.btnprocess.setVisibility(View.VISIBLE);
                                                                 new driverorderstatus(api,username,objModel.getFilename(),objModel.getStatus()).execute();
                                                             }else{
                                                                 holder.btnprocess.setVisibility(View.GONE);
                                                             }
                                                         }
                                                     }
        );


        holder.rdDeny.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                     @Override
                                                     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                         if (isChecked) {
                                                             // Unticking accept here fires accept's listener with
                                                             // false, which only hides the process button.
                                                             holder.rdAccepted.setChecked(false);
                                                             // The status is saved before it is overwritten with
                                                             // "denied", so the No button can restore what it
                                                             // was.
                                                             denyPendingOrder = objModel;
                                                             denyPendingPrevStatus = objModel.getStatus();
                                                             objModel.setStatus("denied");
                                                             mData.get(position).setStatus("denied");
                                                             holder.btnprocess.setVisibility(View.GONE);
                                                           // No request is sent here. The server call waits for
                                                           // the Yes button in the confirmation dialog.
                                                           showADenyConfirmation("Do you want to Deny this order?",api,username,objModel.getFilename(),objModel.getStatus());
                                                         }
                                                     }
                                                 }
        );
        // Removes "n/a" placeholders, then puts a line break after each comma: "12 High
        // St,n/a,Leeds" becomes "12 High St,Leeds" and then "12 High St,\nLeeds". The address must
        // be non-null.
        holder.tvAdress.setText(objModel.getCustaddress().replace("n/a,","").replace("n/a","").replace(",",",\n"));
        holder.tv_orderNote.setText(objModel.getOrderNote());
        holder.showDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Build a Google Maps directions URL to the customer address and open it.
                Uri.Builder builder = new Uri.Builder();
                // The destination gets the same "n/a" removal as the card but keeps its commas on
                // one line. Uri.Builder encodes the query values.
                builder.scheme("https")
                        .authority("www.google.com")
                        .appendPath("maps")
                        .appendPath("dir")
                        .appendPath("")
                        .appendQueryParameter("api", "1")
                        .appendQueryParameter("destination", objModel.getCustaddress()     .replace("n/a,","").replace("n/a",""))
                        .appendQueryParameter("travelmode", "driving");
                String url = builder.build().toString();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivity(i);

            }
        });

        // Uses at least one integer digit and exactly two decimals, so 3 shows as "3.00" and 2.5
        // as "2.50".
        NumberFormat formatter = new DecimalFormat("#0.00");

        // A recycled holder still holds the previous order's line rows, so they are cleared before
        // this order's lines are added.
        holder.lstorderline.removeAllViews();
        // Each order line becomes a horizontal row with weights 2:1:1, so the description takes
        // half the width and the quantity and price take a quarter each.
        for (int i = 0; i < objModel.getOrderln().size(); i++) {

            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setPadding(5, 5, 5, 5);
            ll.setLayoutParams(lp);
            orderLines ord = objModel.getOrderln().get(i);
            TextView tv_itemname = new TextView(activity);
            tv_itemname.setText(ord.getDescription());
            tv_itemname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            tv_itemname.setEllipsize(TextUtils.TruncateAt.END);
            ll.addView(tv_itemname, new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f));

            TextView tv_itemQty = new TextView(activity);
            tv_itemQty.setText(formatter.format(ord.getQuantity()));
            tv_itemQty.setGravity(Gravity.RIGHT);
            tv_itemQty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            ll.addView(tv_itemQty, new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            TextView tv_itemPrice = new TextView(activity);
            tv_itemPrice.setText(formatter.format(ord.getPrice()));
            tv_itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            tv_itemPrice.setGravity(Gravity.RIGHT);
            ll.addView(tv_itemPrice, new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            holder.lstorderline.addView(ll);
       }
        // Only the card whose position matches expandedPosition shows its detail area. Every other
        // card is collapsed.
        if (position == expandedPosition) {
            holder.llExpandArea.setVisibility(View.VISIBLE);
        } else {
            holder.llExpandArea.setVisibility(View.GONE);
        }
        holder.llCardBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinding the previously expanded card collapses it, then the clicked card is
                // rebound as expanded. Clicking the card that is already open keeps it open.
                if (expandedPosition >= 0) {
                    int prev = expandedPosition;
                    notifyItemChanged(prev);
                }
                expandedPosition = holder.getPosition();
                notifyItemChanged(expandedPosition);
            }
        });
        holder.btnprocess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click and kept in a field so the close button's
                // listener can dismiss it.
                confirmDialog = new Dialog(activity);
                confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                confirmDialog.setContentView(R.layout.process_confirmation);

                TextView tvCustomerName = (TextView) confirmDialog.findViewById(R.id.tvCustomerName);
                TextView tvAddress = (TextView) confirmDialog.findViewById(R.id.tvAddress);
                tvCustomerName.setText(objModel.getCustomerName());
                tvAddress.setText(objModel.getCustaddress().replace("n/a,","").replace("n/a",""));
                Button invoiceonly = (Button) confirmDialog.findViewById(R.id.invoiceonly);
                Button invoiceandpay = (Button) confirmDialog.findViewById(R.id.invoiceandpay);
                Button btnclose = (Button)confirmDialog.findViewById(R.id.close_confirm);
                btnclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                invoiceonly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // Both buttons start Sales_Activity with the same extras except "action".
                       // Passing the order as an extra relies on orderModel being Serializable or
                       // Parcelable.
                       final Intent intent = new Intent(activity, Sales_Activity.class);
                        intent.putExtra("action", "INVOICE_ONLY");
                        intent.putExtra("api", api);
                        intent.putExtra("username", username);
                        intent.putExtra("useremail", "");
                        intent.putExtra("companyemail", "");
                        intent.putExtra("orderModel", objModel);
                        intent.putExtra("comman", "");
                        activity.startActivity(intent);
                    }
                });
                invoiceandpay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, Sales_Activity.class);
                        intent.putExtra("action", "INVOICE_AND_PAY");
                        intent.putExtra("api", api);
                        intent.putExtra("username", username);
                        intent.putExtra("useremail", "");
                        intent.putExtra("companyemail", "");
                        intent.putExtra("orderModel", objModel);
                        intent.putExtra("comman", "");
                        activity.startActivity(intent);
                    }
                });
                // The dialog is shown only while the activity is not finishing.
                if (!activity.isFinishing()) {
                    confirmDialog.show();
                }
            }
        });
    }

    public orderModel getItem(int position) {
        return mData.get(position);
    }

    /**
     * An out-of-range position throws inside the try, and the method then returns false. It never
     * notifies the adapter, so callers must refresh the view themselves.
     */
    public boolean removeItem(int position) {
        boolean ret = true;
        try {
            mData.remove(position);
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvCustomName,tvPaymentType,tvStatus,tvAdress;
        public LinearLayout llExpandArea,lstorderline, llCardBack;
        public ImageButton showDirection;
        public TextView tv_orderNote;
        public RadioButton rdAccepted, rdDeny;
        public Button btnprocess;
        public ViewHolder(View itemView) {
            super(itemView);
            tvCustomName= (TextView)itemView.findViewById(R.id.tvCustomerName);
            tvPaymentType=(TextView)itemView.findViewById(R.id.tvPaymentType);
            tvStatus= (TextView)itemView.findViewById(R.id.tvStatus);
            tvAdress=(TextView) itemView.findViewById(R.id.tvaddress);
            llExpandArea = (LinearLayout)itemView.findViewById(R.id.llExpandArea);
            lstorderline=(LinearLayout)itemView.findViewById(R.id.lstorder);
            rdAccepted = (RadioButton) itemView.findViewById(R.id.rdAccepted);
            rdDeny = (RadioButton) itemView.findViewById(R.id.rdRejected);
            llCardBack = (LinearLayout)itemView.findViewById(R.id.llCardBack);
            btnprocess = (Button)itemView.findViewById(R.id.btnprocess);
            showDirection = (ImageButton)itemView.findViewById(R.id.showdirection);
            tv_orderNote = (TextView)itemView.findViewById(R.id.tv_orderNote);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position in the adapter, not the one it
            // had when it was bound.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private void showAlertDialog(final String msg) {
        final Simple_alert smd = new Simple_alert(activity, false, true);
        Button dialogokButton = smd.btnok;
        dialogokButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    smd.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        smd.showDialog(msg);
    }

    /**
     * Yes sends the status passed in, which is "denied" from the deny listener. No restores the
     * saved status and redraws the list.
     */
    private void showADenyConfirmation(final String msg, final String api, final String username, final String Filename, final String Status) {
        final Simple_alert smd = new Simple_alert(activity, true, false);
        Button btnYes = smd.btnyes;
        Button btnNo = smd.btnno;
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new driverorderstatus(api,username,Filename,Status).execute();
                    smd.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // notifyDataSetChanged rebinds every card, so the radio buttons and the
                    // process button match the restored status.
                    if (denyPendingOrder != null) {
                        denyPendingOrder.setStatus(denyPendingPrevStatus);
                    }
                    notifyDataSetChanged();
                    smd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        smd.showDialog(msg);
    }


    /**
     * Sends one order's new status to Constant.api_v2 with command "driverorderstatus". All values
     * come from the constructor, and the execute() parameters are unused.
     */
    public class driverorderstatus extends AsyncTask<String, String, String> {

        final String api,filename, username,status;
        public driverorderstatus(String api, String username,String Filename,String Status) {
            this.api = api;
            this.filename = Filename;
            this.username = username;
            this.status = Status;

        }

        @Override
        protected String doInBackground(String... params) {

            HashMap<String, String> parameterToSend = new HashMap<>();
            parameterToSend.put("api", api);
            parameterToSend.put("command", "driverorderstatus");
            parameterToSend.put("username", username);
            parameterToSend.put("filename", filename);
            parameterToSend.put("status", status);
            ServiceHandler serviceHandler = new ServiceHandler();
            String json = serviceHandler.makeServiceCall(Constant.api_v2, parameterToSend);
            // A null reply becomes "". Parsing "" throws a JSONException, which the catch in
            // onPostExecute turns into the failure toast.
            if (json == null) {
                json = "";
            }

            return json;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject != null) {
                        if (jsonObject.has("data")) {
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            String str_status = jsonObjectData.getString("status");
                            // Only a "data" object whose "status" equals "success" counts as
                            // success. A missing key or field goes to the catch block or the
                            // failure toasts.
                            if (str_status.equals("success")) {
                                // After a confirmed deny, every order with the same filename is
                                // removed. The i-- re-checks the index that the next order has
                                // shifted into. For example, in [A, B, C] with B matching at i=1,
                                // B is removed and the loop moves on to check C at index 1.
                                if(status.equals("denied")){
                                for(int i=0;i<getItemCount();i++){
                                  orderModel  objModel = getItem(i);
                                  if(objModel.getFilename().equals(filename)){
                                     removeItem(i);
                                      i--;
                                      notifyDataSetChanged();
                                  }

                                }
                                    Toast.makeText(activity, "Order Denied Successfully",Toast.LENGTH_LONG).show();
                                }else {
                                    Toast.makeText(activity, "Order Accepted Successfully",Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(activity, "Order Accept / Deny failed , Try again Later!",Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, "Order Accept / Deny failed , Try again Later!",Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity, "Order Accept / Deny failed , Try again Later!",Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                    Toast.makeText(activity, "Order Accept / Deny failed , Try again Later!",Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
