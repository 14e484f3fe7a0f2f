package com.ralribex.videostatusmakerwithphoto.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralribex.videostatusmakerwithphoto.R;
import com.ralribex.videostatusmakerwithphoto.stickerview.component.DensityUtils;

/**
 * Text editor for text stickers (request 909). It edits only the text. Done returns every
 * received position and style value unchanged together with the typed text. Back cancels.
 */
public class TextActivity extends Activity {
    EditText textInput;
    int x, y, width, height;
    String fontName, bgDrawable;
    int textColor, textAlpha, shadowColor, shadowProgress, bgColor, bgAlpha;
    float rotation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_activity);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        x = extras.getInt("X", 0);
        y = extras.getInt("Y", 0);
        width = extras.getInt("wi", DensityUtils.dpToPx(this, 200));
        height = extras.getInt("he", DensityUtils.dpToPx(this, 200));
        fontName = extras.getString("fontName", "");
        bgDrawable = extras.getString("bgDrawable", "0");
        // New texts are sent without a colour, so they start white.
        textColor = extras.getInt("tColor", Color.WHITE);
        textAlpha = extras.getInt("tAlpha", 100);
        shadowColor = extras.getInt("shadowColor", Color.BLACK);
        shadowProgress = extras.getInt("shadowProg", 0);
        bgColor = extras.getInt("bgColor", 0);
        bgAlpha = extras.getInt("bgAlpha", 255);
        rotation = extras.getFloat("rotation", 0f);

        textInput = (EditText) findViewById(R.id.edt_text);
        String text = extras.getString("text", "");
        textInput.setText(text);
        textInput.setSelection(textInput.getText().length());
        setResult(RESULT_CANCELED);
        Button doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("X", x);
                result.putExtra("Y", y);
                result.putExtra("wi", width);
                result.putExtra("he", height);
                result.putExtra("text", textInput.getText().toString());
                result.putExtra("fontName", fontName);
                result.putExtra("bgDrawable", bgDrawable);
                result.putExtra("tColor", textColor);
                result.putExtra("tAlpha", textAlpha);
                result.putExtra("shadowColor", shadowColor);
                result.putExtra("shadowProg", shadowProgress);
                result.putExtra("bgColor", bgColor);
                result.putExtra("bgAlpha", bgAlpha);
                result.putExtra("rotation", rotation);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
