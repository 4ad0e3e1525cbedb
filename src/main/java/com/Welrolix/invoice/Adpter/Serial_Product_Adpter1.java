/*
 * Backs the serial-number picker list for a single product: each row shows one serial value with a
 * checkbox, and ticking or unticking it adds or removes that serial's value and key in the two
 * static lists. Each row's checked flag lives on its SerialNumberModel, so rows rebuilt while
 * scrolling show the same ticks. Binding any row also replaces the click handler on the dialog's
 * shared done button. That handler sends the product fields read from the MainActivityModel,
 * together with the picked serials, to Sales_Activity.populateList and then closes the dialog.
 */
package com.Welrolix.invoice.Adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.Welrolix.invoice.Activity.Sales_Activity;
import com.Welrolix.invoice.Model.MainActivityModel;
import com.Welrolix.invoice.Model.SerialNumberModel;
import com.Welrolix.invoice.R;

import java.util.ArrayList;

public class Serial_Product_Adpter1 extends ArrayAdapter  {
    ArrayList<SerialNumberModel> pro_list;
    Activity activity;
    MainActivityModel objModel;
    ArrayList<String> pro_list_key;
    /**
     * These are static so the done handler can read them. Each new dialog's adapter starts both
     * as new empty lists.
     */
    public static  ArrayList<String> serial_pro_value_list;
    public static  ArrayList<String> serial_pro_value_key;
    /**
     * Keeps a reference to the caller's list, so the checked flags set by the rows change the
     * caller's SerialNumberModel objects directly.
     */
    public Serial_Product_Adpter1(Activity context,  ArrayList<SerialNumberModel> pro_list, ArrayList<String> pro_list_key, MainActivityModel modelobj) {
        super(context, R.layout.serial_pro_list, pro_list);
        this.pro_list = pro_list;
        this.activity = context;
        this.objModel = modelobj;
        this.pro_list_key  = pro_list_key;
        serial_pro_value_list = new ArrayList<>();
        serial_pro_value_key = new ArrayList<>();
    }
    @Override
    public int getCount() {
        return pro_list.size();
    }

    @Override
    public SerialNumberModel getItem(int position) {
        return pro_list.get(position);
    }

    private static class ViewHolder {
        TextView textView;
        CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates its own row, and the holder only groups that row's two views for this
        // call.
        ViewHolder viewHolder = new ViewHolder();
        View result = LayoutInflater.from(parent.getContext()).inflate(R.layout.serial_pro_list, parent, false);
        viewHolder.textView = (TextView) result.findViewById(R.id.tv_serial_list);
        viewHolder.checkBox = (CheckBox) result.findViewById(R.id.rowTextView);
        final SerialNumberModel serialNumberModel = getItem(position);

        viewHolder.textView.setText(serialNumberModel.value);
        // The tick is restored before the listener is attached, so showing a saved tick does not
        // add the serial to the lists a second time.
        viewHolder.checkBox.setChecked(serialNumberModel.checked);
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // ArrayList.remove(Object) drops only the first equal entry, so values and keys
                // are each removed by equality, one match at a time.
                serialNumberModel.checked = isChecked;
                if(isChecked){
                    serial_pro_value_list.add(serialNumberModel.value);
                    serial_pro_value_key.add(serialNumberModel.key);
                }else{
                    serial_pro_value_list.remove(serialNumberModel.value);
                    serial_pro_value_key.remove(serialNumberModel.key);
                }
            }
        });
        // These product fields are read once at bind time and captured by the done handler below.
        final String pName=objModel.getProductName();
        final double pPrice=objModel.getProdcutPrice();
        final double actprice = objModel.getActualPrice();
        final String pcode =objModel.getProductCode();
        final double tax_amt = objModel.getProductTaxAmt();
        final String pro_descriptiom = objModel.getpDescrpiton();
        final double breakup_quantity = objModel.getP_quantity_breakup();
        final double discount = objModel.getProductDiscount();
        final double act_discount = objModel.getActual_discount();
        final  double dis_manual = objModel.getManual_discount();
        final Integer controlled = objModel.getControlled();
        final Integer serialised = objModel.getSerialised();
        final Integer serialnumberscount=objModel.getSerialnumberscount();
       final String salescategoryName=objModel.getSalescategoryName();

        // Every bound row installs its own listener on the shared done button, but all rows
        // capture the same model, so whichever row bound last gives the same result.
        Recycler_view_adpter.bt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The quantity passed is the number of ticked serials; for example, three ticks
               // give a quantity of 3. With nothing ticked the dialog just closes.
               if(serial_pro_value_list.size()>0){
                   ((Sales_Activity) activity).populateList(pName, pro_descriptiom, serial_pro_value_list.size(), pPrice,pcode,actprice,tax_amt,breakup_quantity,discount,act_discount,dis_manual,controlled,serialised,serialnumberscount,salescategoryName,serial_pro_value_list,serial_pro_value_key);
                   Recycler_view_adpter.Serial_pro_dialog.dismiss();
               }else {
                   Recycler_view_adpter.Serial_pro_dialog.dismiss();
               }

            }
        });
        return result;
    }
}
