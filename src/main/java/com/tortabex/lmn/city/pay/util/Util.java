/*
 * Static helpers shared by the screens: the launch signature and its check, the municipality test,
 * the fixed request fields, a per-request sequence number and the app version.
 */
package com.tortabex.lmn.city.pay.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Util {

	/** The key that the app shares with its partners; it closes every signed launch. */
	private static final String SIGN_KEY = "TbxCityPay#2013";

	/**
	 * The launch signature: Base64 (with its closing newline) of the lowercase hex MD5 of
	 * sourceOrg + location + productno + timestamp + the shared key.
	 */
	public static String makeSign(String sourceOrg, String location, String productno, String timestamp) {
		// The concatenation order matters, and a null argument is appended as the text null. The
		// 16 digest bytes become 32 hex characters, whose Base64 is 44 characters plus the newline
		// that Base64.DEFAULT adds.
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest((sourceOrg + location + productno + timestamp + SIGN_KEY).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return Base64.encodeToString(hex.toString().getBytes("UTF-8"), Base64.DEFAULT);
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean judgeSign(String sourceOrg, String location, String productno, String timestamp, String sign) {
		// The match is exact, so a sign without the closing newline, or one built from uppercase
		// hex, is refused; a null sign gives false.
		return makeSign(sourceOrg, location, productno, timestamp).equals(sign);
	}

	/** Beijing, Tianjin, Shanghai and Chongqing have no city level. */
	public static boolean isCityOnly(String provinceCode) {
		// Compared as strings, so null or any other code gives false.
		return "110000".equals(provinceCode) || "120000".equals(provinceCode)
				|| "310000".equals(provinceCode) || "500000".equals(provinceCode);
	}

	/** The fixed fields of every platform request; METHOD names what the platform answers. */
	public static List<NameValuePair> getJsonHttpParams(Context context, String method, String sessionId, String extInfo) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Every request carries these three fields first, in this order; callers append their own
		// fields after them, as OrderRechargeActivity does.
		params.add(new BasicNameValuePair("METHOD", method));
		params.add(new BasicNameValuePair("SESSIONID", sessionId));
		params.add(new BasicNameValuePair("EXTINFO", extInfo));
		return params;
	}

	public static String getPosSeqno(String productno) {
		// Gives 17 digits of local time to the millisecond, then productno. Two calls in the same
		// millisecond for one productno give the same value.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + productno;
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty version rather than an exception when the package is not found.
			return "";
		}
	}
}
