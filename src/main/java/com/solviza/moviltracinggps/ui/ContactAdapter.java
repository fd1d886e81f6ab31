/*
 * Shows a list of ItemCatalog.Item entries in a RecyclerView, one fragment_contactos row per item
 * with its id and title. It passes the item of a tapped row to the listener. The adapter keeps the
 * caller's list itself rather than a copy, so the row count and bound data follow whatever that
 * list holds when RecyclerView next asks.
 */
package com.solviza.moviltracinggps.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.content.ItemCatalog;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ItemCatalog.Item} and makes a call to the
 * specified {@link ContactoListFragment.OnContactoInteractionListener}.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    private final List<ItemCatalog.Item> contacts;
    private final ContactoListFragment.OnContactoInteractionListener listener;

    /**
     * The listener may be null, and taps are then ignored.
     */
    public ContactAdapter(List<ItemCatalog.Item> items, ContactoListFragment.OnContactoInteractionListener listener) {
        this.contacts = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_contactos, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, int position) {
        // Stores the item on the holder so the click handler reports the item last bound to this
        // recycled view, not one from an earlier bind.
        holder.contact = contacts.get(position);
        holder.idText.setText(contacts.get(position).id);
        holder.contentText.setText(contacts.get(position).title);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes a tap do nothing.
                if (null != listener) {
                    listener.onContactoSelected(holder.contact);
                }
            }
        });
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView idText;
        public final TextView contentText;
        public ItemCatalog.Item contact;

        public ContactViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The ids R.id.id and R.id.content must exist in fragment_contactos, or these fields
            // are null and setText in onBindViewHolder throws.
            idText = (TextView) itemView.findViewById(R.id.id);
            contentText = (TextView) itemView.findViewById(R.id.content);
        }

        @Override
        public String toString() {
            // Appends the shown title so the holder can be told apart in log output.
            return super.toString() + " '" + contentText.getText() + "'";
        }
    }
}
