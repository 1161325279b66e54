/*
 * Runs the entry screen of the payment flow. It checks the launching intent's extras with
 * Util.judgeSign, then asks a remote service which partners serve the current region and enables
 * the shui, dian and mei buttons to match. getpartnerlist is called first. If the server's
 * LATESTUPDATE equals the stored one and the local database file exists, it uses the cached
 * open-city codes, resolves names in SetLocation and hands the RESERVED XML to ParseXML, whose
 * events reach myHandler. If not, Getopencitylist rebuilds the cache and calls getpartnerlist
 * again. The region codes, cityStrings, list and noteMsg are shared by the callbacks and dialogs.
 */
package com.tortabex.lmn.city.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortabex.lmn.city.pay.db.City;
import com.tortabex.lmn.city.pay.db.DBHelper;
import com.tortabex.lmn.city.pay.db.Province;
import com.tortabex.lmn.city.pay.db.ReadDataBase;
import com.tortabex.lmn.city.pay.net.HttpRequest;
import com.tortabex.lmn.city.pay.util.Util;
import com.tortabex.lmn.city.pay.view.CustomDialog;
import com.tortabex.lmn.city.pay.view.CustomProgressBarDialog_1;
import com.tortabex.lmn.city.pay.xml.MyContentHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Preference keys and the bundled location-database version. version_new is compared with the
	 * stored VERSION value to decide whether the location database must be recopied.
	 */
	private final String VERSION = "version";
	private final String version_new = "1.5.0";
	private final String LATESTUPDATE = "LATESTUPDATE";
	private final String PROVINCE_CODE = "provicecode";
	private final String CITY_CODE = "citycode";
	private SharedPreferences pref;
	/**
	 * Ids passed to showDialog; onCreateDialog builds each dialog, most of them from the current
	 * noteMsg.
	 */
	private final int DIALOG_WAITING = 1001;
	private final int DIALOG_MSG_NOTE = 1002;
	private final int DIALOG_INFO_FAIL = 1003;
	private static final int DIALOG_EXIT = 1004;
	private final int DIALOG_NO_PRODUCTNO = 1005;
	
	/**
	 * Lists loaded from readdb and filtered by cityStrings. The two positions are indices into
	 * them and serve as the preselected items of the choice dialogs.
	 */
	private ArrayList<Province> provinces;
	private ArrayList<City> cities;
	private int provincePosition;
	private int cityPosition;
	ImageView image_shui,image_dian,image_mei;
	LinearLayout btn_shui,btn_dian,btn_mei;
	
	/**
	 * Values taken from the launching intent; productno and location are later forwarded unchanged
	 * to PartnerListActivity.
	 */
	private String productno = "";
	private String location = "";
	private String pay_category = "";
	private String sign = "";
	private String callback_url = "";
	private String timestamp = "";
	

	/**
	 * Open-city codes read back from name_table; every readdb lookup uses them as a filter.
	 */
	private String[] cityStrings = null;
	private ReadDataBase readdb;
	/**
	 * provinceCode is derived from location in onCreate. cityCode starts as location but may be
	 * replaced by the first open city or by the user's choice.
	 */
	private String provinceCode = "";
	private String sourceOrg = "";
	private String cityCode = "";
	private String provinceName = "";
	private String cityName = "";
	private String timeString = "";
	private String timeString_recode;
	/**
	 * Text for the next dialog; it must be set before showDialog, because onCreateDialog reads it
	 * when it builds the dialog.
	 */
	private String noteMsg;
	TextView msg_note;
	Button location_note;
	/**
	 * Partner entries from the RESERVED XML. myHandler rebuilds the list on each parse, and
	 * onClick filters it by BUSITYPE.
	 */
	private List<String> list;
	private AlertDialog provinceDialog = null;
	/**
	 * Holds the most recently started request so onDestroy can cancel it; each request replaces
	 * the previous one.
	 */
	AsyncTask<String, Integer, String> task;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			productno = bundle.getString("mobile_num");
			location = bundle.getString("city_code");
			pay_category = bundle.getString("pay_category");
			sourceOrg = bundle.getString("source_org");
			sign = bundle.getString("sign_code");
			System.out.println("传过来的数字签名：" + sign);
			timestamp = bundle.getString("timestamp");
			callback_url = bundle.getString("callback_url");
		} else {
			// for testing
			productno = "13000000000";
			location = "110000";
			sourceOrg = "icity";
			pay_category = "水费";
			 timestamp = "20130814 10:33:40";
			 sign = "Y2YzZDdhM2U5OGNmZjMwYjc2N2Y0YTJmNTcwOTBiMTg=\n";
		}
	   
		// All five values must be non-null, otherwise the same failure message as for a bad
		// signature is shown. pay_category and callback_url are not part of this check.
		if(productno != null&& location != null && sourceOrg != null && timestamp != null && sign != null){
			if (Util.judgeSign(sourceOrg, location,
					productno, timestamp, sign) == false) {
				noteMsg = "数字签名错误！";
				showDialog(DIALOG_INFO_FAIL);
			}else{
				// An empty productno passes the signature check but leads to DIALOG_NO_PRODUCTNO,
				// whose button closes the activity.
				if(productno != null && !"".equals(productno)){
					image_shui = (ImageView) findViewById(R.id.shui_recharge_note_icon);
					image_dian = (ImageView) findViewById(R.id.dian_recharge_icon);
					image_mei = (ImageView) findViewById(R.id.meiqi_recharge_icon);
					
					btn_shui = (LinearLayout) findViewById(R.id.shui_recharge);
					btn_shui.setOnClickListener(this);
					// Each button starts disabled with the greyed icon; only myHandler enables it,
					// once the partner list has been parsed.
					btn_shui.setBackgroundResource(R.drawable.btn_disadble);
					btn_shui.setClickable(false);
					image_shui.setImageResource(R.drawable.shui_recharge2);
					
					
					btn_dian = (LinearLayout) findViewById(R.id.dian_recharge);
					btn_dian.setOnClickListener(this);
					btn_dian.setBackgroundResource(R.drawable.btn_disadble);
					btn_dian.setClickable(false);
					image_dian.setImageResource(R.drawable.dian_recharge2);
					
					btn_mei = (LinearLayout) findViewById(R.id.meiqi_recharge);
					btn_mei.setOnClickListener(this);
					btn_mei.setBackgroundResource(R.drawable.btn_disadble);
					btn_mei.setClickable(false);
					image_mei.setImageResource(R.drawable.meiqi_recharge2);
					
					msg_note = (TextView) findViewById(R.id.main_msg);
					location_note = (Button) findViewById(R.id.main_change_location);
					location_note.setOnClickListener(this);
					pref = PreferenceManager.getDefaultSharedPreferences(this);
					readdb = new ReadDataBase(MainActivity.this);
					// The stored value defaults to "0", so on a first run or after version_new
					// changes, the location database is deleted and copied again, and the new
					// version is saved so later launches skip this step.
					if (!pref.getString(VERSION, "0").equals(version_new)) {
						// copy the location database and save the version to sharedPreferences
						System.out.println("readdb.delete_location1()");
						readdb.delete_location1();
						readdb.copy_location1();
						SharedPreferences.Editor mEditor = pref.edit();
						mEditor.putString(VERSION, version_new);
						mEditor.commit();
						 }		
				// The province code keeps the first two characters and appends four zeros, so a
				// location of 320105 gives 320000 and 110000 stays 110000.
				provinceCode = location.substring(0, 2) + "0000";
				cityCode = location;
				// Starts the network chain; the buttons stay disabled until it finishes.
				getpartnerlist();
				}else{
					showDialog(DIALOG_NO_PRODUCTNO);
				}
			}
		}
		else{
			noteMsg = "数字签名错误！";
			showDialog(DIALOG_INFO_FAIL);
		}

	}
	
	/**
	 * Reloads the open-city codes, then finds the index and display name of provinceCode and
	 * cityCode. If no entry matches, the position fields keep their earlier values. For a province
	 * that Util.isCityOnly accepts, cityName is set to empty and only the province name is shown.
	 */
	private void SetLocation() {
		cityStrings = queryStringcodes("name_table");
		provinces = readdb.getProsList(cityStrings);
		cities = readdb.getCityList(cityStrings, provinceCode);
		for ( int i = 0; i < provinces.size(); ++i) {
			if (provinces.get(i).code.equals(provinceCode)) {
				provincePosition = i;
				break;
			}
		}
		for ( int i = 0; i < cities.size(); ++i) {
			if (cities.get(i).code.equals(cityCode)) {
				cityPosition = i;
				break;

			}
		}
		for ( int i = 0; i < provinces.size(); ++i) {
			if (provinces.get(i).code.equals(provinceCode)) {
				provinceName = provinces.get(i).location;
				break;
			}
		}
		if (!Util.isCityOnly(provinceCode)) {
			for ( int i = 0; i < cities.size(); ++i) {
				if (cities.get(i).code.equals(cityCode)) {
					cityName = cities.get(i).location;
					break;
				}
			}
		}else{
			cityName = "";
		}
	}

	/**
	 * Rebuilds the cached open-city list from the server and then asks for partners again. Of the
	 * parameter array, only the product number at index 5 is sent.
	 */
	private void Getopencitylist() {
		task = new AsyncTask<String, Integer, String>() {
			protected void onPreExecute() {
				noteMsg = "正在加载缴费业务，请稍候……";
				showDialog(DIALOG_WAITING);

			}

			@Override
			protected String doInBackground(String... params) {
				String resultString = null;
				String productno = params[5];

				List<NameValuePair> json_params = Util.getJsonHttpParams(
						MainActivity.this, "Getopencitylist", "", "");
				json_params.add(new BasicNameValuePair("PRODUCTNO", productno));
				try {

					// Both kinds of request failure are turned into the conntect_time_out string,
					// and onPostExecute compares against that exact text to detect a network
					// failure.
					resultString = HttpRequest.httpRequest("https://client.payment.example:8091/MEPF_INF2/httppost",
							json_params, MainActivity.this);
				} catch (ClientProtocolException e) {
					resultString = getResources().getString(R.string.conntect_time_out);
				} catch (IOException e) {
					resultString = getResources().getString(R.string.conntect_time_out);
				}
				return resultString;

			}

			protected void onPostExecute(String result) {
				removeDialog(DIALOG_WAITING);
				if(!result.equals(getResources().getString(R.string.conntect_time_out))){
				JSONObject JsonResult;
				try {
					JsonResult = new JSONObject(result);
					// ERRORCODE 000000 means success; any other code shows ERRORMSG with the code
					// in brackets, for example "msg(100001)".
					if ("000000".equals(JsonResult.getString("ERRORCODE"))) {
						// Saving the server's LATESTUPDATE lets the getpartnerlist call below find
						// a match and take the cached branch, instead of calling this method
						// again.
						timeString_recode = JsonResult.getString("LATESTUPDATE");
						SharedPreferences.Editor mEditor = pref.edit();
						mEditor.putString(LATESTUPDATE, timeString_recode);
						mEditor.commit();
						// parse the list of open city codes
						List<String> list = new ArrayList<String>();
						try {
							// The loop count comes from RECORDAMOUNT, not from the array length.
							// With an amount of 3 and two entries, two codes are added, the third
							// read throws, and those two are kept.
							String amount = JsonResult.getString("RECORDAMOUNT");
							String dates = JsonResult.getString("CITYLIST");
							JSONArray array = new JSONArray(dates);
							int am = Integer.parseInt(amount);
							for (int i = 0; i < am; i++) {
								list.add((String) array.getJSONObject(i).get(
										"CITYCODE"));
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}
						// The stored database file is deleted first, so the codes inserted next
						// are the only ones queryStringcodes reads back.
						delete_BestpayPay();
						// insert to database
						insertList("name_table", list);
						cityStrings = queryStringcodes("name_table");
						// If the current city is not in the open list, the first open city of the
						// same province replaces it. When the province has none, get(0) throws,
						// and the note dialog tells the user; its button closes the activity.
						int cityOpen = 0;
						for (int i = 0; i < cityStrings.length; ++i) {
							if(cityCode.equals(cityStrings[i])){
								cityOpen = 1;
								break;
							}
						}
						if(cityOpen == 0){
							try {
								cityCode = readdb.getCityList(cityStrings,
										provinceCode).get(0).code;
							} catch (Exception e) {
								noteMsg = "亲，该地区的缴费业务暂未开通，上线后我们将及时通知您！";
								showDialog(DIALOG_MSG_NOTE);
								return;	
							}
						}
						// The timestamp now matches the saved one, so this call uses the cache
						// branch.
						getpartnerlist();
						
					} else {
						noteMsg = JsonResult.getString("ERRORMSG") + "(" +JsonResult.getString("ERRORCODE") + ")";
						showDialog(DIALOG_INFO_FAIL);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A response that is not valid JSON, or lacks a required key, ends in the
					// generic failure dialog.
					noteMsg = getString(R.string.msg_note_dialog_1);
					showDialog(DIALOG_INFO_FAIL);
				}
				}else {
					noteMsg = getResources().getString(R.string.conntect_time_out);
					showDialog(DIALOG_INFO_FAIL);
				}

				super.onPostExecute(result);
			}

		}

		;
		String mobileSeq = Util.getPosSeqno(productno);
		String version = Util.getAppVersion(this);
		task.execute(new String[] { mobileSeq, version, provinceCode, cityCode, "", productno,"000"});

	}

	/**
	 * Fetches the partner list for the current region. The parameters are read by position:
	 * sequence number, app version, province, city, an empty district, product number and the
	 * business type "000".
	 */
	private void getpartnerlist() {
		task = new AsyncTask<String, Integer, String>() {
			protected void onPreExecute() {
				noteMsg = "正在加载缴费业务，请稍候……";
				showDialog(DIALOG_WAITING);

			}

			@Override
			protected String doInBackground(String... params) {
				String resultString = null;
				String ID = params[0];
				String CURRENTVERSION = params[1];
				String PROVINCE = params[2];
				String CITY = params[3];
				String DISTRICT = params[4];
				String PRODUCTNO = params[5];
				String BUSITYPE = params[6];

				List<NameValuePair> json_params = Util.getJsonHttpParams(
						MainActivity.this, "getpartnerlist", "", "");
				json_params.add(new BasicNameValuePair("ID", ID));
				json_params.add(new BasicNameValuePair("CURRENTVERSION",
						CURRENTVERSION));
				json_params.add(new BasicNameValuePair("PROVINCE", PROVINCE));
				json_params.add(new BasicNameValuePair("CITY", CITY));
				json_params.add(new BasicNameValuePair("DISTRICT", DISTRICT));
				json_params.add(new BasicNameValuePair("PRODUCTNO", PRODUCTNO));
				json_params.add(new BasicNameValuePair("BUSITYPE", BUSITYPE));

				try {

					resultString = HttpRequest.httpRequest("https://client.payment.example:8091/MEPF_INF2/httppost",
							json_params, MainActivity.this);
				} catch (ClientProtocolException e) {
					resultString = getResources().getString(R.string.conntect_time_out);
				} catch (IOException e) {
					resultString = getResources().getString(R.string.conntect_time_out);
				}
				return resultString;

			}

			protected void onPostExecute(String result) {
				removeDialog(DIALOG_WAITING);
				if(!result.equals(getResources().getString(R.string.conntect_time_out))){
				JSONObject JsonResult;
				try {
					JsonResult = new JSONObject(result);
					if ("000000".equals(JsonResult.getString("ERRORCODE"))) {
						// The default "0" cannot match a server timestamp, so a first run always
						// rebuilds the open-city cache.
						timeString_recode = pref.getString(LATESTUPDATE, "0");
						timeString = JsonResult.getString("LATESTUPDATE");
						File dbFile = getDatabasePath("BestpayPay.db");
						// The cache counts only when both the timestamp matches and the database
						// file is still there; otherwise Getopencitylist rebuilds it.
						if (timeString.equals(timeString_recode)&& dbFile.exists()) {

							cityStrings = queryStringcodes("name_table");
							int cityOpen = 0;
							for (int i = 0; i < cityStrings.length; ++i) {
								if(cityCode.equals(cityStrings[i])){
									cityOpen = 1;
									break;
								}
							}
							if(cityOpen == 0){
								try {
									cityCode = readdb.getCityList(cityStrings,
											provinceCode).get(0).code;
								} catch (Exception e) {
									noteMsg = "亲，该地区的缴费业务暂未开通，上线后我们将及时通知您！";
									showDialog(DIALOG_MSG_NOTE);
									return;	
								}
							}
							// Resolves display names only after cityCode points at an open city,
							// so the label shows the region actually queried.
							SetLocation();
							if(Util.isCityOnly(provinceCode)){
								location_note.setText(provinceName);
							}else{
							location_note.setText(provinceName + " " + cityName);
							}
							// Saves the region codes that were resolved for this response.
							SharedPreferences.Editor mEditor = pref.edit();
							mEditor.putString(PROVINCE_CODE, provinceCode);
							mEditor.putString(CITY_CODE, cityCode);
							mEditor.commit();
							msg_note.setText(JsonResult.getString("MSG"));
							// The RESERVED field carries the partner entries as XML; parsing it
							// fills list and sets the buttons.
							ParseXML(JsonResult.getString("RESERVED"));
						} else {
							System.out.println("Getopencitylist()");
							Getopencitylist();
						}
					} else {
						noteMsg = JsonResult.getString("ERRORMSG") + "(" +JsonResult.getString("ERRORCODE") + ")";
						showDialog(DIALOG_INFO_FAIL);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					noteMsg = getString(R.string.msg_note_dialog_1);
					showDialog(DIALOG_INFO_FAIL);
				}
				}else {
					noteMsg = getResources().getString(R.string.conntect_time_out);
					showDialog(DIALOG_INFO_FAIL);
				}

				super.onPostExecute(result);
			}

		}

		;
		String mobileSeq = Util.getPosSeqno(productno);
		String version = Util.getAppVersion(this);
		task.execute(new String[] { mobileSeq, version, provinceCode, cityCode, "", productno,"000"});

	}

	/**
	 * The guard keeps repeated taps from stacking a second province dialog while one is showing.
	 * Choosing a city-only province sets cityCode to the province code and reloads at once;
	 * otherwise the city dialog opens for that province.
	 */
	void ShowDialogProvince() {
		if (provinceDialog == null || !provinceDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择缴费地区:").setSingleChoiceItems(
					readdb.getProsName(cityStrings), provincePosition,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							provincePosition = which;
							provinceCode = provinces.get(which).code;
							provinceName = provinces.get(which).location;
							Log.i("---province", provinceCode);
							dialog.dismiss();
							if (Util.isCityOnly(provinceCode)) {
								cityCode = provinceCode;
								getpartnerlist();
							} else {
								ShowDialogCity(provinceCode);
							}
						}
					});
			provinceDialog = builder.create();
			provinceDialog.show();
		}
	}

	/**
	 * Reloads cities for the chosen province, so the index picked in the dialog matches the list
	 * it was built from; the choice then triggers a fresh partner request.
	 */
	void ShowDialogCity(String proc) {
		cities = readdb.getCityList(cityStrings, proc);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择缴费地区:").setSingleChoiceItems(
				readdb.getCityName(cityStrings, proc), cityPosition,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cityPosition = which;
						cityCode = cities.get(which).code;
						cityName = cities.get(which).location;
						Log.i("---city", cityCode);
						dialog.dismiss();
						getpartnerlist();
					}
				});
		builder.create().show();
	}

	/**
	 * Runs a SAX parse on the calling thread, with MyContentHandler reporting to myHandler. Any
	 * IO, SAX or parser-setup error sets errMsg, and the generic failure dialog is shown.
	 */
	private void ParseXML(String xml) {
		String errMsg = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader reader = sp.getXMLReader();
			ContentHandler contentHandler = new MyContentHandler(myHandler, 0);
			reader.setContentHandler(contentHandler);
			// getBytes uses the platform default charset, and the parser reads the bytes back from
			// that encoding.
			ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
			InputSource inputSource = new InputSource(bais);
			reader.parse(inputSource);
		} catch (IOException e) {
			errMsg = "XMLERR";
		} catch (SAXException e) {
			Log.d("lmn", "解析文档时错:" + " " + e.getMessage());
			errMsg = "XMLERR";
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			errMsg = "XMLERR";
		}
		Log.d("lmn", "errMsg == " + errMsg);
		if (errMsg != null) {
			noteMsg = getString(R.string.msg_note_dialog_1);
			showDialog(DIALOG_INFO_FAIL);
		}
	}

	// receives the parse events sent by MyContentHandler
	Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Message 2006 brackets a parse: arg1 0 starts a new list and arg1 1 applies it to the
			// buttons. Message 3009 adds one item in between, and 1001 is only logged.
			switch (msg.what) {
			case 1001:
				Log.d("lmn", "*******MODE*******");
				break;

			case 3009:
				Log.d("lmn", "*******ITEM*******");
				Map<Integer, Map<String, Object>> msgMap = ((Map<Integer, Map<String, Object>>) msg.obj);
				// The message object maps key 1 to the item's fields, and only its CONTENT text is
				// kept.
				list.add(msgMap.get(1).get("CONTENT").toString());
				break;

			case 2006:
				if (msg.arg1 == 0) {
					list = new ArrayList<String>(3);
				} else if (msg.arg1 == 1) {

					Boolean shui = false;
					Boolean dian = false;
					Boolean mei = false;
					// Matching is a substring test, and the else-if chain tests each entry against
					// one type at most. An entry containing "BUSITYPE=002" sets only dian.
					for (int i = 0; i < list.size(); ++i) {
						if(list.get(i).contains("BUSITYPE=001")){
							shui = true;
						}else if(list.get(i).contains("BUSITYPE=002")){
							dian = true;
						}else if(list.get(i).contains("BUSITYPE=003")){
							mei = true;
						}
					}
				// A business type that has partners shows an enabled button; a type with none
				// hides its button with GONE and resets it to the disabled look.
				if(shui == true){
					btn_shui.setVisibility(LinearLayout.VISIBLE);
					btn_shui.setBackgroundResource(R.drawable.btn_background_2);
					btn_shui.setClickable(true);
					image_shui.setImageResource(R.drawable.shui_recharge);
				}else if(shui == false){
					btn_shui.setVisibility(LinearLayout.GONE);
					btn_shui.setBackgroundResource(R.drawable.btn_disadble);
					btn_shui.setClickable(false);
					image_shui.setImageResource(R.drawable.shui_recharge2);
				}
				if(dian == true){
					btn_dian.setVisibility(LinearLayout.VISIBLE);
					btn_dian.setBackgroundResource(R.drawable.btn_background_2);
					btn_dian.setClickable(true);
					image_dian.setImageResource(R.drawable.dian_recharge);
				}else if(dian == false){
					btn_dian.setVisibility(LinearLayout.GONE);
					btn_dian.setBackgroundResource(R.drawable.btn_disadble);
					btn_dian.setClickable(false);
					image_dian.setImageResource(R.drawable.dian_recharge2);
				}
				if(mei == true){
					btn_mei.setVisibility(LinearLayout.VISIBLE);
					btn_mei.setBackgroundResource(R.drawable.btn_background_2);
					btn_mei.setClickable(true);
					image_mei.setImageResource(R.drawable.meiqi_recharge);
				}else{
					btn_mei.setVisibility(LinearLayout.GONE);
					btn_mei.setBackgroundResource(R.drawable.btn_disadble);
					btn_mei.setClickable(false);
					image_mei.setImageResource(R.drawable.meiqi_recharge2);
				}
				}

				break;

			default:
				break;
			}
		}
	};



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_change_location:
			ShowDialogProvince();
			break;
			case R.id.shui_recharge:{
				// Each button forwards only the entries of its own BUSITYPE, together with the
				// original productno and location, not the cityCode that may have changed.
				ArrayList<String> listTo = new ArrayList<String>(2);
				for (int i = 0; i < list.size(); ++i) {
					if(list.get(i).contains("BUSITYPE=001")){
						listTo.add(list.get(i));
					}
				}
			Intent intent = new Intent(this, PartnerListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("PRODUCTNO", productno);
			bundle.putString("LOCATION", location);
			bundle.putStringArrayList("LIST", listTo);
			Log.d("list", listTo.toString());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
			case R.id.dian_recharge:{
				ArrayList<String> listTo = new ArrayList<String>(2);
				for (int i = 0; i < list.size(); ++i) {
					if(list.get(i).contains("BUSITYPE=002")){
						listTo.add(list.get(i));
					}
				}
			Intent intent = new Intent(this, PartnerListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("PRODUCTNO", productno);
			bundle.putString("LOCATION", location);
			bundle.putStringArrayList("LIST", listTo);
			Log.d("list", listTo.toString());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}case R.id.meiqi_recharge:{
			ArrayList<String> listTo = new ArrayList<String>(2);
			for (int i = 0; i < list.size(); ++i) {
				if(list.get(i).contains("BUSITYPE=003")){
					listTo.add(list.get(i));
				}
			}
		Intent intent = new Intent(this, PartnerListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("PRODUCTNO", productno);
		bundle.putString("LOCATION", location);
		bundle.putStringArrayList("LIST", listTo);
		Log.d("list", listTo.toString());
		intent.putExtras(bundle);
		startActivity(intent);
		break;
	}
		default:
			break;
		}
	}
	

	/**
	 * showDialog caches each dialog by id, so a message is fixed at first creation unless the
	 * dialog is removed. DIALOG_WAITING is removed after every request, so it picks up the
	 * current noteMsg each time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_WAITING:{
			CustomProgressBarDialog_1.Builder progressBuilder = new CustomProgressBarDialog_1.Builder(
					MainActivity.this);
			progressBuilder.setTitle(getString(R.string.dialog_title)).setMessage(
					noteMsg);
			dialog = progressBuilder.create();

		}

			break;
		// Because this dialog is never removed, it keeps the noteMsg text it had when first shown;
		// its button closes the activity.
		case DIALOG_MSG_NOTE: {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					MainActivity.this);
			customBuilder
					.setTitle(getString(R.string.dialog_title))
					.setMessage(noteMsg)
					.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
			dialog = customBuilder.create();
		}
			break;

		case DIALOG_INFO_FAIL: {
			CustomDialog.Builder customBuilderres = new CustomDialog.Builder(
					MainActivity.this);
			customBuilderres
					.setTitle(getString(R.string.dialog_title))
					.setMessage(noteMsg)
					.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Removes the cached dialog before closing, so a later
									// showDialog builds it again with the current noteMsg.
									removeDialog(DIALOG_INFO_FAIL);
									finish();
								}
							});
			dialog = customBuilderres.create();
		}
			break;
		// Offers the wireless settings screen; both buttons close this activity afterwards.
		case DIALOG_EXIT: {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(MainActivity.this);
			customBuilder
					.setTitle("")
					.setMessage("当前网络处于非连接状态,请设置网络")
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
							startActivity(intent);
							dialog.dismiss();
							finish();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			dialog = customBuilder.create();
			break;
		}
		case DIALOG_NO_PRODUCTNO: {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					MainActivity.this);
			customBuilder
					.setTitle(getString(R.string.dialog_title))
					.setMessage("手机号码不存在，请退出程序！")
					.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
			dialog = customBuilder.create();
		}
			break;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt the request thread, and AsyncTask then skips onPostExecute,
		// so no dialog is shown on the destroyed activity.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true); // 如果Task还在运行，则先取消它
		}
	}

	/**
	 * Only name_table is handled; any other table name inserts nothing. The same ContentValues is
	 * reused and its "name" value is overwritten before each insert, giving one row per code.
	 */
	private synchronized void insertList(String DATABASE_TABLE, List<String> list) {
		DBHelper helper = new DBHelper(this);
		ContentValues cv = new ContentValues();

		if (DATABASE_TABLE.equals("name_table")) {

			for (int i = 0; i < list.size(); ++i) {
				cv.put("name", list.get(i));
				helper.insert(cv, DATABASE_TABLE);
			}
		}

		helper.close();
	}
	/**
	 * Reads column index 1 of every row into an array. An empty table returns an empty array, so
	 * the open-city checks find no match.
	 */
	private synchronized String[] queryStringcodes(String DATABASE_TABLE) {

		DBHelper helper = new DBHelper(this);
		Cursor cur;
		cur = helper.query(DATABASE_TABLE);
		ArrayList<String> listto = new ArrayList<String>();
		if (cur.moveToFirst()) {
			do {
				String name = cur.getString(1);
				listto.add(name);
			} while (cur.moveToNext());
		}
		cur.close();
		helper.close();
		String[] codeStrings = new String[listto.size()];
		for (int i = 0; i < codeStrings.length; ++i) {
			codeStrings[i] = listto.get(i);

		}
		return codeStrings;
	}
	public void delete_BestpayPay() {

		// Derives the databases folder from the parent of the files folder, so "<app>/files"
		// becomes "<app>/databases/BestpayPay.db"; a missing file is skipped.
		String DATABASE_PATH = getApplicationContext().getFilesDir()
				.getAbsolutePath();
		DATABASE_PATH = DATABASE_PATH.substring(0,
				DATABASE_PATH.lastIndexOf("/"));
		DATABASE_PATH += "/databases";
		String databaseFilename = DATABASE_PATH + "/" + "BestpayPay.db";
		File dbFile = new File(databaseFilename);
		if (dbFile.exists()) {
			dbFile.delete();
		}
	}
}
