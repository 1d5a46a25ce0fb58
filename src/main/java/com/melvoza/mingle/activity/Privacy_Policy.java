/*
 * Shows the privacy policy string in the shared text_page layout, which TermsOfService fills with
 * its own text.
 */
package com.melvoza.mingle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.melvoza.mingle.R;

/**
 * Shows the privacy policy.
 */
public class Privacy_Policy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_page);
        ((TextView) findViewById(R.id.txtv_pageText)).setText(R.string.privacy_policy);
    }
}
