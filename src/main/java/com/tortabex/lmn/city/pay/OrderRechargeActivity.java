/*
 * Posts the bill query that the earlier screens built and shows the answer. onCreate starts one
 * AsyncTask whose seven string parameters are positional. Its background step sends them through
 * HttpRequest. Back on the main thread, onPostExecute either SAX-parses the RESERVED XML with
 * MyContentHandler, which posts TITLE and TEXT messages to myHandler, or shows a note dialog. The
 * waiting dialog and the note dialog both read the shared noteMsg only when they are created, so
 * it is set before each showDialog.
 */
package com.tortabex.lmn.city.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortabex.lmn.city.pay.net.HttpRequest;
import com.tortabex.lmn.city.pay.util.Util;
import com.tortabex.lmn.city.pay.view.CustomDialog;
import com.tortabex.lmn.city.pay.view.CustomProgressBarDialog_1;
import com.tortabex.lmn.city.pay.xml.MyContentHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * Sends the submitted form (sendData) to the form's target and shows what the platform answers:
 * the bill's title and lines, or its refusal in a dialog that closes the screen.
 */
public class OrderRechargeActivity extends Activity {

	/**
	 * Dialog ids for showDialog; onCreateDialog builds the waiting dialog for this id and the note
	 * dialog for any other id.
	 */
	private final int DIALOG_WAITING = 1;
	private final int DIALOG_MSG_NOTE = 2;
	private String noteMsg;
	LinearLayout bodyLinearLayout;
	/**
	 * Kept in a field so onDestroy can cancel it and the tests can wait on it.
	 */
	AsyncTask<String, Integer, String> task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_partner_activity);
		bodyLinearLayout = (LinearLayout) findViewById(R.id.select_partner_body1);
		Bundle b = getIntent().getExtras();
		String productno = b.getString("productno");
		task = new AsyncTask<String, Integer, String>() {
			protected void onPreExecute() {
				// Set before showDialog because onCreateDialog copies noteMsg into the dialog only
				// when it first builds it.
				noteMsg = getString(R.string.recharge_wainting_dialog_2);
				showDialog(DIALOG_WAITING);
			}

			@Override
			protected String doInBackground(String... params) {
				// The indexes follow the execute call: 0 URL, 1 METHOD, 2 ID, 3 CURRENTVERSION, 4
				// PRODUCTNO, 5 BUSITYPE, 6 SENDDATA. Moving an argument there shifts every field
				// here.
				List<NameValuePair> json_params = Util.getJsonHttpParams(OrderRechargeActivity.this, params[1], "", "");
				json_params.add(new BasicNameValuePair("ID", params[2]));
				json_params.add(new BasicNameValuePair("CURRENTVERSION", params[3]));
				json_params.add(new BasicNameValuePair("PRODUCTNO", params[4]));
				json_params.add(new BasicNameValuePair("BUSITYPE", params[5]));
				json_params.add(new BasicNameValuePair("SENDDATA", params[6]));
				try {
					return HttpRequest.httpRequest(params[0], json_params, OrderRechargeActivity.this);
				} catch (IOException e) {
					return null;
				}
			}

			protected void onPostExecute(String result) {
				// removeDialog is used, not dismiss, so the next showDialog of this id builds a
				// fresh dialog with the current noteMsg.
				removeDialog(DIALOG_WAITING);
				if (result == null) {
					noteMsg = getString(R.string.conntect_time_out);
					showDialog(DIALOG_MSG_NOTE);
					return;
				}
				try {
					JSONObject JsonResult = new JSONObject(result);
					// Only ERRORCODE 000000 leads to the bill. Any other code shows ERRORMSG with
					// the code in brackets, e.g. ERRORMSG 用户编号不存在 with code 200001 gives
					// 用户编号不存在(200001).
					if ("000000".equals(JsonResult.getString("ERRORCODE"))) {
						// The parse runs on the main thread. Its messages are queued on myHandler
						// and handled after onPostExecute returns, in document order.
						SAXParserFactory.newInstance().newSAXParser().parse(
								new InputSource(new StringReader(JsonResult.getString("RESERVED"))),
								new MyContentHandler(myHandler, 0));
					} else {
						noteMsg = JsonResult.getString("ERRORMSG") + "(" + JsonResult.getString("ERRORCODE") + ")";
						showDialog(DIALOG_MSG_NOTE);
					}
				} catch (JSONException | IOException | org.xml.sax.SAXException
						| javax.xml.parsers.ParserConfigurationException e) {
					// Malformed JSON, a missing key and bad XML all end here with the same general
					// note.
					noteMsg = getString(R.string.msg_note_dialog_1);
					showDialog(DIALOG_MSG_NOTE);
				}
			}
		};
		task.execute(b.getString("addressUrl"), b.getString("addressMethod"), Util.getPosSeqno(productno),
				Util.getAppVersion(this), productno, b.getString("BUSITYPE"), b.getString("sendData"));
	}

	// the bill: 1003 its title, 1004 one line each
	Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// obj is the map that MyContentHandler sends, whose key 1 holds CONTENT, the element's
			// trimmed text. Messages for other codes, such as FORM or ITEM, reach this line too
			// and fall through both branches.
			String content = ((Map<Integer, Map<String, Object>>) msg.obj).get(1).get("CONTENT").toString();
			if (msg.what == 1003) {
				((TextView) findViewById(R.id.select_partner_title)).setText(content);
			} else if (msg.what == 1004) {
				// Inflated against the body but not attached, so my_textview's layout params
				// apply. addView then appends the lines in arrival order.
				TextView line = (TextView) LayoutInflater.from(OrderRechargeActivity.this)
						.inflate(R.layout.my_textview, bodyLinearLayout, false);
				line.setText(content);
				bodyLinearLayout.addView(line);
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_WAITING) {
			// The waiting dialog has no buttons; only removeDialog in onPostExecute closes it.
			return new CustomProgressBarDialog_1.Builder(this).setTitle(getString(R.string.dialog_title))
					.setMessage(noteMsg).create();
		}
		return new CustomDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(noteMsg)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// CustomDialog does not dismiss itself, so removeDialog does it here. OK
						// on any note, including the time-out note, ends the screen.
						removeDialog(DIALOG_MSG_NOTE);
						finish();
					}
				}).create();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a task still working is cancelled. Once it is cancelled, AsyncTask skips
		// onPostExecute, so no dialog is raised on a destroyed activity.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
	}
}
