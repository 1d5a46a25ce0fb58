/*
 * Shows the terms of service string in the shared text_page layout, which Privacy_Policy fills
 * with its own text.
 */
package com.melvoza.mingle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.melvoza.mingle.R;

/**
 * Shows the terms of service.
 */
public class TermsOfService extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_page);
        ((TextView) findViewById(R.id.txtv_pageText)).setText(R.string.terms_of_service);
    }
}
