package com.melvoza.mingle.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.webservices.Super_AsyncTask;

import java.util.ArrayList;

import org.json.JSONObject;

public class MobileVarification extends AppCompatActivity implements View.OnClickListener{

	LinearLayout lay_mobileNumber;
	EditText ed_cellNumber;
	Spinner spnr_countryCode;
	TextView txtCountryCode;
	Button btnsubmit;
	private ArrayList<String> mCountries = new ArrayList<String>();
	ImageButton btnupdate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email__verification);
		
		
		if(getIntent().getStringExtra("currentCase")!= null && !getIntent().getStringExtra("currentCase").equals("forgot")){
			((LinearLayout)findViewById(R.id.linear_case_forgot_emailId)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.lay_mobileNumber)).setVisibility(View.VISIBLE);
		}
		else{
			((LinearLayout)findViewById(R.id.linear_case_forgot_emailId)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.lay_mobileNumber)).setVisibility(View.VISIBLE);
		}
		
		 ed_cellNumber = (EditText) findViewById(R.id.ed_cellNumber);
		 spnr_countryCode = (Spinner) findViewById(R.id.spnr_countryCode);
		 txtCountryCode = (TextView) findViewById(R.id.txtCountryCode);
		 txtCountryCode.setOnClickListener(this);
		 
		 btnsubmit = (Button) findViewById(R.id.btnsubmit);
		 ((ImageButton) findViewById(R.id.btnupdate)).setVisibility(View.GONE);
		 getCountryData();
		 
		 btnsubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new Super_AsyncTask(MobileVarification.this,"https://www.app-server.example/customer/ValidateMobileCode?CustomerId="+ getSharedPreferences("minglePrefs",MODE_PRIVATE).getString("CustomerId","")
						+"&"+"VerifyCode="+Uri.encode(ed_cellNumber.getText().toString()),true,new Super_AsyncTask.WebServiceCallBackManager(){

							@Override
							public void onResult(String responseString) {
								try{
									JSONObject mainObject=new JSONObject(responseString);
									if(mainObject.optString("Status").equals("success")){
										GlobalUtils.show_ToastCenter(mainObject.optString("Message"),MobileVarification.this);
										startActivity(new Intent(MobileVarification.this,MainActivity.class));
										finish();
										
										if(Login.publicContext != null)
											((Login )Login.publicContext).finish();
									}
									
									else{
										GlobalUtils.show_ToastCenter(mainObject.optString("Message"),MobileVarification.this);	
									}
									
								}catch(Exception e){
									e.printStackTrace();
									GlobalUtils.show_ToastCenter("Unable to connect to server, Please try again.",MobileVarification.this);
								}
							}
					
				}).execute();
				 
				 
			}
		});
		 
	}

	 	/*
	   * Country Data 
	   *  
	   */
  
	 public void getCountryData() {
		 String[] country_zipcode = getResources().getStringArray(R.array.CountryCodes);
		 for (String countryStr : country_zipcode) {
	            String[] split = countryStr.split(",");
	            mCountries.add(split[2]);
	        }
	        addCountriesToSpinner(mCountries);
	    }

	  /*
	   * Get dialing code of a country
	   * @param String countryName
	   * @return  String dialing code, empty if not found
	   */
	    
	   public String GetCountryZipCode(String countryName){
	        String CountryZipCode="";

	         String[] country_zipcode = getResources().getStringArray(R.array.CountryCodes);
	        for (String countryStr : country_zipcode) {
	            String[] split = countryStr.split(",");
	            if (split[2].trim().equalsIgnoreCase(countryName.trim())){
	                CountryZipCode = split[1];   
	                 break;
	            }
	        }
	        return CountryZipCode;
	    }

	    
	  /*
	   * Get Position of Country
	   * @param String country ISO code
	   * @return  position in the list, 0 if not found
	   */
	   
	    private int getCurrentCountryPosition(String countryCode){

	        String[] country_zipcode = this.getResources().getStringArray(R.array.CountryCodes);
	        for (int i = 0; i < country_zipcode.length; i++) {
	            String[] split = country_zipcode[i].split(",");
	            if (split[0].trim().equalsIgnoreCase(countryCode)){
	                return i;
	               
	            }

	        }
	        return 0;

	    }
	    
	   /*
	    * Add Country to Spinner Country List
	    */
	    
	    private void addCountriesToSpinner(ArrayList<String> countryNames) {

	    	
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	                android.R.layout.simple_list_item_1, countryNames);
	        spnr_countryCode.setAdapter(adapter);
	       
	        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	        spnr_countryCode.setSelection(getCurrentCountryPosition(tm.getSimCountryIso()));
	        
	        
	        spnr_countryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	 
	            @Override
	            public void onItemSelected(AdapterView<?> adapterView, View view,
	                    int position, long id) {

	               
	                String CountryName = spnr_countryCode.getSelectedItem().toString();
	                txtCountryCode.setText("+" + GetCountryZipCode(CountryName));

	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> adapterView) {

	            }

	        });
	        

	    }




	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.txtCountryCode:
			 spnr_countryCode.performClick();
			break;

		default:
			break;
		}
		
	}
}
