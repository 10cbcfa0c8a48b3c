package com.ralsalia.ntsmk.menuFragment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Base of the tests of jobs started from the apps page (Kyy1 in MainActivity, "fragid" "2"). */
public abstract class AppsPage extends ServerTest {

	/** Opens the apps page, taps the tab and then the entry with this label in its popup list. */
	public static MainActivity tap(int tab, String label) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragid", "2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		main.findViewById(tab).performClick();
		ListView list = popupList();
		for (int i = 0; i < list.getCount(); i++) {
			if (label.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				return main;
			}
		}
		fail("no entry " + label);
		return null;
	}

	/** The list of the popup shown last (the menu's entries, a year picker). */
	public static ListView popupList() {
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listsex1);
	}

	/** Taps the date field and picks the date in the picker that opens. */
	protected static void pick(View field, int year, int month, int day) {
		field.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that the entry with this label starts. */
	public static <T extends Activity> T open(int tab, String label, Class<T> expected) {
		return next(tap(tab, label), expected);
	}
}
