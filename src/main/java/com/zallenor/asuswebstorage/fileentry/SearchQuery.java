/*
 * Holds a saved search as five optional parts (keyword, file type codes, date range, size range,
 * sort order) that travel as one "?"-separated string. toString writes each part, using "-" for a
 * blank one, and the string constructor splits it back, so each "-" becomes null. getExtensions
 * turns the comma-separated type codes into a space-separated list of extensions taken from fixed
 * groups.
 */
package com.zallenor.asuswebstorage.fileentry;

public class SearchQuery
{
  /**
   * Each group starts with a space so that appended groups stay separated; the index in this array
   * is the type code.
   */
  private static final String extensionGroups[] = new String[] {
    // search within TEXT documents
    " html htm xml xls xlsm ppt doc xlsx pptx docx odt ods odp pdf epub rtf txt",

    // group: search within IMAGE documents
    " jpg gif png jpeg bmp",

    // group: search within VIDEO documents
    " avi mp4 mpeg mpg m4v mov mkv vob vcd svcd rm rmvb divx wmv 3gp 3gpp flv",

    // group: search within AUDIO documents
    " mp3 aac 3gpp amr"
  };

  private String keyword;
  private String typeCodes;
  private String dateRange;
  private String sizeRange;
  private String sortOrder;
  
  public SearchQuery() {}

  public SearchQuery(String saved)
  {
    // The "?" is escaped because split takes a regex; the trailing empty piece after the final "?"
    // is dropped by split.
    String[] parts = saved.split("\\?");
    keyword = partAt(parts, 0);
    typeCodes = partAt(parts, 1);
    dateRange = partAt(parts, 2);
    sizeRange = partAt(parts, 3);
    sortOrder = partAt(parts, 4);
  }

  private StringBuffer appendPart(StringBuffer buff, String str)
  {
    // Null or blank parts become "-"; for example keyword "cat" and types "1,3" alone give
    // "cat?1,3?-?-?-?".
    buff.append((str == null || str.trim().length() <= 0) ? "-" : str.trim());
    buff.append("?");
    return buff;
  }

  /**
   * Example: "1,3" gives " jpg gif png jpeg bmp mp3 aac 3gpp amr". Codes that are non-numeric,
   * negative or past the last group are skipped, and null input returns null.
   */
  private static String extensionsOf(String codes)
  {
    if (codes == null)
      return null;

    StringBuilder exts = new StringBuilder();
    String[] segs = codes.split(",");
    if (segs.length > 0)
    {
      for (String id: segs)
      {
        try 
        {
          int iid = Integer.parseInt(id);
          if (iid < extensionGroups.length)
            exts.append(extensionGroups[iid]);
        }
        catch (Exception ex) { /* don't care */ }
      }
    }

    return exts.toString();
  }

  /**
   * Returns null for a missing index, an empty piece or the "-" marker, so an absent part reads
   * back as null.
   */
  private static String partAt(String[] parts, int idx)
  {
    try 
    {
      if (parts != null)
      {
        String part = parts[idx];
        if (part == null)
          part = "";
        if (part.length() > 0)
          return "-".equals(part) ? null : part;
      }
    }
    catch (IndexOutOfBoundsException ex) { /* do nothing */ }
    return null;
  }

  @Override
  public String toString()
  {
    StringBuffer ret = new StringBuffer();
    appendPart(ret, keyword);
    appendPart(ret, typeCodes);
    appendPart(ret, dateRange);
    appendPart(ret, sizeRange);
    appendPart(ret, sortOrder);
    return ret.toString();
  }

  public String getTypeCodes()
  {
    return typeCodes;
  }

  public String getKeyword() 
  {
    return keyword;
  }

  public String getExtensions() 
  {
    return extensionsOf(typeCodes);
  }

  public String getSizeRange()
  {
    return sizeRange;
  }

  public String getDateRange()
  {
    return dateRange;
  }
  
  public String getSortOrder()
  {
    return sortOrder;
  }

  public void setDateRange(String dateRange) {
	  this.dateRange = dateRange;
  }

  public void setSortOrder(String sortOrder) {
	  this.sortOrder = sortOrder;		  
  }
}
