/*
 * Serializable holder for one ad, with public fields that the screens read directly and setters
 * that store values into them. Many setters write to a field with a different name, and a few
 * write two fields at once, so check the setter to learn which field holds a value. Being
 * Serializable, an instance can be put into an Intent or Bundle as it is.
 */
package com.branotro.models;

import java.io.Serializable;

/**
 * One ad as the lists and the ad page show it, filled by FullBikeObj.fromJson. Texts start empty
 * rather than null, since the screens read them without null checks. Each setter that fromJson
 * calls stores into the field that the screens read.
 */
public class BikeObjBean implements Serializable {

	/**
	 * Text fields are empty strings until a setter stores something else; a setter given null
	 * stores null.
	 */
	public String id = "", status = "", adType = "", displayStatus = "", shareUrl = "";
	public String make = "", makeId = "", model = "", modelId = "", year = "", category = "";
	public String vehicleClass = "", bodyType = "", vehicleType = "", engineSize = "", engineModel = "";
	public String enginePower = "", engineInfo = "", engineInfoSuffix = "", fuelType = "", gearbox = "";
	public String transmission = "", driveType = "", drivetrain = "", cooling = "", availability = "";
	public String color = "", colorType = "", description = "", postedBy = "", firstRegistration = "";
	public String price = "", priceNote = "", priceStatus = "", mileage = "", mileageValue = "";
	public String registrationNumber = "", roadWorthy = "", rekariUrl = "", uspInfo = "", extraInfo = "";
	public String adTypeName = "", adTypeDisplay = "", dealerName = "", newUpdateText = "", updatedAt = "";
	public String userType = "", accountType = "", sellerUuid = "", sellerName = "", contactName = "";
	public String contactType = "", companyName = "", email = "", memberSince = "", contactTime = "";
	public String mobile = "", phone = "", city = "", website = "", logoUrl = "", mapAddress = "";
	public String peopleJson = "", adLocation = "", address = "", zipCity = "", shortLocation = "";
	public String deliveryCost = "", countryId = "", countryName = "", region = "", town = "";
	public String municipality = "", locationSection = "", regionName = "", regionLabel = "";
	public String locationRegion = "", regionKeyword = "", locationCity = "", cityKeyword = "";
	public String locationName = "", locationLabel = "", imageUrl = "", imagesJson = "", threeSixtyUrl = "";
	public String videoUrl = "", videoType = "", accessoriesJson = "", tagsJson = "", insuranceJson = "";
	public String badge = "", engine = "", statisticsJson = "", fullSketchJson = "", pageName = "";

	/**
	 * Number fields default to 0 and flags to false until set.
	 */
	public int priceValue, bikeType, bodyTypeId, colorTypeId, fuelTypeId, engineInfoMode;
	public int userId, ownerCount, sellerAdsCount, regionId, rank;
	/** Banner slot state in the result list: 0 none, 11 requested, 22 loaded, 33 failed. */
	public int adState;

	public boolean isVerified, isFavourite, isFastlane, isHidden, hideRequested, isOwnAd;
	public boolean messagingEnabled, hasUpdateDate, showBadgeDate, hasPrice, priceHidden;
	public boolean exactLocation, showRegistration, undriven, coSeat, verifiedSales;
	public boolean listedMultipleTimes, statisticsRequested, expanded, selected, viewed;

	public String getStatus() { return status; }
	/**
	 * getStatus and getAdStatus both return status, and getAdType and getSaleType both return
	 * adType.
	 */
	public String getAdStatus() { return status; }
	public String getAdType() { return adType; }
	public String getSaleType() { return adType; }
	/**
	 * Returns the display text that setMileageText stores, not mileageValue, which setMileage
	 * fills.
	 */
	public String getMileage() { return mileage; }

	/**
	 * Backed by hideRequested, not by isHidden.
	 */
	public boolean isHiddenCoverVisible() { return hideRequested; }
	/**
	 * Only moves the state from 0 to 11, so a later call keeps a loaded (22) or failed (33) state.
	 */
	public void initAdState() { if (adState == 0) adState = 11; }
	/**
	 * True for every state except 0, including failed (33).
	 */
	public boolean hasAd() { return adState != 0; }

