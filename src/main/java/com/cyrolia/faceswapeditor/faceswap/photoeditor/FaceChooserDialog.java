/*
 * Builds a dialog that shows an array of face bitmaps in a three-column grid and reports the
 * tapped cell to the calling activity. The activity is cast to FaceChooserListener and kept in a
 * static field, so it must implement that interface and is shared by every instance until
 * clearListener is called. All other inputs travel in the fragment arguments and are read back in
 * onCreateDialog. The flip button and the grid clicks share one FaceImageAdapter, whose flipped
 * flag is both what is drawn and what is reported.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyrolia.faceswapeditoz.R;

public final class FaceChooserDialog  extends DialogFragment {

    /**
     * Callback for a grid tap: position is the tapped cell's index in the images array, imageId
     * and faceId are the values passed to newInstance and returned unchanged, and flipped is the
     * adapter's mirror state at the moment of the tap.
     */
    public interface FaceChooserListener
    {
        void onFaceSelected(int position, int imageId, int faceId, boolean flipped);
    }

    /**
     * Static, so it outlives any one dialog and is overwritten by each buildInstance call; the
     * item click checks it for null so clearListener can detach the activity.
     */
    static FaceChooserListener listener;


    public static FaceChooserDialog newInstance(AppCompatActivity caller, Bitmap[] images, String dialogTitle, int imageid, int faceid)
    {
        return buildInstance(caller, images, dialogTitle, imageid, faceid);
    }




    /**
     * A caller that does not implement FaceChooserListener fails the cast, and the
     * ClassCastException is rethrown with the caller's toString in the message.
     */
    private static FaceChooserDialog buildInstance(AppCompatActivity caller, Bitmap[] images, String dialogTitle, int imageid, int faceid)
    {
        try{
            listener = (FaceChooserListener) caller;
            FaceChooserDialog instance = new FaceChooserDialog();
            Bundle args = new Bundle();
            args.putInt("imageid", imageid);
            args.putInt("faceid", faceid);
            args.putString("dialogtitle", dialogTitle);
            args.putParcelableArray("images", images);
            // Grid layout settings: three columns of 100 dp square cells.
            args.putInt("nCols", 3);
            args.putInt("gridSizeDP", 100);
            instance.setArguments(args);
            return instance;
        }
        catch(final ClassCastException e)
        {
            throw new ClassCastException(caller.toString() + " must implement DialogListenerImagePicker");
        }
    }






    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {

        final AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());

        String dialogTitle=getArguments().getString("dialogtitle");

        // The fallback values here only apply when an argument is missing; buildInstance always
        // stores all six keys.
        final int calleeImageId = getArguments().getInt("imageid", 0);
        final int faceId = getArguments().getInt("faceid", 0);
        final int nCols = getArguments().getInt("nCols", 3);
        final int gridSizeDP = getArguments().getInt("gridSizeDP", 150);

        // The parcelable array is cast back to Bitmap[] for the adapter.
        final Bitmap[] images=(Bitmap[])getArguments().getParcelableArray("images");


        // Get the layout inflater
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View root=inflater.inflate(R.layout.dialog_facechooser, null);

        builder.setView(root);

        // This single adapter is captured by both listeners below, so the flip toggle and the
        // click report always see the same flipped value.
        final FaceImageAdapter adapter=new FaceImageAdapter(getActivity(), images, gridSizeDP);

        GridView gridView = root.findViewById(R.id.grid_view_faces);


        Button flipButton=root.findViewById(R.id.buttonFlip);
        flipButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public final void onClick(final View v)
            {
                // Flipping only changes the flag; notifyDataSetChanged makes the grid call getView
                // again so every cell is redrawn mirrored or unmirrored.
                adapter.flipped = !adapter.flipped;
                adapter.notifyDataSetChanged();
            }
        });

        gridView.setNumColumns(nCols);


        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // Reports the adapter's current flip state, the tapped position, and the tapped
                // image and face this dialog was opened for.
                boolean flipped=adapter.flipped;
                if(listener!=null)listener.onFaceSelected(position, calleeImageId, faceId, flipped);
            }
        });


        builder.setTitle(dialogTitle);


        // The handler is empty; the AlertDialog negative button dismisses the dialog on its own.
        builder.setNegativeButton(R.string.dialog_btn_cancel,

                new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int id) {
                    }
                });
        return builder.create();
    }




    /**
     * Drops the static reference to the activity, after which grid taps report nothing.
     */
    public static void clearListener()
    {
        listener = null;
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                             Bundle savedInstanceState)
    {
        // Lets the dialog window size itself to its content instead of a fixed width.
        getDialog().getWindow().setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
