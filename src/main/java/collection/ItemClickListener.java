/*
 * Receives row taps and long presses with the adapter position that CollectionAdapter reads when
 * the touch happens.
 */
package collection;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
