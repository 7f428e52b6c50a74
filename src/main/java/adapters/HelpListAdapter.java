package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kavitul.drcardioecg.R;

import java.util.ArrayList;

import models.FaqItem;

/**
 * Shows filteredItems, a subset of allItems that HelpActivity refills as the search changes.
 */
public class HelpListAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<FaqItem> allItems;
    public final ArrayList<FaqItem> filteredItems;

    public HelpListAdapter(Context context, ArrayList<FaqItem> items) {
        this.context = context;
        this.allItems = new ArrayList<>(items);
        this.filteredItems = items;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public FaqItem getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_help, parent, false);
        ((TextView) view.findViewById(R.id.tv_faq_title)).setText(getItem(position).title);
        ((TextView) view.findViewById(R.id.tv_faq_desc)).setText(getItem(position).desc);
        return view;
    }
}
