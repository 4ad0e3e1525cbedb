/*
 * Supplies rows for a list view, one per customer, each showing the customer's name, email and
 * phone. A row layout is inflated only when the list passes no recycled view, and its three text
 * views are stored in the view's tag. Later binds read them back from the tag instead of searching
 * the layout again.
 */
package com.Welrolix.invoice.Adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Welrolix.invoice.Model.CustomerModel;
import com.Welrolix.invoice.R;

import java.util.ArrayList;

public class Customer_list_adpter extends BaseAdapter {

    /**
     * Held by reference from the constructor, so the rows reflect whatever this list holds when
     * the list view next asks for them.
     */
    private final ArrayList<CustomerModel> customerModels;
    private final Activity activity;
    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    private ViewHolder holder;


    public Customer_list_adpter(Activity activity, ArrayList<CustomerModel> customerModels) {
        this.customerModels = customerModels;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return customerModels.size();
    }

    @Override
    public Object getItem(int position) {
        return customerModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes if items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();

        // A null view means no row is available for reuse, so one is inflated and its text views
        // are cached in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_data_cust, null);
            holder = new ViewHolder();
            holder.cust_name = (TextView) convertView.findViewById(R.id.tv_cust_name);
            holder.cust_email = (TextView) convertView.findViewById(R.id.tv_cust_email);
            holder.cust_phone = (TextView) convertView.findViewById(R.id.tv_cust_phone);
            convertView.setTag(holder);
        } else {
            // A recycled row still shows the previous customer's text until the three setText
            // calls below overwrite it.
            holder = (ViewHolder) convertView.getTag();
        }

        CustomerModel obj = customerModels.get(position);
        holder.cust_name.setText(obj.getCustomerName());
        holder.cust_email.setText(obj.getCustomerEmail());
        holder.cust_phone.setText(obj.getCustomerPhone());

        return convertView;
    }

    static class ViewHolder {
        TextView cust_name, cust_email, cust_phone;

    }

}
