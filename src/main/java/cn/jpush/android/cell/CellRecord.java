/*
 * Holds one cell's identifiers and renders them as text by filling the FORMAT pattern with seven
 * values. toJson parses that text back into a JSONObject and wraps it in a one-element JSONArray,
 * so it only works when toString yields valid JSON text. Latitude and longitude have no setters,
 * so they stay 0.0 in every record.
 */
package cn.jpush.android.cell;

import cn.jpush.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellRecord {
	private static final String FORMAT = decode("");
    private int cid;
    private int networkId;
    private int mcc;
    private int mnc;
    private double latitude;
    private double longitude;
    private String tag;

    // Constant strings are stored XOR-masked and unmasked when the class loads.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            // Uses its own five-mask cycle, distinct from CellCollector's, so each class's stored
            // constants decode only with their own routine.
            switch (i % 5) {
                case 0:
                    mask = 105;
                    break;
                case 1:
                    mask = 68;
                    break;
                case 2:
                    mask = 75;
                    break;
                case 3:
                    mask = 71;
                    break;
                default:
                    mask = 125;
                    break;
            }
            chars[i] = (char) (mask ^ chars[i]);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public final int getCid() {
        return this.cid;
    }

    public final void setCid(int cid) {
        this.cid = cid;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final JSONArray toJson() {
        JSONArray cellRecArr = new JSONArray();
        try {
            // Parsing fails, and null is returned, if FORMAT does not yield JSON text or toString
            // fell back to the empty string.
            cellRecArr.put(new JSONObject(this.toString()));
            return cellRecArr;
        } catch (JSONException e) {
            CellRecord.class.getSimpleName();
            e.getMessage();
            Logger.error();
            return null;
        }
    }

    public final void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public final void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public final void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public String toString() {
        String result = "";

        try {
            // The argument order must match FORMAT's placeholders; any formatting exception leaves
            // the result as the empty string.
            result = String.format(FORMAT,
                    this.cid, this.mcc, this.networkId, this.mnc, this.tag, this.latitude, this.longitude);
            return result;
        } catch (Exception e) {
            return result;
        }
    }
}
