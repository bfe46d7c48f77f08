/*
 * Shows a non-cancelable storage permission prompt with the intro message, calling onAllow2 for OK
 * and onDeny2 for Cancel on the host. The listener is the host context cast in onAttach, so the
 * host must implement PermissionListener before either button can work.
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

public class PermissionDialog extends DialogFragment
{
	private PermissionListener listener;

	public static PermissionDialog newInstance()
	{
		final PermissionDialog dialog = new PermissionDialog();
		return dialog;
	}


	@Override
	public void onAttach(final Context ctx)
	{
	    super.onAttach(ctx);

	    try
	    {
	        listener = (PermissionListener) ctx;
	    }
	    catch (final ClassCastException e)
	    {
	        // Fails at attach time, naming the context, when the host lacks the interface.
	        throw new ClassCastException(ctx.toString() + " must implement OnaskPermissionlistener");
	    }
	}
	    
	@Override
	public Dialog onCreateDialog(Bundle bundle)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.AlertDialogCustom);
		// Back and outside taps are blocked, leaving the two buttons as the user's only way to
		// close the dialog.
		builder.setCancelable(false);
		setCancelable(false); // the fragment sets the dialog's flag from its own
		builder.setTitle(R.string.permission_needed_dialog_title);
		
		builder.setMessage(R.string.intro_allow_storage_msg);
		
		builder.setPositiveButton(android.R.string.ok, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				listener.onAllow2();				
				
			}
		});
		
		builder.setNegativeButton(android.R.string.cancel, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				listener.onDeny2();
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
		    // exception from the transaction is printed and nothing is shown.
		    ft.commitAllowingStateLoss();
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	}	
	

	public interface PermissionListener
	{
		public void onDeny2();
		public void onAllow2();
	}
	
}
