package de.dalremex.unipin.Social.Account;

import android.text.InputType;
import android.widget.CompoundButton;

/**
 * Listener on the Change Password checkbox. If the box is checked,
 * the password text will be displayed. If the box is unchecked, the
 * text will be replaced by dots again.
 * 
 */

final class ShowPasswordToggleListener implements CompoundButton.OnCheckedChangeListener {

    final ChangePasswordDialog parent;

    ShowPasswordToggleListener(ChangePasswordDialog parent){
        this.parent = parent;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A variation is only valid together with TYPE_CLASS_TEXT. All three fields switch
        // together so they always share one visibility.
        if(isChecked){
            parent.oldPasswordField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
            parent.newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
            parent.repeatPasswordField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
        } else{
            // TYPE_TEXT_VARIATION_PASSWORD masks the text again.
            parent.oldPasswordField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            parent.newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            parent.repeatPasswordField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
