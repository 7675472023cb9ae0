/*
 * Binds each title and drawable pair to a cosplay_item row, and a click anywhere on the row
 * reports the bound position to the listener. The adapter keeps the caller's list reference, so
 * getItemCount follows whatever that list holds.
 */
package com.cyrolia.faceswapeditor;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrolia.faceswapeditoz.R;

import java.util.ArrayList;

public class CosplayAdapter extends RecyclerView.Adapter<CosplayAdapter.CosplayHolder> {
    Context context;
    ArrayList<Pair<String, Integer>> items;
    OnItemClickListener listener;

    /**
     * Receives the adapter position of a tapped row; CosplayActivity uses it as the theme index.
     */
    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    public class CosplayHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView titleText;
        View root;

        public CosplayHolder(View itemView)
        {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_image);
            titleText = itemView.findViewById(R.id.tv_title);
            root = itemView;
        }
    }

    public CosplayAdapter(Context context, OnItemClickListener listener, ArrayList<Pair<String, Integer>> items)
    {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CosplayHolder holder, int position) {
        holder.titleText.setText(items.get(position).first);
        holder.thumbnail.setImageResource(items.get(position).second);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position captured when this row was bound; each rebind replaces the
                // listener on the recycled view.
                listener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public CosplayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the view itself; parent still supplies
        // the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.cosplay_item, parent, false);
        return new CosplayHolder(view);

    }
}
