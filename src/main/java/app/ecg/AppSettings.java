/*
 * Keeps the app's settings in public static fields, each stored under one of the SharedPreferences
 * keys declared below. loadSettings reads every key from EcgFilter.preferences into its field and
 * rebuilds the per-report flags from a comma-joined string. If gain or actualGain comes back
 * empty, it replaces every field with resource defaults and writes them back through saveSettings.
 * The static initializers read EcgFilter.resources when the class loads, so that must be set
 * before this class is first touched, and EcgFilter.preferences before either load or save runs.
 */
package app.ecg;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.kavitul.drcardioecg.R;

import java.util.ArrayList;
import java.util.Arrays;

public class AppSettings {

	/**
	 * Preference keys; values already stored under a key are no longer read if its string is
	 * changed.
	 */
	public final static String TEST_MODE = "settings_test_mode";
	public final static String AUTO_START = "settings_auto_start";
	public final static String AUTO_START_SECONDS = "settings_auto_start_seconds";
	public final static String AUTO_READ_SECONDS = "settings_auto_read_seconds";
	public final static String AUTO_SAVE = "settings_auto_save";
	public final static String FILTER = "settings_filter";
	public final static String GAIN = "settings_gain";
	public final static String ACTUAL_GAIN = "settings_actualgain";
	public final static String REPORTS = "settings_reports";
	public final static String DOCTOR_NAME = "settings_doctor_name";
	public final static String DOCTOR_ADDRESS = "settings_doctor_address";
	public final static String DOCTOR_CONTACTNO = "settings_doctor_contactno";
	public final static String DOCTOR_WEBSITEURL = "settings_doctor_website";
	public final static String DOCTOR_EMAIL = "settings_doctor_email";
    public final static String THREE_BYTE_DATA = "settings_threeByteData";
    public final static String BLUETOOTH_DEVICE_ADDRESS = "saved_device_address";
    public final static String BLUETOOTH_DEVICE_NAME = "saved_device_name";
    public final static String LANGUAGE = "settings_language";
    public final static String LOG = "settings_log";
	public final static String LANGUAGE_CODE = "settings_language_code";
    /**
     * CSV is the only setting stored as a boolean; DELIMITER joins the report flags in
     * saveSettings and matches the "," split in loadSettings.
     */
    public final static String CSV = "csv";
    public final static String DELIMITER = ",";
	
	public static String testModeDefault;
	public static String autoStart;
	public static String autoSave;
	public static String filter;
	public static String gain;
	public static String actualGain;
	public static String doctorName;
	public static String doctorAddress;
	public static String doctorContactNo;
	public static String doctorWebsite;
	public static String doctorEmail;
    public static boolean csv;
	public static String threeByteData;
	public static String savedDeviceAddress;
	public static String savedDeviceName;
	public static String language;
	public static String log;
	public static String languageCode;

	
	/**
	 * Parallel to reportNames: entry i says whether report i is enabled, so both arrays must keep
	 * the same length.
	 */
	public static boolean[] reportsEnabled; 
	public static String pendingSaveName = "";
	public static String pendingSavePath = "";

    /**
     * Both fall back to 10 when their key has never been written.
     */
    public static int autoStartSeconds;
	public static int autoReadSeconds;


	public static String[] reportNames;
	
	static {
		// Runs at class load; reportNames fixes the length that loadSettings checks reportsEnabled
		// against.
		Resources resources = EcgFilter.resources;
        reportNames = resources.getStringArray(R.array.generate_report);
        reportsEnabled = new boolean[reportNames.length];

	}
	
	/**
	 * amplitudeScale copies this value once at class initialization, so later changes to baseValue
	 * do not change amplitudeScale.
	 */
	public static float baseValue = 54.61f;
	/** Sample units per mV, as the CSV file writes them. */
	public static float amplitudeScale = baseValue;
	
