/*
 * Builds a query form at run time from a server description and passes the values the user enters
 * to OrderRechargeActivity. onCreate reads location and product extras and calls selectpartner,
 * whose AsyncTask posts them and, on ERRORCODE "000000", hands the RESERVED XML to ParseXML. The
 * SAX parser is given myHandler, whose message codes set the title, add labels, record the form
 * action and add text, password, select and submit controls to bodyLinearLayout. Each control gets
 * an id from a counter for its kind, and mapValue records that id's field name. The submit
 * button's onClick walks those id ranges to join the values into one "NAME=value^" string, and any
 * load failure shows a note whose button closes the activity.
 */
package com.tortabex.lmn.city.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortabex.lmn.city.pay.net.HttpRequest;
import com.tortabex.lmn.city.pay.util.Log;
import com.tortabex.lmn.city.pay.util.Util;
import com.tortabex.lmn.city.pay.view.CustomDialog;
import com.tortabex.lmn.city.pay.view.CustomProgressBarDialog_1;
import com.tortabex.lmn.city.pay.view.CustomToast;
import com.tortabex.lmn.city.pay.xml.MyContentHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class QueryMsgActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Dialog ids for showDialog; onCreateDialog switches on them and each dialog reads noteMsg, so
	 * noteMsg must be set before showDialog is called.
	 */
	private final int DIALOG_WAITING = 1 ;
	private final int DIALOG_MSG_NOTE = 2 ;
	private final int DIALOG_MSG_NOTE_2 = 3 ;
	
	private String noteMsg ;
	/**
	 * Hidden fields collected as "NAME=VALUE^" pairs and appended after the visible fields on
	 * submit; null until the first hidden field arrives.
	 */
	String send_params0 ;
	private String productno;
	private String location;
	private SharedPreferences pref ;
	String city;
	private String busiType ;
	String addressUrl ;
	String addressMethod ;
	/**
	 * Next id for each control kind, raised by one per control, so inputs take ids from 101 up,
	 * spinners from 201 up and buttons from 301 up; onClick scans from each start value up to the
	 * current counter.
	 */
	int inputId = 101 ;
	int spinnerId = 201 ;
	int buttonId = 301 ;
	AsyncTask<String, Integer, String> task ;
	
	LinearLayout bodyLinearLayout;
	/**
	 * Maps a control's view id to the NAME of its form field.
	 */
	Map<Integer,String> mapValue ;
	
	/**
	 * Option labels and codes for the select being parsed: a 2004 message with arg1 0 replaces
	 * them with new lists, 2005 messages fill them, and the next 2004 message attaches them to a
	 * spinner.
	 */
	ArrayList<String> spinner_types_array = null ;
	ArrayList<String> spinner_codes_array = null ;
	/**
	 * Per spinner id, the shown label list and the parallel code list; the same index in both
	 * lists is one option.
	 */
	Map<Integer,ArrayList<String>> spinner_types;
	Map<Integer,ArrayList<String>> spinner_codes;
	Map<Integer,String> mapSSendCodeMap = null; //存储select中选项的值
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_partner_activity);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		bodyLinearLayout = (LinearLayout)findViewById(R.id.select_partner_body1);
		mapValue = new HashMap<Integer,String>();
		spinner_types = new HashMap<Integer,ArrayList<String>>();
		spinner_codes = new HashMap<Integer,ArrayList<String>>();
		mapSSendCodeMap = new HashMap<Integer,String>();//存储select中选项的值
		// toString is called on each extra read below, so every one must be present; without
		// extras no request is sent and the form stays empty.
		Bundle b = QueryMsgActivity.this.getIntent().getExtras();
        if(b != null){
        	productno = b.get("PRODUCTNO").toString();
        	location = b.get("LOCATION").toString();
        	busiType = b.get("BUSITYPE").toString() ;
        	city = b.get("CITY").toString();
        	selectpartner(b.get("PROVINCE").toString(), b.get("CITY").toString(), 
        			b.get("DISTRICT").toString(), b.get("PROC").toString(), b.get("CITYC").toString(), 
        			b.get("COMPC").toString(), b.get("BUSITYPE").toString());
        }
	}
	/**
	 * Posts the location and product fields to the server off the main thread while a waiting
	 * dialog shows, then hands the reply to ParseXML or shows an error note.
	 */
	private void selectpartner(String province,String city,
			  String disTrict,String proC,String cityC,String compC,String busiType) {
	        	task = new AsyncTask<String, Integer, String>() {

	        		protected void onPreExecute() {
	        			// noteMsg is set first because onCreateDialog reads it as the progress
	        			// message.
	        			noteMsg = getString(R.string.recharge_wainting_dialog_2) ;
	        			showDialog(DIALOG_WAITING);
	        		}

	        		@Override
					protected String doInBackground(String... params) {    			        			
	        			
	        			// These positions follow the argument order of task.execute below, so
	        			// changing one needs the other changed too.
	        			String mobileSeq = params[0];
	        			String currentVersion = params[1];
	        			String province = params[2];
	        			String city = params[3];
	        			String district = params[4];
	        			String productNo = params[5];
	        			String proC = params[6];
	        			String cityC = params[7];
	        			String compC = params[8];
	        			String busiType = params[9];
	        			
	            		List<NameValuePair> json_params = Util.getJsonHttpParams(QueryMsgActivity.this,"selectpartner", "", "");  //取得一个按公价规格json格式写入参数的集合的对象
	            		json_params.add(new BasicNameValuePair("ID", mobileSeq));  
	            		json_params.add(new BasicNameValuePair("CURRENTVERSION", currentVersion)); 
	            		json_params.add(new BasicNameValuePair("PROVINCE", province)); 
	            		json_params.add(new BasicNameValuePair("CITY", city)); 
	            		json_params.add(new BasicNameValuePair("DISTRICT", district)); 
	            		json_params.add(new BasicNameValuePair("PRODUCTNO", productNo)); 
	            		json_params.add(new BasicNameValuePair("PROC", proC)); 
	            		json_params.add(new BasicNameValuePair("CITYC", cityC)); 
	            		json_params.add(new BasicNameValuePair("COMPC", compC)); 
	            		json_params.add(new BasicNameValuePair("BUSITYPE", busiType)); 
	         			String result = "";
	         			String url = "https://client.citypay.example:8091/MEPF_INF2/httppost";
		         			try {
		         				// Any network failure becomes the timeout text, which
		         				// onPostExecute recognises by comparing strings.
		         				result = HttpRequest.httpRequest(url,json_params,QueryMsgActivity.this);
							} catch (ClientProtocolException e) {
								result =  QueryMsgActivity.this.getResources().getString(R.string.conntect_time_out); //默认为 超时时间到
							} catch (IOException e) {
								result =  QueryMsgActivity.this.getResources().getString(R.string.conntect_time_out);
							}
    				return result;
	        		}
	        		   @Override
	        		   protected void onPostExecute(String result) {

		        			// removeDialog, not dismissDialog, drops the cached dialog, so a later
		        			// showDialog builds it again with the current noteMsg.
		        			QueryMsgActivity.this.removeDialog(DIALOG_WAITING) ;
		        			if(!result.equals(QueryMsgActivity.this.getResources().getString(R.string.conntect_time_out))){

								JSONObject JsonResult;
								try {
									JsonResult = new JSONObject(result);
									// Only ERRORCODE "000000" counts as success; any other code
									// shows ERRORMSG followed by the code in brackets, such as
									// "Bad input(E1)".
									if("000000".equals(JsonResult.getString("ERRORCODE"))){									//成功
										ParseXML(JsonResult.getString("RESERVED"));
									}else{
										noteMsg = JsonResult.getString("ERRORMSG")+"("+JsonResult.getString("ERRORCODE")+")" ;  // 失败 
										showDialog(DIALOG_MSG_NOTE_2);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									noteMsg = getString(R.string.msg_note_dialog_1);
									showDialog(DIALOG_MSG_NOTE_2);
								}
		        			}else{
		        				noteMsg = QueryMsgActivity.this.getResources().getString(R.string.conntect_time_out) ;  // 超时
		        				showDialog(DIALOG_MSG_NOTE_2);
		        			}
	        				
						super.onPostExecute(result);
	        		   }
	        	};
	        	// The argument order here must match the params indices read in doInBackground.
	        	task.execute(Util.getPosSeqno(productno),Util.getAppVersion(QueryMsgActivity.this),province,city,disTrict,productno,proC,cityC,compC,busiType);						
	}
	/**
	 * Parses the RESERVED XML with MyContentHandler, which is given myHandler; a read, parse or
	 * setup error shows the generic note, and that note closes the activity.
	 */
	private void ParseXML(String str)
	{
		String errMsg=null;
		try    
        {    
            SAXParserFactory spf = SAXParserFactory.newInstance();    
            SAXParser sp = spf.newSAXParser();                 
            XMLReader reader = sp.getXMLReader();  
            //不加载外部实体
            reader.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            ContentHandler contentHandler=new MyContentHandler(myHandler, 0);                  
            reader.setContentHandler(contentHandler);  
            ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes()); 		               
            InputSource inputSource = new InputSource(bais); 			            
            reader.parse(inputSource);  		            					            
        }    
        catch(IOException e)
        {    
        	errMsg = "XMLERR";
            System.out.println("111111111111");
        }
        catch(SAXException e)
        {    
        	System.out.println("2222222222222222");
            Log.d("lmn", "解析文档时错: " + e.getMessage());          
            errMsg = "XMLERR";
        }
        catch (ParserConfigurationException e) 
        {
        	System.out.println("333333333333");
        	errMsg = "XMLERR";
			e.printStackTrace();
		}     
        if(errMsg!=null){   //在页面显示XML解析错误
        	noteMsg = getString(R.string.msg_note_dialog_1);
    		showDialog(DIALOG_MSG_NOTE_2);
        }
		
	}
	/**
	 * Gives the view the next input id; onClick relies on these ids running without gaps from 101.
	 */
	private void setInputId(EditText inputView){
		inputView.setId(inputId);
		inputId ++ ;
	}
	
	private void setButtonId(Button button){
		button.setId(buttonId);
		buttonId ++ ;
	}
	private void setSpinnerId(Spinner spinner){
		spinner.setId(spinnerId);
		spinnerId ++ ;
	}
	
	/**
	 * showDialog calls this once per id until removeDialog drops the cached dialog, and each
	 * builder takes noteMsg as it stands at creation.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_WAITING:
			CustomProgressBarDialog_1.Builder progressBuilder = new CustomProgressBarDialog_1.Builder(this);
			progressBuilder.setTitle(getString(R.string.dialog_title))
				    .setMessage(noteMsg); 
			 dialog = progressBuilder.create();
			return dialog;
		case DIALOG_MSG_NOTE:
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle(getString(R.string.dialog_title))
				    .setMessage(noteMsg) 
				    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	removeDialog(DIALOG_MSG_NOTE);
				        }
				    });
			 dialog = customBuilder.create();
			return dialog;
		// Unlike DIALOG_MSG_NOTE, confirming this note also finishes the activity; every load
		// failure in this class uses it.
		case DIALOG_MSG_NOTE_2:
			CustomDialog.Builder builder_2 = new CustomDialog.Builder(this);
			builder_2.setTitle(getString(R.string.dialog_title))
				    .setMessage(noteMsg) 
				    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	removeDialog(DIALOG_MSG_NOTE_2);
				        	QueryMsgActivity.this.finish();
				        }
				    });
			 dialog = builder_2.create();
			return dialog;
		}
		return null;
	}
	
	/**
	 * Receives the parsed form as message codes; each obj maps an index to an attribute map, with
	 * attributes read at key 0 and text content at key 1.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			LayoutInflater inflater = null ;
			Log.d("msghandle", "msg.what = "+msg.what);
			switch (msg.what) {
			// Sets the page title from the element's text content.
			case 1003 :
				@SuppressWarnings("unchecked")
				Map <Integer, Map<String, Object>> msgMap1003 = (Map <Integer, Map<String, Object>>)msg.obj;
				TextView title = (TextView)QueryMsgActivity.this.findViewById(R.id.select_partner_title);
				title.setText(msgMap1003.get(1).get("CONTENT").toString()); 
				break ; 
			// Adds a label line to the form body in arrival order, so a label sits above the
			// controls that follow it.
			case 1004 :
				@SuppressWarnings("unchecked")
				Map <Integer, Map<String, Object>> msgMap = (Map <Integer, Map<String, Object>>)msg.obj;
				inflater = (LayoutInflater)QueryMsgActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				TextView tv = (TextView)inflater.inflate(R.layout.my_textview, null);
					tv.setTextSize(17) ;
					LinearLayout.LayoutParams layoutParams1004 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,          
							LinearLayout.LayoutParams.WRAP_CONTENT );
					layoutParams1004.setMargins(0, 10, 0, 0);
					tv.setLayoutParams(layoutParams1004);
					tv.setText(msgMap.get(1).get("CONTENT").toString()); 
					bodyLinearLayout.addView(tv);
				break ;
			case 2001:
				@SuppressWarnings("unchecked")
				Map <Integer, Map<String, Object>> httpMap = (Map <Integer, Map<String, Object>>)msg.obj;
				// The form's ACTION and METHOD are passed unchanged to OrderRechargeActivity on
				// submit.
				addressUrl = httpMap.get(0).get("ACTION").toString();
				addressMethod = httpMap.get(0).get("METHOD").toString();
				Log.d("addressUrl-------000000000000", "addressUrl = "+addressUrl);
				Log.d("addressUrl-------000000000000000", "addressMethod = "+addressMethod);
				break ;
			case 2002:
				@SuppressWarnings("unchecked")
				Map <Integer, Map<String, Object>> msgMap1 = (Map <Integer, Map<String, Object>>)msg.obj;
				if(msgMap1.get(0).get("TYPE").toString().equals("HIDDEN")){
					// Hidden fields get no view; their pairs accumulate here, so K=V and then L=W
					// give "K=V^L=W^".
					if(send_params0 == null){
						send_params0 = msgMap1.get(0).get("NAME").toString()+
					                       "="+msgMap1.get(0).get("VALUE").toString()+"^";
					}else{
						send_params0+=msgMap1.get(0).get("NAME").toString()+
			                       "="+msgMap1.get(0).get("VALUE").toString()+"^";							
					}
				}else if(msgMap1.get(0).get("TYPE").toString().equals("TEXT")){
					EditText inputView = (EditText)((LayoutInflater)QueryMsgActivity.this.
							getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_editor, null);
					setInputId(inputView) ;
					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
							    LinearLayout.LayoutParams.FILL_PARENT,          
							    LinearLayout.LayoutParams.WRAP_CONTENT );
					layoutParams2.setMargins(0, 8, 0, 0);
					inputView.setLayoutParams(layoutParams2);
					inputView.setTag(inputView.getId());
					inputView.setSingleLine(true);
					inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
					// Prefills the field from preferences under the same key onClick saves to, so
					// a value entered once comes back next time.
					String accountno = pref.getString(city+busiType + msgMap1.get(0).get("NAME").toString(), "");
					inputView.setText(accountno);
					mapValue.put(inputView.getId(), msgMap1.get(0).get("NAME").toString()) ;
					bodyLinearLayout.addView(inputView);
				}else if(msgMap1.get(0).get("TYPE").toString().equals("PASSWORD")){
					EditText inputView = (EditText)((LayoutInflater)QueryMsgActivity.this.
							getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_editor, null);
					setInputId(inputView) ;
					inputView.setTag(inputView.getId());
					mapValue.put(inputView.getId(), msgMap1.get(0).get("NAME").toString()) ;
					// Password fields skip the prefill and the 50-character limit of TEXT fields;
					// onClick recognises them by this input type and does not save them.
					inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					bodyLinearLayout.addView(inputView);
				}else if(msgMap1.get(0).get("TYPE").toString().equals("SUBMIT")){
					Button button = (Button)((LayoutInflater)QueryMsgActivity.this.
							getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_button, null);
					setButtonId(button);
					// The tag "SUBMIT" is what onClick checks before sending.
					button.setTag(msgMap1.get(0).get("TYPE").toString());
					button.setText(msgMap1.get(0).get("VALUE").toString());
					button.setOnClickListener(QueryMsgActivity.this);
					LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
						    LinearLayout.LayoutParams.FILL_PARENT,          
						    LinearLayout.LayoutParams.WRAP_CONTENT );
					layoutParams3.setMargins(0, 20, 0, 0);
					button.setLayoutParams(layoutParams3);
					bodyLinearLayout.addView(button);
				}
				break ;
			case 2004 :
				// arg1 0 marks the start of a select: fresh lists are made so that an earlier
				// spinner, which keeps references to its own lists, is not changed by later
				// options.
				if(msg.arg1 == 0){
					spinner_types_array = new ArrayList<String>();
					spinner_codes_array = new ArrayList<String>();
					break ;
				}
				Map <Integer, Map<String, Object>> selectMap = (Map <Integer, Map<String, Object>>)msg.obj;	
				Log.d("SELECT", selectMap.toString());
				Spinner spinner = (Spinner)((LayoutInflater)QueryMsgActivity.this.
						getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_spinner, null);
				setSpinnerId(spinner) ;
				spinner.setTag(spinner.getId());
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						    LinearLayout.LayoutParams.FILL_PARENT,          
						    LinearLayout.LayoutParams.WRAP_CONTENT );
				layoutParams2.setMargins(0, 8, 0, 0);
				spinner.setLayoutParams(layoutParams2);
				spinner.setBackgroundResource(R.drawable.data_time_btn);
				mapValue.put(spinner.getId(), selectMap.get(0).get("NAME").toString()) ;
				Log.d("spinner", selectMap.get(0).get("NAME").toString());
				
				spinner_types.put(spinner.getId(),spinner_types_array);
				spinner_codes.put(spinner.getId(),spinner_codes_array);		
				// The adapter gets a copied array of the labels as they stand now, so options
				// added after this message would not show in the spinner.
				String[] arrayString = new String[spinner_types.get(spinner.getId()).size()];
				String [] m  =spinner_types.get(spinner.getId()).toArray(arrayString);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(QueryMsgActivity.this,
							android.R.layout.simple_spinner_item, m);
		            adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		            spinner.setAdapter(adapter);
		            MySpinnerListener ms = new MySpinnerListener(spinner);
		            spinner.setOnItemSelectedListener(ms);
				bodyLinearLayout.addView(spinner);
				break ;
			case 2005 :
				Map <Integer, Map<String, Object>> optionMap = (Map <Integer, Map<String, Object>>)msg.obj;
				Log.d("OPTION", optionMap.toString());
				// Label and code are added together so that the same index in both lists is one
				// option.
				spinner_types_array.add(optionMap.get(1).get("CONTENT").toString());
				spinner_codes_array.add(optionMap.get(0).get("VALUE").toString());	
				break ;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Builds sendData as NAME=value pairs, each ending in '^': inputs first, then selects,
		// then hidden fields, for example ACCT=123^TYPE=01^K=V^.
		if("SUBMIT".equals(v.getTag())){
			String sendData = "" ;
			EditText dt;
			// Ids 101 to inputId-1 are the inputs created so far, found through the Integer tag
			// set when each was made.
			for(int i = 101; i < inputId; i ++){
				dt = (EditText) bodyLinearLayout.findViewWithTag(i);

				String text = dt.getText().toString();
				// '^' separates pairs in sendData, so a value containing it is refused and nothing
				// is sent.
				if(text.trim().contains("^")){
	        		noteMsg = "查询数据不能输入'^'符号";
	        		CustomToast toast = new CustomToast(QueryMsgActivity.this,noteMsg);
	                toast.show();
	        		return;
				}
				sendData += mapValue.get(i) + "=" + dt.getText().toString() + "^";
				SharedPreferences.Editor mEditor = pref.edit();
				// The key is city + busiType + field NAME, the same key used to prefill the field;
				// for example, "A", "B" and "ACCT" give "ABACCT". Password fields are not saved.
				if((dt.getInputType() & InputType.TYPE_MASK_VARIATION) != InputType.TYPE_TEXT_VARIATION_PASSWORD){
					mEditor.putString(city+busiType + mapValue.get(i), dt.getText().toString());
				}
				mEditor.commit();
			}
			// Each select sends the code of its chosen option from mapSSendCodeMap, not the label
			// it shows.
			for(int i = 201; i<spinnerId; i++){
				sendData += mapValue.get(i) + "=" + mapSSendCodeMap.get(i) + "^";
			}
			if(send_params0 != null){
				sendData += send_params0;
			}
			
			Intent intent = new Intent();            													
		    intent.setClass(QueryMsgActivity.this, OrderRechargeActivity.class);
		    Bundle bundle = new Bundle();
		    bundle.putString("intent","");						
		    bundle.putString("productno",productno);	
		    bundle.putString("location",location);
		    bundle.putString("BUSITYPE",busiType); 
		    bundle.putString("sendData",sendData);
		    bundle.putString("addressUrl",addressUrl);   
		    bundle.putString("addressMethod", addressMethod);
		    intent.putExtras(bundle);
		    QueryMsgActivity.this.startActivity(intent);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling a running task stops onPostExecute, and the dialogs it shows, from running
		// after the activity is gone.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		
	}
	/**
	 * Records the code of the chosen option for its spinner, looked up by position in that
	 * spinner's code list.
	 */
	public  class MySpinnerListener implements AdapterView.OnItemSelectedListener {
            private Spinner spinner ;
			public MySpinnerListener(Spinner s){
				this.spinner = s ;
			}
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("lmnid", spinner.getId()+"");
				//先判断之前是否设置过
				if(mapSSendCodeMap.get(spinner.getId()) != null){
					mapSSendCodeMap.remove(spinner.getId());
				}
				mapSSendCodeMap.put(spinner.getId(), spinner_codes.get(spinner.getId()).get(position));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
     }
	
}
