/*
 * Shows an editable list of phone numbers, one row per entry in the caller's list, which the
 * adapter stores rather than copies. Each row's text field writes every change straight back to
 * its list slot through a watcher kept on the holder. The cancel icon removes the row's entry and
 * then tells the optional RecyclerviewItemClick listener.
 */
package com.example.fireapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AddNumAdapter extends RecyclerView.Adapter<AddNumAdapter.ViewHolder> {

    /**
     * The caller's own list, so both typing and removals here change it directly.
     */
    private ArrayList<String> numbersList;
    private RecyclerviewItemClick recyclerviewItemClick;


    public AddNumAdapter(ArrayList<String> list) {
        numbersList = list;
    }

    public void setRecyclerviewItemClick(RecyclerviewItemClick recyclerviewItemClick) {
        this.recyclerviewItemClick = recyclerviewItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_number, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // A bind shows the row's entry, or "+91" while it is empty, with the cursor at the end, so
        // typing appends after the prefix. The previous bind's watcher goes first, so it does not
        // write this text into the list.
        holder.edtNumber.removeTextChangedListener(holder.watcher);
        holder.edtNumber.setText(numbersList.get(position).isEmpty() ? "+91" : numbersList.get(position));
        holder.edtNumber.setSelection(holder.edtNumber.getText().length());

        // Added after setText, so the text set above is not written into the list by this
        // watcher.
        holder.edtNumber.addTextChangedListener(holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The holder's current adapter position is used instead of the bound position,
                // because removals above this row shift it without a rebind.
                numbersList.set(holder.getAdapterPosition(),editable.toString());
            }
        });

        holder.imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is removed before the listener is called, so the listener already sees
                // the shorter list.
                numbersList.remove(holder.getAdapterPosition());
                notifyItemRemoved(holder.getAdapterPosition());
                if (recyclerviewItemClick!=null) {
                    recyclerviewItemClick.onItemClick();
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return numbersList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private EditText edtNumber;
        private ImageView imgCancel;
        /**
         * Kept on the holder so the next bind can remove it. Without that, each rebind of a
         * recycled holder would stack another watcher on the same field.
         */
        private TextWatcher watcher;

        public ViewHolder(View itemView) {
            super(itemView);

            imgCancel= itemView.findViewById(R.id.imgCancel);
            edtNumber= itemView.findViewById(R.id.edtNumber);

        }
    }
}
