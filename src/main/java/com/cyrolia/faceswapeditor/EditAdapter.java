/*
 * Shows an array of drawable resource ids as edit_item images and reports the id of a tapped
 * image, not its position, to OnEditClickListener. The item count is the array's length, so the
 * array must be non-null.
 */
package com.cyrolia.faceswapeditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrolia.faceswapeditoz.R;

public class EditAdapter extends RecyclerView.Adapter<EditAdapter.EditHolder> {
    Context context;
    public int resIds[];
    OnEditClickListener listener;

    public interface OnEditClickListener
    {
        void onOptionClick(int resId);
    }

    public class EditHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View root;

        public EditHolder(View v)
        {
            super(v);
            image = v.findViewById(R.id.iv_item);
            root = v;
        }
    }

    public EditAdapter(Context context, OnEditClickListener listener, int resIds[])
    {
        this.context = context;
        this.listener = listener;
        this.resIds = resIds;
    }

    @Override
    public int getItemCount() {
        return resIds.length;
    }

    @Override
    public void onBindViewHolder(@NonNull EditHolder holder, int position) {
        holder.image.setImageResource(resIds[position]);
        // Only the image view takes the click, unlike CosplayAdapter, which listens on the whole
        // row.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the id with the position captured at bind time, so CosplayEditActivity
                // gets a resource id it can show directly.
                listener.onOptionClick(resIds[position]);
            }
        });
    }

    @NonNull
    @Override
    public EditHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.edit_item, parent, false);
        return new EditHolder(view);

    }
}
