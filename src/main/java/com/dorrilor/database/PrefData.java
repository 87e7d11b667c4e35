/*
 * Stores app state as key-value pairs through Android SharedPreferences. Most of it goes in one
 * private file named by PREFERENCE, and a few calls use the context's default preferences instead.
 * Each typed get and set helper opens the file, reads or commits a single value, and returns. The
 * profile helpers come in pairs: one writes every field of a model in a single commit, and the
 * other builds a fresh model from those same keys. Public key constants let other code read and
 * write shared entries such as the login flag, notification switches and cached list data.
 */
package com.dorrilor.database;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dorrilor.models.AccountSettingModel;
import com.dorrilor.models.UserInfo;

/**
 * Every member is static and the class holds no state of its own. Each call looks the file up
 * again from the given context, so any Context of the same application sees the same values.
 */
public class PrefData {

	/**
	 * File name used by every helper except the two Def methods; data already saved on a device
	 * under this name is only found while it stays unchanged.
	 */
	private static final String PREFERENCE = "dorriLorPref";

	/**
	 * commit writes synchronously and returns false if the write fails, so callers can check the
	 * result; every setter here uses commit rather than apply.
	 */
	public static boolean setBooleanPrefs(Context context, String key, boolean value) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	/**
	 * A missing key reads as false, so KEY_IS_LOGIN is false on a fresh install until
	 * saveUserInfoPref has run.
	 */
	public static boolean getBooleanPrefs(Context context, String key) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getBoolean(key, false);
	}
	/**
	 * Same lookup, but the caller chooses the value returned for a key that was never written.
	 */
	public static boolean getBooleanPrefs(Context context, String key, boolean value) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getBoolean(key, value);
	}

	/**
	 * Passing null as the value makes SharedPreferences remove the key, so a later getStringPrefs
	 * returns its default rather than a stored null.
	 */
	public static boolean setStringPrefs(Context context, String key, String value) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * Returns null when the key is absent, unlike the overload below whose fallback the caller
	 * supplies.
	 */
	public static String getStringPrefs(Context context, String key) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(key, null);
	}

	public static String getStringPrefs(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(key, defValue);
	}

	/**
	 * SharedPreferences throws ClassCastException when a key is read with a getter of another
	 * type, for example getIntPrefs on a key written by setStringPrefs, so each key must keep one
	 * type.
	 */
	public static boolean setIntPrefs(Context context, String key, int value) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	/**
	 * An absent key reads as 0, which cannot be told apart from a stored 0.
	 */
	public static int getIntPrefs(Context context, String key) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static int getIntPrefs(Context context, String key, int defValue) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static boolean setLongPrefs(Context context, String key, long value) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}

	/**
	 * An absent key reads as 0L; use the overload below when 0 is a meaningful stored value.
	 */
	public static long getLongPrefs(Context context, String key) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getLong(key, 0L);
	}

	public static long getLongPrefs(Context context, String key, long defValue) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getLong(key, defValue);
	}

	public static boolean setFloatPrefs(Context context, String key, float value) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().putFloat(key, value).commit();
	}

	public static float getFloatPrefs(Context context, String key) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getFloat(key, 0.0f);
	}

	/**
	 * Java widens the long default to float before the lookup, and above 2^24 this rounds:
	 * 16777217L becomes 16777216.0f.
	 */
	public static float getFloatPrefs(Context context, String key, long defValue) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getFloat(key, defValue);
	}

	/**
	 * Clears every key in the PREFERENCE file, including the login flag and all cached data.
	 * Values written with setDefStringPrefs live in the default preferences and are kept.
	 */
	public static boolean clearWholePreference(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Removes one key, after which every getter falls back to its default for it.
	 */
	public static boolean remove(Context context, String key) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	/**
	 * To save data in default preference
	 */
	public static boolean setDefStringPrefs(Context context, String key, String value) {
		// Writes to the context's default preferences, a separate file from PREFERENCE, so
		// getStringPrefs cannot see values stored here and getDefStringPrefs is their only reader.
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}
	/**
	 * Returns null when the key was never saved in the default preferences.
	 */
	public static String getDefStringPrefs(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	//Signup//

	public static final String KEY_USER_INFO_PROFILE_PICTURE = "key_user_info_profile_picture";

	/**
	 * Private keys used only by the user info save and read pair below. The key on disk is the
	 * string value, not the constant's name, so changing a value leaves anything already saved
	 * under the old one unread.
	 */
	private static final String KEY_USER_INFO_ID = "key_user_info_id";
	private static final String KEY_USER_INFO_EMAIL = "kkey_user_info_email";
	private static final String KEY_USER_INFO_USERNAME = "key_user_info_username";
	private static final String KEY_USER_INFO_NAME = "key_user_info_name";
	private static final String KEY_USER_INFO_DOB = "key_user_info_dob";
	private static final String KEY_USER_INFO_GENDER = "key_user_info_gender";
	private static final String KEY_USER_INFO_MARITAL_STATUS = "key_user_info_marital_status";
	private static final String KEY_USER_INFO_LOOKING_FOR_A = "key_user_info_looking_for_a";
	private static final String KEY_USER_INFO_COUNTRY = "key_user_info_country";
	private static final String KEY_USER_INFO_CITY = "key_user_info_city";
	private static final String KEY_USER_INFO_TO_FIND = "key_user_info_To_find";

	/**
	 * Further profile attributes written and read by the same pair; each is a String on the
	 * UserInfo side.
	 */
	private static final String KEY_USER_INFO_HEIGHT = "key_user_info_Height";
	private static final String KEY_USER_INFO_EYE_COLOR = "key_user_info_EyeColor";
	private static final String KEY_USER_INFO_BODY_TYPE = "key_user_info_BodyType";
	private static final String KEY_USER_INFO_ETHINCITY	= "key_user_info_Ethnicity";
	private static final String KEY_USER_INFO_SMOKER = "key_user_info_Smoker";
	private static final String KEY_USER_INFO_DRINKS = "key_user_info_drinks";
	private static final String KEY_USER_INFO_DRUGS	= "key_user_info_drugs";
	private static final String KEY_USER_INFO_CARS = "key_user_info_cars";
	private static final String KEY_USER_INFO_CHILDRENS = "key_user_info_childrens";

	/**
	 * Set to true by saveUserInfoPref and read with getBooleanPrefs, whose default of false means
	 * not logged in.
	 */
	public static final String KEY_IS_LOGIN = "key_is_login";

	/**
	 * Public keys for values written and read elsewhere through the typed helpers. Each must be
	 * read with the getter that matches the setter used to write it.
	 */
	public static final String KEY_IS_CHAT_NOTIFICATION_SCREEN_OPENED = "key_is_chat_notification_screen_opened";
	public static final String KEY_NOTIFICATION_STATUS = "key_notification_status";
	public static final String KEY_NOTIFICATION_STATUS_PrivateChat = "key_notification_status_privateChat";
	public static final String KEY_NOTIFICATION_STATUS_PublicChatPosts = "key_notification_status_publicChatPosts";
	public static final String KEY_NOTIFICATION_STATUS_PublicChatComments = "key_notification_status_publicChatComments";
	public static final String KEY_NOTIFICATION_STATUS_Events = "key_notification_status_events";

	public static final String KEY_MEMBERS_LIST_DATA = "key_members_list_data";
	public static final String KEY_PUBLIC_CHAT_LIST_DATA = "key_public_chat_list_data";
	public static final String KEY_RECENT_EVENTS_LIST_DATA = "key_recent_events_list_data";
	public static final String KEY_EVENTS_LIST_DATA = "key_events_list_data";
	public static final String KEY_FRIEND_LIST_DATA = "key_friend_list_data";
	public static final String KEY_MY_PHOTOS_RESPONSE = "key_my_photos_response";
	public static final String KEY_SUBSCRIPTON = "key_subscription";
	public static final String KEY_SUBSCRIPTON_UPDATE = "key_subscription_update";
	public static  final String KEY_MAP_API ="map_api_key";
	public static final String KEY_FULL_ADD_LAST_TIME = "key_full_add_last_time";

	/* *
	 * Save UserInfoModel
	 */
	public static Boolean saveUserInfoPref(Context context, UserInfo userInfo) {
		// The login flag goes in its own commit before the profile fields, so it is already true
		// even when the commit below returns false. The returned Boolean reports only that second
		// commit.
		setBooleanPrefs(context, KEY_IS_LOGIN, true);
		// All fields go through one editor and one commit, so they are stored together. A getter
		// returning null removes its key instead of storing null. A null userInfo throws
		// NullPointerException after the login flag has already been written.
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
				.edit()
				.putString(KEY_USER_INFO_ID, userInfo.getUserId())
				.putString(KEY_USER_INFO_EMAIL, userInfo.getEmail())
				.putString(KEY_USER_INFO_USERNAME, userInfo.getUsername())
				.putString(KEY_USER_INFO_NAME, userInfo.getName())
				.putString(KEY_USER_INFO_DOB, userInfo.getDob())
				.putString(KEY_USER_INFO_GENDER, userInfo.getGender())
				.putString(KEY_USER_INFO_MARITAL_STATUS, userInfo.getMaterialStatus())
				.putString(KEY_USER_INFO_LOOKING_FOR_A, userInfo.getLookingForA())
				.putString(KEY_USER_INFO_COUNTRY, userInfo.getSelectCountry())
				.putString(KEY_USER_INFO_CITY, userInfo.getCity())
				.putString(KEY_USER_INFO_PROFILE_PICTURE, userInfo.getProfilePic())
				.putString(KEY_USER_INFO_TO_FIND, userInfo.getTo_find())
				.putString(KEY_USER_INFO_HEIGHT, userInfo.getHeight())
				.putString(KEY_USER_INFO_EYE_COLOR, userInfo.getEyeColor())
				.putString(KEY_USER_INFO_BODY_TYPE, userInfo.getBodyType())
				.putString(KEY_USER_INFO_ETHINCITY, userInfo.getEthnicity())
				.putString(KEY_USER_INFO_SMOKER, userInfo.getSmoker())
				.putString(KEY_USER_INFO_DRINKS, userInfo.getDrinks())
				.putString(KEY_USER_INFO_DRUGS, userInfo.getDrugs())
				.putString(KEY_USER_INFO_CARS, userInfo.getCars())
				.putString(KEY_USER_INFO_CHILDRENS, userInfo.getChildrens())
				.commit();
	}

	/* *
	 * Get saved UserInfoModel
	 */
	public static UserInfo getSaveUserInfoPref(Context context) {
		// Every field falls back to the empty string, so a field never saved, or saved as null,
		// comes back as "" rather than null. KEY_IS_LOGIN is not read here, so a model is returned
		// whether or not saveUserInfoPref has ever run.
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(getStringPrefs(context, KEY_USER_INFO_ID, ""));
		userInfo.setEmail(getStringPrefs(context, KEY_USER_INFO_EMAIL, ""));
		userInfo.setUsername(getStringPrefs(context, KEY_USER_INFO_USERNAME, ""));
		userInfo.setName(getStringPrefs(context, KEY_USER_INFO_NAME, ""));
		userInfo.setDob(getStringPrefs(context, KEY_USER_INFO_DOB, ""));
		userInfo.setGender(getStringPrefs(context, KEY_USER_INFO_GENDER, ""));
		userInfo.setMaterialStatus(getStringPrefs(context, KEY_USER_INFO_MARITAL_STATUS, ""));
		userInfo.setLookingForA(getStringPrefs(context, KEY_USER_INFO_LOOKING_FOR_A, ""));
		userInfo.setSelectCountry(getStringPrefs(context, KEY_USER_INFO_COUNTRY, ""));
		userInfo.setCity(getStringPrefs(context, KEY_USER_INFO_CITY, ""));
		userInfo.setProfilePic(getStringPrefs(context, KEY_USER_INFO_PROFILE_PICTURE, ""));
		userInfo.setTo_find(getStringPrefs(context, KEY_USER_INFO_TO_FIND, ""));
		userInfo.setHeight(getStringPrefs(context, KEY_USER_INFO_HEIGHT, ""));
		userInfo.setEyeColor(getStringPrefs(context, KEY_USER_INFO_EYE_COLOR, ""));
		userInfo.setBodyType(getStringPrefs(context, KEY_USER_INFO_BODY_TYPE, ""));
		userInfo.setEthnicity(getStringPrefs(context, KEY_USER_INFO_ETHINCITY, ""));
		userInfo.setSmoker(getStringPrefs(context, KEY_USER_INFO_SMOKER, ""));
		userInfo.setDrinks(getStringPrefs(context, KEY_USER_INFO_DRINKS, ""));
		userInfo.setDrugs(getStringPrefs(context, KEY_USER_INFO_DRUGS, ""));
		userInfo.setCars(getStringPrefs(context, KEY_USER_INFO_CARS, ""));
		userInfo.setChildrens(getStringPrefs(context, KEY_USER_INFO_CHILDRENS, ""));
		return  userInfo;

	}


	/*
	* Profile Settings
	*
	*/

	private static final String KEY_ACC_SETTINGS_ProfilePicture = "key_acc_settings_ProfilePicture";
	/**
	 * Account settings keys, separate from the KEY_USER_INFO_ keys. Saving settings therefore
	 * never overwrites the signup profile, and the two can hold different values for the same
	 * attribute.
	 */
	private static final String KEY_ACC_SETTINGS_Age = "key_acc_settings_Age";
	private static final String KEY_ACC_SETTINGS_GenderType = "key_acc_settings_GenderType";
	private static final String KEY_ACC_SETTINGS_dob = "key_acc_settings_dob";
	private static final String KEY_ACC_SETTINGS_MaritalStatus = "key_acc_settings_MaritalStatus";
	private static final String KEY_ACC_SETTINGS_lokkingFor = "key_acc_settings_lokkingFor";
	private static final String KEY_ACC_SETTINGS_country = "key_acc_settings_country";
	private static final String KEY_ACC_SETTINGS_city = "key_acc_settings_city";
	private static final String KEY_ACC_SETTINGS_To_find = "key_acc_settings_To_find";
	private static final String KEY_ACC_SETTINGS_Height = "key_acc_settings_Height";
	private static final String KEY_ACC_SETTINGS_EyeColor = "key_acc_settings_EyeColor";
	private static final String KEY_ACC_SETTINGS_BodyType = "key_acc_settings_BodyType";
	private static final String KEY_ACC_SETTINGS_Ethnicity = "key_acc_settings_Ethnicity";
	private static final String KEY_ACC_SETTINGS_Smoker = "key_acc_settings_Smoker";
	private static final String KEY_ACC_SETTINGS_drinks = "key_acc_settings_drinks";
	private static final String KEY_ACC_SETTINGS_drugs = "key_acc_settings_drugs";

	/* *
	 * Save AccountSettingModel
	 */
	public static Boolean saveProfileSettingsPref(Context context, AccountSettingModel accountSettingModel) {
		// Writes the 16 settings fields in one commit and returns its success flag. Unlike
		// saveUserInfoPref, it leaves KEY_IS_LOGIN untouched, and a null getter value removes that
		// setting's key.
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
				.edit()
				.putString(KEY_ACC_SETTINGS_ProfilePicture, accountSettingModel.getProfilePicture())
				.putString(KEY_ACC_SETTINGS_Age, accountSettingModel.getAge())
				.putString(KEY_ACC_SETTINGS_GenderType, accountSettingModel.getGenderType())
				.putString(KEY_ACC_SETTINGS_dob, accountSettingModel.getDob())
				.putString(KEY_ACC_SETTINGS_MaritalStatus, accountSettingModel.getMaritalStatus())
				.putString(KEY_ACC_SETTINGS_lokkingFor, accountSettingModel.getLokkingFor())
				.putString(KEY_ACC_SETTINGS_country, accountSettingModel.getCountry())
				.putString(KEY_ACC_SETTINGS_city, accountSettingModel.getCity())
				.putString(KEY_ACC_SETTINGS_To_find, accountSettingModel.getTo_find())
				.putString(KEY_ACC_SETTINGS_Height, accountSettingModel.getHeight())
				.putString(KEY_ACC_SETTINGS_EyeColor, accountSettingModel.getEyeColor())
				.putString(KEY_ACC_SETTINGS_BodyType, accountSettingModel.getBodyType())
				.putString(KEY_ACC_SETTINGS_Ethnicity, accountSettingModel.getEthnicity())
				.putString(KEY_ACC_SETTINGS_Smoker, accountSettingModel.getSmoker())
				.putString(KEY_ACC_SETTINGS_drinks, accountSettingModel.getDrinks())
				.putString(KEY_ACC_SETTINGS_drugs, accountSettingModel.getDrugs())
				.commit();
	}

	/* *
	 * Get saved AccountSettingModel
	 */
	public static AccountSettingModel getSaveProfileSettingsPref(Context context) {
		// Unlike getSaveUserInfoPref, these reads use the one-argument getStringPrefs, so a
		// setting that was never saved comes back as null, not "". A null model argument is never
		// involved, but every field may be null.
		AccountSettingModel accountSettingModel = new AccountSettingModel();
		accountSettingModel.setProfilePicture(getStringPrefs(context, KEY_ACC_SETTINGS_ProfilePicture));
		accountSettingModel.setAge(getStringPrefs(context, KEY_ACC_SETTINGS_Age));
		accountSettingModel.setGenderType(getStringPrefs(context, KEY_ACC_SETTINGS_GenderType));
		accountSettingModel.setDob(getStringPrefs(context, KEY_ACC_SETTINGS_dob));
		accountSettingModel.setMaritalStatus(getStringPrefs(context, KEY_ACC_SETTINGS_MaritalStatus));
		accountSettingModel.setLokkingFor(getStringPrefs(context, KEY_ACC_SETTINGS_lokkingFor));
		accountSettingModel.setCountry(getStringPrefs(context, KEY_ACC_SETTINGS_country));
		accountSettingModel.setCity(getStringPrefs(context, KEY_ACC_SETTINGS_city));
		accountSettingModel.setTo_find(getStringPrefs(context, KEY_ACC_SETTINGS_To_find));
		accountSettingModel.setHeight(getStringPrefs(context, KEY_ACC_SETTINGS_Height));
		accountSettingModel.setEyeColor(getStringPrefs(context, KEY_ACC_SETTINGS_EyeColor));
		accountSettingModel.setBodyType(getStringPrefs(context, KEY_ACC_SETTINGS_BodyType));
		accountSettingModel.setEthnicity(getStringPrefs(context, KEY_ACC_SETTINGS_Ethnicity));
		accountSettingModel.setSmoker(getStringPrefs(context, KEY_ACC_SETTINGS_Smoker));
		accountSettingModel.setDrinks(getStringPrefs(context, KEY_ACC_SETTINGS_drinks));
		accountSettingModel.setDrugs(getStringPrefs(context, KEY_ACC_SETTINGS_drugs));
		return  accountSettingModel;

	}

}
