/*
 * Static entry points that turn an NFC tag taken from an intent extra into card operations.
 * Activities pass FILTERS and TECHLISTS to foreground dispatch so that tag intents reach them.
 * Each load, credit, spend or OpenBike wrapper casts the Parcelable to a Tag, gets its IsoDep view
 * and hands that to PbocCard, returning null when the tag offers no IsoDep. buildResult turns an
 * operation's outcome into a message for the user.
 */
package com.ralsalia.ntsmk.Kyy.nfc;

import android.content.IntentFilter;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public final class CardManager {
	
	private final static String TAG_ASSIST = "[CardManager]-";
	/**
	 * 委托技术
	 */
	public static String[][] TECHLISTS;
	
	/**
	 * 技术过滤
	 */
	public static IntentFilter[] FILTERS;
	
	static {
		try {
			// Each inner array holds one technology, so a tag matches when it supports any one of
			// IsoDep, NfcV or NfcF. A single array listing all three would instead require a tag
			// to support every one of them.
			TECHLISTS = new String[][] { 
					new String[] { IsoDep.class.getName() }, 
					new String[] { NfcV.class.getName() },
					new String[] { NfcF.class.getName() } };
					
			// Accepts ACTION_TECH_DISCOVERED intents of any MIME type; the tech lists decide which
			// tags get through.
			FILTERS = new IntentFilter[] { new IntentFilter(
					NfcAdapter.ACTION_TECH_DISCOVERED, "*/*") };
		} catch (Exception e) {
		}
	}

	/**
	 * Any non-null result, even an empty string, gives the success text; only null gives the
	 * failure text.
	 */
	public static String buildResult(String result) {

		StringBuilder s = new StringBuilder();
		if (result != null) {
			s.append("充值成功，请拿开卡片！");
		} else {
			s.append("充值失败，热线电话：XXXX-XXXXXXX");
		}

		return s.toString();
	}

	/**
	 * load balance information from card
	 * 
	 * @param parcelable
	 * @param res
	 * @return a list holding the balance information, or null if the tag is not IsoDep
	 */
	public static List<String> loadye(Parcelable parcelable, Resources res) {
		// The cast throws ClassCastException if the extra is not a Tag, so callers must pass the
		// EXTRA_TAG parcelable.
		Tag tag = ((Tag) parcelable);
		IsoDep isodep = IsoDep.get(tag);
		if (isodep != null) {
			return PbocCard.loadye(isodep, res);

		}
		return null;
	}

	/**
	 * load operation information from card
	 * 
	 * @param parcelable
	 * @param res
	 * @return collections hold operation information
	 */
	public static List<HashMap<String, String>> loadjl(Parcelable parcelable,
			Resources res) {
		Tag tag = ((Tag) parcelable);
		IsoDep isodep = IsoDep.get(tag);
		if (isodep != null) {
			return PbocCard.loadjl(isodep, res);
		}

		return null;
	}

	public static List<HashMap<String, String>> loadjl(Parcelable parcelable,
			Resources res, int index) {
		Tag tag = ((Tag) parcelable);
		IsoDep isodep = IsoDep.get(tag);
		if (isodep != null) {
			return PbocCard.loadjl(isodep, res, index);
		}

		return null;
	}

	public static Object credit(Parcelable p, Resources res, String mon) {
		Tag tag = ((Tag) p);
		IsoDep isodep = IsoDep.get(tag);
		if (isodep != null) {
			return PbocCard.credit(isodep, res, mon);
		}

		return null;
	}

	/**
	 * Synchronized on CardManager.class, so two calls of this overload never reach PbocCard at the
	 * same time; the other wrappers take no lock.
	 */
	public static synchronized Object credit(Parcelable p, Resources res, String mon,
			String index_wallet, String prepay_id) {
		Tag tag = ((Tag) p);
		IsoDep isodep = IsoDep.get(tag);
		if (isodep != null) {
			return PbocCard.credit(isodep, res, mon, index_wallet, prepay_id);
		}

		return null;
	}

	public static Object spend(Parcelable p, Resources res, String mon) {
		Tag tag = ((Tag) p);
		IsoDep isodep = IsoDep.get(tag);
		if (isodep != null) {
			return PbocCard.spend(isodep, res, mon);
		}

		return null;
	}
	
	public static Object OpenBike(Parcelable p, Resources res, String mon, String prepay_id) {
		Tag tag = ((Tag) p);
		IsoDep isodep = IsoDep.get(tag);
		if (isodep != null) {
			return PbocCard.OpenBike(isodep, res, mon, prepay_id);
		}

		return null;
	}
}
