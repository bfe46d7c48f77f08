/*
 * Asks the user to choose a subtitle language from a list of SubtitleEntity objects and returns
 * every subtitle in that language to the host. onCreateDialog derives the distinct languages,
 * pre-checks the stored language or else English, and on OK filters the entities by the checked
 * language, calls onSubsSelected and logs the choice. The No subs button and a cancel by back or
 * an outside tap both call onNoSubs instead.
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

import java.util.ArrayList;

import org.soldenex.mediacast.R;

import model.SubtitleEntity;
import app.media.AnalyticsLogger;
import app.media.FolderStore;

public class SubsListDialog extends DialogFragment
{
	private SubsListDialogCallback listener;

	public static SubsListDialog newInstance(ArrayList subtitles)
	{
		Bundle bundle = new Bundle();
		bundle.putSerializable("subEntities", subtitles);
		SubsListDialog dialog = new SubsListDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onAttach(final Context ctx)
	{
	    super.onAttach(ctx);

	    try
	    {
	        listener = (SubsListDialogCallback) ctx;
	    }
	    catch (final ClassCastException e)
	    {
	        throw new ClassCastException(ctx.toString() + " must implement SubsListDialogCallback");
	    }
	}
	    
	@Override
	public Dialog onCreateDialog(Bundle bundle)
	{
		// Read from the arguments so the list survives recreation; it is final because the OK
		// handler filters it again.
		final ArrayList subEntities = (ArrayList) getArguments().getSerializable("subEntities");
		
		// Collects the distinct languages in first-seen order using case-sensitive equals, e.g.
		// English, French, English gives English, French.
		ArrayList langsList = new ArrayList();
		for (int i=0;i<subEntities.size();i++)
		{
			boolean isContain = false;
			
			for (int x=0;x<langsList.size();x++)
			{				
				if (((SubtitleEntity)subEntities.get(i)).getLanguage().equals(langsList.get(x)))
					isContain = true;
			}
			
			if (!isContain)
			{
				langsList.add(((SubtitleEntity)subEntities.get(i)).getLanguage());
			}
		}
		
		final String langs[] = (String[]) langsList.toArray(new String[0]);
		
		// -1 means the stored language was not found, in which case the English row, or row 0 if
		// there is none, is checked.
		int selectedIdx = -1;
		int defaultSubsIdx = 0;
		for (int i=0;i<langs.length;i++)
		{
			// Matching ignores case and the last match wins; with stored french and langs English,
			// French, row 1 is checked, while with stored german the English row 0 is used.
			if (FolderStore.getLanguage(getContext()).equalsIgnoreCase(langs[i]))
			{
				selectedIdx = i;
			}
			else if (langs[i].equalsIgnoreCase("English"))
			{
				defaultSubsIdx = i;
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.AlertDialogCustom);

		builder.setTitle(R.string.choose_subs_lang_msg);

		builder.setSingleChoiceItems(langs, (selectedIdx>=0)?selectedIdx:defaultSubsIdx,
				new DialogInterface.OnClickListener() 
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
				
				//assign the subtitles of the language selected to the var subs					
				ArrayList<SubtitleEntity> subs = new ArrayList<SubtitleEntity>();					
				// Exact equals is used here as in the dedup, so every entity whose language
				// produced the checked row is collected.
				for (int i=0;i<subEntities.size();i++)
				{
					if (((SubtitleEntity)subEntities.get(i)).getLanguage().equals(langs[position]))
					{
						subs.add(((SubtitleEntity)subEntities.get(i)));
					}
				}
				
				// The host gets onNoSubs when no entity matched.
				if (subs.size()>0) listener.onSubsSelected(subs);
				else listener.onNoSubs();
				
				// Logged after the host callback, whichever callback ran.
				AnalyticsLogger.logLanguageChosen(langs[position]);
			}
		});
		
		builder.setNegativeButton(R.string.no_subs, new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				listener.onNoSubs();
			}
		}); 
		
		return builder.create();
	}	

	// The fragment takes the dialog's own cancel listener, so back and a tap outside come here.
	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		// Both cancel paths end in onNoSubs, matching the No subs button.
		listener.onNoSubs();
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
	

	public interface SubsListDialogCallback
	{
		public void onNoSubs();
		public void onSubsSelected(ArrayList subtitles);
	}
	
}
