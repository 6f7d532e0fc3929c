/*
 * Registers a new account from the registration dialog. Input is checked in a fixed order, and the
 * first failing check writes its message into the info view and keeps the dialog open. When every
 * check passes, a new RSA key pair is made, and the private key is encrypted with an AES helper
 * keyed from hashes of the username and password. The email is encrypted with the new public key,
 * and everything is posted to the server's user-manager endpoint. On a reply without ERROR
 * entries, the login data is saved in the per-user preferences, the app logs in and the dialog
 * closes.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.LabeledValue;
import de.dalremex.unipin.Util.ItemHolder;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;
import de.dalremex.unipin.Util.MessageLevel;
import de.dalremex.unipin.crypto.AesDecryptor;
import de.dalremex.unipin.crypto.RsaCipher;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

final class RegisterClickListener implements OnClickListener {
	private final AlertDialog	dialog;
	final RegisterDialogShowListener	showListener;

	RegisterClickListener(final RegisterDialogShowListener owner, final AlertDialog dlg)	{
		this.showListener = owner;
		this.dialog = dlg;
	}

	@Override
	public final void onClick(final View v) {
		// The password match is tested before any length rule, so "abc" against "abd" shows the
		// mismatch text and not the too-short message.
		if (!showListener.registerDialog.passwordField.getText().toString().equals(showListener.registerDialog.repeatPasswordField.getText().toString()))	{
			showListener.registerDialog.infoView.setText(showListener.registerDialog.context.getString(R.string.account_register_passwort_mismatch));
			showListener.registerDialog.infoView.setVisibility(View.VISIBLE);
			// Wrap-content layout lets the dialog resize around the now visible info line.
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		else if (showListener.registerDialog.usernameField.getText().toString().equals(""))	{
			showListener.registerDialog.infoView.setText(showListener.registerDialog.context.getString(R.string.account_register_username_empty));
			showListener.registerDialog.infoView.setVisibility(View.VISIBLE);
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else if (showListener.registerDialog.usernameField.getText().toString().length() < 6) {
			// Usernames must be 6 to 16 characters long, by String.length(). "alice" (5) fails
			// here, and the 6 is placed between two string resources to form the message.
			showListener.registerDialog.infoView.setText(showListener.registerDialog.context.getString(R.string.account_register_Error_UsernameToShort) + 6 + showListener.registerDialog.context.getString(R.string.account_register_Error_charlong));
			showListener.registerDialog.infoView.setVisibility(View.VISIBLE);
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else if (showListener.registerDialog.usernameField.getText().toString().length() > 16) {
			// A 17-character name fails here; exactly 16 passes.
			showListener.registerDialog.infoView.setText(showListener.registerDialog.context.getString(R.string.account_register_Error_UsernameToLong) + 16 + showListener.registerDialog.context.getString(R.string.account_register_Error_charlong));
			showListener.registerDialog.infoView.setVisibility(View.VISIBLE);	
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else if (showListener.registerDialog.passwordField.getText().toString().length() < 4) {
			// Passwords must be 4 to 16 characters long: "abc" (3) fails here, while "abcd" moves
			// on to the email check.
			showListener.registerDialog.infoView.setText(showListener.registerDialog.context.getString(R.string.account_register_Error_PasswordToShort) + 4 + showListener.registerDialog.context.getString(R.string.account_register_Error_charlong));
			showListener.registerDialog.infoView.setVisibility(View.VISIBLE);
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else if (showListener.registerDialog.passwordField.getText().toString().length() > 16) {
			showListener.registerDialog.infoView.setText(showListener.registerDialog.context.getString(R.string.account_register_Error_PasswordToLong) + 16 + showListener.registerDialog.context.getString(R.string.account_register_Error_charlong));
			showListener.registerDialog.infoView.setVisibility(View.VISIBLE);
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else if (showListener.registerDialog.emailField.getText().toString().equals("") || !Patterns.EMAIL_ADDRESS.matcher(showListener.registerDialog.emailField.getText().toString()).matches()) {
			// The address must be non-empty and match the platform's email pattern. This is the
			// last local check before any key work.
			showListener.registerDialog.infoView.setText(showListener.registerDialog.context.getString(R.string.account_register_Error_InvalidEmail));
			showListener.registerDialog.infoView.setVisibility(View.VISIBLE);
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else {
			// Generate RSA-Key
			PublicKey pubKey = null;
			PrivateKey priKey = null;
			try
			{
				// A 2048-bit RSA pair is generated here; any exception is only logged at verbose
				// level.
				final KeyPairGenerator keygen = KeyPairGenerator.getInstance("RSA");
				keygen.initialize(2048);
				final KeyPair keys = keygen.genKeyPair();
				pubKey = keys.getPublic();
				priKey = keys.getPrivate();
			}
			catch (Exception e)
			{
				Log.v("RegisterUser", "RSA key pair error");
			}
	
			try {
				final KeyFactory keyFactoryPriv = KeyFactory.getInstance("RSA");
				// Rebuilds the private key through KeyFactory from its own PKCS#8 encoding.
				priKey = keyFactoryPriv.generatePrivate(new PKCS8EncodedKeySpec(priKey.getEncoded()));
			} catch (InvalidKeySpecException e1) {
				e1.printStackTrace();
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			}
	
			try {
				final KeyFactory keyFactoryPub = KeyFactory.getInstance("RSA");
				// Does the same for the public key, using its X.509 encoding.
				pubKey = keyFactoryPub.generatePublic(new X509EncodedKeySpec(pubKey.getEncoded()));
			} catch (InvalidKeySpecException e1) {
				e1.printStackTrace();
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			}
	
			// Encrypt private key before sending
			final AesDecryptor decryptor = new AesDecryptor();
			// The helper is initialised with the IndoorNavMap.sha256 values of the username and
			// password, and the encoded private key is encrypted with it before it is sent.
			decryptor.init(IndoorNavMap.sha256(showListener.registerDialog.usernameField.getText().toString()), IndoorNavMap.sha256(showListener.registerDialog.passwordField.getText().toString()));
			final byte[] serverRSAPrivKeyEncrypted = decryptor.encrypt(priKey.getEncoded()); 
	
			// Make RSA public key available to all other function for encrypting
			try {
				// Puts the new public key into the application's active account, so that later
				// requests such as the email change encrypt with it.
				MapScrollApplication.activeAccount.publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(pubKey.getEncoded()));
			} catch (InvalidKeySpecException e1) {
				e1.printStackTrace();
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			}
	
			// Both keys are sent as URL-safe Base64 text. Without NO_WRAP, Android's encoder
			// inserts line breaks every 76 characters, so these strings can contain newlines.
			final String serverRSAPubKeyBase64 = Base64.encodeToString(pubKey.getEncoded(), Base64.URL_SAFE);
			final String serverRSAPrivKeyBase64 = Base64.encodeToString(serverRSAPrivKeyEncrypted, Base64.URL_SAFE);
			String sEmailEnc = showListener.registerDialog.emailField.getText().toString();
			// The email is sent encrypted with the new public key, while the plain address is
			// written to the local preferences below.
			sEmailEnc = RsaCipher.encrypt(sEmailEnc, pubKey);
	
			// Username and password go into the request as IndoorNavMap.sha256 hashes; the raw
			// username is used locally for the preferences file name and the login data.
			final String request = XmlRequestBuilder.buildRegisterUserRequest(IndoorNavMap.sha256(showListener.registerDialog.usernameField.getText().toString()), IndoorNavMap.sha256(showListener.registerDialog.passwordField.getText().toString()), sEmailEnc, serverRSAPubKeyBase64, serverRSAPrivKeyBase64);
			boolean bError = false;
		    // Reply handling matches the change-email dialog: null means the server was not
		    // reachable, and each ERROR entry overwrites the info text, so the last error is the
		    // one shown.
		    final ItemHolder ret = XmlReader.parseMetaData(showListener.registerDialog.map.serverClient.postRequest(request, "/usermanager"));
		    if (ret != null) {
		    	for (LabeledValue value : (ArrayList<LabeledValue>) ret.getItems()) {
		    		if (value.kind == MessageLevel.ERROR) {
		    			bError = true;
		    			
		    			showListener.registerDialog.infoView.setText("\n" + value.label + "\n");
						showListener.registerDialog.infoView.setVisibility(View.VISIBLE);
						dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    		} else if (value.kind == MessageLevel.WARNING) {
		    		} else if (value.kind == MessageLevel.INFO) {
		    		}
				}
		    } else {
		    	bError = true;
		    	
		    	showListener.registerDialog.infoView.setText("\nServer not available!\n");
				showListener.registerDialog.infoView.setVisibility(View.VISIBLE);
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    }

			// successfully registered
			if (!bError) {
				// get user information
				final String username = showListener.registerDialog.usernameField.getText().toString();
				// Read again from the fields, which still hold the values that were validated and
				// sent.
				final String password = showListener.registerDialog.passwordField.getText().toString();
	
				// write login data on preferences
				final SharedPreferences prefs = showListener.registerDialog.context.getSharedPreferences("UNIPIN_accounts-" + username, Context.MODE_PRIVATE);
				// The per-user file "UNIPIN_accounts-" plus the raw username is the same one the
				// avatar dialog uses. The password is stored as its sha256 hash and the email in
				// plain text.
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putString("de.dalremex.unipin.Login.Username", showListener.registerDialog.usernameField.getText().toString());
				editor.putString("de.dalremex.unipin.Login.Password", IndoorNavMap.sha256(password));
				editor.putString("de.dalremex.unipin.EmailAddress", showListener.registerDialog.emailField.getText().toString());
				editor.commit();
	
				Toast.makeText(showListener.registerDialog.context, showListener.registerDialog.context.getText(R.string.register_success),	Toast.LENGTH_SHORT).show();
	
				// log in to server with created account
				final MapScrollApplication app = (MapScrollApplication) showListener.registerDialog.map.getApplication();
				// Logs in with the same hashed password that was just saved.
				app.login(username, IndoorNavMap.sha256(password), null);
	
				// close the register dialog
			    MapScrollApplication.registerDialogShown = false;
				// registerDialogShown is cleared before dismissing, as in the cancel handler.
				dialog.dismiss();
			}
		}
	}
}
