/*
 * Lets the user edit text, pick its colour and font over a blurred backdrop, and hand the result
 * back as an image. onCreate binds the views and wires three taps: the text opens an edit dialog,
 * the colour row opens a colour picker whose result arrives in onColorPicked, and the font row
 * opens a list of font thumbnails that sets the typeface. The save menu action renders the styled
 * text view to PNG bytes and returns them to the caller as the activity result.
 */
package com.evbero.photocollege;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import color.picker.dialog.ui.ColorPickerDialog;

import com.evbero.photocollege.items.CollageResources;
import com.shivdroid.instaframepiccollage.R;

import java.io.ByteArrayOutputStream;

public class TextFormatActivity extends AppCompatActivity implements ColorPickerDialog.OnColorSelectedListener {

	TextView textFormat;
	Toolbar toolbar;
	/**
	 * Starts at DEFAULT_VALUE, 0, and holds the last colour passed to onColorPicked.
	 */
	int selectedColor = DEFAULT_VALUE;
	LinearLayout colorLayout, fontLayout, extraLayout;
	ImageView backgroundBlurLayer;
	/**
	 * Stays null until a font is picked from the font dialog, then holds that asset file name.
	 */
	String fontFileName = null;
	private static final int DEFAULT_VALUE = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_text_format);

		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		// getSupportActionBar is non-null here because the toolbar was just installed as the
		// action bar.
		getSupportActionBar().setTitle("Add text");

		bindViews();

		backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
		backgroundBlurLayer.setImageResource(CollageResources.blurBackgroundRes);

		textFormat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater li = LayoutInflater.from(TextFormatActivity.this);
				View promptsView = li.inflate(R.layout.dialog_add_text, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TextFormatActivity.this);
				alertDialogBuilder.setView(promptsView);

				alertDialogBuilder.setTitle("Add text");

				final EditText input = (EditText) promptsView
						.findViewById(R.id.add_txt);
				// The dialog opens pre-filled with the current text so the user edits it rather
				// than retyping it.
				input.setText(textFormat.getText().toString());
				// Not cancelable, so back or an outside tap cannot close it; only OK, which copies
				// the input into the text view, or Cancel, which leaves the text as it was.
				alertDialogBuilder
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										textFormat.setText(input.getText().toString());
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}//onClick()
		});

		// color onclick
		colorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(),"color",Toast.LENGTH_LONG).show();
				// The chosen colour comes back through onColorPicked, which this activity implements as the
				// dialog callback.
				DialogFragment newFragment = ColorPickerDialog.newInstance(0, null, null, Color.BLACK, true);
				newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
				// The picker is a framework DialogFragment, so it is shown through
				// getFragmentManager rather than the support fragment manager.
				newFragment.show(getFragmentManager(), "d");
			}
		});

		fontLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final Dialog dialog = new Dialog(TextFormatActivity.this);
				dialog.setContentView(R.layout.dialog_txt_font);
				ListView fontList = (ListView) dialog.findViewById(R.id.list_style);

				// Indexed in step with fontThumbnails: the thumbnail at position n previews the font file
				// at position n, so both arrays must keep the same order and length.
				final String[] fontname = {"font_abc_1.ttf","font_abc_2.ttf","font_abc_3.otf","font_abc_4.otf",
						"font_abc_5.ttf","font_abc_6.ttf","font_abc_7.ttf"
						,"font_abc_8.ttf"};

				Integer[] fontThumbnails = {
						R.drawable.font_abc_thumb_1,
						R.drawable.font_abc_thumb_2,
						R.drawable.font_abc_thumb_3,
						R.drawable.font_abc_thumb_4,
						R.drawable.font_abc_thumb_5,
						R.drawable.font_abc_thumb_6,
						R.drawable.font_abc_thumb_7,
						R.drawable.font_abc_thumb_8
				};

				// Rows come from the thumbnail array, so the list has as many rows as there are
				// thumbnails.
				fontList.setAdapter(new IconAdapter(TextFormatActivity.this, fontThumbnails));

				fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// The position comes from the adapter built on fontThumbnails, so a thumbnail
						// with no matching entry here would throw an index error.
						fontFileName = fontname[position];

						Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(),
								fontname[position]);
						// Only the typeface changes; the dialog is cancelled right after, so one
						// tap both applies the font and closes the list.
						textFormat.setTypeface(font,Typeface.NORMAL);
						dialog.cancel();
					}
				});
				dialog.show();

			}//onClick()
		});

	}

	/**
	 * Looks up the views onCreate wires up; it must run after setContentView or every lookup
	 * returns null.
	 */
	private void bindViews() {
		textFormat = (TextView) findViewById(R.id.txt_format);
		colorLayout = (LinearLayout) findViewById(R.id.lout_txt_color);
		fontLayout = (LinearLayout) findViewById(R.id.lout_txt_font);
		backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
	}

	@Override
	public void onDialogDismissed(int dialogId) { };

	@Override
	public void onColorPicked(int dialogId, int color) {
		// Applies the colour right away and records it in selectedColor.
		textFormat.setTextColor(color);
		selectedColor = color;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.text_format, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_save) {
			// Render the text view to a PNG and return it to the caller
			Intent returnIntent = new Intent();
			// The drawing cache captures the text view as currently drawn, with its text, colour
			// and typeface, into a bitmap.
			textFormat.setDrawingCacheEnabled(true);
			textFormat.buildDrawingCache();
			Bitmap bm = textFormat.getDrawingCache();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
			// The caller reads the image from the Bitmap extra as PNG bytes and must decode them
			// itself.
			returnIntent.putExtra("Bitmap",stream.toByteArray());

			setResult(RESULT_OK,returnIntent);

			// finish closes the screen after the result is set; the call still falls through to
			// the superclass handler below.
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

}
