/*
 * Provides one row per message model, but binding only attaches a tap handler that passes the row
 * position to an optional listener. No field of the model is read, so the list only sets how many
 * rows appear.
 */
package com.dorrilor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrilor.R;
import com.dorrilor.models.MessagesModel;

import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.RowHolder> {

    private List<MessagesModel> mList;
    private Context context;
    private onClickListener onClickListener;

    public MessagesAdapter(Context context, List<MessagesModel> mList){
        this.context = context;
        this.mList = mList;
    }

    public void setOnClickListener(onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messages, parent, false);
        return new RowHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, final int position) {
        // The captured position comes from this bind, so the list must be rebound after it
        // changes. Taps are ignored while no listener is set.
        holder.LayParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null){
                    onClickListener.setOnItemClickListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class RowHolder extends RecyclerView.ViewHolder{
        LinearLayout LayParent;
        RowHolder(View itemView) {
            super(itemView);
            LayParent = itemView.findViewById(R.id.LayParent);
        }
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface onClickListener {
        void setOnItemClickListener(int position);
    }
}
