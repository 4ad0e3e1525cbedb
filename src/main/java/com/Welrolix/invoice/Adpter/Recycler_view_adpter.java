/*
 * Shows one coloured button per product in a RecyclerView. A long press opens a description
 * screen, and a tap hands the product to the hosting Sales_Activity through populateList. If
 * Constant.network_status is set and the product is both controlled and serialised, a tap first
 * runs a background request for the product's serial numbers. The results appear in a dialog
 * backed by Serial_Product_Adpter1; every other tap passes empty serial lists straight to
 * populateList. The dialog and its done button sit in public static fields that each successful
 * fetch replaces, and the hosting activity must be a Sales_Activity because the click and keyboard
 * code cast to it or use its static search field.
 */
package com.Welrolix.invoice.Adpter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.Welrolix.invoice.Activity.Pro_Description;
import com.Welrolix.invoice.Activity.Sales_Activity;
import com.Welrolix.invoice.Model.MainActivityModel;
import com.Welrolix.invoice.Model.SerialNumberModel;
import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.DBHelper;
import com.Welrolix.invoice.Utility.ServiceHandler;
import com.Welrolix.invoice.Utility.Simple_alert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.tsz.afinal.core.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recycler_view_adpter extends RecyclerView.Adapter<Recycler_view_adpter.ViewHolder> {
    /**
     * Static, so one dialog is shared across all adapter instances. It is rebuilt only when a
     * fetch returns at least one serial entry.
     */
    public static Dialog Serial_pro_dialog;
    /**
     * Taken from the dialog layout's cancel button on each rebuild; no listener is attached to it
     * in this class.
     */
    public static Button bt_done;
    public Activity activity;
    /**
     * The empty list is replaced by the constructor's list, kept by reference.
     */
    private ArrayList<MainActivityModel> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    // data is passed into the constructor
    public Recycler_view_adpter(Activity activity, Context context, ArrayList<MainActivityModel> data) {
        this.activity = activity;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    // binds the data to the button in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MainActivityModel objModel = mData.get(position);

        // Colour strings may arrive with or without a leading '#', e.g. "FF0000" is turned into
        // "#FF0000" before Color.parseColor. charAt(0) needs a non-empty string.
        if (objModel.getP_category_text_color().charAt(0) == '#') {
            holder.btnProductName.setTextColor(Color.parseColor(objModel.getP_category_text_color()));
        } else {
            String color_1 = "#" + objModel.getP_category_text_color();
            holder.btnProductName.setTextColor(Color.parseColor(color_1));
        }


        // Reset on every bind so a recycled button starts from the selector, not from the previous
        // row's background.
        holder.btnProductName.setBackgroundResource(R.drawable.button_selector);

        // mutate keeps the colour changes on this button instead of the drawable state other
        // buttons share. The casts expect button_selector's second state to be a layer list whose
        // second layer is a gradient.
        StateListDrawable sld = (StateListDrawable) holder.btnProductName.getBackground().mutate();
        DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) sld.getConstantState();
        GradientDrawable target = (GradientDrawable) ((LayerDrawable) dcs.getChildren()[1]).getDrawable(1);

        // An empty category colour swaps in save_order_btn, so the gradient fetched above goes
        // unused for that row.
        if (objModel.getP_Category_color().equals("")) {
            holder.btnProductName.setBackgroundResource(R.drawable.save_order_btn);
        } else {
            // The gradient runs from the category colour to darker(colour, 0.7f), e.g. a channel
            // of 200 ends at 140.
            if (objModel.getP_Category_color().charAt(0) == '#') {
                ((GradientDrawable) target.mutate()).setColors(new int[]{Color.parseColor(objModel.getP_Category_color()), darker(Color.parseColor(objModel.getP_Category_color()), 0.7f)});
            } else {
                ((GradientDrawable) target.mutate()).setColors(new int[]{Color.parseColor("#" + objModel.getP_Category_color()), darker(Color.parseColor("#" + objModel.getP_Category_color()), 0.7f)});
            }
        }

        String pName = objModel.getProductName();
        final String pdescription = objModel.getpDescrpiton();
        final double pPrice = objModel.getProdcutPrice();
        final double actprice = objModel.getActualPrice();
        final String pcode = objModel.getProductCode();
        final double tax_amt = objModel.getProductTaxAmt();
        holder.btnProductName.setText(pName);
        // These values are copied into finals so the click listeners below can use them after the
        // bind returns.
        final double breakup_quantity = objModel.getP_quantity_breakup();
        final double discount = objModel.getProductDiscount();
        final double act_discount = objModel.getActual_discount();
        final double dis_manual = objModel.getManual_discount();
        final Integer controlled = objModel.getControlled();
        final Integer serialised = objModel.getSerialised();
        final Integer serialnumberscount = objModel.getSerialnumberscount();
        final String salescategoryName = objModel.getSalescategoryName();
        final String pro_description = objModel.getpDescrpiton();
        // Returning true consumes the long press, so the short-click listener does not also fire
        // for it.
        holder.btnProductName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(activity, Pro_Description.class);
                intent.putExtra("pro_description", pdescription);
                activity.startActivity(intent);
                return true;
            }
        });
        holder.btnProductName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideSoftKeyboard(view);
                // The flag picks the online path; offline, every product, serialised or not, goes
                // straight to populateList with empty serial lists.
                if (Constant.network_status) {

                    // Both flags must equal 1. The Integer values are unboxed here, so a null flag
                    // would throw.
                    if ((controlled == 1) && serialised == 1) {
                        new GetSerialListItem(pcode, objModel).execute();
                    } else {
                        final ArrayList<String> serial_pro_value_list = new ArrayList<>();
                        final ArrayList<String> serial_pro_key_list = new ArrayList<>();
                        ((Sales_Activity) activity).populateList(pName, pro_description, 0.0, pPrice, pcode, actprice, tax_amt, breakup_quantity, discount,
                                act_discount, dis_manual, controlled, serialised, serialnumberscount, salescategoryName, serial_pro_value_list, serial_pro_key_list);
                    }

                } else {

                    final ArrayList<String> serial_pro_value_list = new ArrayList<>();
                    final ArrayList<String> serial_pro_key_list = new ArrayList<>();
                    ((Sales_Activity) activity).populateList(pName, pro_description, 0.0, pPrice, pcode, actprice, tax_amt, breakup_quantity, discount,
                            act_discount, dis_manual, controlled, serialised, serialnumberscount, salescategoryName, serial_pro_value_list, serial_pro_key_list);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The keyboard is hidden using the window token of the activity's currently focused view, so
     * some view must hold focus. Focus then moves to Sales_Activity's static search field.
     */
    public void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    0);
            Sales_Activity.edSearchQuery.requestFocus();
        }
    }


    /**
     * Math.max floors each channel at 0, which only matters for a negative factor. The alpha
     * channel is never scaled.
     */
    public static int darker(final int color, final float factor) {
        // Alpha is kept as is and only RGB is scaled by factor. For example, with factor 0.6, 200
        // becomes 120 and 255 becomes 153.
        final int a = Color.alpha(color);
        final int r = Color.red(color);
        final int g = Color.green(color);
        final int b = Color.blue(color);

        return Color.argb(a,
                Math.max((int) (r * factor), 0),
                Math.max((int) (g * factor), 0),
                Math.max((int) (b * factor), 0));
    }


    public interface ItemClickListener {
        public void onItemClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Button btnProductName;

        public ViewHolder(View itemView) {
            super(itemView);

            btnProductName = (Button) itemView.findViewById(R.id.bt_product);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Item clicks are forwarded only once a listener has been set. getAdapterPosition can
            // return NO_POSITION while the list is being re-laid out.
            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAdapterPosition());

            }


        }
    }

    /**
     * Shows msg in a Simple_alert whose OK button only dismisses it. Any error during the dismiss
     * is printed, not rethrown.
     */
    private void showAlertDialog(String msg) {
        final Simple_alert smd = new Simple_alert(activity, false, true);
        Button dialogokButton = smd.btnok;
        dialogokButton.setOnClickListener(new View.OnClickListener() {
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
     * The progress dialog opens in onPreExecute, doInBackground sends a "listserialnumber" request
     * for one stock id, and onPostExecute parses the response and builds the selection dialog on
     * the UI thread.
     */
    private class GetSerialListItem extends AsyncTask<String, String, String> {
        String pcode;
        ProgressDialog progressDialog;
        MainActivityModel objModel;

        private GetSerialListItem(String pcode, MainActivityModel objModel) {
            this.pcode = pcode;
            this.objModel = objModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Loading... ");
            // Only outside touches are blocked; onPostExecute is what dismisses this dialog.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> params = new HashMap<>();
            // The api and username settings are sent only when non-empty, and each is read twice
            // from the database. The helper is closed before the network call starts.
            DBHelper dbHelper = new DBHelper(activity);
            params.put("command", "listserialnumber");
            if (!dbHelper.show_setting("name ='api'").equals("")) {
                params.put("api", dbHelper.show_setting("name ='api'"));
            }
            if (!dbHelper.show_setting("name ='username'").equals("")) {
                params.put("username", dbHelper.show_setting("name ='username'"));
            }
            params.put("stockid", pcode);
            dbHelper.close();
            ServiceHandler sh = new ServiceHandler();
            // The raw response string is returned unparsed; all JSON handling happens in
            // onPostExecute.
            String res = sh.makeServiceCall(Constant.api_v2, params);
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            try {

                // Dismissed before parsing, so the spinner goes away even when the JSON turns out
                // to be invalid.
                progressDialog.dismiss();
                ArrayList<SerialNumberModel> serial_pro_data = new ArrayList<>();
                ArrayList<String> serial_pro_key = new ArrayList<>();
                // Expects {"data": {"status": ..., "serialnumberlist": [...]}}. A status other
                // than "success" shows nothing, while missing keys or invalid JSON fall to the
                // catch below.
                JSONObject responseObject = new JSONObject(res);
                JSONObject jsonObject = responseObject.getJSONObject("data");
                if (jsonObject.getString("status").equals("success")) {
                    JSONArray Array_serial_number_list = jsonObject.getJSONArray("serialnumberlist");
                    serial_pro_data.clear();
                    serial_pro_key.clear();
                    // An empty list only shows the alert; the loop below then never runs, so no
                    // dialog is built.
                    if (Array_serial_number_list.length() > 0) {

                    } else {

                        showAlertDialog("No Serial Number");
                    }

                    // Every key/value pair in every entry becomes one model, marked false, with
                    // its key added to a parallel list in the same order. For example, entries
                    // {"a":"1"} and {"b":"2","c":"3"} give three rows.
                    for (int i = 0; i < Array_serial_number_list.length(); i++) {

                        // Reuses the variable for each array entry; the outer "data" object is no
                        // longer needed once the list has been read.
                        jsonObject = Array_serial_number_list.getJSONObject(i);
                        Iterator<String> keysIterator = jsonObject.keys();
                        while (keysIterator.hasNext()) {
                            String key = keysIterator.next();
                            // This local shadows the task's objModel field only inside the loop.
                            // The call at the dialog build below passes the field, which is the
                            // tapped product.
                            SerialNumberModel objModel = new SerialNumberModel(key, jsonObject.get(key).toString(), false);
                            serial_pro_data.add(objModel);
                            serial_pro_key.add(key);

                        }
                        // the dialog is built once, after the last entry has been read
                        if (i == Array_serial_number_list.length() - 1) {
                            // Replaces the static dialog, so the most recent fetch is the one
                            // reachable through Serial_pro_dialog and bt_done.
                            Serial_pro_dialog = new Dialog(activity);
                            Serial_pro_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            Serial_pro_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            Serial_pro_dialog.setContentView(R.layout.list_serial_product_screen);
                            bt_done = (Button) Serial_pro_dialog.findViewById(R.id.bt_cancel_dialog);
                            ListView list_serial_pro = (ListView) Serial_pro_dialog.findViewById(R.id.list_serial_pro);


                            final Serial_Product_Adpter1 serial_product_adpter = new Serial_Product_Adpter1(activity, serial_pro_data, serial_pro_key,objModel);
                            list_serial_pro.setAdapter(serial_product_adpter);
                            // The listener body is empty, so tapping a list row triggers no action
                            // from this class.
                            list_serial_pro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                }
                            });

                            serial_product_adpter.notifyDataSetChanged();
                            Serial_pro_dialog.show();

                        }

                    }


                }


            } catch (JSONException e) {
                // Any JSON parsing error ends here with an alert. By this point the progress
                // dialog has already been dismissed.
                showAlertDialog("NO Serial Number");
                e.printStackTrace();
            }


        }

    }


}
