/*
 * Binds CollectionItem paths to RecyclerView rows. Each row inflates collection_item, and Glide
 * loads the item's path into its image. Taps and long presses go to the ItemClickListener with the
 * holder's current adapter position. The list is shared with the caller, so changes to it need a
 * notify call before the view reflects them.
 */
package collection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrolia.faceswapeditoz.R;

import java.util.ArrayList;

/**
 * One row per saved picture; taps report the row's position.
 */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ItemHolder> {
    private final Context context;
    private final ArrayList<CollectionItem> items;
    private final ItemClickListener listener;

    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.collectionImage);
            // getAdapterPosition is read at tap time, so it follows inserts and removals. It can
            // be RecyclerView.NO_POSITION (-1) while a layout update is pending.
            itemView.setOnClickListener(view -> listener.onItemClick(view, getAdapterPosition()));
            itemView.setOnLongClickListener(view -> {
                listener.onItemLongClick(view, getAdapterPosition());
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            });
        }
    }

    public CollectionAdapter(Context context, ArrayList<CollectionItem> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.collection_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // Glide replaces any earlier request on the same recycled ImageView, so a stale picture
        // isn't shown in a reused row.
        Glide.with(context).load(items.get(position).getPath()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
