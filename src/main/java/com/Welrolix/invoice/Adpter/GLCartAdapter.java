/*
 * Fills list rows with one account line each: the account code and type, the amount, and a tax row
 * with authority and tax amount when the tax is positive. Every bind also recomputes a grand total
 * over the whole list, summing all amounts plus every positive tax. It writes that total into a
 * text view that belongs to the hosting activity's layout, not to the row. The displayed total
 * therefore refreshes whenever any row is bound, and it does not depend on which row that is.
 */
package com.Welrolix.invoice.Adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Welrolix.invoice.Model.GLAccountModel;
import com.Welrolix.invoice.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class GLCartAdapter extends BaseAdapter {
    ArrayList<GLAccountModel> glCartAdapterArrayList = new ArrayList<GLAccountModel>();
    /**
     * Shared by all binds and reset to zero before each recompute, so repeated binds never add
     * into an old sum.
     */
    Double totalAmt = 0.0;
    Activity activity;
    private ViewHolder holder;


    public GLCartAdapter(Activity activity, ArrayList<GLAccountModel> glCartAdapters) {
        this.activity = activity;
        // Replaces the empty list created at the field with the caller's list, kept by reference.
        this.glCartAdapterArrayList = glCartAdapters;


    }

    @Override
    public int getCount() {
        return glCartAdapterArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return glCartAdapterArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.glcart_adpter, null);
            holder = new ViewHolder();
            holder.tv_glCode = (TextView) convertView.findViewById(R.id.tv_glCode);
            holder.tv_glAmount = (TextView) convertView.findViewById(R.id.tv_glAmount);
            holder.layout_taxlayout_tax = (LinearLayout) convertView.findViewById(R.id.layout_tax);
            holder.tv_gltaxcode = (TextView) convertView.findViewById(R.id.tv_gltaxcode);
            holder.tv_gltax = (TextView) convertView.findViewById(R.id.tv_gltax);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Hidden first because a recycled row may still show the previous line's tax block. It is
        // made visible again below only for a positive tax.
        holder.layout_taxlayout_tax.setVisibility(View.GONE);
        GLAccountModel glAccountModel = glCartAdapterArrayList.get(position);
        holder.tv_glCode.setText(glAccountModel.getAccCode() + " - " + glAccountModel.getAccType());
        // "#0.00" always prints at least one integer digit and exactly two decimals, e.g. 5 gives
        // 5.00 and 0.5 gives 0.50.
        NumberFormat numberFormat = new DecimalFormat("#0.00");
        holder.tv_glAmount.setText(numberFormat.format(glAccountModel.GetGLAmount()));
        // The total is rebuilt from every line: the amount is added first, and tax is added only
        // if positive. For example, 100 with 15 tax adds 115.00.
        totalAmt = 0.0;
        for (GLAccountModel lineModel : glCartAdapterArrayList) {
            totalAmt = totalAmt + lineModel.GetGLAmount();
            if (lineModel.GetTaxAmount() > 0) {
                totalAmt = totalAmt + lineModel.GetTaxAmount();
            }
        }

        // A zero or negative tax leaves the tax row hidden, matching the total loop, which also
        // skips such taxes.
        if (glAccountModel.GetTaxAmount() > 0) {
            holder.layout_taxlayout_tax.setVisibility(View.VISIBLE);
            holder.tv_gltaxcode.setText(glAccountModel.getTaxAuth() + "-" + glAccountModel.getTaxAuthname());
            holder.tv_gltax.setText(numberFormat.format(glAccountModel.GetTaxAmount()));
        }

        // Looked up in the activity's content view, so the activity's layout must contain tv_Total
        // for this bind to succeed.
        TextView tv_total = (TextView) activity.findViewById(R.id.tv_Total);

        NumberFormat formatter = new DecimalFormat("#0.00");
        tv_total.setText("" + formatter.format(totalAmt));

        return convertView;
    }

    static class ViewHolder {
        TextView tv_glCode, tv_gltaxcode, tv_glAmount, tv_gltax;
        LinearLayout layout_taxlayout_tax;
    }


}
