/*
 * A fallback reader for cards that NanTongCPU does not handle, used by PbocCard's load methods.
 * load selects two applications by name, reads the info file, the balance and the log, and fills
 * the shared static fields through the parse methods.
 */
package com.ralsalia.ntsmk.Kyy.nfc;

import android.content.res.Resources;

import com.ralsalia.ntsmk.Kyy.nfc.Iso7816.Response;
import com.ralsalia.ntsmk.Kyy.nfc.Iso7816.Tag;
import com.ralsalia.ntsmk.R;

import java.util.ArrayList;

final class Unknow extends PbocCard {
	private static final byte[] DFN_SRV = {(byte)0xa0, 0x00, 0x00, 0x00, 0x03, (byte)0x86, (byte)0x98, 0x07, 0x01};

	private Unknow(Tag tag, Resources res) {
		super(tag);
		// Writes the static name field, which all cards share.
		name = res.getString(R.string.name_cac);
	}

	static final Unknow load(Tag tag, Resources res) {
		Unknow c = null;
		// The second select runs only if the first succeeds. If either fails, null is returned.
		if (tag.selectByName(DFN_PSE).isOkey() && tag.selectByName(DFN_SRV).isOkey()) {
			Response INFO = tag.readBinary(SFI_EXTRA);
			Response CASH = tag.getBalance(true);
			ArrayList<byte[]> LOG = readLog(tag, SFI_LOG);

			c = new Unknow(tag, res);

			c.parseBalance(CASH);
			// A dec of 11 falls outside 1..10, so the serial is taken as hex.
			c.parseInfo(INFO, 11, false);
			c.parseLog(LOG);
		}
		return c;
	}
}