	/**
	 * Wrapping the resource arrays in ArrayList gives resizable lists, unlike the fixed-size list
	 * from Arrays.asList.
	 */
	public static ArrayList<String> filterEntries = 
			new ArrayList<String>(Arrays.asList(EcgFilter.resources.getStringArray(R.array.spinner_filter)));

	public static ArrayList<String> actualFilterEntries = 
			new ArrayList<String>(Arrays.asList(EcgFilter.resources.getStringArray(R.array.spinner_actual_filter)));

	public static ArrayList<String> gainEntries = 
			new ArrayList<String>(Arrays.asList(EcgFilter.resources.getStringArray(R.array.spinner_gain)));

	public static ArrayList<String> actualGainEntries = 
			new ArrayList<String>(Arrays.asList(EcgFilter.resources.getStringArray(R.array.spinner_actual_gain)));

	static {
		new ArrayList<String>(Arrays.asList(EcgFilter.resources.getStringArray(R.array.generate_report)));
	}
	
	
	/**
	 * Missing string keys read as "", except TEST_MODE, which reads as "false". Missing integer
	 * keys read as 10 and CSV reads as true.
	 */
	public static void loadSettings(){
		testModeDefault = EcgFilter.preferences.getString(TEST_MODE, "false");
        csv = EcgFilter.preferences.getBoolean(CSV, true);
		threeByteData = EcgFilter.preferences.getString(THREE_BYTE_DATA, "");
		autoStart = EcgFilter.preferences.getString(AUTO_START, "");
		autoStartSeconds = EcgFilter.preferences.getInt(AUTO_START_SECONDS, 10);
		autoReadSeconds = EcgFilter.preferences.getInt(AUTO_READ_SECONDS, 10);
		autoSave = EcgFilter.preferences.getString(AUTO_SAVE, "");
		gain = EcgFilter.preferences.getString(GAIN, ""); 
		actualGain = EcgFilter.preferences.getString(ACTUAL_GAIN, "");
		filter = EcgFilter.preferences.getString(FILTER, "");
		
		doctorName = EcgFilter.preferences.getString(DOCTOR_NAME, "");
		doctorAddress = EcgFilter.preferences.getString(DOCTOR_ADDRESS, "");
		doctorContactNo = EcgFilter.preferences.getString(DOCTOR_CONTACTNO, "");
		doctorWebsite = EcgFilter.preferences.getString(DOCTOR_WEBSITEURL, "");
		doctorEmail = EcgFilter.preferences.getString(DOCTOR_EMAIL, "");
		savedDeviceAddress = EcgFilter.preferences.getString(BLUETOOTH_DEVICE_ADDRESS, "");
		savedDeviceName = EcgFilter.preferences.getString(BLUETOOTH_DEVICE_NAME, "");
		language = EcgFilter.preferences.getString(LANGUAGE, "");
		log = EcgFilter.preferences.getString(LOG, "");
		languageCode = EcgFilter.preferences.getString(LANGUAGE_CODE, "");

		String reportsString = EcgFilter.preferences.getString(REPORTS, ""); 
		
		// An empty stored string splits into one empty element, so reports has length 1 and its
		// flag is false. For example, "true,false,true" becomes [true, false, true].
		// Boolean.valueOf gives true only for "true", ignoring case.
		String[] reportArray = reportsString.split(",");
		boolean[] reports = new boolean[reportArray.length];
		for(int i=0;i<reportArray.length;i++){
			reports[i] = Boolean.valueOf(reportArray[i]);
		}
		reportsEnabled = reports;
	 	 
		// A stored list whose length differs from the current report list cannot be matched by
		// index, so the selection is reset.
		if(reportsEnabled.length != reportNames.length){
			resetReportSelection();
		}
		
		// IF GAIN IS EMPTY SET EVERYTHING TO DEFAULTS
		if ((gain.isEmpty() || gain == null) || (actualGain.isEmpty() || actualGain == null)){
			Resources resources = EcgFilter.resources;
			testModeDefault = resources.getString(R.string.settings_default_test_mode);
            csv = true;
			threeByteData = resources.getString(R.string.settings_default_threeByteData);
			autoStart = resources.getString(R.string.settings_default_auto_start);
			autoStartSeconds = resources.getInteger(R.integer.settings_default_auto_start_seconds);
			autoReadSeconds = resources.getInteger(R.integer.settings_default_auto_read_seconds);
			
			filter = resources.getString(R.string.settings_default_filter);
			gain = resources.getString(R.string.settings_default_gain);
			// Unlike the other defaults, this one is a literal rather than a resource value.
			actualGain = "6";
			autoSave = resources.getString(R.string.settings_default_auto_save);
			doctorName = resources.getString(R.string.settings_default_doctor_name);
			doctorAddress = resources.getString(R.string.settings_default_doctor_address);
			doctorContactNo = resources.getString(R.string.settings_default_doctor_contactno);
			doctorWebsite = resources.getString(R.string.settings_default_doctor_website);
			doctorEmail = resources.getString(R.string.settings_default_doctor_email);
			savedDeviceAddress = "";
			savedDeviceName = "";
			language = resources.getString(R.string.settings_default_language);
			log = resources.getString(R.string.settings_default_log);
			languageCode = resources.getString(R.string.settings_default_language_code);

			resetReportSelection();
			saveSettings();
		}	 
	}

