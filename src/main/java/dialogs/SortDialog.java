/*
 * Lets the user pick one sort criterion and hands its index to the host. newInstance stores a
 * media type in the arguments, and onCreateDialog picks the entry list for that type, pre-checks
 * the criterion read from FolderStore and, on OK, passes the checked row to onCriteriaChanged.
 * Cancel only closes the dialog, with no callback.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.soldenex.mediacast.R;

import app.media.FolderStore;

public class SortDialog extends DialogFragment
{
	/**
	 * Taken from the host context in onAttach; the OK handler depends on it.
	 */
	private SortCriteriaListener listener;

	public static SortDialog newInstance(int type)
	{
		Bundle bundle = new Bundle();
		SortDialog dialog = new SortDialog();
		bundle.putInt("section_media_type", type);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onAttach(final Context ctx)
	{
	    super.onAttach(ctx);

	    try
	    {
	        listener = (SortCriteriaListener) ctx;
	    }
	    catch (final ClassCastException e)
	    {
	        throw new ClassCastException(ctx.toString() + " must implement OnSortCriteriaChangeListener");
	    }
	}
	    
	@Override
	public Dialog onCreateDialog(Bundle bundle)
	{
		int type = getArguments().getInt("section_media_type");
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.AlertDialogCustom);
		builder.setTitle(R.string.sort_criteria);
		
		// The stored index doubles as the initially checked row, so it has to fit whichever list
		// is shown.
		int selectedItem = FolderStore.getSortCriteria(getContext());
		String items[] = getContext().getResources().getStringArray(R.array.sort_criteria_entries);
		
		// media type 2 uses the image-specific criteria list
		if (type == 2)
		{
			items = getContext().getResources().getStringArray(R.array.sort_criteria_entries_for_images);
			// For images a stored criterion of 2 is shown checked on row 1; every other value
			// passes through unchanged.
			if (selectedItem == 2) selectedItem = 1;
		}
		
		// The handler is empty because the ListView tracks the checked row itself, and OK reads it
		// from there.
		builder.setSingleChoiceItems(items, selectedItem,new DialogInterface.OnClickListener() 
				{
				 	@Override
		            public void onClick(DialogInterface dialog, int item) 
				 	{
				 		
		            }
		        });
		
		builder.setPositiveButton(android.R.string.ok, new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				AlertDialog alertDialog = (AlertDialog)dialog;
				ListView listView = alertDialog.getListView();
				int position = listView.getCheckedItemPosition();
				
				// The position indexes whichever array was shown, so for type 2 it refers to the
				// image list, not the general one.
				listener.onCriteriaChanged(position);
			}
		});
		
		builder.setNegativeButton(android.R.string.cancel, null);
		
		return builder.create();
	}	
	
	
	@Override
	public void show(FragmentManager manager, String tag)
	{
		try {
		    FragmentTransaction ft = manager.beginTransaction();
		    ft.add(this, tag);
		    // commitAllowingStateLoss adds the dialog even after the host has saved its state;
		    // transaction errors are only printed.
		    ft.commitAllowingStateLoss();
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	}	
	

	public interface SortCriteriaListener
	{
		public void onCriteriaChanged(int position);
	}
	
}
