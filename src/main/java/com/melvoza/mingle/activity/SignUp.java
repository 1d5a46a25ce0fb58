/*
 * Drives the sign-up screen. It binds the form views and switches labels to Spanish when that
 * language is active. It prefills the name and email from an intent map and fills a country
 * spinner from a resource array whose comma-separated entries hold a code, a dialing prefix and a
 * name. Two text watchers keep the email and mobile fields mutually exclusive and record in the
 * static UserNameType which one was typed last. Tapping sign up runs an ordered chain of checks
 * that stops at the first failure, and only when every check passes does it hand a map of form
 * values, device data and location to SignUpService.
 */
package com.melvoza.mingle.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvoza.mingle.R;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.util.LocationGet;
import com.melvoza.mingle.webservices.SignUpService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SignUp extends Activity implements View.OnClickListener {
	SharedPreferences sharedPref;
	TextView tvBirthdayS, tvloginBack, txtCountryCode, txtv_alreadyHaveAc;
	Spinner spnr_countryCode;
	String DeviceSerialNo;
	Button btnMaleS, btnFemaleS;
	Button btnSignUp;
	String ApplicationId;
	private GoogleCloudMessaging gcm;
	long diffrnce;
	EditText edFullNameS, edEmailS, ed_cellNumber, edPasswordS, edFemaleS, edMaleS;
	/**
	 * Kept across taps; each submit puts the same keys again, overwriting the values from any
	 * earlier attempt.
	 */
	HashMap<String, String> signupData = new HashMap<String, String>();
	String genderSelected = null;
	HashMap<String, String> intenthashMap = new HashMap<String, String>();
	/**
	 * Static and shared by every instance. The watchers set it to useremailid or usermobileno, and
	 * onClick reads it both to choose the validation branch and to decide whether the email is
	 * sent.
	 */
	public static String UserNameType = "UserNameType";
	public static String useremailid = "emailid";
	public static String usermobileno = "mobileno";

	protected void onResume() {
		// Re-read on each resume so an ApplicationId stored after onCreate still reaches the
		// request built in onClick.
		ApplicationId = getSharedPreferences("ApplicationId", Activity.MODE_PRIVATE).getString("ApplicationId", "");
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sign_up);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		myCalendarEighteen.set(Calendar.YEAR, myCalendar.get(Calendar.YEAR) - 18);
		myCalendarEighteen.set(Calendar.MONTH, myCalendar.get(Calendar.MONTH));
		myCalendarEighteen.set(Calendar.DAY_OF_MONTH, myCalendar.get(Calendar.DAY_OF_MONTH));

		myCalendarNinety.set(Calendar.YEAR, myCalendar.get(Calendar.YEAR) - 90);
		myCalendarNinety.set(Calendar.MONTH, myCalendar.get(Calendar.MONTH));
		myCalendarNinety.set(Calendar.DAY_OF_MONTH, myCalendar.get(Calendar.DAY_OF_MONTH));

		sharedPref = getSharedPreferences("minglePrefs", Activity.MODE_PRIVATE);
		// Defaults to male so the gender check passes even if neither gender button is tapped.
		genderSelected = "male";
		if (!sharedPref.contains("ApplicationId")) {
			ApplicationId = getSharedPreferences("ApplicationId", Activity.MODE_PRIVATE).getString("ApplicationId", "");
		} else
			ApplicationId = getSharedPreferences("ApplicationId", Activity.MODE_PRIVATE).getString("ApplicationId", "");
		// Must run before the Spanish labels and the listener setup below, since both dereference
		// the bound views.
		findViewByIDs();
		getMacAddress();

		// Spanish text
		if (GlobalUtils.is_language_spnish()) {
			txtv_alreadyHaveAc.setText("¿Ya tiene cuenta min.gle ?");
			tvloginBack.setText("Inicia sesión ahora");
			btnSignUp.setText("Regístrate");
			tvBirthdayS.setText("Cumpleaños");
			btnMaleS.setText("hombre");
			btnFemaleS.setText("Mujer");
			edPasswordS.setHint("Clave");
			edEmailS.setHint("Identificación de correo");
			edFullNameS.setHint("Nombre completo");

		}
		intenthashMap = (HashMap<String, String>) getIntent().getSerializableExtra("hashmap");
		// The intent extra may be absent; calling get on the resulting null map throws here, is
		// caught, and leaves both fields empty.
		try {
			edEmailS.setText(intenthashMap.get("EmailId"));
			edFullNameS.setText(intenthashMap.get("FirstName"));
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		tvBirthdayS.setOnClickListener(this);
		tvloginBack.setOnClickListener(this);
		btnSignUp.setOnClickListener(this);
		btnMaleS.setOnClickListener(this);
		btnFemaleS.setOnClickListener(this);
		// Runs last because it needs spnr_countryCode and txtCountryCode to be bound already.
		getCountryData();
	}

	public void findViewByIDs() {
		spnr_countryCode = (Spinner) findViewById(R.id.spnr_countryCode);
		txtCountryCode = (TextView) findViewById(R.id.txtCountryCode);
		txtCountryCode.setOnClickListener(this);
		txtv_alreadyHaveAc = (TextView) findViewById(R.id.txtv_alreadyHaveAc);
		ed_cellNumber = (EditText) findViewById(R.id.ed_cellNumber);
		edFullNameS = (EditText) findViewById(R.id.edFullNameS);
		edEmailS = (EditText) findViewById(R.id.edEmailS);
		edPasswordS = (EditText) findViewById(R.id.edPasswordS);
		btnMaleS = (Button) findViewById(R.id.btnMaleS);
		btnFemaleS = (Button) findViewById(R.id.btnFemaleS);
		tvBirthdayS = (TextView) findViewById(R.id.tvBirthdayS);
		tvloginBack = (TextView) findViewById(R.id.tvloginBack);
		btnSignUp = (Button) findViewById(R.id.btnSignUp);
		ed_cellNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String value = ed_cellNumber.getText().toString();
				// A lone leading zero is erased as soon as it is typed, so the number cannot begin
				// with 0; a zero typed after other digits stays.
				if (value.length() == 1) {
					if (value.equals("0"))
						ed_cellNumber.setText("");
				}
				if (s.length() > 0)
					UserNameType = usermobileno;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the email fires its own watcher; with the email now empty, that watcher
				// leaves UserNameType and this field as they are.
				if (s.length() == 0 || edEmailS.getText().toString().trim().isEmpty()) {

				} else {
					// Typing into the phone field while an email is present wipes the email, so
					// only one of the two identifiers stays filled.
					edEmailS.setText("");
				}
			}
		});

		edEmailS.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0)
					UserNameType = useremailid;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0 || ed_cellNumber.getText().toString().trim().isEmpty()) {

				} else {
					// Mirrors the cell-number watcher: a non-empty email clears the phone field,
					// whose watcher then sees an empty field and leaves things as they are.
					ed_cellNumber.setText("");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.txtCountryCode:
			// The text view serves as the visible face of the spinner; tapping it opens the
			// spinner's list.
			spnr_countryCode.performClick();
			break;
		case R.id.btnMaleS:
			btnFemaleS.setBackgroundResource(R.color.lightgray);
			btnMaleS.setBackgroundResource(R.color.skyblue);
			genderSelected = "male";
			break;
		case R.id.btnFemaleS:
			btnMaleS.setBackgroundResource(R.color.lightgray);
			btnFemaleS.setBackgroundResource(R.color.skyblue);
			genderSelected = "female";
			break;
		case R.id.tvBirthdayS:
			try {
				DatePickerDialog dpd = new DatePickerDialog(SignUp.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
				// 6570 days is 18 × 365 and 18250 is 50 × 365, so the picker allows birth dates
				// roughly 18 to 50 years before now, not counting leap days.
				dpd.getDatePicker().setMinDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(18250));
				dpd.getDatePicker().setMaxDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6570));
				dpd.show();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			break;
		case R.id.tvloginBack:
			// Goes back to Login and finishes this screen so it does not stay on the back stack.
			startActivity(new Intent(SignUp.this, Login.class));
			finish();
			break;
		case R.id.btnSignUp:
			// An empty or non-numeric entry, or one too long for a long, leaves numbers at 0,
			// which the mobile check below treats as missing.
			long numbers = 0;
			try {
				numbers = Long.parseLong(ed_cellNumber.getText().toString());
			} catch (Exception e) {
				numbers = 0;
				e.printStackTrace();
			}
			// The checks run in this order and only the first failure is reported; for example, an
			// empty name hides a too-short password.
			if (edFullNameS.getText().toString().isEmpty() || edFullNameS.getText().toString().length() < 2) {
				GlobalUtils.show_Toast("Please enter full name.", SignUp.this);
				edFullNameS.requestFocus();
			} else if (ed_cellNumber.getText().toString().trim().isEmpty() && edEmailS.getText().toString().trim().isEmpty()) {
				GlobalUtils.show_ToastCenter("Please enter Email Id or Mobile number.", SignUp.this);
			} else if (UserNameType.equals(useremailid) && !GlobalUtils.is_valid_email(edEmailS.getText().toString().trim())) {
				GlobalUtils.show_Toast("Invalid Email ID.", SignUp.this);
				edEmailS.requestFocus();
			} else if (UserNameType.equals(usermobileno) && (ed_cellNumber.getText().toString().trim().isEmpty() || numbers == 0)) {
				GlobalUtils.show_Toast("Please enter Email Id or Mobile number.", SignUp.this);
			} else if (edPasswordS.getText().toString().isEmpty()) {
				GlobalUtils.show_Toast("Please enter the password", SignUp.this);
				edPasswordS.requestFocus();
			} else if (edPasswordS.getText().toString().length() < 6) {
				GlobalUtils.showAlertDialog(SignUp.this, "", "Password should contain minimum 6 characters.", false, null);
				edPasswordS.requestFocus();
			} else if (edFullNameS.getText().toString().isEmpty()) {
				GlobalUtils.show_Toast("Please enter full name.", SignUp.this);
			} else if (tvBirthdayS.getText().toString().equals("Birthday") || tvBirthdayS.getText().toString().equals("Cumpleaños")) {
				GlobalUtils.show_Toast("Please select your Birth Date.", SignUp.this);
			} else if (genderSelected.equals(null)) {
				GlobalUtils.show_Toast("Please Select Your Gender.", SignUp.this);
			} else if (getSharedPreferences("ApplicationId", Activity.MODE_PRIVATE).getString("ApplicationId", "").equals("")) {
				GlobalUtils.showAlertDialog(SignUp.this, "", "Please clear app data and try again.", false, null);
			} else {
				try {
					signupData.put("MobilePrefix", txtCountryCode.getText().toString());
					signupData.put("MobileNo", ed_cellNumber.getText().toString());
					signupData.put("UserNameType", UserNameType);
					signupData.put("FirstName", edFullNameS.getText().toString());
					// The email is sent empty when the phone was the last identifier typed;
					// MobileNo is sent as typed either way.
					signupData.put("EmailId", UserNameType.equals(useremailid) ? edEmailS.getText().toString() : "");
					signupData.put("Password", edPasswordS.getText().toString());
					signupData.put("Gender", genderSelected);
					signupData.put("DOB", tvBirthdayS.getText().toString());
					signupData.put("ApplicationId", ApplicationId);
					// Any exception in this block, such as a missing last location, skips starting
					// the request and shows the toast in the catch instead.
					signupData.put("Latitude", "" + (LocationGet.mLastLocation.getLatitude() + .01));
					signupData.put("Longitude", "" + (LocationGet.mLastLocation.getLongitude() + .01));
					signupData.put("DeviceSerialNo", DeviceSerialNo);
					signupData.put("DeviceType", "android");
					new SignUpService(SignUp.this, signupData).execute();
				} catch (Exception e) {
					e.printStackTrace();
					Toast toast = Toast.makeText(SignUp.this, "Unable to get your location, Please check.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, 0);
					toast.show();
				}
			}
			break;
		}
	}

	/**
	 * Stores the Wi-Fi MAC address as DeviceSerialNo, which is sent with the sign-up request.
	 */
	public void getMacAddress() {
		WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		DeviceSerialNo = info.getMacAddress();
	}

	Calendar myCalendar = Calendar.getInstance();
	Calendar myCalendarEighteen = Calendar.getInstance();
	Calendar myCalendarNinety = Calendar.getInstance();
	/**
	 * Receives the picked date. The picker's month is zero-based and is stored as is, which
	 * matches Calendar.MONTH.
	 */
	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabel();
		}
	};

	private void updateLabel() {
		String myFormat = "MM/dd/yyyy";
		// Locale.US keeps ASCII digits whatever the device language, so the DOB string has a fixed
		// form; for example, 3 March 1990 becomes 03/03/1990.
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
		tvBirthdayS.setText(sdf.format(myCalendar.getTime()));
	}

	private ArrayList<String> mCountries = new ArrayList<String>();

	public void getCountryData() {
		String[] country_zipcode = getResources().getStringArray(R.array.CountryCodes);
		for (String countryStr : country_zipcode) {
			String[] split = countryStr.split(",");
			// Only the third field, the name, is listed, so a spinner position equals the resource
			// array index, which getCurrentCountryPosition relies on.
			mCountries.add(split[2]);
		}
		addCountriesToSpinner(mCountries);

	}

	/**
	 * Returns the second field of the first entry whose name matches ignoring case and outer
	 * spaces. When nothing matches it returns an empty string, and the label becomes just a plus
	 * sign.
	 */
	public String GetCountryZipCode(String countryName) {
		String CountryZipCode = "";
		String[] country_zipcode = getResources().getStringArray(R.array.CountryCodes);
		for (String countryStr : country_zipcode) {
			String[] split = countryStr.split(",");
			if (split[2].trim().equalsIgnoreCase(countryName.trim())) {
				CountryZipCode = split[1];
				break;
			}
		}
		return CountryZipCode;
	}

	/**
	 * Compares the first field with the SIM's ISO country code. With no match, or an empty code,
	 * position 0 is used.
	 */
	private int getCurrentCountryPosition(String countryCode) {
		String[] country_zipcode = getResources().getStringArray(R.array.CountryCodes);
		int i = 0;
		for (String countryStr : country_zipcode) {
			String[] split = countryStr.split(",");
			if (split[0].trim().equalsIgnoreCase(countryCode)) {
				return i;
			}
			i++;
		}
		return 0;
	}

	private void addCountriesToSpinner(ArrayList<String> countryNames) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, countryNames);
		spnr_countryCode.setAdapter(adapter);
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		spnr_countryCode.setSelection(getCurrentCountryPosition(tm.getSimCountryIso()));

		spnr_countryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Rewrites txtCountryCode with a leading plus and the matching prefix; that text
				// is later sent as MobilePrefix.
				String CountryName = spnr_countryCode.getSelectedItem().toString();
				txtCountryCode.setText("+" + GetCountryZipCode(CountryName));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
