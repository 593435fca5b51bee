package dravotix.photo.animation.effect.photoeditor.appdata.Utill;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * The plain dialog shown when a sticker pack is premium and not unlocked; it only informs.
 */
public class LoadingDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With a null listener, OK only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Premium")
                .setMessage("This sticker pack is premium.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
