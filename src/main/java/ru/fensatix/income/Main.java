/*
 * Runs the app's home screen: it sends first-time users to the policy and intro screens, then gets
 * a Google account, reports the account and device details to the server, and opens the section
 * screens from menu taps. Sign-in runs in steps: overlay permission, then four runtime
 * permissions, then the Google picker. Each step resumes in its result callback before moving to
 * the next. The Google result fills userData and sets authorized, and sendLogin reads userData to
 * build the login request. Each return from a section screen, and each notification tap once
 * signed in, sends the login again so the server's status is fetched anew. The static client and
 * buildSignedParams are also used by other screens for their own signed requests.
 */
package ru.fensatix.income;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.firebase.iid.FirebaseInstanceId;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import androidx.core.content.ContextCompat;

public class Main extends Activity implements com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
{ Toast toast;
	ProgressDialog progressDialog;

	SharedPreferences prefs;
	/**
	 * authorized becomes true once a Google account is read in onActivityResult. onClick also
	 * needs profileLoaded before it opens any section other than the FAQ and social screens. When
	 * avatarLoaded is true, the avatar download is skipped.
	 */
	boolean authorized, profileLoaded, avatarLoaded;
	/**
	 * Balance passed to the Money screen as the "money" extra, where it caps the withdrawal
	 * amount.
	 */
	float money;
	/**
	 * Time of the last back press that showed the exit toast. Starting at 100 puts the first press
	 * outside the one-second window, so it only shows the toast.
	 */
	long lastBackPress = 100;
	/**
	 * Bitmaps held here are recycled in onDestroy.
	 */
	HashMap bitmapCache = new HashMap();
	GoogleSignInAccount account;
	// список активных задач
	List tasks = new ArrayList();
	/**
	 * Google account fields filled in onActivityResult and read by sendLogin: id_store, token,
	 * mail, name and avatar.
	 */
	HashMap userData = new HashMap();
	/**
	 * Cancelled in onDestroy if set.
	 */
	AsyncTask clearTokenTask;

	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		// перейти на проверку политики
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    // The policy screen is shown until the "policy" key exists, then the intro until "intro"
	    // exists. Both branches finish this screen, so the main layout is only built once both
	    // keys are stored.
	    if (!prefs.contains("policy"))
	    {
		    startActivity(new Intent(this, Policy.class));
		    finish();
	    } else if (!prefs.contains("intro"))
	    {
		    startActivity(new Intent(this, IntroStart.class));
		    finish();
	    } else
	    {
			setContentView(R.layout.main);
			progressDialog = new ProgressDialog(this);
			// не даём закрыть диалог случайно
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			if (isOnline())
			{
				// The push token request runs alongside sign-in. sendLogin sends whatever "push"
				// preference exists at that moment, or empty text if none is stored yet.
				FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new PushTokenListener(this));
				requestSignIn();
			}
			else showToast(R.string.errorInet);
		}
    }

	public void onClick(View v)
	{
		// проверить интернет отдельно
		switch (v.getId())
		{
			// можно просматривать без входа
			case R.id.menuFaq:
			{
				// The FAQ needs the network but no login, and the social screen needs neither.
				// Their request codes bring control back to onActivityResult, which sends the
				// login again.
				if (isOnline()) startActivityForResult(new Intent(this, Faq.class), 109);
				else showToast(R.string.errorInet);
				break;
			}
			case R.id.menuSocial:
			{
				startActivityForResult(new Intent(this, Social.class), 107);
				break;
			}
			default:
			{
				// Other items pass three gates: with no network an error is shown, with no Google
				// account sign-in starts again, and with no loaded profile the login is resent.
				// Only after all three is the section opened.
				if (isOnline())
					if (!authorized) requestSignIn();
					else if (!profileLoaded) sendLogin();
					else
					{
						Intent intent;
						int result;
						switch (v.getId())
						{
							case R.id.menuOrders:
							{
								result = 101;
								intent = new Intent(this, Orders.class);
								break;
							}
							case R.id.menuActive:
							{
								result = 102;
								intent = new Intent(this, Active.class);
								break;
							}
							case R.id.menuMoney:
							{
								result = 103;
								intent = new Intent(this, Money.class).putExtra("money", money);
								break;
							}
							case R.id.menuHistory:
							{
								result = 104;
								// история заказов
								intent = new Intent(this, History.class);
								break;
							}
							case R.id.menuNews:
							{
								result = 105;
								// новости
								intent = new Intent(this, News.class);
								break;
							}
							case R.id.menuReferrals:
							{
								result = 106;
								// рефералы
								intent = new Intent(this, Referrals.class);
								break;
							}
							case R.id.menuSupport:
							{
								// тикеты поддержки
								result = 108;
								intent = new Intent(this, Support.class);
								break;
							}
							// An id that has no section does nothing.
							default:
								return;
						}
						// The request code, 101 to 108 here, makes onActivityResult refresh the
						// login when the section closes.
						startActivityForResult(intent, result);
					}
				else showToast(R.string.errorInet);
			}
		}
	}

	/**
	 * Builds the login request from userData, fixed platform and version values and the stored
	 * push token. It attaches a JSON object of device details and posts everything signed to the
	 * server's login script, where MainResponseHandler takes the reply. Each device field is read
	 * in its own try, so a failing source only drops that one field.
	 */
	void sendLogin()
	{
		HashMap params = new HashMap();

		params.put("id_store", userData.get("id_store"));
		params.put("token", userData.get("token"));
		params.put("mail", userData.get("mail"));
		params.put("name", userData.get("name"));
		params.put("avatar", userData.get("avatar"));
		params.put("platform", 0);
		params.put("os", Build.VERSION.RELEASE);
		params.put("version", 48);
		params.put("push", prefs.getString("push", ""));

		// получить данные об устройстве
		JSONObject info = new JSONObject();
		try
		{
			info.put("model", Build.MODEL);
			info.put("id_build", Build.ID);
			info.put("board", Build.BOARD);
			info.put("product", Build.PRODUCT);
		} catch (Exception skip)
		{
		}
		// пробуем получить MAC WIFI
		String mac = null;
		try
		{
			// Only the interface named wlan0 is read. If it reports no hardware address, wifi is
			// sent as empty text; if there is no wlan0, mac stays null and no wifi key is sent.
			// Bytes 0x0A and 0x1B become "0A:1B:", and cutting the last colon gives "0A:1B".
			List interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (Object element : interfaces)
			{
				NetworkInterface nif = (NetworkInterface) element;
				if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) mac = "";
				else
				{
					StringBuilder macText = new StringBuilder();
					for (byte b : macBytes) macText.append(String.format("%02X:", b));

					if (macText.length() > 0) macText.deleteCharAt(macText.length() - 1);
					mac = macText.toString();
				}
				break;
			}
		} catch (Exception ignored)
		{
		}

		if (mac != null)
		{
			// прикрепить wifi, если есть
			try
			{
				info.put("wifi", mac);
			} catch (Exception ignored)
			{
			}
		}

		try
		{
			info.put("id_device", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception ignored)
		{
		}

		// прочитать адрес bluetooth
		try
		{
			// On a device without Bluetooth the adapter is null, and the resulting exception only
			// drops the bluetooth key.
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			info.put("bluetooth", adapter.getAddress());
		} catch (Exception ignored)
		{
		}

		// если можем, прочитать свой IMEI
		if (ContextCompat.checkSelfPermission(Main.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			try
			{
				TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				info.put("imei", manager.getDeviceId());
			} catch (Exception ignored)
			{
			}
		}

		// device_info goes in as a JSON object, so the hash in buildSignedParams covers its text
		// form.
		params.put("device_info", info);

		// вначале проверяем аут на сервере
		client.post(this, getString(R.string.urlServer) + "/app/login.php", buildSignedParams(params), new MainResponseHandler(this));
	}

	/**
	 * Each missing prerequisite starts its own request and returns, and its callback calls this
	 * method again, so the checks restart from the top until all pass. Code 201 is the overlay
	 * settings screen, 200 the permission prompt and 202 the Google sign-in. Sign-in asks for the
	 * email and an ID token for the configured web client id.
	 */
	void requestSignIn()
	{
	    // подробная проверка всех разрешений для андроид 23+
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			boolean permissionsOK = true;

			if (!Settings.canDrawOverlays(this))
			{
				startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 201);
				return;
			}

			if (
				ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED
				||
				ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
				||
				ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
				||
				ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
			) permissionsOK = false;

			if (!permissionsOK)
			{
				// The results of this request arrive in onRequestPermissionsResult in the same
				// order as this array.
				requestPermissions(new String[]{ Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE }, 200);
				return;
			}
		}

		// запросить авторизацию
		GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
		optionsBuilder.requestEmail();
		optionsBuilder.requestIdToken(getString(R.string.default_web_client_id));
		startActivityForResult(com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, optionsBuilder.build()).getSignInIntent(), 202);
	}

	// обработать OnResult и самим позвонить в наш сервер
	public void onActivityResult(int requestType, int resultCode, Intent data)
	{
		// Dispatches on the request code: 202 carries the Google sign-in result, 101 to 109 are
		// returns from section screens, and 201 is the return from the overlay settings screen.
		// resultCode is never read.
		switch (requestType)
	    {
		    case 202:
		    {
			    // разобрать результат входа Google из интента
			    com.google.android.gms.auth.api.signin.GoogleSignInResult result;
			    // The result is rebuilt from the intent extras. No intent means an internal error.
			    // An intent without an account keeps its status, or falls back to an internal
			    // error if there is none. An intent with an account counts as success.
			    if (data == null) result = new com.google.android.gms.auth.api.signin.GoogleSignInResult(null, Status.RESULT_INTERNAL_ERROR);
			    else
			    {
				    Status status = (Status) data.getParcelableExtra("googleSignInStatus");
				    GoogleSignInAccount signInAccount = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
				    if (signInAccount == null) result = new com.google.android.gms.auth.api.signin.GoogleSignInResult(null, status == null ? Status.RESULT_INTERNAL_ERROR : status);
				    else result = new com.google.android.gms.auth.api.signin.GoogleSignInResult(signInAccount, Status.RESULT_SUCCESS);
			    }
				if (result.isSuccess())
				{
					account = result.getSignInAccount();
					if (account != null)
					{
						if (account.getDisplayName() != null && !account.getDisplayName().isEmpty())
						{
							((TextView)findViewById(R.id.txtName)).setText(account.getDisplayName());
							findViewById(R.id.txtName).setVisibility(View.VISIBLE);
						} else findViewById(R.id.txtName).setVisibility(View.GONE);

						// загрузить аватар
						if (!(account.getPhotoUrl() == null || account.getPhotoUrl().toString().isEmpty()) && isOnline() && !avatarLoaded)
						{
							// The download runs as an AsyncTask stored in tasks, so onDestroy can
							// cancel it. It receives the avatar view and that view's current width
							// and height.
							tasks.add(new AvatarLoadTask(this).execute(findViewById(R.id.avatar), account.getPhotoUrl().toString(), null, findViewById(R.id.avatar).getWidth(), findViewById(R.id.avatar).getHeight()));
						}

						userData.put("id_store", account.getId());
						userData.put("token", account.getIdToken());
						userData.put("mail", account.getEmail());
						userData.put("name", account.getDisplayName());
						userData.put("avatar", account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "");
						// sendLogin reads userData, so userData is filled before authorized is set
						// and the login is sent.
						authorized = true;
						if (isOnline()) sendLogin();
						else showToast(R.string.errorInet);
						// Returning here means the auth error below appears only when no account
						// came back.
						return;
					}
				}

				showToast(R.string.errorAuth);

				break;
		    }
			case 101:
		    // обновить статус после возврата из разделов
		    case 102:
		    case 103:
		    case 104:
		    case 105:
		    case 106:
		    case 107:
		    case 108:
		    case 109:
			{
				// A return while not yet authorized starts sign-in again instead of sending the
				// login.
				if (isOnline())
					if (authorized) sendLogin();
					else
					{
						requestSignIn();
						return;
					}
				else showToast(R.string.errorInet);

				break;
			}
			case 201:
		    {
			    // Without the overlay permission the sign-in steps stop with an error toast; a
			    // later menu tap starts them again through requestSignIn.
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this))
				    if (isOnline()) requestSignIn(); else showToast(R.string.errorInet);
				else showToast(R.string.error_permission_overlay);

			    break;
		    }
	    }
	}

	/**
	 * A notification's tap reaches a running Main here (SINGLE_TOP | CLEAR_TOP); the login is sent as
	 * on the return from a section, so MainResponseHandler opens the order it names.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// After this, getIntent() returns the notification's intent rather than the one that
		// started the activity.
		setIntent(intent);
		if (authorized && isOnline()) sendLogin();
	}

	/**
	 * A single client kept in a static field, so other screens reach it as Main.client. Each
	 * screen passes itself as the context and cancels its own requests in onDestroy. The
	 * constructor arguments are the library's no-response-fix flag and the HTTP and HTTPS ports.
	 */
	static AsyncHttpClient client;

	static {
		client = new AsyncHttpClient(false, 80, 443);
	}

	/**
	 * Copies each entry into the request params in sorted key order, then signs them. The values,
	 * in that same order, are joined with a fixed separator, hashed with SHA-1 and added as
	 * lowercase hex under "hash". For {token: t, mail: m} the hashed text is "m+H+A+S+H+t". Null
	 * data gives a request that carries only the hash. If hashing throws, hash stays empty.
	 */
	static RequestParams buildSignedParams(HashMap data)
	{
		// упаковать HashMap в параметры запроса
		// добавляем хеш
		List hashItems = new ArrayList();

		RequestParams res = new RequestParams();

		if (data != null)
		{
			List keys = new ArrayList(data.keySet());

			// Sorting keeps the value order, and with it the hash, independent of HashMap
			// iteration order; the keys must be Strings for the sort.
			Collections.sort(keys);
			for (int i = 0; i < keys.size(); i ++)
			{
				res.put((String) keys.get(i), data.get(keys.get(i)));
				hashItems.add(data.get(keys.get(i)));
			}
		}

		// подставить хеш
		String hash = "";

		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] result = digest.digest(TextUtils.join("+H+A+S+H+", hashItems).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();

			for (byte b : result)
			{
				// +0x100 и substring(1) - чтобы каждый байт давал две цифры, например "09"
				sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
			}
			hash = sb.toString();
		} catch (Exception ignored)
		{
		}

		res.put("hash", hash);

		return res;
	}

	/**
	 * Back goes through up to three stages. A rating dialog appears while "rate" is not stored.
	 * Next a share dialog appears, at most once per activity instance, while "share" is not
	 * stored. Last comes an exit toast, and a second press within 1000 ms leaves the screen. For
	 * example, a press 600 ms after the toast calls super and closes.
	 */
	public void onBackPressed()
	{
		// первое, что показываем - диалог оценки программы, если не показывали
	    if (!prefs.contains("rate"))
	    {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// сообщение по центру
			builder.setMessage(R.string.rateText);
			builder.setPositiveButton(R.string.rateYes, new MainRateClickListener(this));
			builder.setNegativeButton(R.string.rateNo, new MainExitClickListener(this));
			final AlertDialog dialog = builder.create();
			dialog.show();
			((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
	    }
		// после отстаньте - реферальный сервис
	    else if (!prefs.contains("share") && !shareDialogShown)
	    {
			// Unlike the preference, this flag starts false again whenever the activity is
			// recreated.
			shareDialogShown = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.referralsShareDialog);
			builder.setPositiveButton(getString(R.string.yes), new ReferralsClickListener(this));
			builder.setNegativeButton(getString(R.string.no), new ExitClickListener(this));
			final AlertDialog dialog = builder.create();
			// Unlike the rating dialog, this one can only be left through its buttons.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
		// выход только по повторному нажатию в течение секунды
		} else if (System.currentTimeMillis() - lastBackPress > 1000)
	    {
			lastBackPress = System.currentTimeMillis();

			showToast(R.string.exit);
		} else super.onBackPressed();
	}

	boolean shareDialogShown;

	/**
	 * Cancels this screen's HTTP requests and background tasks, recycles the cached bitmaps and
	 * dismisses the dialogs. tasks and bitmapCache are set to null here, so nothing may touch them
	 * after this point.
	 */
	protected void onDestroy()
    {
		client.cancelRequests(this, true);
		if (clearTokenTask != null) clearTokenTask.cancel(true);
		// остановка всех активных задач
		for (int i = 0; i < tasks.size(); i ++)
		{
			((AsyncTask)tasks.get(i)).cancel(true);
			tasks.set(i, null);
		}
		tasks.clear();
		tasks = null;

	    // удалить все кэшированные изображения
	    Iterator i = bitmapCache.entrySet().iterator();
	    while (i.hasNext())
	    {
		    Map.Entry entry = (Map.Entry)i.next();
		    ((Bitmap)entry.getValue()).recycle();
	    }
		bitmapCache.clear();
	    bitmapCache = null;

		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		if (toast != null) toast.cancel();

        super.onDestroy();
    }

	/**
	 * Cancels the previous toast so that quick messages replace each other instead of queueing.
	 */
	void showToast(int resource)
	{
		if (toast != null) toast.cancel();
		toast = Toast.makeText(this, getString(resource), Toast.LENGTH_SHORT);
		((TextView)toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
		toast.show();
	}

	// проверка наличия соединения
	boolean isOnline()
	{
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		NetworkInfo info = ((ConnectivityManager) getSystemService(android.content.Context. CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

		return info != null && info.isConnected();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		showToast(R.string.errorAuth);
	}

	// хватились, а пермишенов-то нет
	@Override
	public void onRequestPermissionsResult(int request, String[] permissions, int[] results)
	{
		// Request code 200 comes from requestSignIn. The four results follow the order of its
		// request array, and sign-in is retried only when all are granted.
		if (results.length > 0 && request == 200)
		{
			if (
				results[0] == PackageManager.PERMISSION_GRANTED
				&&
				results[1] == PackageManager.PERMISSION_GRANTED
				&&
				results[2] == PackageManager.PERMISSION_GRANTED
				&&
				results[3] == PackageManager.PERMISSION_GRANTED
			)
			if (isOnline()) requestSignIn();
			else showToast(R.string.errorInet);
			else showToast(R.string.error_permissions);
		}
	}
}
