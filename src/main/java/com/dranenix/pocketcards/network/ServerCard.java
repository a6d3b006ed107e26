/*
 * Wraps one JSON object from the server and reads typed fields from it by fixed key names. A whole
 * response is parsed into a ServerCard, and its data array is split into one ServerCard per
 * element. Each element then becomes a CardData via getCard, or a Module via toModule. Required
 * fields use getString or getInt and throw JSONException when absent; optional ones go through
 * getOptionalString and return null. Integer flags count as true only when exactly 1.
 */
package com.dranenix.pocketcards.network;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dranenix.pocketcards.cards.CardData;
import com.dranenix.pocketcards.data.LicenseType;
import com.dranenix.pocketcards.data.Module;

public class ServerCard {

	private JSONObject json;

	/**
	 * License is fixed at INACTIVE and the next flag at false. The description depends on the
	 * default locale: when its language code contains "en" the English one is used, while "ru" or
	 * "de" both give RusDescription. FullModuleId is read twice, through both getters.
	 */
	public static Module toModule(ServerCard c) throws JSONException {
		return new Module(c.getDescNumber(), c.getModuleName(),
						c.getWorkspaceIndex(), c.getFullModuleId(), LicenseType.INACTIVE , false, c.getSortFlags(), c.getFullId(),
						c.getTotalCardsNumber(), c.getDemoCardsNumber(), c.isReversedExam(),
						c.isTutorialMode(), Locale.getDefault().getLanguage().toLowerCase().contains("en") ? c.getEngDescription() : c.getRusDescription(), c.isDisplayDirectionA());
	}

	/**
	 * On this empty object optional getters return null and required ones throw.
	 */
	public ServerCard() {
		json = new JSONObject();
	}

	public ServerCard(String text) throws JSONException {
		json = new JSONObject(text);
	}

	public String getDescNumber() throws JSONException {
		return json.getString("DescNumber");
	}
	
	/**
	 * A missing key, a JSON null and the literal text "null" all return null.
	 */
	public String getOptionalString(String name) throws JSONException {
		return json.isNull(name) || json.getString(name).equals("null") ? null :  json.getString(name);
	}

	public String getModuleName() throws JSONException {
		return json.getString("ModuleName");
	}

	public String getWorkspaceIndex() throws JSONException {
		return getOptionalString("Workspaceindex");
	}

	public String getFullModuleId() throws JSONException {
		return getOptionalString("FullModuleId");
	}

	/**
	 * Reads the same FullModuleId key as getFullModuleId, so both always return the same value.
	 */
	public String getFullId() throws JSONException {
		return getOptionalString("FullModuleId");
	}

	// Packs the alphabetical, digit and random sort flags into bits 3, 2 and 1.
	public int getSortFlags() throws JSONException {
		int sort = 0;
		sort+=isSortTypeAlf() ? 1 : 0; sort <<= 1;
		sort+=isSortTypeDigit() ? 1 : 0; sort <<= 1;
		sort+=isSortTypeRand() ? 1 : 0; sort <<= 1;
		// The final shift keeps bit 0 clear. With Alf and Rand set and Digit clear, sort steps
		// through 1, 2, 2, 4, 5, 10.
		return sort;
	}

	public int getTotalCardsNumber() throws JSONException {
		return json.getInt("TotalCardsNumber");
	}

	public int getDemoCardsNumber() throws JSONException {
		return json.getInt("DemoCardsNumber");
	}

	public CardData getCard() throws JSONException {
		String text = getOptionalString("FrontfieldText");
		// 1: text front side, 2: picture front side
		int type = 1;
		// Falls back to the picture field only when the text is missing or null. If both are
		// absent, an unchecked RuntimeException with no message is thrown, which JSONException
		// handlers do not catch.
		if (text == null) {
			text = getOptionalString("FrontfieldPicture");
			type = 2;
			if (text == null) {
				throw new RuntimeException();
			}
		}
		return new CardData(type, text, getOptionalString("BackField1"),
				 getOptionalString("BackField2"),
				getOptionalString("BackField3"),
				 getOptionalString("BackField4"),
				 getOptionalString("BackField5"));
	}
	
	public String getModuleAvatar() throws JSONException {
		return getOptionalString("ModuleAvatar");
	}
	
	public int getCardId() throws JSONException {
		return json.getInt("cardId");
	}

	public boolean isReversedExam() throws JSONException {
		return json.getInt("ReversedExam") == 1;
	}

	public boolean isTutorialMode() throws JSONException {
		return json.getInt("TutorialMode") == 1;
	}
	public boolean isSortTypeAlf() throws JSONException {
		return json.getInt("SortTypeAlf") == 1;
	}

	public boolean isSortTypeDigit() throws JSONException {
		return json.getInt("SortTypeDigit") == 1;
	}

	public boolean isSortTypeRand() throws JSONException {
		return json.getInt("SortTypeRand") == 1;
	}

	public boolean isDisplayDirectionA() throws JSONException {
		// Needs an exact "A"; "a", a missing value or null all give false.
		return "A".equals(getOptionalString("SetDisplayDirection"));
	}

	public String getRusDescription() throws JSONException {
		return getOptionalString("RusDescription");
	}

	public String getEngDescription() throws JSONException {
		return getOptionalString("EngDescription");
	}
	
	/**
	 * Each element is re-serialized and parsed into its own JSONObject, independent of this one.
	 * An element that is not an object throws JSONException.
	 */
	public ServerCard[] getDataItems() throws JSONException {
		JSONArray array = json.getJSONArray("data");
		ServerCard[] items = new ServerCard[array.length()];
		for(int i = 0; i < items.length; i++) {
			items[i] = new ServerCard(array.get(i).toString());
		}
		return items;
	}
	
	
	@Override
	public String toString() {
		return json.toString();
	}
	
	/**
	 * Throws JSONException when success is missing or not a boolean; org.json also accepts the
	 * strings "true" and "false".
	 */
	public boolean isSuccess() throws JSONException {
		return json.getBoolean("success");
	}	
}
