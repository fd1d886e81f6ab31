/*
 * Feeds a ListView with ContactInfo entries, reusing the route row layout. The name slot shows the
 * contact name, the description slot the coordinates text and the date slot the date and time.
 * Recycled rows skip only the inflation, and all three texts are always rewritten.
 */
package com.solviza.moviltracinggps.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.model.ContactInfo;

import java.util.ArrayList;

public class RouteAdapter extends BaseAdapter {

    private ArrayList<ContactInfo> routes;
    private Context context;

    public RouteAdapter(Context tContext, ArrayList<ContactInfo> tracks) {
        this.context = tContext;
        this.routes = tracks;
    }

    @Override
    public int getCount() {
        return routes.size();
    }

    @Override
    public Object getItem(int arg0) {
        return routes.get(arg0);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are just positions, so they shift when entries are added or removed.
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {

        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // layout de cada item
            view = inflater.inflate(R.layout.list_item_recorrido, parent, false);
        }

        TextView tvMasterId = (TextView) view.findViewById(R.id.tvIdRutaMaster);
        TextView tvName = (TextView) view.findViewById(R.id.tvNameRecorrido);
        TextView tvDesc = (TextView) view.findViewById(R.id.tvDescRecorrido);
        TextView tvFecha = (TextView) view.findViewById(R.id.tvFechaGrabRecorrido);

        // pos comes from the ListView and stays below getCount, so the lookup is in range while
        // the list is unchanged.
        ContactInfo c = routes.get(pos);

        tvName.setText(c.getContactName());
        tvDesc.setText(c.getCoordinatesText());
        tvFecha.setText(c.getDateTime());

        return view;

    }




}
