/*
 * Builds a yes/no logout dialog whose buttons call back into the host activity; the dialog itself
 * changes no state.
 */
package com.syvator.BenzingLiveApp.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.syvator.BenzingLiveApp.R;

/**
 * Asks whether to log out and hands the answer to the host activity's LogoutDialogListener.
 */
public class LogoutDialogFragment extends DialogFragment
{
    public interface LogoutDialogListener
    {
        void onDialogPositiveClick(DialogFragment dialogFragment);

        void onDialogNegativeClick(DialogFragment dialogFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The cast throws ClassCastException when the host does not implement
        // LogoutDialogListener, so the dialog can only be shown from such an activity.
        final LogoutDialogListener listener = (LogoutDialogListener) requireActivity();

        // Each callback passes this fragment, so the host can tell which dialog answered.
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.logout_dialog_message)
                .setPositiveButton(R.string.logout_dialog_confirm, (dialog, which) -> listener.onDialogPositiveClick(this))
                .setNegativeButton(R.string.logout_dialog_cancel, (dialog, which) -> listener.onDialogNegativeClick(this))
                .create();
    }
}
