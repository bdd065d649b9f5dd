package com.jalvedex.service;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.jalvedex.PapayaApp;

/**
 * The device's accounts, through the system AccountManager.
 */
public class AccountService {
	/**
	 * Holds no state. Every call asks AccountManager again, so the result is always current.
	 */
	private static final AccountService instance = new AccountService();

	public static AccountService getInstance() {
		return instance;
	}

	public Account[] getAccounts() {
		return AccountManager.get(PapayaApp.getApplication()).getAccounts();
	}

	public Account[] getAccountsByType(String type) {
		return AccountManager.get(PapayaApp.getApplication()).getAccountsByType(type);
	}
}
