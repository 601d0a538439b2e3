package com.melvolor.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Abstract list adapter.
 */
public abstract class BaseMelvolorAdapter<T> extends ArrayAdapter<T> {
    private LayoutInflater inflater;

    public BaseMelvolorAdapter(Context context) {
        super(context, 0);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public BaseMelvolorAdapter(Context context, List<T> data){
        super(context, 0, data);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Get the LayoutInflater obtained from the adapter's context
     * @return  the context's layout inflater
     */
    public LayoutInflater getInflater(){
        return inflater;
    }

    /**
     * Populate a view's layout
     * @param position      position in the list
     * @param convertView   view being used
     * @param parent        parent view
     * @return              populated view
     */
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
