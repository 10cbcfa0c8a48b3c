/*
 * Gathers serving-cell and neighbouring-cell details from TelephonyManager and turns them into
 * JSON for GSM and CDMA networks. The constructor registers a CellSignalListener and caches the
 * TelephonyManager that every query method then uses; if the permission check fails or setup
 * throws, telephonyManager stays null and later queries fail inside their try blocks.
 * getCellInfoJson resets the shared fields, refills cid, lac, mcc, mnc and the CDMA identifiers,
 * then builds one JSON object per entry pair from getNeighborCids. When a CDMA location was seen,
 * it replaces that array with the single record from getCdmaCellString. The CDMA paths append each
 * CellRecord they build to cellRecords.
 */
package cn.jpush.android.cell;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.jpush.android.util.AndroidUtil;
import cn.jpush.android.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CellCollector {
	private static final String[] STRINGS = {
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode("")
	};

    private Context context = null;
    private TelephonyManager telephonyManager;
    private String networkType = "";
    private String subscriberId = "";
    private String operatorName = "";
    private String cellJson;
    private boolean gsm = false;
    private boolean cdma = false;
    private int cid = 0;
    /**
     * Package-visible and never assigned in this class; getNeighborCids reports it as the serving
     * cell's signal in the second array slot.
     */
    int signal = 0;
    private int lac = 0;
    private int mcc = 0;
    private int mnc = 0;
    private int baseStationId = 0;
    private int systemId = 0;
    private int networkId = 0;
    private double longitude = 0.0D;
    private double latitude = 0.0D;
    private PhoneStateListener cellSignalListener;
    /**
     * Each CDMA record built by getCdmaCellString, getCdmaJsonArray or getCellInfoJson is appended
     * here; nothing in this class clears it.
     */
    private ArrayList<CellRecord> cellRecords = new ArrayList();

    public CellCollector(Context context) {
        this.context = context;
        if (AndroidUtil.hasPermission(this.context, STRINGS[0])) {
            try {
                this.cellSignalListener = new CellSignalListener(this);
                this.telephonyManager = (TelephonyManager) this.context.getSystemService(STRINGS[25]);
                // The event mask 18 is LISTEN_SIGNAL_STRENGTH (2) plus LISTEN_CELL_LOCATION (16),
                // so the listener hears both signal and cell-location changes.
                this.telephonyManager.listen(this.cellSignalListener, 18);
            } catch (Exception ex) {
                Logger.logFailure();
            }
        }
    }

    // Constant strings are stored XOR-masked and unmasked when the class loads.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            // The mask cycles with the position modulo 5, so index 7 uses the third mask, 45; XOR
            // is its own inverse, so the same routine also produces the stored form.
            switch (i % 5) {
                case 0:
                    mask = 64;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 73;
                    break;
                default:
                    mask = 66;
                    break;
            }
            chars[i] = (char) (mask ^ chars[i]);
            i++;
        } while (i < chars.length);
        // Interning returns the pooled instance, so equal decoded constants share one object.
        return new String(chars).intern();
    }

    /**
     * Splits a numeric operator code, whose first three digits are the MCC, and parses the
     * remainder as the MNC: "46003" gives 3. Codes longer than six characters, codes of three or
     * fewer characters (empty or failing substring) and null all end in -1.
     */
    private static int parseMnc(String mnc) {
        int mn = -1;

        try {
            if (mnc.length() <= 6) {
                mn = Integer.parseInt(mnc.substring(3, mnc.length()));
            }
            return mn;
        } catch (Exception e) {
            Logger.logException();
            return mn;
        }
    }

    private String getCdmaCellString() {
        if (this.context != null && !AndroidUtil.hasPermission(this.context, STRINGS[0])) {
            return null;
        }

        String cellInfo;
        try {
            CellLocation cellLocation = this.telephonyManager.getCellLocation();
            String netOperator = this.telephonyManager.getNetworkOperator();
            // Only five-character operator codes refresh mcc and mnc here; a six-character code
            // leaves the previous values in place.
            if (netOperator.length() == 5) {
                this.mcc = Integer.parseInt(netOperator.substring(0, 3));
                this.mnc = parseMnc(netOperator);
            }

            // Both the phone type and the runtime class must be CDMA; otherwise the method falls
            // through and returns null.
            if (this.telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA &&
                    cellLocation instanceof CdmaCellLocation && cellLocation != null) {

                CdmaCellLocation cdmaLocation = (CdmaCellLocation) cellLocation;
                // CDMA base-station coordinates come in quarter arc-seconds, and 14400 = 4 × 3600
                // converts them to degrees: 576000 becomes 40.0.
                this.latitude = (double) cdmaLocation.getBaseStationLatitude() / 14400.0;
                this.longitude = (double) cdmaLocation.getBaseStationLongitude() / 14400.0;
                this.systemId = parseMnc(netOperator);
                this.baseStationId = cdmaLocation.getBaseStationId();
                this.networkId = cdmaLocation.getNetworkId();
                new StringBuilder().append(this.systemId);
                Logger.info();
                new StringBuilder().append(this.baseStationId);
                Logger.info();
                new StringBuilder().append(this.networkId);
                Logger.info();
                CellRecord record = new CellRecord();
                record.setCid(this.baseStationId);
                record.setNetworkId(this.networkId);
                record.setMnc(this.systemId);
                // Throws when the operator code is shorter than three characters; the catch below
                // swallows it and the method returns null.
                record.setMcc(Integer.parseInt(netOperator.substring(0, 3)));
                record.setTag(STRINGS[1]);
                this.cellRecords.add(record);
                new StringBuilder().append(record.getCid());
                Logger.debug();
                cellInfo = record.toString();
                // The formatted record is cached in cellJson as well as returned.
                this.cellJson = cellInfo;
                return this.cellJson;
            }
        } catch (Exception e2) {
        }

        return null;
    }

    public final int getBaseStationId() {
        return this.baseStationId;
    }

    /**
     * Follows the same steps as getCdmaCellString but returns the record as a one-element
     * JSONArray via toJson, and prints any exception instead of silently ignoring it.
     */
    public final JSONArray getCdmaJsonArray() {
        if (this.context != null && !AndroidUtil.hasPermission(this.context, STRINGS[0])) {
            return null;
        }

        try {
            CellLocation cellLocation = this.telephonyManager.getCellLocation();
            String netOperator = this.telephonyManager.getNetworkOperator();
            if (netOperator.length() == 5) {
                this.mcc = Integer.parseInt(netOperator.substring(0, 3));
                this.mnc = parseMnc(netOperator);
            }

            if (this.telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA &&
                    cellLocation instanceof CdmaCellLocation && cellLocation != null) {

                CdmaCellLocation cdmaLocation = (CdmaCellLocation) cellLocation;
                this.latitude = (double) cdmaLocation.getBaseStationLatitude() / 14400.0;
                this.longitude = (double) cdmaLocation.getBaseStationLongitude() / 14400.0;
                this.systemId = parseMnc(netOperator);
                this.baseStationId = cdmaLocation.getBaseStationId();
                this.networkId = cdmaLocation.getNetworkId();
                new StringBuilder().append(this.systemId);
                Logger.info();
                new StringBuilder().append(this.baseStationId);
                Logger.info();
                new StringBuilder().append(this.networkId);
                Logger.info();
                CellRecord record = new CellRecord();
                record.setCid(this.baseStationId);
                record.setNetworkId(this.networkId);
                record.setMnc(this.systemId);
                record.setMcc(Integer.parseInt(netOperator.substring(0, 3)));
                record.setTag(STRINGS[1]);
                this.cellRecords.add(record);
                return record.toJson();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

	public final JSONArray getCellInfoJson() {

		// This first fetch is an early exit: a null location, including the case where
		// telephonyManager was never set, returns null before any field is reset.
		CellLocation cellLocation = null;
		try {
			cellLocation = this.telephonyManager.getCellLocation();
		} catch (Exception e) {
			Logger.logException();
		}
		if (cellLocation == null) {
			Logger.warn(STRINGS[2], STRINGS[11]);
			return null;
		}

		// Clears results from earlier calls so a partial failure below leaves zeros and empty
		// strings rather than stale data.
		this.gsm = false;
		this.cdma = false;
		this.cid = 0;
		this.lac = 0;
		this.mcc = 0;
		this.mnc = 0;
		this.networkType = "";
		this.subscriberId = "";
		this.operatorName = "";

		if (this.context != null
				&& !AndroidUtil.hasPermission(this.context,
						STRINGS[0])) {
			Logger.warn();
		} else {
			// The location is fetched again after the permission check, and this second value
			// drives the rest of the method.
			cellLocation = null;
			try {
				cellLocation = this.telephonyManager.getCellLocation();
			} catch (Exception e) {
				Logger.logException();
			}
			if (cellLocation == null) {
				Logger.verbose();
			} else {
				this.operatorName = this.telephonyManager.getNetworkOperatorName();
				this.networkType = AndroidUtil.getNetworkTypeName(this.telephonyManager.getNetworkType());
				this.subscriberId = AndroidUtil.getSubscriberId(this.context);
				new StringBuilder(STRINGS[13]).append(this.networkType)
						.append(STRINGS[22])
						.append(this.operatorName).append(STRINGS[9])
						.append(this.subscriberId);
				Logger.verbose();

				int type = 0;

				try {
					type = this.telephonyManager.getPhoneType();
					// GSM fields are read from the runtime class alone, independent of the phone
					// type read just above.
					if ((cellLocation instanceof GsmCellLocation)) {
						this.gsm = true;
						GsmCellLocation location = (GsmCellLocation) cellLocation;
						this.cid = location.getCid();
						this.lac = location.getLac();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				try {
					String netOperator = this.telephonyManager.getNetworkOperator();
					// Unlike the CDMA-only methods, any code longer than three characters updates
					// mcc and mnc here, with parseMnc returning -1 when the code exceeds six
					// characters.
					if (netOperator.length() > 3) {
						this.mcc = Integer.parseInt(netOperator.substring(0, 3));
						this.mnc = parseMnc(netOperator);
					}

					// 2 equals TelephonyManager.PHONE_TYPE_CDMA.
					if (type == 2) {
						if ((cellLocation instanceof CdmaCellLocation)) {
							CdmaCellLocation cdmaLocation = (CdmaCellLocation) cellLocation;
							this.latitude = (cdmaLocation.getBaseStationLatitude() / 14400.0D);
							this.longitude = (cdmaLocation.getBaseStationLongitude() / 14400.0D);
							this.systemId = parseMnc(netOperator);
							this.baseStationId = cdmaLocation.getBaseStationId();
							this.networkId = cdmaLocation.getNetworkId();
							new StringBuilder(STRINGS[14]).append(this.systemId).append(STRINGS[6])
									.append(this.baseStationId).append(STRINGS[3]).append(this.networkId);
							Logger.info();
							CellRecord record = new CellRecord();
							record.setCid(this.baseStationId);
							record.setNetworkId(this.networkId);
							record.setMnc(this.systemId);
							if ((netOperator != null) && (netOperator.length() >= 3)) {
								record.setMcc(Integer.parseInt(netOperator.substring(0, 3)));
							}
							record.setTag(STRINGS[1]);
							this.cellRecords.add(record);
							new StringBuilder(STRINGS[23]).append(record.getCid());
							Logger.debug();
							this.cellJson = record.toString();
							this.cdma = true;
						} else {
							// The phone reports CDMA but the location is some other class, so the
							// same getters are looked up by name; a missing method or non-Integer
							// result is caught below. The coordinates here are stored as the
							// returned integers, without the 14400 scaling.
							Class<?> cellClass = cellLocation.getClass();
							Class<?>[] noParams = new Class[0];
							Method baseStationIdMethod = cellClass.getMethod(STRINGS[20],
									noParams);
							Method systemIdMethod = cellClass.getMethod(STRINGS[7],
									noParams);
							Method networkIdMethod = cellClass.getMethod(STRINGS[21],
									noParams);
							Object[] noArgs = new Object[0];
							this.baseStationId = ((Integer) baseStationIdMethod.invoke(
									cellLocation, noArgs)).intValue();
							this.systemId = ((Integer) systemIdMethod.invoke(cellLocation,
									noArgs)).intValue();
							this.networkId = ((Integer) networkIdMethod.invoke(
									cellLocation, noArgs)).intValue();
							Method latitudeMethod = cellClass.getMethod(
									STRINGS[15], noParams);
							Method longitudeMethod = cellClass.getMethod(
									STRINGS[19], noParams);
							this.latitude = ((Integer) latitudeMethod.invoke(
									cellLocation, noArgs)).intValue();
							this.longitude = ((Integer) longitudeMethod.invoke(
									cellLocation, noArgs)).intValue();
							this.cdma = true;
						}
					}
				} catch (Exception e) {
					Logger.logException();
				}
			}
		}

		JSONArray jsonArray = new JSONArray();
		int[] neighborCids = getNeighborCids();
		long lac = this.lac;
		int mcc = this.mcc;
		int mnc = this.mnc;
		// An empty array or the single-cid result both have fewer than two entries, so a one-pair
		// fallback {cid, -60} is used.
		if (neighborCids.length < 2) {
			neighborCids = new int[] { this.cid, -60 };
		}
		// Entries come in pairs (cid, signal), and i stops at 4, so at most three cells are
		// emitted.
		for (int i = 0; (i < neighborCids.length) && (i <= 4); i += 2) {
			int cdmaSignal = neighborCids[i + 1];
			int gsmSignal = 0;
			// Only signals in 0..31 are converted with dBm = -113 + 2 × value, so 10 gives -93;
			// anything else, including the -60 fallback, is sent as 0.
			if ((cdmaSignal >= 0) && (cdmaSignal <= 31)) {
				gsmSignal = -113 + cdmaSignal * 2;
			}
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(STRINGS[5], neighborCids[i]);
				jsonObject.put(STRINGS[12], lac);
				jsonObject.put(STRINGS[17], mcc);
				jsonObject.put(STRINGS[24], mnc);
				jsonObject.put(STRINGS[4], gsmSignal);
				jsonObject.put(STRINGS[16], 0);
				jsonObject.put(STRINGS[10], this.networkType);
				jsonObject.put(STRINGS[8], this.subscriberId);
				jsonObject.put(STRINGS[18], this.operatorName);
				jsonArray.put(jsonObject);
			} catch (Exception e) {
				e.getMessage();
				Logger.error();
			}
		}
		// For CDMA, the per-cell array is discarded in favour of a one-element array holding the
		// parsed CDMA record; if that record is null or does not parse, the exception is swallowed
		// and the neighbour array is kept.
		if (this.cdma) {
			try {
				String cdmaJsonStr = getCdmaCellString();
				JSONObject cellObj = new JSONObject(cdmaJsonStr);
				jsonArray = new JSONArray().put(cellObj);
			} catch (JSONException e) {
			} catch (NullPointerException e) {
			}
		}
		return jsonArray;
	}

    /**
     * Depends on cid having been filled by getCellInfoJson; with cid 0 it returns an empty array.
     */
    public final int[] getNeighborCids() {
        if (this.cid == 0) {
            return new int[0];
        } else {
            List<NeighboringCellInfo> neighCells = this.telephonyManager.getNeighboringCellInfo();
            int[] neighCids;
            if (neighCells != null && neighCells.size() != 0) {
                // Sized for the serving pair plus one pair per neighbour, then trimmed to the
                // pairs actually kept.
                neighCids = new int[2 + neighCells.size() * 2];
                neighCids[0] = this.cid;
                neighCids[1] = this.signal;
                int count = 2;

                for (NeighboringCellInfo cellInfo : neighCells) {
                    int cid = cellInfo.getCid();
                    // Neighbours with cid 0, a negative cid or 65535 are skipped: with two
                    // neighbours and one at 65535, six slots are allocated and four are returned.
                    if (cid > 0 && cid != '\uffff') {
                        neighCids[count++] = cid;
                        neighCids[count++] = cellInfo.getRssi();
                    }
                }

                int[] cids = new int[count];
                System.arraycopy(neighCids, 0, cids, 0, count);
                return cids;
            } else {
                // With no neighbour list, the result holds just the serving cid with no signal,
                // which getCellInfoJson treats as the fallback case.
                neighCids = new int[]{this.cid};
                return neighCids;
            }
        }
    }

    public final boolean isCdma() {
        return this.cdma;
    }

    public final boolean isGsm() {
        return this.gsm;
    }

    /**
     * The neighbour lookup runs only for GSM-only state and its result is discarded; the returned
     * value is a fixed constant either way.
     */
    public final float getNeighborSignal() {
        if (!this.cdma && this.gsm) {
            this.getNeighborCids();
        }

        return 1.0653532E9F;
    }
}
