/*
 * Test shadow of android.nfc.tech.IsoDep (the phone's NFC reader; Robolectric's own shadow only
 * answers canned bytes): IsoDep.transceive on a tag made by tag(card) goes to that SmartCard,
 * and fails as a lost tag for any other. present() holds a tag to the phone: the tag is
 * delivered, as an NFC intent, to the activity that enabled foreground dispatch, as Android does.
 * Tests use it with @Config(shadows = IsoDepCard.class).
 */
package card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(IsoDep.class)
public class IsoDepCard extends ShadowIsoDep {
	/** Tag technologies (android.nfc.tech.TagTechnology) */
	public static final int ISO_DEP = 3, NFC_V = 5;
	private static final Map<String, SmartCard> cards = new HashMap<String, SmartCard>();
	private Tag tag;

	@Override
	@Implementation
	protected void __constructor__(Tag tag) {
		this.tag = tag;
	}

	@Override
	@Implementation
	protected byte[] transceive(byte[] data) throws IOException {
		SmartCard card = tag == null ? null : cards.get(SmartCard.hex(tag.getId()));
		if (card == null) {
			throw new IOException("Tag was lost.");
		}
		return card.transceive(data);
	}

	/** The phone has NFC, switched on or off (without this call it has none). */
	public static void nfc(boolean on) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(on);
	}

	/** The card's tag: its UID, with IsoDep. */
	public static Tag tag(SmartCard card) {
		cards.put(SmartCard.hex(card.uid), card);
		return tag(card.uid, ISO_DEP);
	}

	/** A tag with this UID and one technology. */
	public static Tag tag(byte[] uid, int tech) {
		return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", ClassParameter.from(byte[].class, uid),
				ClassParameter.from(int[].class, new int[] { tech }),
				ClassParameter.from(Bundle[].class, new Bundle[] { new Bundle() }), ClassParameter.from(long.class, 0L));
	}

	/** Holds the tag to the phone while this activity is in front and has foreground dispatch on. */
	public static void present(Activity activity, Tag tag) {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		ShadowNfcAdapter nfc = shadowOf(adapter);
		if (!adapter.isEnabled() || nfc.getEnabledActivity() != activity) {
			throw new IllegalStateException("NFC is off or the screen does not wait for a card");
		}
		Intent intent = new Intent(shadowOf(nfc.getIntent()).getSavedIntent()).setAction(NfcAdapter.ACTION_TECH_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, tag.getId());
		new Instrumentation().callActivityOnNewIntent(activity, intent);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
