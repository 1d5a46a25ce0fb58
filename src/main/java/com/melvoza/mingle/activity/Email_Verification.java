/*
 * Checks the code the user received by email. The screen shows the address from the intent extra
 * "EmailId", or the one saved in the "minglePrefs" preferences when the extra is absent. On submit
 * it sends the saved CustomerId and the typed code to the server's ValidateEmailCode endpoint. The
 * server's Message is toasted whatever the Status is. Only a Status of "success" opens
 * MainActivity and finishes this screen and Login. An answer that cannot be parsed as JSON shows a
 * connection-error toast instead.
 */
package com.melvoza.mingle.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.util.GlobalContstans;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.webservices.Super_AsyncTask;

import org.json.JSONObject;

/**
 * The email twin of MobileVarification: the code the user received by email is checked by the
 * server, then MainActivity opens.
 */
public class Email_Verification extends AppCompatActivity {

	EditText ed_code;
	Button btnsubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email__verification);

		((LinearLayout) findViewById(R.id.lay_mobileNumber)).setVisibility(View.GONE);
		findViewById(R.id.btnupdate).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.linear_case_forgot_emailId)).setVisibility(View.VISIBLE);

		String EmailId = getIntent().getStringExtra("EmailId");
		// The extra wins when present; without it the saved address is shown, or an empty line
		// when none was saved.
		if (EmailId == null)
			EmailId = getSharedPreferences("minglePrefs", MODE_PRIVATE).getString("EmailId", "");
		((TextView) findViewById(R.id.txtv_emailId)).setText(EmailId);

		ed_code = (EditText) findViewById(R.id.ed_code);
		btnsubmit = (Button) findViewById(R.id.btnsubmit);

		btnsubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Uri.encode keeps characters such as & or spaces in the typed code from splitting
				// the query string; an empty code is still sent.
				new Super_AsyncTask(Email_Verification.this, GlobalContstans.URL + "customer/ValidateEmailCode?CustomerId=" + getSharedPreferences("minglePrefs", MODE_PRIVATE).getString("CustomerId", "")
						+ "&" + "VerifyCode=" + Uri.encode(ed_code.getText().toString()), true, new Super_AsyncTask.WebServiceCallBackManager() {

					@Override
					public void onResult(String responseString) {
						try {
							JSONObject mainObject = new JSONObject(responseString);
							GlobalUtils.show_ToastCenter(mainObject.optString("Message"), Email_Verification.this);
							if (mainObject.optString("Status").equals("success")) {
								startActivity(new Intent(Email_Verification.this, MainActivity.class));
								finish();

								// Login.publicContext is cast to Login here, so it must only ever
								// hold a Login activity; finishing it keeps the login screen from
								// staying open behind MainActivity.
								if (Login.publicContext != null)
									((Login) Login.publicContext).finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
							GlobalUtils.show_ToastCenter("Unable to connect to server, Please try again.", Email_Verification.this);
						}
					}

				}).execute();
			}
		});
	}
}
