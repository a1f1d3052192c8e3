/*
 * Supplies a list view with help topics: each row is the item_ayuda layout showing one Ayuda's
 * title, and the row's item id is that entry's own id rather than its position.
 */
package com.jalrivia.byechat.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrivia.byechat.Models.Ayuda;
import com.jalrivia.byechat.R;

import java.util.List;

public class AyudaAdapter extends BaseAdapter {


    Context context;
    List<Ayuda> ayudaList;


    public AyudaAdapter(Context context, List<Ayuda> ayudaList) {
        this.context = context;
        this.ayudaList = ayudaList;
    }

    @Override
    public int getCount() {
        return this.ayudaList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.ayudaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return this.ayudaList.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Every call inflates a fresh row without a parent and ignores the recycled view passed
        // in, so the returned row never reuses earlier widgets.
        view = LayoutInflater.from(this.context).inflate(R.layout.item_ayuda,null);
        TextView textViewTitle = view.findViewById(R.id.txt_title);

        textViewTitle.setText(this.ayudaList.get(position).getTitle().toString());

        return view;
    }
}
