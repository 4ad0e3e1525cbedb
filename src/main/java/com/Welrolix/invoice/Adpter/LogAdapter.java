/*
 * Fills list rows with one log entry each. A row shows the entry's post date, status, type,
 * reference number, tendered value and amount. The date is formatted with a month abbreviation,
 * day, year and a 24-hour time, and every text value is trimmed before display. Row views are
 * inflated only when none is recycled, and their text views are cached in the view's tag.
 */
package com.Welrolix.invoice.Adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Welrolix.invoice.Model.LogModel;
import com.Welrolix.invoice.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LogAdapter extends BaseAdapter {
    private final ArrayList<LogModel> LogModels;
    private final Activity activity;
    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    private ViewHolder holder;

    public LogAdapter(Activity activity, ArrayList<LogModel> logmodel) {
        this.LogModels = logmodel;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return LogModels.size();
    }

    @Override
    public Object getItem(int position) {
        return LogModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when entries are added or removed ahead of a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {
            // With no recycled view, a row is inflated and its six text views are looked up once
            // and stored in the tag.
            convertView = inflater.inflate(R.layout.logitem_layout, null);
            holder = new ViewHolder();

            holder.postDate = (TextView) convertView.findViewById(R.id.postDate);
            holder.Type = (TextView) convertView.findViewById(R.id.type);
            holder.Status = (TextView) convertView.findViewById(R.id.Status);
            holder.Refno = (TextView) convertView.findViewById(R.id.refno);
            holder.Tendered = (TextView) convertView.findViewById(R.id.Tendered);
            holder.Amount = (TextView) convertView.findViewById(R.id.amount);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LogModel obj = LogModels.get(position);
        // Built per bind with the default locale, so month abbreviations follow the device
        // language. The pattern gives a three-letter-style month, two-digit day, four-digit year
        // and 24-hour hh:mm:ss.
        DateFormat df = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss");
        holder.postDate.setText(df.format(obj.getPostdate()).trim());
        // Each getter is trimmed directly, so every one must return a non-null string, and
        // getPostdate must return a date the formatter accepts.
        holder.Status.setText(obj.getStatus().trim());
        holder.Type.setText(obj.getType().trim());
        holder.Refno.setText(obj.getRefNo().trim());
        holder.Tendered.setText(obj.getTendered().trim());
        // getAmount already yields a string here, so String.valueOf leaves the trimmed text
        // unchanged.
        holder.Amount.setText(String.valueOf(obj.getAmount().trim()));
        return convertView;
    }

    static class ViewHolder {
        TextView postDate, Status, Type, Refno, Tendered, Amount;
    }
}
