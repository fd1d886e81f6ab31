package com.solviza.moviltracinggps.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.content.ItemCatalog;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnContactoInteractionListener}
 * interface.
 */
public class ContactoListFragment extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreate; both must use this same string.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int columnCount = 1;
    private OnContactoInteractionListener listener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ContactoListFragment() {
    }

    @SuppressWarnings("unused")
    public static ContactoListFragment newInstance(int columnCount) {
        // Settings travel in the arguments Bundle so a fragment rebuilt through the empty
        // constructor gets them back.
        ContactoListFragment fragment = new ContactoListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails here, before a view
        // is created.
        if (context instanceof OnContactoInteractionListener) {
            listener = (OnContactoInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListadoFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key reads as 0, which, like 1, gives a single-column list.
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacto_item, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            // listener was set in onAttach, which runs before onCreateView, so the adapter does
            // not receive null from here.
            recyclerView.setAdapter(new ContactAdapter(ItemCatalog.items, listener));
        }
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached activity.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnContactoInteractionListener {
        void onContactoSelected(ItemCatalog.Item item);
    }
}
