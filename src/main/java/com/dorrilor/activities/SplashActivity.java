/*
 * Decides which screen the app opens after the splash. A logged-in user, marked by the
 * key_is_login pref, never sees the splash layout. getAppVersion posts to the version endpoint,
 * versionHandler parses the reply on the main thread, and checkAppVersion either opens
 * HomeActivity when the server value equals the installed versionCode or shows a non-cancelable
 * update dialog. Otherwise the splash layout shows and a 700 ms Timer calls performTask, which
 * opens Login or Home. checkSubscription and handler form a second request-and-parse pair: they
 * compare the subscription end date with today and the Play billing state, write the
 * key_subscription and key_subscription_update prefs, then open HomeActivity.
 */
package com.dorrilor.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dorrilor.R;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.helpers.GoogleSubscriptionsHelper;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.utils.Utilities;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
	/**
	 * Set only on the not-logged-in path. onBackPressed and finish cancel it so its onFinish
	 * cannot open another screen after this one is gone.
	 */
	private CountDownTimer countdown;

	/**
	 * Progress dialog shown by showDialog during the version request and dismissed by hideDialog.
	 * Both methods check it for null.
	 */
	private Dialog dialogWithTitle;
	/**
	 * Assigned only from the subscription callback below. handler treats null as no Play data and
	 * clears both subscription prefs.
	 */
	BillingProcessor billingProcessor;
	GoogleSubscriptionsHelper googleSubscriptionsHelper;
	ProgressBar progress_bar;
	private UserInfo userInfo = null;
	/**
	 * Only the readiness callback does work. It takes the helper's BillingProcessor whatever
	 * isReady says, so handler can later query owned subscriptions. Purchase success is ignored
	 * here.
	 */
	GoogleSubscriptionsHelper.GoogleSubscriptionResult googleSubscriptionResult = new GoogleSubscriptionsHelper.GoogleSubscriptionResult() {
		@Override
		public void IsSubscriptionReadyToPurchase(boolean isReady, SkuDetails skuDetails) {
		 billingProcessor = googleSubscriptionsHelper.getBillingProcessorObj();
		}

		@Override
		public void onPurchaseSuccess(String productID, TransactionDetails transactionDetails) {

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogWithTitle=Utilities.getDialogWithTitle(this);
		if (PrefData.getBooleanPrefs(SplashActivity.this, "key_is_login")) {
			try {
				// With no network, getAppVersion shows a toast and goes straight to HomeActivity
				// without the version check.
				getAppVersion();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			setContentView(R.layout.activity_splash);
			// Runs 700 ms with 100 ms ticks. onTick is empty, so only onFinish has an effect.
			countdown = new Timer(700, 100);
			countdown.start();
		}
	}


	/**
	 * Finishing keeps Back from returning to the splash, and the overridden finish also cancels
	 * countdown. This uses the default transition, unlike performTask.
	 */
	private void callHomeActivity(){
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}

	/**
	 * Posts the user id to the subscription endpoint. A success body is passed to handler with
	 * what = 1. Any Volley error still opens HomeActivity and clears key_subscription_update,
	 * leaving key_subscription as it was.
	 */
	private void checkSubscription() {
		StringRequest strReq = new StringRequest(Request.Method.POST, APIConstants.GET_SUBSCRIPTION_API_URLL, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Bundle b = new Bundle();
				Message msg = new Message();
				msg.setTarget(handler);
				msg.what = 1;
				b.putString("Response", response);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e("VolleyError", "" + volleyError.toString());
				NetworkResponse networkResponse = volleyError.networkResponse;
				// This text is only logged. For example, a 401 whose body has message "Expired"
				// logs "Expired Please login again".
				String err = "Unknown error";
				// With no response, the class must match exactly, so a subclass of TimeoutError or
				// NoConnectionError stays "Unknown error".
				if (networkResponse == null) {
					if (volleyError.getClass().equals(TimeoutError.class)) {
						err = "Request timeout";
					} else if (volleyError.getClass().equals(NoConnectionError.class)) {
						err = "Failed to connect server";
					}
				} else {
					// The error body must be JSON with both status and message. If either is
					// missing, the JSONException is printed before the status check, so even a 404
					// keeps "Unknown error".
					String result = new String(networkResponse.data);
					try {
						JSONObject response = new JSONObject(result);
						String status = response.getString("status");
						String message = response.getString("message");

						Log.e("Error Status", status);
						Log.e("Error Message", message);

						if (networkResponse.statusCode == 404) {
							err = "Resource not found";
						} else if (networkResponse.statusCode == 401) {
							err = message + " Please login again";
						} else if (networkResponse.statusCode == 400) {
							err = message + " Check your inputs";
						} else if (networkResponse.statusCode == 500) {
							err = message + " Something is getting wrong";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Log.i("Error", err);
				volleyError.printStackTrace();
				callHomeActivity();
				PrefData.setBooleanPrefs(SplashActivity.this, "key_subscription_update", false);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userInfo.getUserId());
				return params;
			}
		};
		AppController.getInstance().addToRequestQueue(strReq, "getSubscription");
	}



	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				Bundle b = msg.getData();
				String output = b.getString("Response");
				Log.e("Response:", "" + output);

				try {
					JSONObject jsonObject = new JSONObject(output);
					if (jsonObject.getInt("success") == 1) {
						JSONObject jsonObject1 = jsonObject.getJSONObject("msg");
						if (jsonObject1 != null) {

							// after() is strict, so when both values parse to the same instant the
							// membership still counts as active.
							Date expDate = Utilities.changeDateObject(jsonObject1.getString("enddate"));
							Date currentDate = Utilities.changeDateObject(Utilities.getCurrentDate());
							if (currentDate.after(expDate)) {


								if (billingProcessor != null) {
									// Owned purchases are reloaded from Google before the lookup,
									// so the details come from Play's current state rather than
									// the local cache.
									billingProcessor.loadOwnedPurchasesFromGoogle();
									TransactionDetails details=billingProcessor.getSubscriptionTransactionDetails("com.dorrilor.monthly");
                                    if(details !=null){
                                    	if(details.purchaseInfo !=null){
											if(details.purchaseInfo.purchaseData.autoRenewing){
												PrefData.setBooleanPrefs(SplashActivity.this,"key_subscription",true);
												PrefData.setBooleanPrefs(SplashActivity.this, "key_subscription_update",true);
											}else {
												//auto Renewing switch set to false
												PrefData.setBooleanPrefs(SplashActivity.this,"key_subscription",false);
												PrefData.setBooleanPrefs(SplashActivity.this, "key_subscription_update",false);
											}
										}else {
											PrefData.setBooleanPrefs(SplashActivity.this,"key_subscription",false);
											PrefData.setBooleanPrefs(SplashActivity.this, "key_subscription_update",false);
										}
									}else {
										PrefData.setBooleanPrefs(SplashActivity.this,"key_subscription",false);
										PrefData.setBooleanPrefs(SplashActivity.this, "key_subscription_update",false);
									}



								} else {
									//If app is not able to fetch google play data.
									PrefData.setBooleanPrefs(SplashActivity.this, "key_subscription", false);
									PrefData.setBooleanPrefs(SplashActivity.this, "key_subscription_update", false);
								}
							} else {
								//Membership end date has not passed yet
								PrefData.setBooleanPrefs(SplashActivity.this, "key_subscription", true);
								PrefData.setBooleanPrefs(SplashActivity.this, "key_subscription_update", false);
							}
						}


					} else {
						PrefData.setBooleanPrefs(SplashActivity.this, "key_subscription", false);
						PrefData.setBooleanPrefs(SplashActivity.this, "key_subscription_update", false);
					}

					callHomeActivity();

				} catch (Exception e) {
					e.printStackTrace();
					callHomeActivity();
					//api is not working or some exception is there
					PrefData.setBooleanPrefs(SplashActivity.this, "key_subscription_update", false);
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler versionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				Bundle b = msg.getData();
				String output = b.getString("Response");
				Log.e("Response:", "" + output);

				try {
					JSONObject jsonObject = new JSONObject(output);
					if (jsonObject.getInt("success") == 1) {
						String version=jsonObject.getString("msg");
						checkAppVersion(version);
					} else {
						String message = jsonObject.getString("msg");
						Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), message);

						hideDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					hideDialog();
					callHomeActivity();
				}
			}
		}
	};





	@Override
	public void onBackPressed() {
		// Cancelling stops Timer.onFinish from opening Login or Home after the user has backed
		// out.
		super.onBackPressed();
		if (countdown != null) {
			countdown.cancel();
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (countdown != null) {
			countdown.cancel();
		}
	}

	/**
	 * key_is_login is read again when the timer fires. It was false at onCreate on this path, so
	 * LoginActivity normally opens, but a login stored in the meantime routes to HomeActivity.
	 */
	private void performTask() {
		if (PrefData.getBooleanPrefs(SplashActivity.this, "key_is_login")) {
			startActivity(new Intent(SplashActivity.this, HomeActivity.class));
			overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
			finish();
		} else {
			startActivity(new Intent(SplashActivity.this, LoginActivity.class));
			overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
			finish();
		}
	}

	/**
	 * Fires performTask once when the countdown ends.
	 */
	public class Timer extends CountDownTimer {

		Timer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			performTask();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}





	public void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
		builder.setMessage("Update is Available");
		builder.setCancelable(false);
		builder.setPositiveButton("Update",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("LoL", "YE chalega");
						final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
						}
					}
				});

		AlertDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * Compares the server string with the installed versionCode as text. For example, "12" matches
	 * versionCode 12, but "12.0" or " 12" do not and bring up the update dialog. Any mismatch,
	 * higher or lower, asks for an update. A NameNotFoundException is only printed and leaves the
	 * user here.
	 */
	public void checkAppVersion(String success) {
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionCode = String.valueOf(pInfo.versionCode);
			Log.d("Oz", "Local Version " + versionCode);
			if (success.equals(versionCode)) {
				hideDialog();
				callHomeActivity();
			} else {
				showUpdateDialog();
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes the message into the dialog's title view before showing it. Does nothing if the
	 * dialog was not built.
	 */
	private void showDialog (String message){
		if (dialogWithTitle != null) {
			((TextView) dialogWithTitle.findViewById(R.id.TxtTitle)).setText(message);
			dialogWithTitle.show();
		}
	}
	private void hideDialog () {
		if (dialogWithTitle != null && dialogWithTitle.isShowing()) {
			dialogWithTitle.dismiss();
		}
	}

	/**
	 * Sends Platform=Android while the progress dialog shows. A reply goes through versionHandler.
	 * A Volley error shows the classified message in a snackbar and hides the dialog but opens no
	 * screen.
	 */
	private void getAppVersion() throws Exception {
		if (!Utilities.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
			callHomeActivity();
			return;
		}
		showDialog(getString(R.string.please_wait_str));
		StringRequest strReq = new StringRequest(Request.Method.POST, APIConstants.GET_APP_VERSION, new com.android.volley.Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Bundle b = new Bundle();
				Message msg = new Message();
				msg.setTarget(handler);
				msg.what = 1;
				Log.e("Response:", "" + response);
				b.putString("Response", response);
				msg.setData(b);
				versionHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e("VolleyError", "" + volleyError.toString());
				String err = "Unknown error";
				if (volleyError.networkResponse == null) {
					if (volleyError.getClass().equals(TimeoutError.class)) {
						err = "Request timeout";
					} else if (volleyError.getClass().equals(NoConnectionError.class)) {
						err = "Failed to connect server";
					}
				} else {
					String result = new String(volleyError.networkResponse.data);
					try {
						JSONObject response = new JSONObject(result);
						String status = response.getString("status");
						String message = response.getString("message");

						Log.e("Error Status", status);
						Log.e("Error Message", message);

						// Only 400, 401, 404 and 500 get their own text; any other status code
						// keeps "Unknown error".
						if (volleyError.networkResponse.statusCode == 404) {
							err = "Resource not found";
						} else if (volleyError.networkResponse.statusCode == 401) {
							err = message + " Please login again";
						} else if (volleyError.networkResponse.statusCode == 400) {
							err = message + " Check your inputs";
						} else if (volleyError.networkResponse.statusCode == 500) {
							err = message + " Something is getting wrong";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Log.i("Error", err);
				volleyError.printStackTrace();
				Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), err);

				hideDialog();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Posting parameters to app version url
				Map<String, String> params = new HashMap<String, String>();
				params.put("Platform", "Android");
				return params;
			}
		};
		AppController.getInstance().addToRequestQueue(strReq, "LoginApi");
	}


}
