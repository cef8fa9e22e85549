/*
 * Shows a list of DrainageFragment.AppModel entries in a RecyclerView, one inflated row per entry,
 * and reports row taps to a RecycleViewCallback. onCreateViewHolder stores the parent's Context,
 * and onBindViewHolder later needs it to load icons, so binding relies on a holder having been
 * created first. Each bound row's root view carries its adapter position as a tag. The single
 * shared click listener reads that tag back to tell the callback which entry was tapped.
 */
package com.torvoro.baselibrary.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvoro.baselibrary.R;

import java.util.List;

public class DraAdapter extends RecyclerView.Adapter<DraAdapter.ItemHolder> {
    /**
     * Held by reference, not copied, so the owner can change the entries in place and then call
     * notifyDataSetChanged.
     */
    private List<DrainageFragment.AppModel> cacheDatas;
    /**
     * May be null; taps are then ignored by itemclick.
     */
    private RecycleViewCallback itemCallback;
    private Context context;

    public DraAdapter(List<DrainageFragment.AppModel> usefulPak) {
        cacheDatas = usefulPak;
    }

    @NonNull
    @Override
    public DraAdapter.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder, which loads icons through this context's PackageManager.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_dra, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DraAdapter.ItemHolder holder, int position) {
        DrainageFragment.AppModel model = cacheDatas.get(position);
        if (model != null) {
            // The position is stored so itemclick can tell which entry a tap belongs to; it is set
            // again on every bind because holders are reused for other rows.
            holder.item_dra_root.setTag(position);
            holder.item_dra_descripe.setText(model.description);
            holder.item_dra_name.setText(model.appName);
            // appStatue 0 gets the download label and background; any other value gets the second
            // label and background.
            if(model.appStatue==0){
                holder.item_dra_statue.setText("立即下载");
                holder.item_dra_statue.setBackgroundResource(R.drawable.base_dra_download);
            }else{
                holder.item_dra_statue.setText("立即体验");
                holder.item_dra_statue.setBackgroundResource(R.drawable.base_dra_tiyan);
            }
            // A zero icon id means no icon is known, so the image view is left as it is. The id is
            // the installed package's own resource, so it is resolved in that package.
            if (model.appIcon!=0){
                holder.item_dra_icon.setImageDrawable(context.getPackageManager().getDrawable(model.mainAct, model.appIcon, null));
            }
        }
    }

    @Override
    public int getItemCount() {
        return cacheDatas.size();
    }

    public void setItemCallback(RecycleViewCallback itemCallback) {
        this.itemCallback = itemCallback;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        public TextView item_dra_statue;
        public TextView item_dra_descripe;
        public TextView item_dra_name;
        public ImageView item_dra_icon;
        public RelativeLayout item_dra_root;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            item_dra_statue = itemView.findViewById(R.id.item_dra_statue);
            item_dra_descripe = itemView.findViewById(R.id.item_dra_descripe);
            item_dra_name = itemView.findViewById(R.id.item_dra_name);
            item_dra_icon = itemView.findViewById(R.id.item_dra_icon);
            item_dra_root = itemView.findViewById(R.id.item_dra_root);
            // itemclick is a field initializer, so it is already set when the first holder is
            // built; every holder shares this one listener.
            item_dra_root.setOnClickListener(itemclick);
        }
    }

    private View.OnClickListener itemclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemCallback != null) {
                // The tag is the position set in onBindViewHolder, e.g. tapping the third row
                // gives 2.
                int pos = (int) v.getTag();
                itemCallback.onItemClickPosition(pos, v);
            }
        }
    };


}
