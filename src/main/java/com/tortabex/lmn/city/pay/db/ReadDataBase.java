/*
 * copy_location1 must run first, because every list method opens the copied file read-only from
 * the database path; delete_location1 removes that file. getProsList and getCityList both go
 * through openCities, which checks each city code against the caller's codes array. A province is
 * listed only when openCities gives it at least one city. The name arrays mirror the object lists
 * index for index.
 */
package com.tortabex.lmn.city.pay.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tortabex.lmn.city.pay.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bundled location database (assets/location.db): every province and its prefecture-level
 * cities with their GB/T 2260 codes. Lists are filtered to the platform's open city codes.
 */
public class ReadDataBase {

	private static final String LOCATION_DB = "location.db";
	private final Context context;

	public ReadDataBase(Context context) {
		this.context = context;
	}

	public void copy_location1() {
		// Overwrites any earlier copy. mkdirs is needed because the databases directory may not
		// exist before the app opens its first database.
		File file = context.getDatabasePath(LOCATION_DB);
		file.getParentFile().mkdirs();
		try {
			InputStream in = context.getAssets().open(LOCATION_DB);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			// Wrapped as an unchecked exception so callers need no try; a missing asset also ends
			// here.
			throw new IllegalStateException("cannot copy " + LOCATION_DB, e);
		}
	}

	public void delete_location1() {
		context.getDatabasePath(LOCATION_DB).delete();
	}

	/** The provinces that have an open city, in code order. */
	public ArrayList<Province> getProsList(String[] codes) {
		ArrayList<Province> provinces = new ArrayList<Province>();
		SQLiteDatabase db = open();
		Cursor cur = db.rawQuery("SELECT code, name FROM province ORDER BY code", null);
		while (cur.moveToNext()) {
			// Example: with codes {"130100"}, province 130000 is listed because its city 130100 is
			// open. A province whose cities are all absent from codes is left out.
			if (!openCities(db, codes, cur.getString(0), cur.getString(1)).isEmpty()) {
				Province province = new Province();
				province.code = cur.getString(0);
				province.location = cur.getString(1);
				provinces.add(province);
			}
		}
		cur.close();
		db.close();
		return provinces;
	}

	/** The province's open cities; a municipality is its own single city. */
	public ArrayList<City> getCityList(String[] codes, String provinceCode) {
		SQLiteDatabase db = open();
		Cursor cur = db.rawQuery("SELECT name FROM province WHERE code = ?", new String[] { provinceCode });
		// An unknown provinceCode gives an empty list rather than an error.
		String name = cur.moveToFirst() ? cur.getString(0) : null;
		cur.close();
		ArrayList<City> cities = name == null ? new ArrayList<City>() : openCities(db, codes, provinceCode, name);
		db.close();
		return cities;
	}

	public String[] getProsName(String[] codes) {
		List<Province> provinces = getProsList(codes);
		String[] names = new String[provinces.size()];
		for (int i = 0; i < names.length; ++i) {
			names[i] = provinces.get(i).location;
		}
		return names;
	}

	public String[] getCityName(String[] codes, String provinceCode) {
		List<City> cities = getCityList(codes, provinceCode);
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; ++i) {
			names[i] = cities.get(i).location;
		}
		return names;
	}

	private SQLiteDatabase open() {
		return SQLiteDatabase.openDatabase(context.getDatabasePath(LOCATION_DB).getPath(), null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	/**
	 * Expects an open db and leaves it open, and codes must be non-null. A municipality's province
	 * code is itself its city code, so it yields at most one city, named after the province.
	 */
	private ArrayList<City> openCities(SQLiteDatabase db, String[] codes, String provinceCode, String provinceName) {
		// contains is a linear scan, so each city row costs one pass over codes.
		List<String> open = Arrays.asList(codes);
		ArrayList<City> cities = new ArrayList<City>();
		if (Util.isCityOnly(provinceCode)) {
			if (open.contains(provinceCode)) {
				cities.add(city(provinceCode, provinceName));
			}
			return cities;
		}
		Cursor cur = db.rawQuery("SELECT code, name FROM city WHERE province_code = ? ORDER BY code",
				new String[] { provinceCode });
		while (cur.moveToNext()) {
			if (open.contains(cur.getString(0))) {
				cities.add(city(cur.getString(0), cur.getString(1)));
			}
		}
		cur.close();
		return cities;
	}

	private static City city(String code, String name) {
		City city = new City();
		city.code = code;
		city.location = name;
		return city;
	}
}
