/*
 * Lets a user ask for a password reset by email or by phone number with a country dial prefix,
 * then posts the request and shows the server's reply as a toast. onCreate wires the views,
 * installs two text watchers that keep only one of the email and phone fields filled, and fills
 * the country spinner. The country spinner and the prefix label both read the CountryCodes string
 * array, so spinner positions match array indexes. Tapping send builds the request map, and
 * sendCodeToEmailId reports the outcome.
 */
package com.melvoza.mingle.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.webservices.Super_AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity implements View.OnClickListener
{
	EditText ed_email, ed_code, ed_cellNumber;
	Button btnsubmit, btn_send;
	TextView txtCountryCode;
	Spinner spnr_countryCode;
	/**
	 * Static, so the lookup type chosen by the last edited field persists across instances of this
	 * activity; the two watchers overwrite it and the send handler reads it.
	 */
	public static String	UserNameType	= "UserNameType";
	public static String	useremailid		= "emailid";
	public static String	usermobileno	= "mobileno";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		ed_email = (EditText) findViewById(R.id.ed_email);
		ed_cellNumber = (EditText) findViewById(R.id.ed_cellNumber);
		ed_code = (EditText) findViewById(R.id.ed_code);
		txtCountryCode = (TextView) findViewById(R.id.txtCountryCode);
		spnr_countryCode = (Spinner) findViewById(R.id.spnr_countryCode);
		btn_send = (Button) findViewById(R.id.btn_send);

		btnsubmit = (Button) findViewById(R.id.btnsubmit);

		txtCountryCode.setOnClickListener(this);
		btn_send.setOnClickListener(this);

		// Typing a phone number clears the email field and switches the lookup type
		ed_cellNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

				// Clearing the email field fires the email watcher, which sets the type to email;
				// the assignment below runs after that call returns, so the phone type still wins.
				if (s.length() > 0 && !ed_email.getText().toString().trim().isEmpty())
					ed_email.setText("");
				// Runs even when the field becomes empty, so the most recently edited field
				// decides the type.
				UserNameType = usermobileno;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Typing an email clears the phone field and switches the lookup type
		ed_email.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0 && !ed_cellNumber.getText().toString().trim().isEmpty())
					ed_cellNumber.setText("");
				UserNameType = useremailid;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		getCountryData();
	}

	/**
	 * Appended to only, never cleared, so it holds one name per array entry as long as
	 * getCountryData runs once.
	 */
	private ArrayList<String>	mCountries	= new ArrayList<>();;

	/**
	 * Each CountryCodes entry is comma-separated. Field 0 is matched against the SIM country ISO,
	 * field 1 is the dial prefix, and field 2 is the display name. Every entry needs all three
	 * fields, or indexing split[2] throws.
	 */
	public void getCountryData()
	{
		String[] country_zipcode = getResources().getStringArray(R.array.CountryCodes);
		for (String countryStr : country_zipcode)
		{
			String[] split = countryStr.split(",");
			mCountries.add(split[2]);
		}
		addCountriesToSpinner(mCountries);
	}

	/**
	 * Returns the dial prefix of the first entry whose name matches, ignoring case and surrounding
	 * spaces, or an empty string when none matches, which leaves the label showing just "+".
	 */
	public String GetCountryZipCode(String countryName)
	{
		String CountryZipCode = "";
		String[] country_zipcode = getResources().getStringArray(R.array.CountryCodes);
		for (String countryStr : country_zipcode)
		{
			String[] split = countryStr.split(",");
			if (split[2].trim().equalsIgnoreCase(countryName.trim()))
			{
				CountryZipCode = split[1];
				break;
			}
		}
		return CountryZipCode;
	}

	/**
	 * Index of the first entry whose ISO field matches the SIM country, ignoring case. It falls
	 * back to 0, the first country, when nothing matches. The index lines up with the spinner
	 * because the adapter list was built in array order.
	 */
	private int getCurrentCountryPosition(String countryCode)
	{
		String[] country_zipcode = getResources().getStringArray(R.array.CountryCodes);
		int i;
		for (i = 0; i < country_zipcode.length; i++)
		{
			String[] split = country_zipcode[i].split(",");
			if (split[0].trim().equalsIgnoreCase(countryCode))
			{
				return i;
			}
		}
		return 0;
	}

	private void addCountriesToSpinner(ArrayList<String> countryNames)
	{

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, countryNames);

		spnr_countryCode.setAdapter(adapter);

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Preselects the SIM's country so the prefix label starts on the device's own country.
		spnr_countryCode.setSelection(getCurrentCountryPosition(tm.getSimCountryIso()));

		spnr_countryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Maps the chosen display name back to its prefix; for an entry "xx,123,Name" the
				// label becomes "+123".
				String CountryName = spnr_countryCode.getSelectedItem().toString();
				txtCountryCode.setText("+" + GetCountryZipCode(CountryName));

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.txtCountryCode:
				// Tapping the prefix label opens the spinner's dropdown, so the label works as the
				// country picker.
				spnr_countryCode.performClick();
				break;
			case R.id.btn_send:
				if (ed_email.getText().toString().trim().isEmpty() && ed_cellNumber.getText().toString().trim().isEmpty())
				{
					GlobalUtils.show_ToastCenter("Please enter either Email ID or Phone Number.", ForgotPassword.this);
				}
				else
				{
					// Both values are sent even though one is empty, along with the prefix label
					// text including its leading "+"; UserNameType tells the server which one to
					// use.
					HashMap<String, String> input = new HashMap<String, String>();
					input.put("MobilePrefix", txtCountryCode.getText().toString());
					input.put("MobileNo", ed_cellNumber.getText().toString());
					input.put("UserNameType", UserNameType);
					input.put("UserEmailAddress", ed_email.getText().toString());

					sendCodeToEmailId(input);
				}

				break;

		}
	}

	void sendCodeToEmailId(HashMap<String, String> input)
	{
		new Super_AsyncTask(ForgotPassword.this, input, "https://www.service-host.example/User/ForgotPassword_v1", true, new Super_AsyncTask.WebServiceCallBackManager()
			{

				@Override
				public void onResult(String string)
				{
					try
					{

						Log.e("FORGOT PASSWORD", string);
						JSONObject mainobj = new JSONObject(string);
						// Only an exact lowercase "success" status counts as success; any other
						// value shows the server's message as an error.
						if(mainobj.optString("Status").equals("success"))
						{
							// A success message containing a brace is replaced by a fixed
							// confirmation text; otherwise the server's message is shown as is.
							GlobalUtils.show_ToastCenter(mainobj.optString("Message").contains("}") ? "Password sent successfully to your Email Id or Mobile number." : mainobj.optString("Message"), ForgotPassword.this);

						} else {
							GlobalUtils.show_ToastCenter(mainobj.optString("Message"), ForgotPassword.this);
						}

					}
					catch (final Exception e)
					{
						// Any failure here, such as a response that is not valid JSON, is reported
						// to the user as a connection problem.
						Log.e("FORGOT PASSWORD", e.toString());
						GlobalUtils.show_ToastCenter("Unable to connect to server, Please try again.", ForgotPassword.this);

					}
				}
			}).execute();
	}
}
