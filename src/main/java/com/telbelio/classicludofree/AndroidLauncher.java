/*
 * Gates the game start: on a device the root check flags, it shows an error dialog and goes no
 * further. Otherwise it loads the libGDX native libraries, starts the game activity and closes
 * itself. If loading or starting fails, it shows a dialog instead and stays open.
 */
package com.telbelio.classicludofree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.utils.GdxNativesLoader;

import security.RootChecker;

public class AndroidLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolved before branching so the catch block only has to display it.
        final String loadError = getString(R.string.loadError);

        if (isDeviceRooted()) {
            showErrorDialog(getString(R.string.rootedInfo));
        } else {
            try {
                // Natives must be loaded before the game activity starts; if this throws,
                // AndroidGame is never started.
                GdxNativesLoader.load();
                Intent i = new Intent(this, AndroidGame.class);
                startActivity(i);
                // Closing the launcher keeps it off the back stack, so leaving the game does not
                // return here.
                finish();
            } catch (Exception e){
                showErrorDialog(loadError);
            }
        }
        
    }

    private boolean isDeviceRooted() {
        return RootChecker.isRooted(this);
    }

    private void showErrorDialog(String message){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("ERROR");
        alertDialog.setMessage(message);
        // Lets the back key dismiss the dialog as well.
        alertDialog.setCancelable(true);
        // The handler is empty, so the button only dismisses the dialog.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }
}
