/*
 * Builds and shows the change-password dialog each time it is run, and keeps its input views in
 * package-visible fields so that the listener classes can reach them through their parent chain.
 * Calling run shows the dialog, which attaches a show listener and then the checkbox toggle
 * listener. Once the dialog is shown, the show listener installs the key, submit and cancel
 * handlers. The settings activity reference lets those handlers reset the activity when the dialog
 * closes.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.dalremex.unipin.R;

/**
 * Runnable that builds and shows a dialog where users can change their password.
 */
public final class ChangePasswordDialog implements Runnable {

    Context            context;
    Handler            handler;
    /**
     * These view fields are null until run has shown the dialog; the listeners only read them
     * after that point.
     */
    EditText           oldPasswordField;
    EditText           newPasswordField;
    EditText           repeatPasswordField;
    TextView           infoText;
    CheckBox           showPasswordCheckBox;
    // Needed to reset its state after the dialog is closed.
    AccountSettingsActivity  settingsActivity;

    public ChangePasswordDialog(Context context, Handler handler, AccountSettingsActivity settingsActivity) {
        this.context = context;
        this.handler = handler;
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void run() {
        // Initialize the dialog including the Ok and Cancel button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The null listeners only create the buttons, and onShow later replaces their click
        // handling. This lets a failed submit leave the dialog open instead of closing it by
        // default.
        builder.setPositiveButton(context.getString(R.string.general_ok), null);
        builder.setNegativeButton(context.getString(R.string.general_cancel), null);
        final AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.changepassword_dialog_title);
        // Touching outside does not close the dialog, so closing always goes through a handler
        // that resets the settings activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(
                ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.changepassword_dialog, null));
        // The buttons exist only once the dialog is shown, so their handlers are attached in the
        // show listener rather than here.
        dialog.setOnShowListener(new ChangePasswordDialogListener(this, dialog));
        dialog.show();
        // Get the fields of the new layout
        oldPasswordField = (EditText) dialog.findViewById(R.id.etChangePasswordDialog_OldPassword);
        // The lookups come after show because the inflated layout is only placed in the dialog
        // window when it is shown.
        newPasswordField = (EditText) dialog.findViewById(R.id.etChangePasswordDialog_NewPassword);
        repeatPasswordField = (EditText) dialog.findViewById(R.id.etChangePasswordDialog_RepeatNewPassword);
        infoText = (TextView) dialog.findViewById(R.id.tvChangePasswordDialog_Info);
        showPasswordCheckBox = (CheckBox) dialog.findViewById(R.id.cbChangePasswordDialog_ShowPassword);

        // Listener to change the input type
        showPasswordCheckBox.setOnCheckedChangeListener(new ShowPasswordToggleListener(this));
    }
}
