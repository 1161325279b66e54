/*
 * Holds one province: code is its location code and location is its display name, as ReadDataBase
 * fills them.
 */
package com.tortabex.lmn.city.pay.db;

public class Province {
	public String code;
	public String location;
}
