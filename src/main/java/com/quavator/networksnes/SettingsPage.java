/*
 * Builds the settings screen from the current Settings values and writes each change into Settings
 * as soon as a control changes. The page is the listener for every switch, seek bar and spinner,
 * and tells them apart by view id. One button per GameButton is created at runtime and tagged with
 * that button, so updateKeyTexts can find it again after a binding changes. Tapping a key button
 * opens a dialog that binds the next key pressed. Settings.saveSettings runs in onPause, so
 * changes are persisted only when the page leaves the foreground.
 */
package com.quavator.networksnes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.Map;

/**
 * The menu's Settings: a control for each value that Settings holds, the key binding of each
 * button, and resets of the keys and of the on-screen layout. Saved when the page pauses.
 */
public class SettingsPage extends BasePage implements CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener {
    /**
     * Holds the generated key buttons; each child's tag is its GameButton.
     */
    private LinearLayout keyList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.title_activity_settings));

        View v = inflater.inflate(R.layout.page_settings, container, false);
        initSeekBar(v, R.id.seek_volume, Settings.getVolume());
        initSeekBar(v, R.id.seek_ui_opacity, Settings.getUiOpacity());
        initSwitch(v, R.id.switch_vibration, Settings.isVibrationEnabled());
        initSwitch(v, R.id.switch_voice_chat, Settings.isVoiceChatEnabled());
        initSwitch(v, R.id.switch_ui_controls, Settings.isUiControlsEnabled());
        initSwitch(v, R.id.switch_auto_search, Settings.isAutoSearchEnabled());
        initSwitch(v, R.id.switch_hw_encoder, Settings.isHwEncoderEnabled());
        initSwitch(v, R.id.switch_linear_sample, Settings.isLinearSample());
        initSpinner(v, R.id.spinner_orientation, Settings.Orientation.values(), Settings.getOrientation());
        initSpinner(v, R.id.spinner_filter_mode, Settings.FilterMode.values(), Settings.getFilterMode());
        initSpinner(v, R.id.spinner_aspect_ratio, Settings.AspectRatio.values(), Settings.getAspectRatio());

        keyList = (LinearLayout) v.findViewById(R.id.key_bindings_list);
        for (final Settings.GameButton button : Settings.GameButton.values()) {
            Button keyButton = new Button(getContext());
            // The tag links the view to its GameButton, for findViewWithTag in updateKeyTexts.
            keyButton.setTag(button);
            keyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showKeyDialog(button);
                }
            });
            keyList.addView(keyButton);
        }
        // Labels are filled only after all buttons are added, since updateKeyTexts looks each one
        // up by tag.
        updateKeyTexts();

        v.findViewById(R.id.btnResetKeys).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the default bindings and refreshes the labels, which do not update on
                // their own.
                Settings.applyDefaultKeyCodes();
                updateKeyTexts();
            }
        });
        v.findViewById(R.id.btnResetLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called with both flag values so both stored sets of on-screen button rectangles
                // are cleared.
                Settings.clearButtonRects(true);
                Settings.clearButtonRects(false);
            }
        });
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Changes sit in Settings while the page is shown and are persisted here, on every pause.
        Settings.saveSettings(getContext());
    }

    private void initSeekBar(View root, int id, float value) {
        SeekBar seekBar = (SeekBar) root.findViewById(id);
        // Settings keeps these values as fractions and the bar as whole steps: 0.75 becomes
        // progress 75. Progress is set before the listener is attached, so filling the screen
        // writes nothing back.
        seekBar.setProgress(Math.round(value * 100));
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void initSwitch(View root, int id, boolean checked) {
        Switch view = (Switch) root.findViewById(id);
        // Checked before the listener is attached, so the initial state is not reported as a
        // change.
        view.setChecked(checked);
        view.setOnCheckedChangeListener(this);
    }

    private void initSpinner(View root, int id, Enum<?>[] values, Enum<?> current) {
        Spinner spinner = (Spinner) root.findViewById(id);
        // Items are the enum's values in declaration order, so a value's ordinal is its position
        // and the selected item can be cast back to the enum.
        spinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, values));
        spinner.setSelection(current.ordinal());
        spinner.setOnItemSelectedListener(this);
    }

    /**
     * Shows each key button's binding, as "A: 97".
     */
    private void updateKeyTexts() {
        // Each entry's key is expected to have a button tagged with it in keyList.
        for (Map.Entry<Settings.GameButton, Integer> entry : Settings.getKeyCodeEntries()) {
            ((Button) keyList.findViewWithTag(entry.getKey())).setText(entry.getKey() + ": " + entry.getValue());
        }
    }

    /**
     * Asks for a key; the next key pressed in the dialog is bound to the button.
     */
    private void showKeyDialog(final Settings.GameButton button) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.settings_press_key, button.toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // On key down the key is bound, the dialog closed and all labels refreshed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Settings.bindKeyCode(keyCode, button);
                    dialog.dismiss();
                    updateKeyTexts();
                }
                // Every key event is consumed, key up included, so even Back is bound rather than
                // closing the dialog; Cancel closes it without binding.
                return true;
            }
        });
        dialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        switch (view.getId()) {
            case R.id.switch_vibration:
                Settings.setVibrationEnabled(checked);
                break;
            case R.id.switch_voice_chat:
                Settings.setVoiceEnabled(checked);
                break;
            case R.id.switch_ui_controls:
                Settings.setUiControlsEnabled(checked);
                break;
            case R.id.switch_auto_search:
                // The switch shows auto search as on, while Settings stores whether to skip it, so
                // the value is inverted.
                Settings.setSkipAutoSearch(!checked);
                break;
            case R.id.switch_hw_encoder:
                Settings.setHwEncoderEnabled(checked);
                break;
            case R.id.switch_linear_sample:
                Settings.setLinearSample(checked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.seek_volume) {
            // Any bar other than volume is taken as UI opacity, as only these two bars get this
            // listener; progress 40 gives 0.4.
            Settings.setVolume(progress / 100f);
        } else {
            Settings.setUiOpacity(progress / 100f);
        }
    }

    /**
     * Only the progress value is used, so drag start and end need no handling.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds enum constants, so the item is cast to the enum type that the
        // spinner's id selects.
        Object item = parent.getItemAtPosition(position);
        switch (parent.getId()) {
            case R.id.spinner_orientation:
                Settings.setOrientation((Settings.Orientation) item);
                break;
            case R.id.spinner_filter_mode:
                Settings.setFilterMode((Settings.FilterMode) item);
                break;
            case R.id.spinner_aspect_ratio:
                Settings.setAspectRatio((Settings.AspectRatio) item);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
