package com.ralribex.videostatusmakerwithphoto.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralribex.videostatusmakerwithphoto.R;

/**
 * Text editor for text stickers (request 909): it edits the text only. Done returns every received
 * position and style value unchanged with the typed text; back cancels.
 */
public class TextActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_activity);
        final EditText textInput = (EditText) findViewById(R.id.edt_text);
        // A missing text extra leaves the field empty.
        textInput.setText(getIntent().getStringExtra("text"));
        // Only this button sets a result. Leaving by back returns RESULT_CANCELED.
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All received extras are copied, so position and style values round-trip
                // untouched.
                Intent result = new Intent().putExtras(getIntent());
                // A text sent without a colour starts white.
                result.putExtra("tColor", getIntent().getIntExtra("tColor", Color.WHITE));
                result.putExtra("text", textInput.getText().toString());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
