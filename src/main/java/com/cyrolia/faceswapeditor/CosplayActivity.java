/*
 * Shows eight themed entries in a two-column grid. On a tap, it opens CosplayEditActivity with the
 * entry's index under "List" and then finishes itself. loadItems builds the title and drawable
 * pairs and also publishes the same list as MyApplication.drawablePairs.
 */
package com.cyrolia.faceswapeditor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrolia.faceswapeditor.ads.MyApplication;
import com.cyrolia.faceswapeditoz.R;

import java.util.ArrayList;

public class CosplayActivity extends androidx.appcompat.app.AppCompatActivity {
    RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    CosplayAdapter adapter;
    ArrayList<Pair<String, Integer>> items = new ArrayList<>();

    private void openEditor(int position)
    {
        Intent intent = new Intent(getApplicationContext(), CosplayEditActivity.class);
        intent.putExtra("List", position);
        Log.e("Test", position + "");
        // With this flag, a result the editor sets goes to whoever started this activity, which
        // finishes right after.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    /**
     * Each pair's index is the "List" value CosplayEditActivity receives, so this order must match
     * its mapping from 0 (force) to 7 (pilot).
     */
    public void loadItems()
    {
        items = new ArrayList<>();
        items.add(new Pair<>("#force", R.drawable.force1));
        items.add(new Pair<>("#hero", R.drawable.hero2));
        items.add(new Pair<>("#horror", R.drawable.horror1));
        items.add(new Pair<>("#joker", R.drawable.joker1));
        items.add(new Pair<>("#king", R.drawable.king1));
        items.add(new Pair<>("#magician", R.drawable.magician1));
        items.add(new Pair<>("#movie", R.drawable.movie1));
        items.add(new Pair<>("#pilot", R.drawable.pilot1));

        MyApplication.drawablePairs = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cosplay);
        recyclerView = findViewById(R.id.rv_cosplay);

        layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        loadItems();

        adapter = new CosplayAdapter(this, (position)->openEditor(position), items);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }
}
