/*
 * Opens the system folder picker as soon as it is created; when the user picks a folder it keeps
 * read and write access to it and stores the folder's URI string through PreferenceCenter. Whether
 * the user picks or cancels, the screen then closes.
 */
package com.brilevex.divingphotopro;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class ChooseFilePath extends AppCompatActivity {
    private static final int SELECT_DIR = 1;
    public Uri customUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_file_path);

        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_OPEN_DOCUMENT_TREE);

        startActivityForResult(intent, SELECT_DIR);

    }

    @TargetApi(21)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.v("requestCode", requestCode + "");

        // Results for other request codes go only to super and leave the screen open.
        if (requestCode == SELECT_DIR) {
            if (resultCode == RESULT_OK) {
                customUri = data.getData();

                // Kept, so the folder can still be written after the app restarts.
                getContentResolver().takePersistableUriPermission(customUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                PreferenceCenter.saveCustomPath(this, customUri.toString());


            }

            finish();
        }
    }


}
