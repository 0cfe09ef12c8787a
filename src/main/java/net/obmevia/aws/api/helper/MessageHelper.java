/*
 * Reads and writes message entries in a schema-based entry store. Each method turns string
 * arguments into typed values, has MessageSchema render a JSON payload, and hands it to the shared
 * ChameleonDbApi field. The field is set in the constructor. Each method rebuilds it from the
 * ApiConfig only if it is null. Results come back as the raw HashMap from the API.
 */
package net.obmevia.aws.api.helper;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ChameleonDbApi;
import net.obmevia.aws.api.entity.MessageSchema;

public class MessageHelper {

	public static final String TAG = "MessageHelper";
	ChameleonDbApi chameleonDbApi;
	String chameleondburi;
	ArrayList actionList = new ArrayList();

	/**
	 * The ssl flag and URL are used only here; the lazy rebuilds in the methods use
	 * apiConfig.chameleonDB and apiConfig.isPrivate instead.
	 */
	public MessageHelper(String chameleondburl, boolean ssl, String userid) {
		super();
		this.chameleondburi = chameleondburl;
		this.chameleonDbApi = new ChameleonDbApi(this.chameleondburi, ssl, userid);
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any case, so any other value, including
	 * null, means false. Integer.parseInt throws NumberFormatException on a non-numeric or null
	 * type. The schema is keyed by sender, while apiConfig.userid goes into the payload
	 * separately. The payload is logged at debug level before it is sent.
	 */
	public HashMap add(ApiConfig apiConfig, String messageId, String receiver,
			String isRead, String body, String type, String isJoined,
			String sender, String extra) throws IOException {

		if (this.chameleonDbApi == null)
			this.chameleonDbApi = new ChameleonDbApi(apiConfig.chameleonDB,
					apiConfig.isPrivate, apiConfig.userid);
		MessageSchema messageSchema = new MessageSchema(sender);

		boolean isReadBool = Boolean.parseBoolean(isRead);
		boolean isJoinedBool = Boolean.parseBoolean(isJoined);
		int typeInt = Integer.parseInt(type);

		String payload = messageSchema.getAddMessagePayloadJSon(messageId,
				receiver, body, isReadBool, typeInt, isJoinedBool, apiConfig.userid, extra);
		Log.d("Add message payload", payload);
		HashMap result = null;
		result = this.chameleonDbApi.entryAdd(apiConfig, payload);

		return result;
	}

	public HashMap createEntrySchema(ApiConfig apiConfig) throws IOException {
		if (this.chameleonDbApi == null) {
			this.chameleonDbApi = new ChameleonDbApi(apiConfig.chameleonDB,
					apiConfig.isPrivate, apiConfig.userid);
		}
		// The returned token is discarded; the call only runs before the payload is built.
		apiConfig.getToken();
		MessageSchema messageSchema = new MessageSchema(apiConfig.userid);
		HashMap result = null;
		String schemaString = messageSchema.getCreateEntrySchemaStringAsJSon();
		result = this.chameleonDbApi.entryCreateSchema(apiConfig, schemaString);
		return result;
	}

	/**
	 * attributeVersion must parse as an int or the method throws. A bad userCount is swallowed and
	 * leaves userCountInt null. Blank name or value entries are skipped, so ("read", "true") gives
	 * ["read", true], and ("", "") gives an empty list. The payload goes through entryUpdate, not
	 * entryDelete.
	 */
	public HashMap deleteEntryAttributes(ApiConfig apiConfig, String messageId,
			String isJoined, String attributeName, String attributeVersion,
			String attributeValue, String userCount) throws IOException {
		if (this.chameleonDbApi == null) {
			this.chameleonDbApi = new ChameleonDbApi(apiConfig.chameleonDB,
					apiConfig.isPrivate, apiConfig.userid);
		}
		apiConfig.getToken();
		MessageSchema messageSchema = new MessageSchema(apiConfig.userid);
		HashMap result = null;

		boolean isJoinedBool = Boolean.parseBoolean(isJoined);
		int attributeVersionInt = Integer.parseInt(attributeVersion);
		Integer userCountInt = null;
		try {
			userCountInt = Integer.parseInt(userCount);
		} catch (Exception e) {

		}
		ArrayList deleteAttributes = new ArrayList();
		if (attributeName != null && attributeName.trim().length() > 0)
			deleteAttributes.add(attributeName);
		if (attributeValue != null && attributeValue.trim().length() > 0)
			deleteAttributes.add(Boolean.parseBoolean(attributeValue));

		String schemaString = messageSchema.getDeleteEntryAttributesStringAsJSon(
				messageId, isJoinedBool, attributeVersionInt, deleteAttributes,
				userCountInt);
		result = this.chameleonDbApi.entryUpdate(apiConfig, schemaString);
		return result;
	}

	/**
	 * Fetches one entry by id; the schema builds the lookup payload and entryGetEntry sends it.
	 */
	public HashMap queryEntry(ApiConfig apiConfig, String messageId)
			throws IOException {
		if (this.chameleonDbApi == null) {
			this.chameleonDbApi = new ChameleonDbApi(apiConfig.chameleonDB,
					apiConfig.isPrivate, apiConfig.userid);
		}
		apiConfig.getToken();
		MessageSchema messageSchema = new MessageSchema(apiConfig.userid);
		HashMap result = null;

		String schemaString = messageSchema.getGetEntryStringAsJSon(messageId);
		result = this.chameleonDbApi.entryGetEntry(apiConfig, schemaString);
		return result;
	}

	public HashMap queryList(ApiConfig apiConfig, String... messageIds) throws IOException {
		if (this.chameleonDbApi == null) {
			this.chameleonDbApi = new ChameleonDbApi(apiConfig.chameleonDB,
					apiConfig.isPrivate, apiConfig.userid);
		}
		apiConfig.getToken();
		MessageSchema messageSchema = new MessageSchema(apiConfig.userid);
		HashMap result = null;
		// The query settings are constants here. The ids go to entryQuery separately, and calling
		// with no ids passes an empty array.
		String schemaString = messageSchema.getQueryStringAsJSon(500,
				"LastModified", true, 0);
		result = this.chameleonDbApi.entryQuery(apiConfig, schemaString,
				messageIds);
		return result;
	}

	public HashMap remove(ApiConfig apiConfig, String messageId)
			throws IOException {

		if (this.chameleonDbApi == null) {
			this.chameleonDbApi = new ChameleonDbApi(apiConfig.chameleonDB,
					apiConfig.isPrivate, apiConfig.userid);
		}
		apiConfig.getToken();
		MessageSchema messageSchema = new MessageSchema(apiConfig.userid);
		HashMap result = null;
		// Deletes by message id under a schema keyed by the config's user, unlike removeMessage,
		// which keys by receiver.
		String payload = messageSchema.getDeleteEntryStringAsJSon(messageId);
		result = this.chameleonDbApi.entryDelete(apiConfig, payload);
		return result;
	}

	public HashMap removeMessage(ApiConfig apiConfig, String receiver, String messageId,
			boolean isReceiver, String extra) throws IOException {
		if (this.chameleonDbApi == null)
			this.chameleonDbApi = new ChameleonDbApi(apiConfig.chameleonDB,
					apiConfig.isPrivate, apiConfig.userid);
		// The receiver flag travels to the schema as the string "1" or "0" rather than as a
		// boolean.
		String boolString = "0";
		if (isReceiver)
			boolString = "1";
		MessageSchema messageSchema = new MessageSchema(receiver, boolString,
				extra);
		HashMap result = null;
		String payload = messageSchema.getDeleteEntryInfoStringAsJSon(messageId);
		result = this.chameleonDbApi.entryDelete(apiConfig, payload);
		return result;
	}

	/**
	 * A non-numeric itemVersion is logged and leaves the version null instead of failing. nv holds
	 * only the fields actually given: parentId "" with isReaded "true" gives {read=true}, and both
	 * blank gives an empty map.
	 */
	public HashMap update(ApiConfig apiConfig, String messageId, String parentId,
			String isReaded, String itemVersion) throws IOException {
		if (this.chameleonDbApi == null)
			this.chameleonDbApi = new ChameleonDbApi(apiConfig.chameleonDB,
					apiConfig.isPrivate, apiConfig.userid);
		Integer i = null;
		try {
			i = Integer.parseInt(itemVersion);
		} catch (Exception e) {
			Log.e(TAG, "convert format error");
		}
		HashMap nv = new HashMap();
		if (parentId != null && parentId.trim().length() > 0)
			nv.put("parentId", parentId);

		if (isReaded != null && isReaded.trim().length() > 0)
			nv.put("read", Boolean.parseBoolean(isReaded));

		MessageSchema messageSchema = new MessageSchema(apiConfig.userid);
		HashMap result = null;
		String payload = messageSchema.getUpdateEntryStringAsJSon(messageId, nv, i);

		result = this.chameleonDbApi.entryUpdate(apiConfig, payload);
		return result;
	}
}
