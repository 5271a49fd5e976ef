/*
 * Turns one vehicle listing's JSON object into a BikeObjBean, copying raw values and building
 * display strings such as price, mileage, location and label texts. fromJson creates a new bean on
 * every call, and several values pass through this object's public fields on the way, so later
 * sections read status, userType, countryId and countryName that earlier sections stored. Sections
 * after the first large block each sit in their own try/catch, so a failing field there skips only
 * that section. A failure inside the first block skips the rest of that block, and the bean is
 * returned partly filled.
 */
package com.branotro.models;

import com.branotro.util.Utility;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its public fields hold values from the most recent fromJson call. Several are assigned only when
 * their key is present (makeId, modelId, countryId, imageUrl, labelText, tags), so a second call
 * on the same instance can carry the previous listing's value into the new bean.
 */
public class FullBikeObj implements Serializable{
	public BikeObjBean bike;
	/**
	 * Only adTypeLabel has an initial value; the other Strings on this line stay null until
	 * fromJson assigns them.
	 */
	public String status,priceText,actionText,userType,sourceLabel,registerNumber,tags,adTypeLabel="",yearModel;
	/**
	 * Stays 0 unless the plain-price branch of the price section runs.
	 */
	public int price;
	public String makeId="",makeName="",modelId="",modelName="",countryId="",countryName="",labelText="",enginePower="";
	public String locationText="",imageUrl="",videoUrl="",videoType="",engineSize="",mileageText="",mileage="",modelType="",taxNote="";
	public String image360Url="";

