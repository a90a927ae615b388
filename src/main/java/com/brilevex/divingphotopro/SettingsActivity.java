/*
 * Shows the stored settings and saves each change as soon as it is made, so leaving the screen
 * needs no save step. The check box stores water mode as 1 or 0, the seek bar stores the photo
 * review time, which CameraPreview multiplies by 1000 as a delay and so counts in seconds, and the
 * button opens the save-folder chooser.
 */
package com.brilevex.divingphotopro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Water mode, photo review time and the save folder, each saved through PreferenceCenter as it
 * changes. Back returns to the camera screen, which reads them again.
 */
public class SettingsActivity extends Activity {
    CheckBox waterModeCheck;
    TextView previewTimeText;
    SeekBar previewTimeSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        so.Android.immersive(getWindow());

        waterModeCheck = (CheckBox) findViewById(R.id.water_mode_check);
        // Only a stored 1 shows as checked; any other value shows unchecked.
        waterModeCheck.setChecked(PreferenceCenter.getWaterMode(this) == 1);
        waterModeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceCenter.saveWaterMode(SettingsActivity.this, isChecked ? 1 : 0);
            }
        });

        previewTimeText = (TextView) findViewById(R.id.preview_time_text);
        previewTimeSeekBar = (SeekBar) findViewById(R.id.preview_time_seekbar);
        // The value is set before the listener is attached, so loading it does not save it again;
        // the text reads getProgress back, so it shows the value after the bar has clamped it to
        // its range.
        previewTimeSeekBar.setProgress(PreferenceCenter.getPreviewTime(this));
        previewTimeText.setText(getString(R.string.preview_time, previewTimeSeekBar.getProgress()));
        previewTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for each step of a drag and ignores fromUser, so every value passed is
                // saved; dragging from 2 to 5 saves 3, 4 and 5.
                PreferenceCenter.savePreviewTime(SettingsActivity.this, progress);
                previewTimeText.setText(getString(R.string.preview_time, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.save_path_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, ChooseFilePath.class));
            }
        });
    }
}
