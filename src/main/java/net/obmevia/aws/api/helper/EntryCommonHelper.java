/*
 * Wraps a ChameleonDbApi for entries described by EntryCommentSchema. Each public method first
 * makes sure a client exists and calls config.getToken(). It then builds a schema from the app
 * key, table name and schema version, turns it into a JSON string and sends that string to the
 * matching client call, returning the client's HashMap. add and update stamp the config user id as
 * author.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ChameleonDbApi;
import net.obmevia.aws.api.entity.EntryCommentSchema;

public class EntryCommonHelper {
	ArrayList actionList = new ArrayList();
	/**
	 * Produces a 17-digit stamp (4 year, 2 each for month, day, hour, minute and second, 3 for
	 * milliseconds) with no separators; SimpleDateFormat is not thread-safe, so one helper shared
	 * across threads shares this formatter.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
	String chameleondburi;
	ChameleonDbApi chameleonDbApi;
	
	public EntryCommonHelper(String chameleondburi,boolean isPro, String userid) {
		this.chameleondburi = chameleondburi;
		// isPro fills the client's second argument; the per-method fallbacks put config.isPrivate
		// there instead.
		this.chameleonDbApi = new ChameleonDbApi(this.chameleondburi,isPro, userid);	
	}
	
	public HashMap add(ApiConfig config,String appKey, String entryKey, String tableName, String schemaVersion, String msg) throws IOException
	{
		// Fallback only: the constructor already sets the field, so this branch runs only if
		// something set it to null.
		if(this.chameleonDbApi==null)
			this.chameleonDbApi = new ChameleonDbApi(config.chameleonDB,config.isPrivate, config.userid);
		String author = config.userid;
		// The returned token is not used here; ChameleonDbApi receives the whole config instead.
		config.getToken();
		EntryCommentSchema schema = new EntryCommentSchema(tableName, schemaVersion, appKey);
		// One reading feeds both the formatted stamp and the raw millisecond value, so the two
		// always agree.
		long systime =new Date().getTime();
		String entryString = schema.getPutEntryStringAsJSon(author,entryKey, msg, sdf.format(systime),systime);
		HashMap rlt = chameleonDbApi.entryAdd(config, entryString);
		return rlt;
	}
	
	public HashMap createEntrySchema(ApiConfig config, String appKey, String tableName, String schemaVersion) throws IOException
	{
		if(this.chameleonDbApi==null)
			this.chameleonDbApi = new ChameleonDbApi(config.chameleonDB,config.isPrivate, config.userid);
		config.getToken();
		EntryCommentSchema schema = new EntryCommentSchema(appKey, tableName, schemaVersion);
		String entryString = schema.getCreateEntrySchemaStringAsJSon();
		HashMap rlt =chameleonDbApi.entryCreateSchema(config, entryString);
		return rlt;
	}
	
	public HashMap deleteEntryAttributes(ApiConfig config,String extraAuthor,String tableName,String schemaVersion,
			String appKey,String entryKey,String version) throws IOException
	{
		if(this.chameleonDbApi==null)
			this.chameleonDbApi = new ChameleonDbApi(config.chameleonDB,config.isPrivate, config.userid);
		String author = config.userid;
		config.getToken();
		Integer versionI = null;
		
		EntryCommentSchema schema = new EntryCommentSchema(tableName,schemaVersion,appKey);
		// A null or non-numeric version leaves versionI null instead of throwing; "3" gives 3,
		// "v3" gives null.
		try{ versionI = Integer.parseInt(version); } catch(Exception ex) {}
		ArrayList list = new ArrayList();
		// The extra author goes first and the config user id second, skipping blank or null
		// values, so the list holds zero, one or two ids, possibly the same id twice.
		if(extraAuthor!=null&&extraAuthor.trim().length()>0)
			list.add(extraAuthor);
		if(author!=null&&author.trim().length()>0)
			list.add(author);
		String entryString = schema.getDeleteEntryAttributesStringAsJSon(entryKey,list,versionI);
		// Attribute deletion is sent as an update, not through entryDelete.
		HashMap rlt = chameleonDbApi.entryUpdate(config, entryString);
		return rlt;
	}	
	
	public HashMap queryEntry(ApiConfig config,String appKey, String tableName,String schemaVersion,String entryKey) throws IOException
	{
		if(this.chameleonDbApi==null)
		this.chameleonDbApi = new ChameleonDbApi(config.chameleonDB,config.isPrivate, config.userid);
		config.getToken();
		EntryCommentSchema schema = new EntryCommentSchema(appKey, tableName, schemaVersion);
		String entryString = schema.getGetEntryStringAsJSon(entryKey);
		HashMap rlt = chameleonDbApi.entryGetEntry(config, entryString);
		return rlt;
	}
	
	public HashMap queryList(ApiConfig config,String appKey, String tableName,String schemaVersion,String ...receiverUids) throws IOException
	{
		if(this.chameleonDbApi==null)
		this.chameleonDbApi = new ChameleonDbApi(config.chameleonDB,config.isPrivate, config.userid);
		config.getToken();
		EntryCommentSchema schema = new EntryCommentSchema(appKey, tableName, schemaVersion);
		// The query settings are fixed: 500, "datetime", false and 0 are passed whatever the
		// caller wants.
		String entryString = schema.getQueryStringAsJSon(500, "datetime", false,0);
		// With no receiver ids given, the varargs array is empty, not null.
		HashMap rlt = chameleonDbApi.entryQuery(config, entryString, receiverUids);
		return rlt;
	}
	
	public HashMap remove(ApiConfig config,String appKey,String tableName,String schemaVersion,String entryKey) throws IOException
	{
		if(this.chameleonDbApi==null)
		this.chameleonDbApi = new ChameleonDbApi(config.chameleonDB,config.isPrivate, config.userid);
		config.getToken();
		EntryCommentSchema schema = new EntryCommentSchema(tableName, schemaVersion, appKey);
		String entryString = schema.getDeleteEntryStringAsJSon(entryKey);
		HashMap rlt = chameleonDbApi.entryDelete(config, entryString);
		return rlt;
	}
	
	public HashMap update(ApiConfig config,String appKey,String tableName,String schemaVersion,String entryKey,String msg,String version) throws IOException
	{
		if(this.chameleonDbApi==null)
			this.chameleonDbApi = new ChameleonDbApi(config.chameleonDB,config.isPrivate, config.userid);
		String author = config.userid;
		config.getToken();
		Integer versionI = null;
		EntryCommentSchema schema = new EntryCommentSchema(tableName, schemaVersion, appKey);
		try{ versionI = Integer.parseInt(version); } catch(Exception ex) {}
		HashMap objMap = new HashMap();
		// Only a non-blank msg and author are put in the map, so an all-blank update sends an
		// empty field map.
		if(msg!=null&&msg.trim().length()>0)
			objMap.put("msg", msg);
		if(author!=null&&author.trim().length()>0)
			objMap.put("author", author);
		String entryString = schema.getUpdateEntryStringAsJSon(entryKey, objMap, versionI);
		HashMap rlt = chameleonDbApi.entryUpdate(config, entryString);
		return rlt;
	}

}
