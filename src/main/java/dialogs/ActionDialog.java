/*
 * Shows a titled list of four actions for one media item and reports the tapped row to the host.
 * newInstance stores the item in the arguments, onAttach takes the host context as the
 * ActionListener, and onCreateDialog reads the item back, builds the rows with ActionAdapter and
 * maps rows 0 to 3 onto onPlay, onShare, onCopy and onFolder. The order of R.array.actions must
 * match both the click switch and the adapter's icon switch.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.soldenex.mediacast.R;

import model.MediaItem;

public class ActionDialog extends DialogFragment
{
	/**
	 * Set only in onAttach, so every click relies on the host context implementing ActionListener.
	 */
	private ActionListener listener;

	public static ActionDialog newInstance(MediaItem item)
	{
		Bundle bundle = new Bundle();
		// The item travels in the arguments Bundle so onCreateDialog can read it back under the
		// same "media" key, even after the fragment is recreated.
		bundle.putSerializable("media", item);
		ActionDialog dialog = new ActionDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onAttach(final Context ctx)
	{
	    super.onAttach(ctx);

	    try
	    {
	        listener = (ActionListener) ctx;
	    }
	    catch (final ClassCastException e)
	    {
	        // Rethrown with the context named, so a host without the interface fails at attach
	        // time rather than on the first click.
	        throw new ClassCastException(ctx.toString() + " must implement action listener");
	    }
	}

	@Override
	public Dialog onCreateDialog(Bundle bundle)
	{
		final MediaItem item = (MediaItem) getArguments().getSerializable("media");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.AlertDialogCustom);
		builder.setTitle(item.getTitle());
		builder.setAdapter(new ActionAdapter(getContext(),0,getResources().getStringArray(R.array.actions)), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch(which)
				{
					case 0: listener.onPlay(item); break;
					case 1: listener.onShare(item); break;
					case 2: listener.onCopy(item); break;
					// Rows past 3 fall through with no callback.
					case 3: listener.onFolder(item); break;
				}
			}
		});
		
		return builder.create();
	}	
	
	public class ActionAdapter extends ArrayAdapter
	{
		String actions[];
		
		public ActionAdapter(Context context, int resource, String[] actions)
		{
			super(context, resource, actions);
			this.actions = actions;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// convertView is ignored, so each call inflates a fresh action_list_cell row.
			View cv = LayoutInflater.from(getContext()).inflate(R.layout.action_list_cell, parent, false);
			ImageView imv = (ImageView) cv.findViewById(R.id.imv);
			TextView tv = (TextView) cv.findViewById(R.id.tv);
			tv.setText(actions[position]);
			
			switch(position)
			{
				case 0: imv.setImageResource(R.drawable.action_play); break;
				case 1: imv.setImageResource(R.drawable.action_share); break;
				case 2: imv.setImageResource(R.drawable.action_copy); break;
				// Positions past 3 get no icon set.
				case 3: imv.setImageResource(R.drawable.action_folder); break;
			}
			
			return cv;
		}
		
	}
	
	
	@Override
	public void show(FragmentManager manager, String tag)
	{
		try {
		    FragmentTransaction ft = manager.beginTransaction();
		    ft.add(this, tag);
		    // commitAllowingStateLoss adds the dialog even after the host has saved its state,
		    // where commit would throw; any exception from the transaction is only printed and
		    // nothing is shown.
		    ft.commitAllowingStateLoss();
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	}	
	

	public interface ActionListener
	{
		public void onPlay(MediaItem item);
		public void onShare(MediaItem item);
		public void onCopy(MediaItem item);
		public void onFolder(MediaItem item);
	}
	
}
