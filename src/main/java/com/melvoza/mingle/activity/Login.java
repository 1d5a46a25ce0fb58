/*
 * Runs the sign-in screen, where a user logs in with an email address or a mobile number plus a
 * password, or through Facebook. onCreate sets up the Facebook callbacks, binds the views, reads
 * the device MAC address and fills the country spinner. onResume then loads the stored application
 * id and builds the localized terms text. Both login paths fill the shared loginData map with
 * credentials, location and device details and pass it to a LoginService task. The static
 * UserNameType, changed by the two field watchers, decides which identifier the sign-in button
 * checks and sends.
 */
package com.melvoza.mingle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvoza.mingle.R;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.util.LocationGet;
import com.melvoza.mingle.webservices.LoginService;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class Login extends Activity implements View.OnClickListener {
    EditText edUsername, ed_cellNumber, edPswd;
    /**
     * Static and shared by every instance. The initial value matches neither useremailid nor
     * usermobileno, so it only counts once one of the watchers in findViewByID has run.
     */
    public static String UserNameType = "UserNameType";
    public static String useremailid = "emailid";
    public static String usermobileno = "mobileno";
    Button btnSignIn;
    TextView tvSignUpNow, txtvforgotPwd;
    TextView tstv_notA_member, txtCountryCode;
    SharedPreferences sharedPref;
    /**
     * Kept as a field and reused by both login paths, so an entry from an earlier attempt stays in
     * the map unless a later attempt writes the same key again.
     */
    HashMap<String, String> loginData = new HashMap<String, String>();
    /**
     * Holds the current Login instance while it exists; onDestroy clears it only if it still
     * points at that instance.
     */
    public static Context publicContext;
    String ApplicationId;
    String DeviceSerialNo;
    CallbackManager callbackManager;
    LoginButton loginButton;
    Spinner spnr_countryCode;
    private ArrayList<String> mCountries = new ArrayList<String>();

    ImageButton btn_fb_ref;
    String FirstName;
    String termsText, privacyText;
    TextView txtv_termsAndConditions;
    String fb_emailID;
    ProfileTracker profileTracker;
    private GoogleCloudMessaging gcm;

    CheckBox chk_termsAndConditions;

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once, so the Facebook request and the sign-in button
        // see an id saved after onCreate. The default is an empty string if none is stored.
        ApplicationId = getSharedPreferences("ApplicationId", Context.MODE_PRIVATE).getString("ApplicationId", "");

        if (GlobalUtils.is_language_spnish()) {
            termsText = "Estoy de acuerdo en mezclan Términos y Condiciones.";
            privacyText = "y Política de Privacidad.";
        } else {
            termsText = "I agree to Mingle Terms and Conditions";
            privacyText = "and Privacy Policy.";
        }

        SpannableString ss = new SpannableString(termsText);

        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View textView) {
                startActivity(new Intent(Login.this, TermsOfService.class));
            }

            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
        if (GlobalUtils.is_language_spnish()) {
            // Offset 28 skips "Estoy de acuerdo en mezclan " (28 characters), so only "Términos y
            // Condiciones." is clickable. The offset must change whenever this sentence is
            // reworded.
            ss.setSpan(clickableSpan, 28, termsText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ss.setSpan(clickableSpan, 18, termsText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        txtv_termsAndConditions = (TextView) findViewById(R.id.txtv_termsAndConditions);

        SpannableString ss2 = new SpannableString(privacyText);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            public void onClick(View textView) {
                startActivity(new Intent(Login.this, Privacy_Policy.class));
            }

            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
        if (GlobalUtils.is_language_spnish()) {
            // Offset 2 skips "y ", so the link starts at "Política".
            ss2.setSpan(clickableSpan2, 2, privacyText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Offset 4 skips "and ", so the link covers "Privacy Policy.".
            ss2.setSpan(clickableSpan2, 4, privacyText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The two spans are joined with a space into one text. LinkMovementMethod is what makes
        // the ClickableSpans respond to touches; without it only the view-level listener below
        // would fire.
        txtv_termsAndConditions.setText(TextUtils.concat(ss, " ", ss2));
        txtv_termsAndConditions.setMovementMethod(LinkMovementMethod
                .getInstance());
        txtv_termsAndConditions.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                startActivity(new Intent(Login.this, Privacy_Policy.class));
            }
        });

        // The views used here are bound in onCreate through findViewByID, and onCreate always runs
        // before onResume, so they are not null at this point.
        if (GlobalUtils.is_language_spnish()) {

            edUsername.setHint("Identificación de correo");
            edPswd.setHint("Clave");
            txtvforgotPwd.setText("¿Olvidaste tu contraseña?");
            btnSignIn.setText("Ingresar");
            tstv_notA_member.setText("No es un miembro ?");
            tvSignUpNow.setText("Registrese Hoy");

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialized and the CallbackManager created before setContentView,
        // because the layout inflates a Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.login);

        publicContext = this;
        chk_termsAndConditions = (CheckBox) findViewById(R.id.chk_termsAndConditions);

        spnr_countryCode = (Spinner) findViewById(R.id.spnr_countryCode);
        txtCountryCode = (TextView) findViewById(R.id.txtCountryCode);
        txtCountryCode.setOnClickListener(this);
         overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        /******************* Facebook Implementation here ****************/
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // The Facebook button is restyled with the app drawable and its built-in icon removed.
        // btn_fb_ref forwards its clicks here through performClick.
        loginButton.setBackgroundResource(R.drawable.ic_fb);
        loginButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        loginButton.setReadPermissions(Arrays.asList("email"));

        // This callback and the LoginManager callback below are both registered on the same
        // callbackManager. This one only logs and starts the profile tracker.
        loginButton.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.e("onSuccess", "Hello" + loginResult.toString());
                        profileTracker.startTracking();

                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });

        // Keeps FirstName updated from the current Facebook profile. The Graph callback later
        // reads FirstName as it stands at that moment.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile,
                                                   Profile currentProfile) {
                if (Profile.getCurrentProfile() != null) {
                    FirstName = currentProfile.getName();
                }
            }
        };

        // Handles a successful Facebook login by requesting the user's email from the Graph API
        // and then sending it to LoginService.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // JSONObject.getString throws if the response has no
                                        // "email" field. That exception, or any other thrown while
                                        // filling the map (such as when no last location is
                                        // available), sends the user to SignUp and closes this
                                        // screen.
                                        try {
                                            fb_emailID = object.getString("email");
                                            loginData.put("FirstName", FirstName);
                                            loginData.put("EmailId", fb_emailID);
                                            // The password is sent empty and Flag is "facebook".
                                            // MobilePrefix and MobileNo are not set on this path.
                                            loginData.put("Password", "");
                                            loginData.put("ApplicationId", ApplicationId);
                                            loginData.put("Latitude", (LocationGet.mLastLocation.getLatitude() + 0.01) + "");
                                            loginData.put("Longitude", (LocationGet.mLastLocation.getLongitude() + 0.01) + "");
                                            loginData.put("DeviceSerialNo", DeviceSerialNo);
                                            loginData.put("DeviceType", "android");
                                            loginData.put("Flag", "facebook");
                                            loginData.put("UserNameType", "emailid");

                                            Log.e("hashmap dataaaaaaa", "================" + loginData);
                                            new LoginService(Login.this, loginData).execute();
                                        } catch (Exception e) {

                                            startActivity(new Intent(Login.this, SignUp.class));
                                            finish();
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Asks the Graph API for only the email field, which is the single value
                        // read in onCompleted.
                        parameters.putString("fields", "email");
                        request.setParameters(parameters);
                        request.executeAsync();
                        profileTracker.startTracking();
                        profileTracker.startTracking();

                    }

                    @Override
                    public void onCancel() {
                        Log.e("onCancel", "Hello");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("onError", "Hello");
                    }
                });

        AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // Preferences file used only for this sharedPref field; the application id comes from a
        // separate "ApplicationId" file.
        sharedPref = this.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE);

        findViewByID();
        // Must run before either login path builds the map, because DeviceSerialNo is sent as part
        // of it.
        getMacAddress();

        tvSignUpNow.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);
        txtvforgotPwd.setOnClickListener(this);
        getCountryData();

    }

    private void findViewByID() {
        btn_fb_ref = (ImageButton) findViewById(R.id.btn_fb_ref);
        btn_fb_ref.setOnClickListener(this);

        edUsername = (EditText) findViewById(R.id.edUsername);
        ed_cellNumber = (EditText) findViewById(R.id.ed_cellNumber);
        edPswd = (EditText) findViewById(R.id.edPswd);
        btnSignIn = (Button) findViewById(R.id.btnSignIn);
        tstv_notA_member = (TextView) findViewById(R.id.tstv_notA_member);
        tvSignUpNow = (TextView) findViewById(R.id.tvSignUpNow);
        txtvforgotPwd = (TextView) findViewById(R.id.txtvforgotPwd);


        // Keeps the two identifier fields exclusive: typing a phone number clears the email field
        // and marks the type as mobile.
        ed_cellNumber.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int before, int count) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String value = ed_cellNumber.getText().toString();
                // A lone leading "0" is erased at once, so the number can't start with zero. For
                // example, typing "0" leaves the field empty, while "10" is kept.
                if (value.length() == 1 && value.equals("0")) {
                    ed_cellNumber.setText("");

                }
                // Clearing edUsername fires its own watcher, which sets UserNameType to
                // useremailid. The assignment on the next line runs afterwards and sets it back to
                // usermobileno, so this order must stay.
                if (s.length() > 0 && !edUsername.getText().toString().trim().isEmpty())
                    edUsername.setText("");
                UserNameType = usermobileno;
            }

            public void afterTextChanged(Editable s) {
            }
        });
        edUsername.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int before, int count) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Mirror of the phone watcher. Clearing ed_cellNumber briefly sets the type to
                // mobile before the next line sets it to email.
                if (s.length() > 0 && !ed_cellNumber.getText().toString().trim().isEmpty())
                    ed_cellNumber.setText("");
                UserNameType = useremailid;

            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.txtCountryCode:
                // The country code label works as a trigger that opens the hidden spinner.
                spnr_countryCode.performClick();
                break;

            case R.id.txtvforgotPwd:
                Intent inn = new Intent(Login.this, ForgotPassword.class);
                inn.putExtra("currentCase", "forgot");
                startActivity(inn);
                break;
            case R.id.btnSignIn:

                // Any parse failure leaves numbers at 0. That includes an empty field, non-digits,
                // or a value beyond the long range such as a 20-digit number. The mobile check
                // below treats 0 the same as empty.
                long numbers = 0;
                try {
                    numbers = Long.parseLong(ed_cellNumber.getText()
                            .toString());
                } catch (Exception e) {
                    numbers = 0;
                    e.printStackTrace();
                }

                // Checks run in order and only the first failure is reported: a missing
                // identifier, then a bad email or bad number for the current UserNameType, then an
                // empty password, then the unchecked terms box. The password is not trimmed, so
                // spaces alone pass this check.
                if (ed_cellNumber.getText().toString().trim().isEmpty()
                        && edUsername.getText().toString().trim().isEmpty()) {
                    GlobalUtils.show_ToastCenter("Please enter Email Id or Mobile number.", Login.this);
                } else if (UserNameType.equals(useremailid)
                        && !GlobalUtils.is_valid_email(edUsername.getText()
                        .toString().trim())) {
                    GlobalUtils.show_Toast("Invalid Email ID.", Login.this);
                    edUsername.requestFocus();

                } else if (UserNameType.equals(usermobileno)
                        && (ed_cellNumber.getText().toString().trim().isEmpty() || numbers == 0)) {
                    GlobalUtils
                            .show_Toast("Please enter Email Id or Mobile number.",
                                    Login.this);
                } else if (edPswd.getText().toString().isEmpty()) {
                    GlobalUtils.show_Toast("Please enter password", Login.this);
                    edPswd.requestFocus();

                } else if (!chk_termsAndConditions.isChecked()) {
                    GlobalUtils.showAlertDialog(Login.this, "",
                            "You must accept terms and conditions before proceeding.",
                            false, null);
                } else if (!chk_termsAndConditions.isChecked()) {
                    GlobalUtils.showAlertDialog(Login.this, "",
                            "Please accept Terms and Conditions and Privacy Policy for proceeding.",
                            false, null);
                } else {
                    // Checks the stored id again rather than the ApplicationId field; login goes
                    // ahead only if a non-empty id is saved.
                    String storedApplicationId = getSharedPreferences(
                            "ApplicationId", Context.MODE_PRIVATE).getString(
                            "ApplicationId", "");

                    if (storedApplicationId == null
                            || storedApplicationId.equals("")) {

                        GlobalUtils
                                .showAlertDialog(
                                        Login.this,
                                        "",
                                        "Please clear app data and try again.",
                                        false, null);

                    } else {
                        try {
                            // EmailId is sent only when the email field was edited last.
                            // MobilePrefix and MobileNo are always sent, even if the phone field
                            // is empty.
                            if (UserNameType.equals(useremailid)) {
                                loginData.put("EmailId",
                                        edUsername.getText().toString());
                            } else {
                                loginData.put("EmailId", "");
                            }
                            loginData.put("MobilePrefix", txtCountryCode
                                    .getText().toString());
                            loginData.put("MobileNo", ed_cellNumber.getText()
                                    .toString());
                            loginData.put("UserNameType", UserNameType);
                            loginData.put("Password", edPswd.getText()
                                    .toString());
                            loginData.put("ApplicationId", ApplicationId);
                            // Reading the last location throws if none is available yet. The catch
                            // below turns that into the location toast, and no request is sent.
                            loginData.put("Latitude", LocationGet.mLastLocation.getLatitude() + "");
                            loginData.put("Longitude", LocationGet.mLastLocation.getLongitude() + "");
                            loginData.put("DeviceSerialNo", DeviceSerialNo);
                            loginData.put("DeviceType", "android");
                            loginData.put("Flag", "");
                            Log.e("hashmap dataaaaaaa", "================"
                                    + loginData.keySet());
                            new LoginService(Login.this, loginData).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast myToast = Toast.makeText(Login.this,
                                    "Unable to get your location, Please check.",
                                    Toast.LENGTH_LONG);
                            myToast.setGravity(Gravity.TOP, 0, 0);
                            myToast.show();

                        }


                    }

                }

                break;

            case R.id.tvSignUpNow:

                startActivity(new Intent(Login.this, SignUp.class));

                break;

            case R.id.btn_fb_ref:
                // Passes the click on the custom Facebook image to the real LoginButton, which
                // starts the SDK login flow.
                loginButton.performClick();
                break;

            default:
                break;
        }

    }

    public void getMacAddress() {
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // DeviceSerialNo is whatever getMacAddress reports for the current Wi-Fi connection. The
        // same value goes into loginData on both login paths.
        WifiInfo info = manager.getConnectionInfo();

        DeviceSerialNo = info.getMacAddress();
        Log.e("MAC Addresssss", "sssss is " + DeviceSerialNo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the profile tracker started after Facebook login so it no longer gets profile
        // updates once the screen is gone.
        profileTracker.stopTracking();
        // Clears the static reference only if it still points at this instance, so a newer Login
        // that has already replaced it is left alone.
        if (publicContext == this)
            publicContext = null;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the Facebook login activity result to the SDK. Without this call neither
        // registered FacebookCallback would run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void getCountryData() {
        // Each CountryCodes entry is split on commas. Field 0 is compared with the SIM country
        // ISO, field 1 is shown after "+" as the dialing code, and field 2 is the name listed in
        // the spinner.
        String[] country_zipcode = getResources().getStringArray(R.array.CountryCodes);
        for (String countryStr : country_zipcode) {
            String[] split = countryStr.split(",");
            // Spinner positions therefore match CountryCodes array indexes one to one, which
            // getCurrentCountryPosition relies on.
            mCountries.add(split[2]);
        }
        addCountriesToSpinner(mCountries);

    }

    /**
     * Returns field 1 of the first entry whose trimmed name matches, ignoring case, or an empty
     * string if none matches, which leaves the label showing just "+".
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
     * Compares with equalsIgnoreCase, so the ISO code matches whatever its case. If nothing
     * matches, for example with an empty code, it falls back to position 0, the first country.
     */
    private int getCurrentCountryPosition(String countryCode) {
        String[] country_zipcode = getResources().getStringArray(R.array.CountryCodes);

        for (int i = 0; i < country_zipcode.length; i++) {
            String[] split = country_zipcode[i].split(",");
            if (split[0].trim().equalsIgnoreCase(countryCode)) {
                return i;

            }
        }
        return 0;
    }


    private void addCountriesToSpinner(ArrayList<String> countryNames) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, countryNames);
        spnr_countryCode.setAdapter(adapter);

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Selecting the SIM country fires onItemSelected after layout, which fills txtCountryCode
        // with that country's dialing code before the user picks one.
        spnr_countryCode.setSelection(getCurrentCountryPosition(tm
                .getSimCountryIso()));

        spnr_countryCode
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent, View view,
                            int position, long id) {
                        // Looks the code up by the selected name rather than the position, so
                        // GetCountryZipCode scans the whole array again on each selection.
                        String CountryName = spnr_countryCode
                                .getSelectedItem().toString();
                        txtCountryCode.setText("+"
                                + GetCountryZipCode(CountryName));

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }


}
