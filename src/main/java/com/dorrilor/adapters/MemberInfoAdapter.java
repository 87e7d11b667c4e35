/*
 * Lists member detail rows, each showing a model's title and status text. A tap on a row passes
 * that row's position to an optional click listener. The list passed in is held by reference, so
 * later changes to it show up once the adapter is notified.
 */
package com.dorrilor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrilor.R;
import com.dorrilor.models.MemberInfoModel;

import java.util.List;

public class MemberInfoAdapter extends RecyclerView.Adapter<MemberInfoAdapter.RowHolder> {

    private List<MemberInfoModel> mList;
    private Context context;
    /**
     * Optional. It stays null until setOnClickListener is called, and taps are ignored while it is
     * null.
     */
    private onClickListener onClickListener;

    public MemberInfoAdapter(Context context, List<MemberInfoModel> mList){
        this.context = context;
        this.mList = mList;
    }

    public void setOnClickListener(MemberInfoAdapter.onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public MemberInfoAdapter.RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_detail_info, parent, false);
        return new MemberInfoAdapter.RowHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, final int position) {
        // Title and status are set on every bind, so a recycled row never keeps the previous
        // model's text.
        final MemberInfoModel model = mList.get(position);
        holder.TxtTitle.setText(model.getTitle());
        holder.TxtStatus.setText(model.getStatus());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured position is the one from this bind, so the list must be rebound
                // after it changes for the listener to get the right index.
                if (onClickListener != null) {
                    onClickListener.setOnItemClickListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class RowHolder extends RecyclerView.ViewHolder {
        TextView TxtTitle, TxtStatus;
        RowHolder(View itemView) {
            super(itemView);
            TxtTitle = itemView.findViewById(R.id.TxtTitle);
            TxtStatus = itemView.findViewById(R.id.TxtStatus);
        }
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface onClickListener {
        void setOnItemClickListener(int position);
    }
}
