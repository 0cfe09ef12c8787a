package com.zallenor.asuswebstorage.fileentry;

import util.codec.TokenDecoder;

/**
 * Holds the fields decoded from a share key token plus the path that follows the first ':' in the
 * key.
 */
public class ShareKey{

	private long id = -999;
	private FileEntry.EntryType type = FileEntry.EntryType.ShareCollection;
	private int mode = -1;
	
	private String name = null;
	private String path = "";
	
	// Non-blank parts are written trimmed; every part is followed by a ':' separator and blank parts are written empty
	private StringBuffer appendPart(StringBuffer buffer,String part){
		if(null!=part && part.trim().length()>0){
			part = part.trim() + ":";
		}else{
			part = ":";
		}
		buffer.append(part);
		return buffer;
	}
	
	/**
	 * Returns null, never an empty string, when the array is null, the index is past its end or
	 * the piece is empty.
	 */
	private static String part(String[] pair,int index){
		try {
			if(null!=pair){
				String part = pair[index];
				part = (part==null)?"":part; 
				return part.length()>0? part : null;
			}else{
				return null;
			}
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}
	
	public ShareKey(){
		
	}
	
	/**
	 * A key such as "abc:docs" gives name "abc" and path "docs". With no second piece the path is
	 * null. Decoding runs at once, so the name must be a parsable token.
	 */
	public ShareKey(String key){
		this.source = key;
		String[] spareKeyPair = this.source.split(":");
		this.name = part(spareKeyPair, 0);
		this.path = part(spareKeyPair,1);
		this.decode();
	}
	

	public int getMode() {
		return mode;
	}

	public String getPath() {
		return path;
	}

	public long getId() {
		return id;
	}

	public FileEntry.EntryType getType() {
		return type;
	}

	public String getName() {
		return name;
	}
	
	// The token holds the entry id, the share mode and the entry type code
	public void decode(){
		// Indexes 0 to 2 are read, so the parsed array needs at least three values.
		Long[] spareKey = TokenDecoder.parse(this.name);
		this.mode = spareKey[1].intValue();
		this.id = spareKey[0].longValue();
		this.type = FileEntry.EntryType.fromCode(spareKey[2].intValue());
	}
	
	private String source = null;

	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		appendPart(sb, this.name);
		appendPart(sb, this.path);	
		// Only the separator between the two parts is kept: "abc:docs", as the constructor reads it.
		return sb.substring(0, sb.length() - 1);
	}
	
}
