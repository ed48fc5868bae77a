/*
 * Shows a dialog with two colour seekbars, one for the note background and one for its text, and
 * previews each choice live on sample views. Each listener stores the colour it receives in a
 * field. When the user confirms, the confirm button reads both fields and hands them as "#RRGGBB"
 * strings to the host activity. The host must be an EditMyNoteActivity.
 */
package com.gartezo.lifer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ak.android.widget.colorpickerseekbar.ColorPickerSeekBar;
import com.ak.android.widget.colorpickerseekbar.ColorTextPickerSeekBar;

public class AlertDFragment extends DialogFragment {
	// Until a bar is moved, the choice is what the preview shows: black text on white.
	int background_color_selected = 0xffffffff;
	int text_color_selected = 0;
	DatePicker datePicker;
	TimePicker timePicker;
	ColorPickerSeekBar colorBGPickerSeekBar = null;
	ColorTextPickerSeekBar colorTXPickerSeekBar = null;
	long note_id;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final View bgPreview;
		LayoutInflater inflater = getActivity().getLayoutInflater();     
		View view = inflater.inflate(R.layout.dialogfragment, null, false);
		bgPreview = view.findViewById(R.id.dialog_change_edit_bg_color);
		final TextView textPreview= (TextView)view.findViewById(R.id.dialog_change_edit_tx_color);
		// The cast throws ClassCastException while the dialog is being built if the fragment is
		// hosted by any other activity. The reference is captured here so the confirm handler can
		// call back later.
		final EditMyNoteActivity parentActivity = (EditMyNoteActivity)getActivity();
		//// 设置背景颜色
		colorBGPickerSeekBar = (ColorPickerSeekBar) view.findViewById(R.id.colorbgpicker);
		colorTXPickerSeekBar = (ColorTextPickerSeekBar)view.findViewById(R.id.colortextpicker);
		colorBGPickerSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekBarChangeListener() {

			@Override
			 public void onColorChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The listener's progress argument is used directly as an ARGB colour, not as a
				// bar position. The same value drives the preview and the stored choice, so what
				// is confirmed matches what was shown.
				bgPreview.setBackgroundColor(progress);
				background_color_selected = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		colorTXPickerSeekBar.setOnColorTXSeekbarChangeListener(new ColorTextPickerSeekBar.OnColorTXSeekBarChangeListener() {
			@Override
			public void onColorChanged(SeekBar seekBar, int textColor, boolean b) {
				// The text bar follows the same pattern as the background bar, updating the
				// preview and the stored choice from one value.
				textPreview.setTextColor(textColor);
				text_color_selected = textColor;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}


		});

		return new AlertDialog.Builder(getActivity())
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The mask drops the alpha byte, so 0xFF336699 becomes "#336699".
								// A bar never moved keeps the preview's colour, "#FFFFFF" or "#000000".
								String strColorTx = String.format("#%06X", (0xffffff& text_color_selected));
								String strColorBg = String.format("#%06X", (0xffffff& background_color_selected));

								// Both strings are sent in a single call, text colour first and
								// background second.
								parentActivity.setTextColorAndBackground(strColorTx, strColorBg);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							// Cancelling does nothing beyond closing the dialog, so the picked
							// colours never reach the activity.
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
	}

};
