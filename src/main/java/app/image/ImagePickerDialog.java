/*
 * Shows a grid of image files in a dialog and reports the tapped position to the activity that
 * created it. createInstance casts the activity to ImagePickerListener and stores it in a static
 * field. It then packs the file list, title, caller id, grid settings and scale type into the
 * fragment arguments. onCreateDialog reads them back to build a GridView with a GridImageAdapter
 * inside an AlertDialog. clearListener drops the stored activity reference.
 */
package app.image;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView.ScaleType;

import com.cyrolia.faceswapeditoz.R;

public final class ImagePickerDialog extends DialogFragment
{
	
public interface ImagePickerListener{
	public void onImageSelected(int selIndex, int callerID);
}

/**
 * Static, so it is shared by every instance and is not restored from the arguments; taps while it
 * is null are ignored.
 */
static ImagePickerListener listener;


public static void clearListener()
{listener = null;}


public static ImagePickerDialog newInstance(androidx.appcompat.app.AppCompatActivity activity, String[] fileList,  String title, int callerID)
{
return createInstance(activity, fileList, title, callerID, ScaleType.CENTER_CROP);
}


private  static ImagePickerDialog createInstance(androidx.appcompat.app.AppCompatActivity activity, String[] fileList, 
												String title, int callerID, ScaleType scaleType)
{

try{
listener = (ImagePickerListener)activity;

}
catch (ClassCastException e) {
// The rethrown message includes the activity's description, so the failure names the activity.
throw new ClassCastException(activity.toString()
        + " must implement DialogListenerImagePicker");
}

ImagePickerDialog dialog = new ImagePickerDialog();

// Supply the dialog parameters as arguments.
Bundle args = new Bundle();
args.putInt("callerid", callerID);
args.putString("dialogtitle", title);
args.putStringArray("filelist", fileList);
// Two columns of 150 x 150 cells are fixed here; onCreateDialog uses 3 columns only when this
// argument is absent.
args.putInt("nCols", 2);
args.putInt("gridWidthDP", 150);
args.putInt("gridHeightDP", 150);
// Stored by ordinal and turned back with ScaleType.values(), so both ends rely on the same enum
// order.
args.putInt("scaletype", scaleType.ordinal());

dialog.setArguments(args);


return dialog;
}

@Override
public Dialog onCreateDialog(Bundle savedInstanceState) {

	  androidx.appcompat.app.AlertDialog.Builder builder = new 	androidx.appcompat.app.AlertDialog.Builder(getActivity());
	String[] fileList = getArguments().getStringArray("filelist"); 
    String title = getArguments().getString("dialogtitle");
    int callerID = getArguments().getInt("callerid", 0);
    int gridCols = getArguments().getInt("nCols", 3);
    int gridWidthDP = getArguments().getInt("gridWidthDP", 150);
    int gridHeightDP = getArguments().getInt("gridHeightDP", 150);
    ScaleType scaleType = ScaleType.values()[getArguments().getInt("scaletype")];

    
    // Get the layout inflater
    LayoutInflater inflater = getActivity().getLayoutInflater();

    View content = inflater.inflate(R.layout.dialog_imagepicker, null);  
    
    builder.setView(content);
    
    GridView gridView = content.findViewById(R.id.gridView1);
    gridView.setNumColumns(gridCols);
    gridView.setColumnWidth(gridWidthDP);
    gridView.setAdapter(new GridImageAdapter(getActivity(), fileList, gridWidthDP, gridHeightDP, scaleType));
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {        
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	
        	// Forwards the position and callerID; nothing here dismisses the dialog on selection.
        	if(listener != null)
        		listener.onImageSelected(position, callerID);
        }
    });
    
    builder
        .setTitle(title)
           .setNegativeButton(2131624063, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
               }
           });
    return builder.create();
}


@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

 // getDialog() is already set here because onCreateDialog runs before onCreateView.
 getDialog().getWindow().setLayout( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
    
    return super.onCreateView(inflater, container, savedInstanceState);
}

}
