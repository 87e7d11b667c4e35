/*
 * Lists account info settings as rows that pair a title with its current value, and lets the user
 * change a value from a popup menu. A row tap opens popupMenu with the choices in
 * Constants.arrInfoSettings. Picking one writes its title to the row's value label and into the
 * model at that row's position in mList. The models in the list the adapter was built with
 * therefore carry the new choices.
 */
package com.dorrilor.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrilor.R;
import com.dorrilor.models.GeneralInfoAccModel;
import com.dorrilor.utils.Constants;
import com.dorrilor.utils.Utilities;

import java.util.List;

public class GeneralAccInfoAdapter extends RecyclerView.Adapter<GeneralAccInfoAdapter.RowHolder> {
    public interface onClickListener {
        public void setOnItemClickListener(View view, int position);
    }
    private onClickListener onClickListener;
    public void setOnClickListener(onClickListener onClickListener) {
        this.onClickListener =  onClickListener;
    }

    private Context context;
    private List<GeneralInfoAccModel> mList;

    public GeneralAccInfoAdapter(Context context, List<GeneralInfoAccModel> mList) {
        this.context = context;
        this.mList = mList;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_general_info_acc_settings, parent, false);
        return new RowHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final RowHolder holder, final int position) {
        final GeneralInfoAccModel generalInfoAccModel = mList.get(position);

        holder.TxtTitle.setText(generalInfoAccModel.getTitle());
        holder.TxtSettingTitle.setText(generalInfoAccModel.getSettingTitle());

        holder.LayParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Any exception from building or showing the menu, including a failed cast
                    // when context is not an Activity, is printed and the tap has no further
                    // effect.
                    popupMenu(v, context, holder.TxtSettingTitle, Constants.arrInfoSettings, position);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class RowHolder extends RecyclerView.ViewHolder {
        LinearLayout LayParent;
        TextView TxtTitle, TxtSettingTitle;

        RowHolder(View itemView) {
            super(itemView);
            LayParent = itemView.findViewById(R.id.LayParent);
            TxtTitle = itemView.findViewById(R.id.TxtTitle);
            TxtSettingTitle = itemView.findViewById(R.id.TxtSettingTitle);
        }
    }

    // Popup Menu
    public void popupMenu(View v, final Context context, final TextView textView, final String[] arr, final int position) throws Exception {
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The item title is the chosen value itself; every item is added with id 1, so the
                // title is the only thing that tells the choices apart.
                String selectedVal = item.getTitle().toString();
                textView.setText(selectedVal);

                // The model at the bound position is changed in place, and the set call stores
                // that same object back at its index.
                GeneralInfoAccModel generalInfoAccModel = mList.get(position);
                generalInfoAccModel.setSettingTitle(selectedVal);
                mList.set(position, generalInfoAccModel);

                // Returning false reports the click to the menu as not handled.
                return false;
            }
        });

        // Adds one menu item per string in arr, in array order.
        for (String item : arr){
            popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, item);
        }

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs inside runOnUiThread; because the click handler is already on the UI
                // thread, this runs at once, so every item has its font before show() is called.
                for (int i = 0; i < popupMenu.getMenu().size(); i++) {
                    Utilities.applyFontToMenuItem(popupMenu.getMenu().getItem(i), context);
                }
            }
        });

        popupMenu.show();
    }
}