	/**
	 * Each call replaces bike with a new bean and returns it even after caught exceptions, so
	 * callers can get a bean with only some fields filled. dataJSONObj must not be null, because
	 * the calls after the first catch use it outside any try.
	 */
	public BikeObjBean fromJson(JSONObject dataJSONObj) {
		bike = new BikeObjBean();
		try {

			// A missing id, adUrl, status or adType makes getString throw here, which jumps to the
			// outer catch and skips every field up to the images line.
			bike.id = dataJSONObj.getString("id");
			bike.fullSketchJson = dataJSONObj.toString();
			bike.setAdUrl(dataJSONObj.getString("adUrl"));
			// status is stored both in the bean and in this object's field; the price, location
			// and sold-info sections below read the field.
			bike.setStatus(status = dataJSONObj.getString("status"));
			bike.getClass();
			bike.setAdType(dataJSONObj.getString("adType"));
			// Matching ignores case, so "FORSALE" gives an empty actionText and "For sale". Any
			// value other than the three listed gets the label "Sold" and leaves actionText as it
			// was, which is null on the first call.
			if (dataJSONObj.getString("adType").equalsIgnoreCase("forsale")) {
				actionText = "";
				adTypeLabel = "For sale";
			} else if (dataJSONObj.getString("adType").equalsIgnoreCase("purchase")) {
				actionText = "Ostetaan";
				adTypeLabel = "Purchase";
			} else if (dataJSONObj.getString("adType").equalsIgnoreCase("forrent")) {
				actionText = "Vuokrataan";
				adTypeLabel = "Rent";
			} else
				adTypeLabel = "Sold";

			bike.setActionText(actionText);
			bike.setAdTypeLabel(adTypeLabel);
			// A key that is missing and a key holding JSON null are treated alike here and give 0;
			// the same has-and-not-NULL check guards most optional keys below.
			if (dataJSONObj.has("totalOwners")
					&& JSONObject.NULL != dataJSONObj.get("totalOwners"))
				bike.ownerCount = dataJSONObj.getInt("totalOwners");
			else
				bike.ownerCount = 0;

			if (dataJSONObj.has("userId") && JSONObject.NULL != dataJSONObj.get("userId"))
				bike.userId = dataJSONObj.getInt("userId");
			else
				bike.userId = 0;

			if (dataJSONObj.has("uuid") && JSONObject.NULL != dataJSONObj.get("uuid"))
				bike.sellerUuid = dataJSONObj.getString("uuid");
			else
				bike.sellerUuid = "";

			if (dataJSONObj.has("uspInfo") && JSONObject.NULL != dataJSONObj.get("uspInfo"))
				bike.uspInfo = dataJSONObj.getString("uspInfo");
			else
				bike.uspInfo = "";

			// When isVerified is absent the bean keeps whatever default it has.
			if (dataJSONObj.has("isVerified") && JSONObject.NULL != dataJSONObj.get("isVerified")) {
				boolean isVerified = dataJSONObj.getBoolean("isVerified");
				bike.setVerified(isVerified);
			}

			if (dataJSONObj.has("bikeType")
					&& JSONObject.NULL != dataJSONObj.get("bikeType")) {
				// bikeType must be an object with "fi", "en" and "id"; if one is missing,
				// getJSONObject or getString throws and the outer catch ends this block.
				bike.setBikeTypeFi(dataJSONObj.getJSONObject("bikeType").getString("fi"));
				bike.setBikeTypeEn(dataJSONObj.getJSONObject("bikeType").getString("en"));
				bike.setBikeTypeId(dataJSONObj.getJSONObject("bikeType").getInt("id"));
			}
			if (dataJSONObj.has("userName") && JSONObject.NULL != dataJSONObj.get("userName"))
				bike.setUserName(dataJSONObj.getString("userName"));

			if (dataJSONObj.has("rekkariUrl") && JSONObject.NULL != dataJSONObj.get("rekkariUrl"))
				bike.setRekkariUrl(dataJSONObj.getString("rekkariUrl"));

			if (dataJSONObj.has("streetAddress") && JSONObject.NULL != dataJSONObj.get("streetAddress")) {
				String streetAddress = dataJSONObj.getString("streetAddress");
				bike.getClass();
			}

			if (dataJSONObj.has("bodyType")
					&& JSONObject.NULL != dataJSONObj.get("bodyType")) {
				bike.bodyType = dataJSONObj.getJSONObject("bodyType").getString("fi");
				bike.vehicleType = dataJSONObj.getJSONObject("bodyType").getString("en");
				bike.bodyTypeId = dataJSONObj.getJSONObject("bodyType").getInt("id");

				// Body type ids 45 and 46 are cleared to 0 and empty strings, so the bean shows no
				// body type for them.
				if (bike.bodyTypeId == 45 || bike.bodyTypeId == 46) {
					bike.bodyTypeId = 0;
					bike.bodyType = "";
					bike.vehicleType = "";
				}
			}

			if (dataJSONObj.has("color") && JSONObject.NULL != dataJSONObj.get("color"))
				bike.setColor(dataJSONObj.getJSONObject("color").getString("fi"));

			if (dataJSONObj.has("colorType")
					&& JSONObject.NULL != dataJSONObj.get("colorType")) {
				bike.setColorTypeId(dataJSONObj.getJSONObject("colorType").getInt("id"));
				bike.setColorType(dataJSONObj.getJSONObject("colorType").getString("fi"));
			}

			if (dataJSONObj.has("fuelType")
					&& JSONObject.NULL != dataJSONObj.get("fuelType")) {
				bike.setFuelType(dataJSONObj.getJSONObject("fuelType").getString("fi"));
				bike.setFuelTypeId(dataJSONObj.getJSONObject("fuelType").getInt("id"));
			}
			if (dataJSONObj.has("gearType")
					&& JSONObject.NULL != dataJSONObj.get("gearType")) {
				bike.setGearTypeFi(dataJSONObj.getJSONObject("gearType").getString("fi"));
				bike.setGearTypeEn(dataJSONObj.getJSONObject("gearType").getString("en"));
			}
			if (dataJSONObj.has("driveType")
					&& JSONObject.NULL != dataJSONObj.get("driveType")) {
				bike.setDriveTypeFi(dataJSONObj.getJSONObject("driveType").getString("fi"));
				bike.setDriveTypeEn(dataJSONObj.getJSONObject("driveType").getString("en"));
			}

			if (dataJSONObj.has("coolingType")
					&& JSONObject.NULL != dataJSONObj.get("coolingType"))
				bike.setCoolingType(dataJSONObj.getJSONObject("coolingType").getString("fi"));

			if (dataJSONObj.has("availability")
					&& JSONObject.NULL != dataJSONObj.get("availability"))
				bike.setAvailability(dataJSONObj.getJSONObject("availability").getString("fi"));

			// With both parts the text is prefixed, for example month "3" and year "2015" give
			// "käyt.ott. 3-2015". With only one part, that bare value is stored without the
			// prefix.
			if(dataJSONObj.has("firstRegistrationMonth") && dataJSONObj.has("firstRegistrationYear") && JSONObject.NULL != dataJSONObj.get("firstRegistrationMonth") && JSONObject.NULL!= dataJSONObj.get("firstRegistrationYear"))
			{
				bike.firstRegistration ="käyt.ott. " + dataJSONObj.getString("firstRegistrationMonth") +"-"+dataJSONObj.getString("firstRegistrationYear");
			}
			else if (dataJSONObj.has("firstRegistrationMonth")&& JSONObject.NULL != dataJSONObj.get("firstRegistrationMonth"))
			{
				bike.firstRegistration = dataJSONObj.getString("firstRegistrationMonth");
			}
			else if (dataJSONObj.has("firstRegistrationYear")&& JSONObject.NULL != dataJSONObj.get("firstRegistrationYear"))
			{
				bike.firstRegistration = dataJSONObj.getString("firstRegistrationYear");
			}
			// When accessories is absent, the value is the text of an empty JSONArray, "[]", so
			// the bean always holds a JSON array string.
			if (dataJSONObj.has("accessories") && JSONObject.NULL != dataJSONObj.get("accessories")) 
				bike.accessoriesJson = dataJSONObj.getString("accessories");
			else
				bike.accessoriesJson = "" + new JSONArray();

			if (dataJSONObj.has("description")
					&& JSONObject.NULL != dataJSONObj.get("description"))
				bike.setDescription(dataJSONObj.getString("description"));

			if (dataJSONObj.has("postedBy")) {
				String postedBy = dataJSONObj.getString("postedBy");
				bike.setPostedBy(postedBy);
			}

			// This nested try keeps a bad adContactInfo from stopping the main parse: an exception
			// here skips the rest of the contact fields, and parsing continues at sourceLabel.
			try {
				if (dataJSONObj.has("adContactInfo")
						&& dataJSONObj.get("adContactInfo") != JSONObject.NULL) {
					JSONObject contBean = dataJSONObj
							.getJSONObject("adContactInfo");
					if (contBean.has("userType")
							&& contBean.get("userType") != JSONObject.NULL) {
						// This is the only place that sets the userType field; sourceLabel, price
						// hiding and the location names below all depend on it.
						userType = contBean.getString("userType");
						bike.setUserType(userType);
					}
					if (contBean.has("userName")
							&& contBean.get("userName") != JSONObject.NULL)
						bike.setContactUserName(contBean.getString("userName"));
					if (contBean.has("email")
							&& contBean.get("email") != JSONObject.NULL)
						bike.setEmail(contBean.getString("email"));
					if (contBean.has("memberSince")
							&& contBean.get("memberSince") != JSONObject.NULL) {
						bike.setMemberSince(contBean.getString("memberSince"));
					}
					if (contBean.has("contactTime")
							&& contBean.get("contactTime") != JSONObject.NULL)
						bike.setContactTime(contBean.getString("contactTime"));
					if (contBean.has("mobile")
							&& contBean.get("mobile") != JSONObject.NULL)
						bike.setMobile(contBean.getString("mobile"));
					if (contBean.has("whatsappMobile")
							&& contBean.get("whatsappMobile") != JSONObject.NULL) {
						String whatsappNum = contBean
								.getString("whatsappMobile");
						bike.getClass();
					}

					if (contBean.has("phone")
							&& contBean.get("phone") != JSONObject.NULL)
						bike.setPhone(contBean.getString("phone"));
					if (contBean.has("city")
							&& contBean.get("city") != JSONObject.NULL)
						bike.setCity(contBean.getString("city"));
					if (contBean.has("town")
							&& contBean.get("town") != JSONObject.NULL) {
						String town = contBean.getString("town");
						bike.getClass();
					}
					if (contBean.has("zip")
							&& contBean.get("zip") != JSONObject.NULL)
						bike.zipCity = contBean.getString("zip");
					else
						bike.zipCity = "";
					if (contBean.has("address")
							&& contBean.get("address") != JSONObject.NULL)
						bike.address = contBean.getString("address");
					else
						bike.address = "";
					if (contBean.has("website")
							&& contBean.get("website") != JSONObject.NULL)
						bike.setWebsite(contBean.getString("website"));
					if (contBean.has("logoUrl")
							&& contBean.get("logoUrl") != JSONObject.NULL)
						bike.setLogoUrl(contBean.getString("logoUrl"));
					if (contBean.has("mapAddress")
							&& contBean.get("mapAddress") != JSONObject.NULL)
						bike.setMapAddress(contBean.getString("mapAddress"));
					if (contBean.has("people")
							&& contBean.get("people") != JSONObject.NULL)
						bike.setPeople(contBean.getString("people"));

					// For sold, expired and removed listings showContactButton is never applied,
					// so the bean keeps its default for those.
					if ((!bike.getStatus().equalsIgnoreCase("sold"))
							&& !bike.getStatus().equalsIgnoreCase("expired")
							&& !bike.getStatus().equalsIgnoreCase("removed")) {
						if (contBean.has("showContactButton")
								&& contBean.get("showContactButton") != JSONObject.NULL)
							bike.setShowContactButton(contBean.getBoolean("showContactButton"));
					}
					if (contBean.has("showLastUpdateDate")
							&& contBean.get("showLastUpdateDate") != JSONObject.NULL)
						bike.setShowLastUpdateDate(contBean.getBoolean("showLastUpdateDate"));
					// A missing adCount is stored as 0.
					if (contBean.has("adCount")
							&& contBean.get("adCount") != JSONObject.NULL)
						bike.sellerAdsCount = contBean.getInt("adCount");
					else
						bike.sellerAdsCount = 0;
					if (contBean.has("adLocation")
							&& contBean.get("adLocation") != JSONObject.NULL) {
						String adLocationStr = contBean
								.getString("adLocation");
						bike.setAdLocation(adLocationStr);

						// shortLocation keeps the text before the first comma, for example "A, B"
						// gives "A". Sold, expired and removed listings get "Myyty" instead.
						if (status.equalsIgnoreCase("sold")
								|| status.equalsIgnoreCase("expired")
								|| status.equalsIgnoreCase("removed")) {
							bike.shortLocation = "Myyty";
						} else {
							if (adLocationStr.contains(",")) {
								String[] list = adLocationStr.split(",");
								bike.shortLocation = ""
										+ list[0];
							} else
								bike.shortLocation = adLocationStr;
						}
					}
					// address and zipCity are derived again here from mapAddress for dealers and
					// from adLocation for others; this runs whenever adContactInfo is present.
					String adLocationStr = "";
					if (bike.userType
							.equalsIgnoreCase("dealer")) {

						if (contBean.has("mapAddress")
								&& contBean.get("mapAddress") != JSONObject.NULL) {
							adLocationStr = contBean
									.getString("mapAddress");
						}

					} else {

						if (contBean.has("adLocation")
								&& contBean.get("adLocation") != JSONObject.NULL) {
							adLocationStr = contBean
									.getString("adLocation");
						}

					}
					// Example: "Street 1, 00100 Town" gives address "Street 1" and zipCity " 00100
					// Town", which is everything after the first comma with its leading space
					// kept. "Street 1," splits to one element because split drops trailing empty
					// strings, so zipCity becomes "".
					if (adLocationStr.contains(",")) {
						String[] list = adLocationStr.split(",");
						bike.address = list[0];
						if (list.length > 1) {
							String city = adLocationStr.substring(
									adLocationStr.indexOf(",") + 1,
									adLocationStr.length());
							bike.zipCity = city;
						} else
							bike.zipCity = "";
					} else {
						bike.address = adLocationStr;
						bike.zipCity = "";
					}

					// A missing deliveryCost is stored as the text "0".
					if (contBean.has("deliveryCost")
							&& contBean.get("deliveryCost") != JSONObject.NULL) {
						String delivCost = contBean
								.getString("deliveryCost");
						bike.deliveryCost = delivCost;
					} else
						bike.deliveryCost = "0";

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This needs userType from adContactInfo. When it was never set, neither branch applies.
			if ("seller".equalsIgnoreCase(userType))
				sourceLabel = "";
			else if ("dealer".equalsIgnoreCase(userType))
				sourceLabel = "LIIKE";

			// sourceLabel stays null, or keeps its previous value, when userType is neither
			// "seller" nor "dealer".
			bike.setSourceLabel(sourceLabel);
			// make is used only when it is a JSON object. Otherwise makeId and makeName keep their
			// earlier values and the bean setters are not called.
			if (dataJSONObj.has("make") && JSONObject.NULL != dataJSONObj.get("make")) {
				if (dataJSONObj.get("make") instanceof JSONObject) {
					makeId = dataJSONObj.getJSONObject("make").getString("id");
					makeName = dataJSONObj.getJSONObject("make").getString("name");
					bike.setMakeId(makeId);
					bike.setMakeName(makeName);
				}
			}

			if (dataJSONObj.has("model")
					&& JSONObject.NULL != dataJSONObj.get("model")) {
				if (dataJSONObj.get("model") instanceof JSONObject) {
					modelId = dataJSONObj.getJSONObject("model").getString("id");
					modelName = dataJSONObj.getJSONObject("model").getString("name");
					bike.setModelId(modelId);
					bike.setModelName(modelName);
				}
			}

			try {

				// Sold, expired and removed listings from private sellers get an empty price text.
				// With pricePerDay both parts are shown, for example "<day> €/Vrk, <price> €/Vk".
				// Otherwise rent ads get " €/Vk" and the rest get " €".
				if ((status.equalsIgnoreCase("sold")
						|| status.equalsIgnoreCase("expired") || status.equalsIgnoreCase("removed"))
						&& "seller".equalsIgnoreCase(userType))
					priceText = "";
				else if (dataJSONObj.has("pricePerDay")
						&& JSONObject.NULL != dataJSONObj.get("pricePerDay")) {
					priceText = Utility.formatPrice(dataJSONObj
							.getString("pricePerDay"))
							+ " €/Vrk, "
							+ Utility.formatPrice(dataJSONObj
							.getString("price")) + " €/Vk";
				} else {
					// get throws when price is absent. The catch then skips setPriceText,
					// setPriced, setShowPostingDate and setPrice for this listing.
					if (JSONObject.NULL != dataJSONObj.get("price")) {
						if (dataJSONObj.getString("adType").equalsIgnoreCase(
								"forrent"))
							priceText = Utility.formatPrice(dataJSONObj
									.getString("price")) + " €/Vk";
						else
							priceText = Utility.formatPrice(dataJSONObj
									.getString("price")) + " €";
						// The numeric price is taken only in this branch; the pricePerDay branch
						// leaves price at its earlier value.
						price = dataJSONObj.getInt("price");

					} else
						priceText = "";

				}
				bike.setPriceText(priceText);
				// isPriced defaults to false and showPostingDate defaults to true when the key is
				// missing.
				bike.setPriced(dataJSONObj.optBoolean("isPriced", false));
				bike.setShowPostingDate(dataJSONObj.optBoolean("showPostingDate", true));

				bike.setPrice(price);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {

				mileageText = "";
				mileage = "";

				// Kilometres are shown in thousands when there are at least 1000. For example,
				// 125400 becomes 125.4, rounds to 125 and gives formatPrice("125") + " tkm". 800
				// gives 0.8, which is below 1, so the raw "800 km" is shown. The check uses the
				// unrounded value, so 999 shows "999 km" and 1499 shows "1 tkm".
				if (dataJSONObj.has("kilometers") && JSONObject.NULL != dataJSONObj.get("kilometers")
						&& dataJSONObj.getDouble("kilometers") > 0) {
					double mileKMFloatVal = dataJSONObj.optDouble("kilometers", 1.0) / 1000;
					double mileKMFloatVal1 = Math.round(mileKMFloatVal);
					if (mileKMFloatVal >= 1) {
						int intVal = (int) (mileKMFloatVal1);
						mileageText = Utility.formatPrice("" + intVal)
								+ " tkm";

					} else
						mileageText = dataJSONObj.optString("kilometers", "") + " km";
					// mileage keeps the raw kilometre text; in the hours branch it stays empty.
					mileage = dataJSONObj.optString("kilometers", "0");
				} else if (dataJSONObj.has("hours") && JSONObject.NULL != dataJSONObj.get("hours")
						&& dataJSONObj.getInt("hours") > 0) {
					mileageText = Utility.formatPrice(dataJSONObj.optString("hours",""))
							+ " h";
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			bike.setMileageText(mileageText);
			bike.setMileage(mileage);

			try {

				// The value is first read as text so that the literal "null" can be skipped. A
				// true value maps to one road-worthiness label and false to the other.
				if (dataJSONObj.has("roadWorthy")
						&& !dataJSONObj.getString("roadWorthy").equalsIgnoreCase("null")) {

					boolean isTieliikenne = dataJSONObj.getBoolean("roadWorthy");
					if (isTieliikenne)
						bike.roadWorthy  ="Tieliikennekelpoinen";
					else
						bike.roadWorthy  ="Ei tieliikennekelpoinen";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// A model-year range is built in parentheses, for example from "2010" and to
				// "2014" give "(2010-2014)". An empty yearModelFrom stays "". Without
				// yearModelFrom the plain year is used, and if that is also missing the catch
				// skips setYearModel.
				if (dataJSONObj.has("yearModelFrom")) {
					yearModel = dataJSONObj.getString("yearModelFrom");
					if (dataJSONObj.has("yearModelTo") && yearModel.length() > 0)
						yearModel = "(" + yearModel + "-"
								+ dataJSONObj.getString("yearModelTo") + ")";
				} else
					yearModel = dataJSONObj.getString("year");

				bike.setYearModel(yearModel);

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (dataJSONObj.has("registerNumber") && dataJSONObj.get("registerNumber") != JSONObject.NULL)
				registerNumber = dataJSONObj.optString("registerNumber", "");
			else
				registerNumber = "";

			bike.setRegisterNumber(registerNumber);

			engineSize = "";
			if (dataJSONObj.has("engineSize")
					&& JSONObject.NULL != dataJSONObj.get("engineSize")) {
				engineSize = dataJSONObj.getJSONObject("engineSize").getString(
						"name");
			}
			bike.setEngineSize(engineSize);

			modelType = "";
			if (dataJSONObj.has("modelType")
					&& JSONObject.NULL != dataJSONObj.get("modelType")) {
				modelType = dataJSONObj.getJSONObject("modelType").getString(
						"name");
			}

			// The two model type parts are joined with a comma, for example "A" and "B" give "A,
			// B"; either part alone is used as it is.
			if (dataJSONObj.has("modelTypeName")
					&& JSONObject.NULL != dataJSONObj.get("modelTypeName")) {
				if(modelType.trim().length()>0 )
					modelType+=", ";
				modelType += dataJSONObj.optString("modelTypeName","");
			}

			bike.setModelType(modelType);

			taxNote="";
			// This checks only that the key exists, so a JSON null here makes getBoolean throw and
			// ends the first block.
			if(dataJSONObj.has("showExactLocation"))
				bike.exactLocation = dataJSONObj.getBoolean("showExactLocation");
			else
				bike.exactLocation = false;
			// When both flags are set the note becomes "ALV VÄH.KELP., TAX FREE".
			if(dataJSONObj.optBoolean("vatDeduct", false))
			{
				taxNote="ALV VÄH.KELP.";
			}
			if(dataJSONObj.optBoolean("taxFree", false)) {
				if(taxNote.length()>0)
					taxNote+=", ";
				taxNote+="TAX FREE";
			}

			bike.setShowRegisterNumber(dataJSONObj.optBoolean("showRegisterNumber", false));
			bike.setUndrivenVehicle(dataJSONObj.optBoolean("undrivenVehicle", false));
			bike.setTaxNote(taxNote);

			if (dataJSONObj.has("dateCreated")
					&& JSONObject.NULL != dataJSONObj.get("dateCreated")) {
				String datetime = dataJSONObj.getString("dateCreated");
				bike.getClass();
			}

			if (dataJSONObj.has("lastModified")
					&& JSONObject.NULL != dataJSONObj.get("lastModified")) {
				String lastModified = dataJSONObj.getString("lastModified");
				bike.setLastModified(lastModified);
			}
			if (dataJSONObj.has("country")
					&& JSONObject.NULL != dataJSONObj.get("country")) {
				countryId = dataJSONObj.getJSONObject("country").getString("id");
				countryName = dataJSONObj.getJSONObject("country").getString("fi");
			}
			// These setters run even without a country key, passing the field values, which are ""
			// on a fresh instance or the previous call's values otherwise.
			bike.setCountryId(countryId);
			bike.setCountryName(countryName);

			if (dataJSONObj.has("statistics")) {
				JSONObject statTOObj = dataJSONObj.getJSONObject("statistics");
			}

			if (dataJSONObj.has("question_list")) {
				JSONArray quesList = dataJSONObj.getJSONArray("question_list");
			}

			bike.getClass();
			bike.getClass();

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// optJSONArray returns null when images is missing or not an array, and string
		// concatenation turns that into the text "null".
		bike.setImages(""+dataJSONObj.optJSONArray("images"));
		try{
			// The three keys are read in order, so a missing engineMake throws before enginePower
			// is read, and enginePower keeps its earlier value.
			if(dataJSONObj.has("engine_detail")){
				JSONObject engine_detail=dataJSONObj.getJSONObject("engine_detail");
				String engineMake=engine_detail.getString("engineMake");
				enginePower=engine_detail.getString("enginePower");
				String engineYear=engine_detail.getString("engineYear");
			}
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		bike.getClass();
		bike.setEnginePower(enginePower);

		try{
			locationText="";

			// Any countryId other than "73", including the empty default, shows the country name
			// with an optional region, for example "<country>, <region>". If countryName is empty
			// this gives ", <region>". For "73", purchase ads show the region or "Koko Suomi", and
			// other ads show the town name, or "" when there is no town.
			if ((status.equalsIgnoreCase("sold")
					|| status.equalsIgnoreCase("expired") || status.equalsIgnoreCase("removed")))
				locationText = "Myyty";
			else{
				if (!countryId.equalsIgnoreCase("73")) {
					if(dataJSONObj.has("region") && JSONObject.NULL != dataJSONObj.get("region"))
						locationText=countryName+", "+ dataJSONObj.getJSONObject("region").getString("fi");
					else
						locationText=countryName;
				}
				else if(dataJSONObj.getString("adType").equalsIgnoreCase("purchase"))
				{
					if(dataJSONObj.has("region") && JSONObject.NULL != dataJSONObj.get("region"))
						locationText= dataJSONObj.getJSONObject("region").getString("fi");
					else
						locationText="Koko Suomi";
				}

				else
				{
					if(dataJSONObj.has("town") && JSONObject.NULL != dataJSONObj.get("town")) {
						JSONObject town = dataJSONObj.getJSONObject("town");
						locationText = town.getString("fi");
					}
				}
				// The distance text is put in front of both locationText and the bean's
				// shortLocation, as "<distance> - <location>".
				if(dataJSONObj.has("distance") && JSONObject.NULL != dataJSONObj.get("distance"))
				{
					String distance=dataJSONObj.getString("distance");
					locationText=distance+" - "+locationText;
					bike.shortLocation = distance+" - "+bike.shortLocation;

				}

			}

		}catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{

			// A failure inside the inner try leaves image360Url as it was and still reaches
			// setImage360Url.
			if(  dataJSONObj.has("image360") && JSONObject.NULL != dataJSONObj.get("image360"))
			{
				try {
					JSONObject obj = dataJSONObj.getJSONObject("image360");
					image360Url = obj.getString("url");
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
			else
				image360Url="";

			bike.setImage360Url(image360Url);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		try {

			// region and town default to "" and town_id to 0, so the setters below always receive
			// a value even when those keys are absent.
			String region="";
			String city="";
			int town_id=0;
			if(dataJSONObj.has("region") && JSONObject.NULL != dataJSONObj.get("region")){
				JSONObject region_city_json = (dataJSONObj.getJSONObject("region"));
				region=region_city_json.getString("fi");
			}
			if (dataJSONObj.has("town") && JSONObject.NULL != dataJSONObj.get("town"))
			{
				JSONObject town_city_json = (dataJSONObj.getJSONObject("town"));
				city=town_city_json.getString("fi");
				town_id = (town_city_json.getInt("id"));
			}

			bike.setRegion(region);
			bike.setTown(city);
			bike.setTownId(town_id);

			// userType is null when adContactInfo had no userType. This call then throws, the
			// catch at the end of this section takes over, and region and location names are not
			// set.
			if (userType.equalsIgnoreCase("seller")|| userType.equalsIgnoreCase("dealer")) {

				// An empty region is shown as "Koko Suomi" on purchase ads and as "Kaikki" on
				// other ads; otherwise the region text is used.
				if (bike.getAdType().equalsIgnoreCase("purchase") && region.isEmpty()) {
					bike.regionName = "Koko Suomi";
					bike.regionLabel = "Koko Suomi";
				} else if (region.isEmpty()) {
					bike.regionName = "Kaikki";
					bike.regionLabel = "Kaikki";
				}
				else{
					bike.regionName = region;
					bike.regionLabel = region;
				}
				// An empty countryId or "73" picks the region or town; any other country shows its
				// country name. A town id of 451 gives an empty location name instead of the town.
				if(bike.countryId.isEmpty() || bike.countryId.equalsIgnoreCase("73")) {
					if(bike.getAdType().equalsIgnoreCase("purchase")) {
						if(!region.isEmpty()){
							bike.setLocationName(region);
							bike.setLocationLabel(region);
						}
						else {
							bike.setLocationName("Koko Suomi");
							bike.setLocationLabel("Koko Suomi");
						}
					}
					else {
						if(!(town_id==451)) {
							bike.setLocationName(city);
							bike.setLocationLabel(city);
						}
						else{
							bike.setLocationName("");
							bike.setLocationLabel("");
						}
					}

				}
				else {
					bike.setLocationName(bike.countryName);
					bike.setLocationLabel(bike.countryName);
				}
			}
			// Never reached: dealers are already handled by the branch above
			else if (userType.equalsIgnoreCase("dealer")) {
				if (bike.getAdType().equalsIgnoreCase("purchase") && region.isEmpty()) {
					bike.regionName = "Koko Suomi";
					bike.regionLabel = "Koko Suomi";
				} else {
					bike.regionName = region;
					bike.regionLabel = region;
				}
				if(bike.countryId.isEmpty() || bike.countryId.equalsIgnoreCase("73")) {
					if(bike.getAdType().equalsIgnoreCase("purchase")) {
						if(!region.isEmpty()){
							bike.setLocationName(region);
							bike.setLocationLabel(region);
						}
						else {
							bike.setLocationName("Koko Suomi");
							bike.setLocationLabel("Koko Suomi");
						}
					}
					else {
						if(!(town_id==451)) {
							bike.setLocationName(city);
							bike.setLocationLabel(city);
						}
						else{
							bike.setLocationName("");
							bike.setLocationLabel("");
						}
					}

				}
				else {
					bike.setLocationName(bike.countryName);
					bike.setLocationLabel(bike.countryName);
				}

			}


			if(!bike.countryName.trim().isEmpty() && !bike.countryId.equalsIgnoreCase("73"))
			{
				bike.getClass();
			}

		}catch(Exception e)
		{
			e.printStackTrace();
		}

		bike.getClass();

		// The favourite flag can come from isMyFavorite or from a "favorite" entry in labels; the
		// labels loop only ever sets it to true.
		boolean isAdInMyFav=false;
		try
		{
			if(dataJSONObj.has("isMyFavorite")&& JSONObject.NULL != dataJSONObj.get("isMyFavorite"))
			{
				try{
					isAdInMyFav = dataJSONObj.getBoolean("isMyFavorite");
					bike.isFavourite = isAdInMyFav;
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}catch(Exception e)
		{ e.printStackTrace();
		}

		try {
			if (dataJSONObj.has("labels") &&
					dataJSONObj.get("labels") != JSONObject.NULL && dataJSONObj.getJSONArray("labels").length() > 0) {
				try {
					JSONArray labelsArray = dataJSONObj.getJSONArray("labels");
					// Each matching label overwrites labelText, so the last match wins; for
					// example ["new72h", "update24h"] gives "Päivitetty 24H". Labels that match
					// nothing leave labelText as it was, and an empty or missing array skips
					// setLabel entirely.
					for (int counter=0;counter<labelsArray.length();counter++)
					{
						String labelsStr=labelsArray.getString(counter);
						if("favorite".equalsIgnoreCase(labelsStr)){
							isAdInMyFav=true;
							bike.isFavourite = isAdInMyFav;
						}
						else
						{
							if(labelsStr.equalsIgnoreCase("UUSI 24H") || labelsStr.equalsIgnoreCase("new24h"))
								labelText="UUSI 24H";
							else if(labelsStr.equalsIgnoreCase("UUSI 72H") || labelsStr.equalsIgnoreCase("new72h"))
								labelText="UUSI 72H";
							else if(labelsStr.equalsIgnoreCase("Päivitetty 24H") || labelsStr.equalsIgnoreCase("update24h"))
								labelText="Päivitetty 24H";
							else if(labelsStr.equalsIgnoreCase("Päivitetty 72H") || labelsStr.equalsIgnoreCase("update72h"))
								labelText="Päivitetty 72H";
						}

					}

					bike.setLabel(labelText);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			try{
				// Only the first image's largeThumbnail URL is used. With no images, imageUrl
				// keeps its earlier value, which is "" on a fresh instance.
				if (dataJSONObj.has("images") && dataJSONObj.getJSONArray("images").length() > 0)
				{
					try{
						JSONArray imageArray = dataJSONObj.getJSONArray("images");
						JSONObject imgObj = imageArray.getJSONObject(0);
						imageUrl = imgObj.getJSONObject("largeThumbnail").getString("url");
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
				bike.setImageUrl(imageUrl);
			}
			catch (Exception e)
			{ e.printStackTrace();
			}
		}
		catch(Exception e)
		{ e.printStackTrace();
		}


		try
		{
			try{
				if (dataJSONObj.has("video") && JSONObject.NULL != dataJSONObj.get("video"))
				{
					try{
						videoUrl= dataJSONObj.getJSONObject("video").getString("url");
						videoType= dataJSONObj.getJSONObject("video").getString("videoType");

						// A blank URL or the literal text "null" clears both the URL and the type,
						// so the bean never gets a placeholder video.
						if(videoUrl.trim().length()==0 || videoUrl.equalsIgnoreCase("null"))
						{
							videoUrl="";
							videoType  ="";
						}

					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				else{

					videoUrl="";
					videoType  ="";
				}

				bike.setVideoUrl(videoUrl);
				bike.setVideoType(videoType);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		bike.setCoSeater(dataJSONObj.optBoolean("coSeater", false));

		// A missing status here throws outside any try, because the first block never set it. Only
		// sold, expired and removed listings get priceStatus and contactType: soldInfo picks
		// between the sold-through text and "Myyty", and without soldInfo expired and removed
		// listings get "Poistettu myynnistä".
		if(bike.getStatus().equalsIgnoreCase("sold")  || (bike.getStatus().equalsIgnoreCase("expired") || bike.getStatus().equalsIgnoreCase("removed")))
		{
			try{
				if(dataJSONObj.has("soldInfo") && (JSONObject.NULL != dataJSONObj.get("soldInfo")))
				{
					JSONObject soldInfoJSON = dataJSONObj.getJSONObject("soldInfo");
					if (soldInfoJSON.has("soldThroughBranotro") && soldInfoJSON.getBoolean("soldThroughBranotro"))
						bike.priceStatus = "Myyty Esimerkkikaupan kautta";
					else
						bike.priceStatus = "Myyty";
				}else if(bike.getStatus().equalsIgnoreCase("expired") || bike.getStatus().equalsIgnoreCase("removed"))
				{
					bike.priceStatus = "Poistettu myynnistä";
				}
				else
				{
					bike.priceStatus = "Myyty";
				}


				if(bike.userType.equalsIgnoreCase("seller"))
					bike.contactType = "Yksityinen myyjä";
				else
					bike.contactType = "Liikkeen yhteystiedot";

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		try
		{
			try{
				if (dataJSONObj.has("insuranceInfo") && JSONObject.NULL != dataJSONObj.get("insuranceInfo"))
				{
					// Whatever JSON value insuranceInfo holds, object, array or scalar, is stored
					// as its string form.
					bike.setInsuranceInfo("" + dataJSONObj.get("insuranceInfo"));
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{   e.printStackTrace();
		}

		// optBoolean without a default returns false when the key is missing or not a boolean.
		bike.isHidden = dataJSONObj.optBoolean("isHiddenAd");

		try
		{
			if (dataJSONObj.has("showBosStatus") && JSONObject.NULL != dataJSONObj.get("showBosStatus")) {
				boolean showBosStatus = dataJSONObj.getBoolean("showBosStatus");
				bike.getClass();
			}
		}
		catch(Exception e)
		{e.printStackTrace();
		}

		try
		{
			if (dataJSONObj.has("hasActiveBos") && JSONObject.NULL != dataJSONObj.get("hasActiveBos")) {
				boolean hasActiveBos = dataJSONObj.getBoolean("hasActiveBos");
				bike.getClass();
			}
		}
		catch(Exception e)
		{e.printStackTrace();
		}

		// tags is stored as JSON array text, "[]" when absent. If tags is not an array,
		// getJSONArray throws and tags keeps its earlier value, which is null on the first call.
		try {
			if (dataJSONObj.has("tags") && JSONObject.NULL != dataJSONObj.get("tags"))
			{
				tags= "" + dataJSONObj.getJSONArray("tags");
			}
			else
				tags= "" + new JSONArray();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		bike.setTags(tags);

		// The same bean is also kept in this object's bike field until the next call.
		return bike;
	}


}
