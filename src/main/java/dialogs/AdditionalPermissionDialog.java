/*
 * Shows a non-cancelable prompt with the enable-storage-from-settings message, whose OK and Cancel
 * buttons call onAllow and onDeny on the host. The listener is the host context cast in onAttach,
 * so the host must implement AdditionalPermissionListener before any button is pressed.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.soldenex.mediacast.R;

public class AdditionalPermissionDialog extends DialogFragment
{
	private AdditionalPermissionListener listener;

	public static AdditionalPermissionDialog newInstance()
	{
		final AdditionalPermissionDialog dialog = new AdditionalPermissionDialog();
		return dialog;
	}

	@Override
	public void onAttach(final Context ctx)
	{
	    super.onAttach(ctx);

	    try
	    {
	        listener = (AdditionalPermissionListener) ctx;
	    }
	    catch (final ClassCastException e)
	    {
	        // Fails at attach time, naming the context, when the host lacks the interface.
	        throw new ClassCastException(ctx.toString() + " must implement OnadditionalaskPermissionlistener");
	    }
	}
	    
	@Override
	public Dialog onCreateDialog(Bundle bundle)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.AlertDialogCustom);
		// With back and outside taps blocked, the user can close the dialog only through the two
		// buttons, so a choice always reaches the listener.
		builder.setCancelable(false);
		setCancelable(false); // the fragment sets the dialog's flag from its own
		builder.setTitle(R.string.permission_needed_dialog_title);
		
		builder.setMessage(R.string.enable_storage_from_settings_msg);
		
		builder.setPositiveButton(android.R.string.ok, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				listener.onAllow();				
				
			}
		});
		
		builder.setNegativeButton(android.R.string.cancel, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				listener.onDeny();
			}
		});
		
		return builder.create();
	}	
	
	
	@Override
	public void show(FragmentManager manager, String tag)
	{
		try {
		    FragmentTransaction ft = manager.beginTransaction();
		    ft.add(this, tag);
		    // commitAllowingStateLoss adds the dialog even after the host has saved its state; an
		    // exception from the transaction is printed and the dialog is not shown.
		    ft.commitAllowingStateLoss();
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	}	
	

	public interface AdditionalPermissionListener
	{
		public void onDeny();
		public void onAllow();
	}
	
}
