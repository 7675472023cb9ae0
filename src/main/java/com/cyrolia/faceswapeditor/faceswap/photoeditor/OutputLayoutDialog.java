/*
 * Builds a dialog that offers four output layouts as clickable thumbnails of two bitmaps and
 * reports the chosen layout index to the calling activity. The activity is cast to
 * OutputLayoutListener and held in a static field shared by all instances until clearListener; the
 * bitmaps and a fixed caller id travel in the fragment arguments. Two layouts use one thumbnail
 * each and two use a pair, where either image of the pair reports the same index.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyrolia.faceswapeditoz.R;

public final class OutputLayoutDialog extends DialogFragment {

    public interface OutputLayoutListener
    {
        /**
         * layoutIndex runs from 0 to 3; callerID is the value stored in the arguments by
         * newInstance.
         */
        void onLayoutChosen(int layoutIndex, int callerID);
    }

    /**
     * Static, so it is shared by every instance and replaced by each newInstance call.
     */
    static OutputLayoutListener listener;


    /**
     * A caller that does not implement OutputLayoutListener fails the cast, and the
     * ClassCastException is rethrown with the caller's toString in the message.
     */
    public static OutputLayoutDialog newInstance(AppCompatActivity caller, Bitmap image1, Bitmap image2)
    {
        try{
            listener = (OutputLayoutListener) caller;
            OutputLayoutDialog instance = new OutputLayoutDialog();
            Bundle args = new Bundle();
            // A fixed id, returned unchanged with each choice.
            args.putInt("callerid", 9157);
            args.putParcelable("image1", image1);
            args.putParcelable("image2", image2);
            instance.setArguments(args);
            return instance;
        }
        catch(final ClassCastException e)
        {
            throw new ClassCastException(caller.toString() + " must implement Dialog_OutputLayout_Listener");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final int callerID = getArguments().getInt("callerid");
        Bitmap image1=getArguments().getParcelable("image1");
        Bitmap image2=getArguments().getParcelable("image2");



        // Get the layout inflater
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View root=inflater.inflate(R.layout.dialog_outputlayout, null);
        builder.setView(root);

        ImageView thumb1=root.findViewById(R.id.thumb1);
        ImageView thumb2=root.findViewById(R.id.thumb2);
        ImageView thumb3a=root.findViewById(R.id.thumb3a);
        ImageView thumb3b=root.findViewById(R.id.thumb3b);
        ImageView thumb4a=root.findViewById(R.id.thumb4a);
        ImageView thumb4b=root.findViewById(R.id.thumb4b);

        // Layout 0 is shown by the first image alone and layout 1 by the second alone.
        thumb1.setImageBitmap(image1);
        thumb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onLayoutChosen(0, callerID);
            }
        });
        thumb2.setImageBitmap(image2);
        thumb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onLayoutChosen(1, callerID);
            }
        });
        // Layout 2 pairs the first image with the second; tapping either reports 2.
        thumb3a.setImageBitmap(image1);
        thumb3a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onLayoutChosen(2, callerID);
            }
        });
        thumb3b.setImageBitmap(image2);
        thumb3b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onLayoutChosen(2, callerID);
            }
        });
        // Layout 3 is the same pair in reverse order, second image then first; tapping either
        // reports 3.
        thumb4a.setImageBitmap(image2);
        thumb4a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onLayoutChosen(3, callerID);
            }
        });
        thumb4b.setImageBitmap(image1);
        thumb4b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onLayoutChosen(3, callerID);
            }
        });


        builder.setTitle(R.string.dialog_outputlayout_title);

        // The handler is empty; the AlertDialog negative button dismisses the dialog on its own.
        builder.setNegativeButton(R.string.dialog_btn_cancel,

                new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int id) {
                    }
                });

        return builder.create();
    }


    /**
     * Drops the static reference to the activity.
     */
    public static void clearListener()
    {
        listener = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState)
    {
        // Lets the dialog window size itself to the thumbnails instead of a fixed width.
        getDialog().getWindow().setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