	/**
	 * Writes only the fields that have keys; pendingSaveName, pendingSavePath and amplitudeScale
	 * are not persisted. apply updates the in-memory preferences at once and writes to disk in the
	 * background.
	 */
	public static void saveSettings() {
		SharedPreferences.Editor editor = EcgFilter.preferences.edit();
		editor.putString(TEST_MODE, testModeDefault);
        editor.putBoolean(CSV, csv);
		editor.putString(THREE_BYTE_DATA, threeByteData);
		editor.putString(AUTO_START, autoStart);
		editor.putInt(AUTO_START_SECONDS, autoStartSeconds);
		editor.putInt(AUTO_READ_SECONDS, autoReadSeconds);
		editor.putString(FILTER, filter);
		editor.putString(GAIN, gain);
		editor.putString(ACTUAL_GAIN, actualGain);
		editor.putString(AUTO_SAVE, autoSave);
		editor.putString(DOCTOR_NAME, doctorName);
		editor.putString(DOCTOR_ADDRESS, doctorAddress);
		editor.putString(DOCTOR_CONTACTNO, doctorContactNo);
		editor.putString(DOCTOR_WEBSITEURL, doctorWebsite);
		editor.putString(DOCTOR_EMAIL, doctorEmail);

		editor.putString(BLUETOOTH_DEVICE_ADDRESS, savedDeviceAddress);
		editor.putString(BLUETOOTH_DEVICE_NAME, savedDeviceName);

		editor.putString(LANGUAGE, language);
		editor.putString(LOG, log);
		editor.putString(LANGUAGE_CODE, languageCode);

	    // Flags are stored as text, so [true, false] is saved as "true,false" and parsed back by
	    // loadSettings.
	    String[] saveReportsArray = new String[reportsEnabled.length];
		for(int i=0;i<reportsEnabled.length;i++){
			saveReportsArray[i] = (reportsEnabled[i])?"true":"false";
		}
		editor.putString(REPORTS, TextUtils.join(DELIMITER, saveReportsArray));
		
	    editor.apply();
	}

	/**
	 * Enables only the first report and clears all others. reportNames must have at least one
	 * entry, or the index 0 write throws.
	 */
	public static void resetReportSelection(){
		reportsEnabled = new boolean[reportNames.length];
		for(int i=0;i<reportsEnabled.length;i++){
			reportsEnabled[i] = false;
		}
		reportsEnabled[0] = true;
		
	}

}
