/*
 * Shows a list of phone numbers where each row can be edited in place, deleted, or dragged to a
 * new position. Saving a changed number replaces the entry and sends one SMS to Constants.phone.
 * That SMS carries Constants.uin and every number, and it sets Constants.requestType to match.
 * Deletes and dismisses send nothing. Rows matching either of the first two admin numbers get a
 * grey background, and once one admin row has been edited, later admin edits are refused while
 * isEdited stays true.
 */
package com.example.fireapp;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public class FireNumAdapter extends RecyclerView.Adapter<FireNumAdapter.ViewHolder> implements ItemTouchHelperAdapter
{
    /**
     * numList is the caller's list, not a copy, so saves, deletes and moves change it directly.
     * adminNumList starts empty, and only its first two entries are checked when marking admin
     * rows.
     */
    public ArrayList<String> numList,adminNumList;
    Context context;

    /**
     * A value of 1 builds "#S" messages and sets requestType 2. Any other value builds "#F"
     * messages and sets requestType 3.
     */
    int type;

    /**
     * isEdited turns true on the first admin-row edit and blocks later ones. isNumEdited marks
     * that a save or delete changed the list.
     */
    boolean isEdited = false, isNumEdited=false;
    /**
     * Records which admin entry, 0 or 1, the current edit started from, so the save can write the
     * new number into that slot.
     */
    int adminSlot = 0;

    public FireNumAdapter(ArrayList<String> list, Context mContext, int type) {
        adminNumList = new ArrayList<>();
        numList = list;
        context = mContext;
        this.type = type;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.num_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // numb is captured at bind time for the listeners. Moves call notifyItemChanged, so rows
        // rebind and this value follows the list.
        final String numb = numList.get(position);
        holder.number.setText(numb);

        if ((adminNumList.size() > 0 && numb.equals(adminNumList.get(0))) || (adminNumList.size() > 1 && numb.equals(adminNumList.get(1)))) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.lightGrey));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        holder.edit_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if((adminNumList.size() > 0 && numb.equals(adminNumList.get(0))) || (adminNumList.size() > 1 && numb.equals(adminNumList.get(1)))) {
                    if (isEdited) {
                        Toast.makeText(context, "Can't edit this admin number", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        isEdited = true;
                    }

                    // This is only reached for admin rows, so numb matches entry 0 or entry 1.
                    if(numb.equals(adminNumList.get(0))){
                        adminSlot = 0;
                    }else{
                        adminSlot=1;
                    }
                }
                holder.finalNum.setVisibility(View.GONE);
                holder.editableNum.setVisibility(View.VISIBLE);
                holder.editnum.setText(numList.get(holder.getAdapterPosition()));
                holder.editnum.requestFocus();
                holder.editnum.setSelection(holder.editnum.getText().length());
            }
        });

        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = holder.editnum.getText().toString().trim();

                // A save needs at least 10 characters after trimming and a non-empty
                // Constants.uin. Anything else only shows the toast and leaves the list alone.
                if (num.length() >= 10 && Constants.uin.length()>=1) {

                    // An unchanged number just closes the editor and sends no SMS.
                    if (numList.get(holder.getAdapterPosition()).equals(num)) {
                        holder.finalNum.setVisibility(View.VISIBLE);
                        holder.editableNum.setVisibility(View.GONE);
                        return;
                    }
                    isNumEdited=true;
                    // This check runs before the entry is replaced, while the list still holds the
                    // old number.
                    if (adminNumList.contains(numList.get(holder.getAdapterPosition()))) {
                        adminNumList.set(adminSlot, num);
                    }
                    // Removing and then inserting at the same index replaces the entry in place.
                    numList.remove(holder.getAdapterPosition());
                    numList.add(holder.getAdapterPosition(), num);
                    // Each number is followed by ";" and n is the count. For example, with numbers
                    // 1111111111 and 2222222222, uin AB and type 1, the message is
                    // "#S2AB,1111111111;2222222222;+*".
                    String allNum="";
                    for (int i = 0; i < numList.size(); i++) {
                        allNum+=numList.get(i) +";";
                    }
                    int n=numList.size();
                    String msg;
                    if (type==1) {
                        msg = "#S"+n+Constants.uin +","+allNum+"+*";
                        Constants.requestType=2;
                    } else {
                        msg = "#F"+n+Constants.uin +","+allNum+"+*";
                        Constants.requestType=3;
                    }

                    SmsManager smsManager = SmsManager.getDefault();
                    Log.d("TAG", "onClick: "+msg);
                    smsManager.sendTextMessage(Constants.phone,null,msg,null,null);
                    notifyItemChanged(holder.getAdapterPosition());
                    holder.finalNum.setVisibility(View.VISIBLE);
                    holder.editableNum.setVisibility(View.GONE);

                } else {
                    Toast.makeText(context, "Please enter valid number", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.finalNum.setVisibility(View.VISIBLE);
                holder.editableNum.setVisibility(View.GONE);
            }
        });

        holder.delete_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNumEdited=true;
                // Deleting sends no SMS; it only shrinks the list and sets requestType to 4.
                numList.remove(holder.getAdapterPosition());
                Constants.requestType=4;
                notifyItemRemoved(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return numList.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        try
        {
            // Any exception, such as an out-of-range index, is caught and reported by returning
            // false.
            Collections.swap(numList, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            // This is read after the swap, so cFrom, the moved item, now sits at toPosition.
            String cFrom = numList.get(toPosition);
            String cTo = numList.get(fromPosition);

            if (adminNumList.contains(cFrom)){
                Toast.makeText(context, "This is admin number",Toast.LENGTH_SHORT).show();
            }

            Log.d("TAG", "onItemMove: items from:- " + cFrom + "\t to:- " + cTo);
            Log.d("TAG", "onItemMove: pos from:- " + fromPosition + "\t to:- " + toPosition);
            // Both rows rebind so their backgrounds and captured numbers match their new places.
            notifyItemChanged(fromPosition);
            notifyItemChanged(toPosition);
            return true;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public void onItemDismiss(int position)
    {
        // Unlike the delete icon, a dismiss leaves isNumEdited and requestType unchanged.
        numList.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * Each row holds a display layout (finalNum) and an edit layout (editableNum), and the click
     * handlers show one while hiding the other.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView number;
        ImageView edit_img,delete_img , add , cancel;
        LinearLayout finalNum , editableNum;
        EditText editnum;

        public ViewHolder(View itemView) {
            super(itemView);

            number= itemView.findViewById(R.id.num);
            edit_img = itemView.findViewById(R.id.edit_view);
            delete_img = itemView.findViewById(R.id.delete_view);
            finalNum = itemView.findViewById(R.id.numfinal);
            editableNum = itemView.findViewById(R.id.numeditable);
            editnum = itemView.findViewById(R.id.edit_num);
            add = itemView.findViewById(R.id.add_num);
            cancel = itemView.findViewById(R.id.cancel_num);
        }
    }
}
