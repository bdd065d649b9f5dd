package com.jalvedex.service;

import android.accounts.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accounts as the JSON the pages read: [{"name": ..., "type": ...}, ...].
 */
public class AccountConverter {
	public static JSONArray toJson(Account[] accounts) throws JSONException {
		JSONArray array = new JSONArray();
		for (Account account : accounts) {
			// One object per account, in array order; no accounts gives [].
			array.put(new JSONObject().put("name", account.name).put("type", account.type));
		}
		return array;
	}
}
