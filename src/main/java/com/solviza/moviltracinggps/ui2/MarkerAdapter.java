/*
 * Feeds a ListView with GPS frames, one row per GpsFrame. Each row shows the frame's time, its
 * coordinates, its record date and an icon chosen from its event code. Rows are recycled, so every
 * call rewrites all three texts and the icon.
 */
package com.solviza.moviltracinggps.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.model.GpsFrame;

import java.util.List;

public class MarkerAdapter extends BaseAdapter {
    private List<GpsFrame> markers;
    private Context context;

    public MarkerAdapter(Context tContext, List<GpsFrame> tracks) {
        this.context = tContext;
        this.markers = tracks;
    }

    @Override
    public int getCount() {
        return markers.size();
    }

    @Override
    public Object getItem(int arg0) {
        return markers.get(arg0);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {

        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // layout de cada item
            view = inflater.inflate(R.layout.list_item2, parent, false);
        }

        ImageView ivMarker = (ImageView) view.findViewById(R.id.ivMarkerTrama);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvPosicion = (TextView) view.findViewById(R.id.tvPos);
        TextView tvFecha = (TextView) view.findViewById(R.id.tvFechaGrab);

        GpsFrame c = markers.get(pos);

        tvName.setText(c.getDateTime());
        // Latitude and longitude are objects here, so a frame missing either one throws; the text
        // reads "lat - lon".
        tvPosicion.setText(c.getLatitude().toString() + " - " + c.getLongitude().toString());
        tvFecha.setText(c.getRecordDate());

        int tipoMarker = c.getEvent();

        // Every branch sets an image, so a recycled row never keeps the previous frame's icon.
        // STATE_ROJO and STATE_FUCSIA get their own icons, while STATE_VERDE and any other code,
        // e.g. 2, use verde2.
        if(tipoMarker == Utils.STATE_VERDE) ivMarker.setImageResource(R.mipmap.verde2);
            else if(tipoMarker == Utils.STATE_ROJO) ivMarker.setImageResource(R.mipmap.rojo);
            else if(tipoMarker == Utils.STATE_FUCSIA) ivMarker.setImageResource(R.mipmap.fucsia);
            else ivMarker.setImageResource(R.mipmap.verde2);


        return view;

    }




}
