/*
 * Shows saved Route entries in a RecyclerView, one list_item_recorrido row per route with its
 * name, description, date and numeric id. A tap passes the route to the RouteSelectListener. A
 * long press records the row's position, and the holder then inflates the recorridos context menu.
 * The owning fragment reads that position back through getSelectedPosition when a menu item is
 * chosen, so the long press must come before the menu action.
 */
package com.solviza.moviltracinggps.ui;

import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.activities.MainActivity;
import com.solviza.moviltracinggps.model.Route;

import java.util.List;

public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder> {

    private final RouteListFragment.RouteSelectListener listener;
    private final List<Route> routes;
    /**
     * Last long-pressed row. It is 0 until a long press sets it and is not reset when the list
     * changes.
     */
    private int selectedPosition;

    public RouteAdapter(List<Route> items, RouteListFragment.RouteSelectListener listener) {
        this.routes = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_recorrido, parent, false);
        return new RouteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RouteViewHolder holder, int position) {
        // Kept on the holder so the click listener below sends the route bound to this view at the
        // time of the tap.
        holder.route = routes.get(position);
        holder.dateText.setText(routes.get(position).getDate());
        holder.descText.setText(routes.get(position).getDescription());
        holder.nameText.setText(routes.get(position).getName());
        // The id is an int, so it is turned into a string first, because setText with an int would
        // treat it as a string resource id.
        holder.routeIdText.setText(String.valueOf(routes.get(position).getId()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onRouteSelected(holder.route);
                }
            }
        });
        // Guarda la posicion pulsada para el menu contextual
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed, so the view goes on to show
                // the context menu registered in the holder's constructor.
                setSelectedPosition(holder.getAdapterPosition());
                return false;
            }
        });
    }

    /**
     * Read by RouteListFragment.onContextItemSelected to find which route a menu action applies
     * to.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public class RouteViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        public final View itemView;
        public final TextView nameText;
        public final TextView descText;
        public final TextView dateText;
        public final TextView routeIdText;

        public Route route;

        public RouteViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.tvNameRecorrido);
            descText = (TextView) itemView.findViewById(R.id.tvDescRecorrido);
            dateText = (TextView) itemView.findViewById(R.id.tvFechaGrabRecorrido);
            routeIdText = (TextView) itemView.findViewById(R.id.tvIdRutaMaster);
            // Registers the holder as the menu builder, so a long press on any row opens the same
            // menu.
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            // Inflates through the static MainActivity.activity reference. The chosen item is
            // handled in RouteListFragment.onContextItemSelected.
            MainActivity.activity.getMenuInflater().inflate(R.menu.recorridos, contextMenu);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameText.getText() + "'";
        }
    }
}
