/*
 * Static rules page: it hides the top bar's confirm button, sets the title, and closes itself when
 * the back control is tapped.
 */
package com.fenlazo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 优分规则
 */
public class SrcoeNormActivity extends BaseActivity {
    private Button sureBtn;
    private TextView titleTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srcoe_norm_layout);
        setView();
    }

    private void setView() {
        sureBtn = (Button) findViewById(R.id.top_layout_sure);
        titleTxt = (TextView) findViewById(R.id.top_layout_title);

        sureBtn.setVisibility(View.GONE);
        titleTxt.setText(R.string.srcoe_norm);
    }

    @Override
    public void onClick(View v) {
        // Only the back control is handled; all other clicks are ignored.
        switch (v.getId()) {
            case R.id.top_layout_back:
                finish();
                break;
        }
    }

    @Override
    public void run() {

    }

}