	/**
	 * The ad URL goes into shareUrl.
	 */
	public void setAdUrl(String s) { shareUrl = s; }
	public void setStatus(String s) { status = s; }
	public void setAdType(String s) { adType = s; }
	/**
	 * setActionText fills adTypeDisplay, while setAdTypeLabel fills adTypeName.
	 */
	public void setActionText(String s) { adTypeDisplay = s; }
	public void setAdTypeLabel(String s) { adTypeName = s; }
	public void setVerified(boolean b) { isVerified = b; }
	/**
	 * The Fi value goes into category and the En value into vehicleClass.
	 */
	public void setBikeTypeFi(String s) { category = s; }
	public void setBikeTypeEn(String s) { vehicleClass = s; }
	public void setBikeTypeId(int i) { bikeType = i; }
	/**
	 * Fills sellerName; contactName is filled only by setContactUserName.
	 */
	public void setUserName(String s) { sellerName = s; }
	public void setRekkariUrl(String s) { rekariUrl = s; }
	public void setColor(String s) { color = s; }
	public void setColorTypeId(int i) { colorTypeId = i; }
	public void setColorType(String s) { colorType = s; }
	public void setFuelType(String s) { fuelType = s; }
	public void setFuelTypeId(int i) { fuelTypeId = i; }
	/**
	 * The gear and drive pairs both split the same way: Fi into gearbox and driveType, En into
	 * transmission and drivetrain.
	 */
	public void setGearTypeFi(String s) { gearbox = s; }
	public void setGearTypeEn(String s) { transmission = s; }
	public void setDriveTypeFi(String s) { driveType = s; }
	public void setDriveTypeEn(String s) { drivetrain = s; }
	public void setCoolingType(String s) { cooling = s; }
	public void setAvailability(String s) { availability = s; }
	public void setDescription(String s) { description = s; }
	public void setPostedBy(String s) { postedBy = s; }
	public void setUserType(String s) { userType = s; }
	/** The contact's name is the company name for dealers. */
	public void setContactUserName(String s) { contactName = s; companyName = s; }
	public void setEmail(String s) { email = s; }
	public void setMemberSince(String s) { memberSince = s; }
	public void setContactTime(String s) { contactTime = s; }
	public void setMobile(String s) { mobile = s; }
	public void setPhone(String s) { phone = s; }
	public void setCity(String s) { city = s; }
	public void setWebsite(String s) { website = s; }
	public void setLogoUrl(String s) { logoUrl = s; }
	public void setMapAddress(String s) { mapAddress = s; }
	public void setPeople(String s) { peopleJson = s; }
	/**
	 * The contact-button flag is stored in messagingEnabled.
	 */
	public void setShowContactButton(boolean b) { messagingEnabled = b; }
	public void setShowLastUpdateDate(boolean b) { hasUpdateDate = b; }
	/**
	 * The posting-date flag is stored in showBadgeDate.
	 */
	public void setShowPostingDate(boolean b) { showBadgeDate = b; }
	public void setAdLocation(String s) { adLocation = s; }
	/**
	 * The source label is stored in dealerName.
	 */
	public void setSourceLabel(String s) { dealerName = s; }
	public void setMakeId(String s) { makeId = s; }
	public void setMakeName(String s) { make = s; }
	public void setModelId(String s) { modelId = s; }
	public void setModelName(String s) { model = s; }
	/**
	 * Price has a text form in price and a number in priceValue, and hasPrice is a separate flag;
	 * setting one does not set the others.
	 */
	public void setPriceText(String s) { price = s; }
	public void setPriced(boolean b) { hasPrice = b; }
	public void setPrice(int i) { priceValue = i; }
	/**
	 * setMileageText fills mileage and setMileage fills mileageValue, the reverse of what the
	 * names suggest.
	 */
	public void setMileageText(String s) { mileage = s; }
	public void setMileage(String s) { mileageValue = s; }
	public void setYearModel(String s) { year = s; }
	public void setRegisterNumber(String s) { registrationNumber = s; }
	/**
	 * engineSize and engine always hold the same value when set through here.
	 */
	public void setEngineSize(String s) { engineSize = s; engine = s; }
	public void setModelType(String s) { engineModel = s; }
	public void setShowRegisterNumber(boolean b) { showRegistration = b; }
	public void setUndrivenVehicle(boolean b) { undriven = b; }
	/**
	 * The tax note is stored in priceNote.
	 */
	public void setTaxNote(String s) { priceNote = s; }
	public void setLastModified(String s) { updatedAt = s; }
	public void setCountryId(String s) { countryId = s; }
	public void setCountryName(String s) { countryName = s; }
	public void setImages(String s) { imagesJson = s; }
	public void setEnginePower(String s) { enginePower = s; }
	public void setImage360Url(String s) { threeSixtyUrl = s; }
	public void setRegion(String s) { region = s; }
	/**
	 * The town is copied into locationSection, and the town id goes into regionId.
	 */
	public void setTown(String s) { town = s; locationSection = s; }
	public void setTownId(int i) { regionId = i; }
	public void setLocationName(String s) { locationName = s; }
	public void setLocationLabel(String s) { locationLabel = s; }
	/**
	 * The label fills both newUpdateText and badge.
	 */
	public void setLabel(String s) { newUpdateText = s; badge = s; }
	public void setImageUrl(String s) { imageUrl = s; }
	public void setVideoUrl(String s) { videoUrl = s; }
	public void setVideoType(String s) { videoType = s; }
	/**
	 * Stored in coSeat.
	 */
	public void setCoSeater(boolean b) { coSeat = b; }
	public void setInsuranceInfo(String s) { insuranceJson = s; }
	public void setTags(String s) { tagsJson = s; }
}
