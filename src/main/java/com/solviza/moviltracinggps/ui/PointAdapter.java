/*
 * Lists recorded GpsFrame points in a RecyclerView using the list_item2 row. Each row shows the
 * frame's date-time, "latitude - longitude", its record date, and a marker icon chosen from the
 * frame's event code. A tap hands the bound frame to the listing listener, or logs the row
 * position when no listener is set. The adapter keeps the caller's ArrayList, so changes to it
 * appear once RecyclerView rebinds.
 */
package com.solviza.moviltracinggps.ui;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.model.GpsFrame;
import com.solviza.moviltracinggps.ui2.Utils;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display a {@link GpsFrame} and makes a call to the
 * specified {@link ListadoFragment.OnListadoInteractionListener}.
 */
public class PointAdapter extends RecyclerView.Adapter<PointAdapter.PointViewHolder>{

    /**
     * The caller's list, shared rather than copied, and indexed directly by row position.
     */
    private final ArrayList<GpsFrame> items;
    private final ListadoFragment.OnListadoInteractionListener listener;


    public PointAdapter(ArrayList<GpsFrame> items, ListadoFragment.OnListadoInteractionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item2, parent, false);
        return new PointViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PointViewHolder holder, int position) {
        // The frame is kept on the holder so the click handler, created on each bind, sends the
        // frame currently shown in this recycled view.
        holder.point = items.get(position);
        holder.nameText.setText(items.get(position).getDateTime());
        // Joins the two coordinate texts with " - ", so latitude 40.4 and longitude -3.7 show as
        // "40.4 - -3.7".
        holder.positionText.setText(items.get(position).getLatitude().toString() + " - " + items.get(position).getLongitude().toString());
        holder.dateText.setText(items.get(position).getRecordDate());

        // Icono segun el tipo de trama
        int marker = items.get(position).getEvent();
        // Event codes map to icons: the green state to verde2, red to rojo and fuchsia to fucsia.
        // Any other code also gets verde2, so a recycled view never keeps the icon of the row it
        // showed before.
        if (marker == Utils.STATE_VERDE) {
            holder.markerIcon.setImageResource(R.mipmap.verde2);
        } else if (marker == Utils.STATE_ROJO) {
            holder.markerIcon.setImageResource(R.mipmap.rojo);
        } else if (marker == Utils.STATE_FUCSIA) {
            holder.markerIcon.setImageResource(R.mipmap.fucsia);
        } else {
            holder.markerIcon.setImageResource(R.mipmap.verde2);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, the frame goes to onRecorridoSelected; without one, the tap is
                // only logged.
                if (null != listener) {
                    listener.onRecorridoSelected(holder.point);
                }
                else{
                    // getAdapterPosition gives the row's current position, which can differ from
                    // the bind-time position if the list has changed since.
                    Log.d("listadoFragment","Listener NULO :" + holder.getAdapterPosition());

                }
            }
        });
    }

    public class PointViewHolder extends RecyclerView.ViewHolder{
        public final View itemView;
        public final TextView nameText;
        public final TextView positionText;
        public final TextView dateText;
        public final ImageView markerIcon;
        public GpsFrame point;

        public PointViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Each of these ids must exist in list_item2, or the field is null and binding throws.
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            positionText = (TextView) itemView.findViewById(R.id.tvPos);
            dateText = (TextView) itemView.findViewById(R.id.tvFechaGrab);
            markerIcon = (ImageView) itemView.findViewById(R.id.ivMarkerTrama);
        }
        @Override
        public String toString() {
            // Adds the shown date-time text to the default description for log output.
            return super.toString() + " '" + nameText.getText() + "'";
        }
    }
}
