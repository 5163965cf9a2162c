/*
 * Builds the server URLs the app requests. A singleton holds the domains, the storage base and a
 * "language_country" value taken from CommonInfo. The static format* patterns are filled by
 * Logger.initConfig, and each inner LabeledItem subclass returns one URL from getLabel by joining
 * a domain with String.format of a pattern, usually followed by the device key and
 * Logger.readCacheData. getInstance builds the instance from preferences on first use, and create
 * replaces it; domain is static, so every instance shares it.
 */
package com.obralix.ringtone.forphone;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obralix.ringtone.forphone.model.CommonInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RequestConfig implements Serializable {
	private static RequestConfig instance;
	/**
	 * URL patterns set by reflection from the request_config resource. While a pattern is still
	 * "", String.format returns "", so the URL is just the domain.
	 */
	public static String formatRingtone = "", formatDetail = "", formatCategory = "", formatFavorite = "", formatDefault = "", formatPopular = "", formatNew = "",
			formatList = "", formatTagOrId = "", formatAllList = "", formatHome = "", formatReport = "", formatRingtoneById = "", formatServer = "", formatOption = "",
			formatFeedback = "", formatSupport = "", basePath = "", formatExits = "", formatTrack = "", formatKey = "", formatPlayCount = "", formatRate = "", formatShare = "", formatMisc = "";

	/**
	 * Static, so create() and setDomain change the domain seen by every instance and every
	 * request.
	 */
	static String domain;
	private String storage;
	private String filterText = "";
	private String storageOverride = "";
	private List<String> filterKeywords = new ArrayList<>();
	private String requestStorage;
	private String requestDomain;
	private String notifyDomain;
	private Context appContext;
	private String storageSource = "";

	private String vnStorage = "";
	/**
	 * Default before the constructor runs; it is always replaced with language + "_" + country.
	 */
	String langCountry = "en_OT";
	private String cltDomain;

	private RequestConfig(CommonInfo info, String language, String country) {
		domain = info.getServer();
		requestDomain = info.getReqServer();
		notifyDomain = info.getServerNtf();
		cltDomain = info.getServerClt();
		langCountry = language + "_" + country;
		String storagePath = info.getStorage();
		if(storagePath.indexOf("/ringstorage/")<0){
			if (info.isCoordinator()) {
				storagePath = storagePath + (storagePath.endsWith("/") ? "" : "/") + country + "/ringstorage/";
			} else {
				storagePath = storagePath + "/ringstorage/";
			}
		}
		storage = storagePath;
		requestStorage = info.getReqStorage();
		appContext = MainApplication.getInstance();
	}

	public static RequestConfig create(CommonInfo info, String language, String country) {

		// Replaces the singleton unconditionally. Request objects made earlier keep their old
		// enclosing instance, but those that call getInstance() read the new one.
		instance = new RequestConfig(info, language, country);
		return instance;
	}

	public static RequestConfig getInstance() {
		if (instance == null) {
			synchronized (RequestConfig.class) {
				if (instance == null) {
					// initDefault sets instance by calling create, so getInstance never returns
					// null after this point.
					initDefault();
				}
			}
		}

		return instance;
	}

	private boolean matchesFilter(String text) {
		// An empty filter accepts every URL. Otherwise any keyword found as a substring accepts
		// it: with filter "abc,xyz", ".../xyz/1.mp3" matches.
		if (TextUtils.isEmpty(filterText)) return true;
		for (String s : filterKeywords) {
			if (text.contains(s)) return true;
		}
		return false;
	}

	private static void initDefault() {
		Preferences mPreferences = Preferences.getInstance();
		// Device language plus the stored country, e.g. "en" and "US" give "en_US".
		create(CommonInfo.newCommonInfo(mPreferences),
				Locale.getDefault().getLanguage(),
				mPreferences.getCountry());
	}

	public SearchRequest newSearchRequest() {
		return new SearchRequest();
	}

	public TrackRequest newTrackRequest(TrackInfo trackInfo) {
		return new TrackRequest(trackInfo);
	}

	public LabeledItem newRequest(String format) {
		return new FormattedTextSupplier( this,  basePath, format);
	}

	public RingtoneFactory newRingtoneFactory() {
		return new RingtoneFactory();
	}

	public ExistsRequest newExistsRequest(String name) {
		return new ExistsRequest(name);
	}

	public RequestConfig setLangCountry(String langCountry) {
		this.langCountry = langCountry;
		return this;
	}

	public String getKey() {
		// The key URL has no domain prefix; it is the formatted pattern alone.
		return new KeyRequest().getLabel();
	}


	public ServerRequest newServerRequest() {
		return new ServerRequest();
	}

	public abstract class BaseFactory<K extends LabeledItem> {

	}

	public class ReportRequest extends LabeledItem {
		protected String status = "none", tag, value = "0", id;

		@Override
		public String getLabel() {
			// Uses the notification domain. formatReport is filled in this order: langCountry,
			// tag, id, status, value, device key, tail.
			return notifyDomain +
					String.format(formatReport, getLangCountry(),
							tag, id, status, value, MainApplication.deviceKey, Logger.readCacheData(getContext()));
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public void setValue(String value) {
			// An empty value is sent as "0".
			this.value = value.isEmpty() ? "0" : value;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}

	public class ReportBuilder {
		/**
		 * Made in the constructor. getReport returns this same object, so with* calls made after
		 * getReport still change it.
		 */
		ReportRequest report = null;

		public ReportBuilder withTag(String tag) {
			report.setTag(tag);
			return this;
		}

		public ReportRequest getReport() {
			return report;
		}

		public ReportBuilder withValue(String value) {
			report.setValue(value);
			return this;
		}

		public ReportBuilder withId(String id) {
			report.setId(id);
			return this;
		}

		ReportBuilder withStatus(String status) {
			report.setStatus(status);
			return this;
		}

		ReportBuilder() {
			report = new ReportRequest();
		}
	}

	public ReportBuilder newReportBuilder() {
		return new ReportBuilder();
	}

	public class ExistsRequest extends LabeledItem {
		private String name = "";
		private String value = "";
		/**
		 * Mode sent when setMode is not called.
		 */
		private String mode = "exits";

		public ExistsRequest(String name){
			this.name = name;
		}

		public ExistsRequest setValue(String value) {
			this.value = value;
			return this;
		}

		public ExistsRequest setMode(String mode) {
			this.mode = mode;
			return this;
		}

		@Override
		public String getLabel() {
			// formatExits is filled in this order: name, value, mode, langCountry, device key,
			// tail.
			return getDomain() + String.format(formatExits, name, value, mode, getLangCountry(), MainApplication.deviceKey, Logger.readCacheData(getContext()));
		}
	}

	public class TrackRequest extends LabeledItem {
		private TrackInfo info;

		public TrackRequest(TrackInfo info) {
			this.info = info;
		}

		@Override
		public String getLabel() {
			// Reads langCountry from the current singleton, not from the instance that created the
			// request.
			RequestConfig config = getInstance();
			return config.getDomain() +
					String.format(formatTrack
							, info.getEncodedType(), info.getEncodedName(), info.getEncodedSinger(), info.getEncodedEmail(), config.langCountry, MainApplication.deviceKey, Logger.readCacheData(getContext()));
		}
	}

	public class SearchRequest extends LabeledItem {
		private String tag = "";
		private String id = "";
		private boolean all = false;

		public SearchRequest setId(String id) {
			this.id = id;
			return this;
		}

		public SearchRequest enableAll() {
			all = true;
			return this;
		}

		public SearchRequest setTag(String tag) {
			this.tag = tag;
			return this;
		}


		@Override
		public String getLabel() {
			// A tag takes priority over an id, and both use the main domain with "tag" or "id" as
			// the first argument.
			if (!TextUtils.isEmpty(tag)) {
				return getDomain() +
						String.format(formatTagOrId, "tag",
								tag, langCountry, MainApplication.deviceKey, Logger.readCacheData(getContext()));
			}
			if (!TextUtils.isEmpty(id)) {
				return getDomain() +
						String.format(formatTagOrId, "id", id,
								langCountry, MainApplication.deviceKey, Logger.readCacheData(getContext()));
			}
			// With neither a tag nor an id, the full-list URL uses the clt domain, with the all
			// flag sent as "true" or "false".
			return cltDomain
					+ String.format(formatAllList, String.valueOf(all), langCountry, MainApplication.deviceKey, Logger.readCacheData(getContext()));
		}
	}

	public ListFactory newListFactory() {
		return new ListFactory();
	}

	public class RingtoneFactory extends BaseFactory<RingtoneRequest> {
		public RingtoneFactory(){}

		public RingtoneRequest create(String tag) {
			RingtoneRequest request = new RingtoneRequest();
			// Leaves id null, so getLabel takes the by-tag branch instead of the storage branch.
			return request.setTag(tag);
		}

		public RingtoneRequest createRequest(String id) {
			return new RingtoneRequest(id);
		}

		/**
		 * The URL of the ringtone with this id, as the server's by-id route gives it.
		 */
		public String downloadUrl(String id) {
			return create(id).getLabel();
		}

	}

	public String getStorage(String ringtoneUrl) {
		// Marked "ByOrigin" first and changed to "ByNormal" only when neither special storage
		// applies, so storageSource records which branch chose the result.
		storageSource = "ByOrigin";
		// ringtones from this source have their own storage
		if(ringtoneUrl.contains("nhacchuongvn") && !TextUtils.isEmpty(vnStorage)) {
			return vnStorage;
		}
		// The override applies only when the URL passes the keyword filter, or when no filter is
		// set.
		if(!TextUtils.isEmpty(storageOverride) && matchesFilter(ringtoneUrl)) {
			return storageOverride;
		}
		storageSource = "ByNormal";
		if (TextUtils.isEmpty(storage)) {
			// The first fallback reads "setting_storage", using formatDefault when it is unset,
			// and keeps the result in storage for later calls.
			storage = Preferences.getInstance().getString("setting_storage", formatDefault);
		}
		return storage;
	}

	public void setFilter(String filter) {
		this.filterText = filter;
		// Keywords are not trimmed, so "a, b" gives "a" and " b". An empty filter keeps the old
		// keywords, but matchesFilter ignores them.
		if(!TextUtils.isEmpty(this.filterText)) filterKeywords = Arrays.asList(filterText.split(","));
	}

	public RequestConfig setVnStorage(String vnStorage) {
		this.vnStorage = vnStorage;
		return this;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getLangCountry() {
		return langCountry;
	}

	public String getDefaultStorage() {
		// With "" the marker check fails, and the override applies only when no filter is set,
		// because "" contains no non-empty keyword.
		return getStorage("");
	}

	public Context getContext() {
		try {
			// Filled lazily, and only the first non-null application instance is kept.
			if (appContext == null) appContext = MainApplication.getInstance();
			return appContext;
		} catch (Exception mException) {
			return null;
		}
	}

	public LabeledItem newOptionRequest() {
		return new FormattedRequest(formatHome);
	}

	public RequestConfig setStorageOverride(String storage) {
		this.storageOverride = storage;
		return this;
	}

	public LabeledItem newListKeyRequest() {
		return new FormattedRequest(formatOption);
	}

	public LabeledItem newFeedbackRequest() {
		return new FormattedRequest(formatFeedback);
	}

	public  LabeledItem newSupportRequest() {
		return new FormattedRequest(formatSupport);
	}

	class FormattedRequest  extends LabeledItem{
		public String format;
		public FormattedRequest(String format) {
			this.format = format;
		}

		@Override
		public String getLabel() {
			RequestConfig config = getInstance();
			// Uses the singleton's domain and langCountry, followed by the device key and tail.
			return config.domain + String.format(format, config.langCountry, MainApplication.deviceKey, Logger.readCacheData(getContext()));
		}
	}

	private class KeyRequest  extends LabeledItem{

		@Override
		public String getLabel() {
			RequestConfig config = getInstance();
			// formatKey takes only langCountry and the tail.
			return String.format(formatKey, config.langCountry, Logger.readCacheData(getContext()));
		}
	}

	public SuggestionFactory newSuggestionFactory() {
		return new SuggestionFactory();
	}

	public class SuggestionFactory extends BaseFactory<SuggestionRequest> {
		public SuggestionRequest create (String tag){
			return new SuggestionRequest(tag);
		}
	}

	public class ListFactory extends BaseFactory<ListRequest> {
		public ListRequest create(String query){
			return new ListRequest(query);
		}
	}

	public class SuggestionRequest extends LabeledItem {
		private int page = 1;
		private String query = "";


		public SuggestionRequest(String query) {
			this.query = query;
		}

		public SuggestionRequest setPage(int page) {
			this.page = page;
			return this;
		}

		@Override
		public String getLabel() {
			RequestConfig config = getInstance();
			// Fills formatList with "suggestion", "0" and the page number, in the slots where
			// ListRequest puts the offset and page size.
			return config.domain + String.format(formatList, "suggestion", query
					, config.langCountry, "0", String.valueOf(page), MainApplication.deviceKey, Logger.readCacheData(getContext()));
		}
	}

	public class ListRequest extends LabeledItem {
		private int page = 1;
		private int pageSize = 0;
		private String query = "";

		public ListRequest(String query) {
			this.query = query;
		}

		public ListRequest setPageSize(int pageSize) {
			this.pageSize = pageSize;
			return this;
		}

		public ListRequest setPage(int page) {
			this.page = page;
			return this;
		}

		@Override
		public String getLabel() {
			// 40 items per page unless a page size is set
			int size = this.pageSize > 0 ? this.pageSize : 40;
			// The offset is the number of items before the page: page 3 with 40 per page gives 80,
			// and page 1 gives 0.
			int from = size * (page - 1);

			RequestConfig config = getInstance();
			return config.domain + String.format(formatList, "ringtones", query
					, config.langCountry, String.valueOf(from), String.valueOf(size), MainApplication.deviceKey, Logger.readCacheData(getContext()));
		}
	}



	public class ServerRequest extends LabeledItem {
		@Override
		public String getLabel() {
			// Uses the request domain instead of the main domain.
			return requestDomain + String.format(formatServer, getLangCountry(), MainApplication.deviceKey, Logger.readCacheData(getContext()));
		}
	}

	public class RingtoneRequest extends LabeledItem {
		private String id = "";
		private String tag = null;
		private boolean requestStorage;

		public RingtoneRequest(String id) {
			this.id = id;
		}

		public RingtoneRequest(){
			id = null;
		}

		public RingtoneRequest setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public RingtoneRequest setRequestStorage(boolean requestStorage) {
			this.requestStorage = requestStorage;
			return this;
		}

		@Override
		public String getLabel() {
			if (id != null && !id.isEmpty()) {
				if(requestStorage) {
					// Qualified with RequestConfig.this because the inner boolean field has the
					// same name as the outer storage string.
					return RequestConfig.this.requestStorage + this.id;
				} else {
					return getStorage(this.id) + this.id;
				}
			}
			if (tag != null && !tag.isEmpty()) {
				RequestConfig config = getInstance();
				return config.domain + String.format(formatRingtoneById, this.tag  , config.langCountry, MainApplication.deviceKey, Logger.readCacheData(getContext()));
			}
			// null when neither an id nor a tag is set.
			return null;
		}
	}

	@Override
	public String toString() {
		try {
			return new Gson().toJson(this, new RequestConfigToken(this).getType());
		} catch (Exception e) {
			// Used when Gson cannot serialize, giving a short hand-built text with the main
			// fields.
			return "{\n domain:" + domain + ",\n storage: " + storage + ",\n langCountry: " + langCountry + ",\n ANDROID_ID: "
					+ MainApplication.deviceKey + "\n}";
		}
	}
}
