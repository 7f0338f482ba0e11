/*
 * Adapts a list of ShareContact to a ListView with the platform's two-line row layout, inflating a
 * row only when no recycled view is given.
 */
package com.telmevik.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmevik.android.models.ShareContact;

import java.util.List;

/**
 * Shows each contact's name above its address; getItem gives the ShareContact of a row.
 */
public class ShareContactsListViewAdapter extends BaseAdapter {

    /**
     * Held by reference: changes to the caller's list show after notifyDataSetChanged.
     */
    private List<ShareContact> shareContacts;
    private Context context;

    public ShareContactsListViewAdapter(List<ShareContact> shareContacts, Context context) {
        this.shareContacts = shareContacts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return shareContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return shareContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is; both of its text views are overwritten below, so no
        // old contact shows through.
        if (view == null) {
            // Passing parent with attachToRoot false gives the row the list's layout params
            // without adding it to the parent here.
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ShareContact currentContact = shareContacts.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(currentContact.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(currentContact.getEmail());
        return view;
    }
}
