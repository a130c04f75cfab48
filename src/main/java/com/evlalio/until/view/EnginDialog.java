/*
 * A Dialog made from a layout with a tip, an input field and a button row. Each added button
 * passes the dialog and the trimmed input to its callback. The dialog stays open unless that
 * callback closes it.
 */
package com.evlalio.until.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import quarelor.system.dlgk.com.arcgis_app.R;

/**
 * Input dialog of the server settings screen: a tip, a text field and the buttons added with
 * addYijiaButton, each handed the text typed so far.
 */
public class EnginDialog extends Dialog {

    public interface ButtonOnClick {
        void onClick(EnginDialog dialog, String msg);
    }

    private final TextView tvTip;
    private final EditText etInput;
    private final LinearLayout llButtons;

    public EnginDialog(Context context) {
        super(context);
        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.dialog_engin);
        tvTip = findViewById(R.id.tv_engin_tip);
        etInput = findViewById(R.id.et_engin_input);
        llButtons = findViewById(R.id.ll_engin_buttons);
    }

    public void setYijiaTipMsg(String msg) {
        tvTip.setText(msg);
    }

    public void addYijiaButton(String text, final ButtonOnClick onClick) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onClick(EnginDialog.this, etInput.getText().toString().trim());
            }
        });
        // Zero width with weight 1 makes the added buttons share the row width equally.
        llButtons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
}
