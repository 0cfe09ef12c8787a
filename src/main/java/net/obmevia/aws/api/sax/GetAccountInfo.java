/*
 * Builds a GetAccountInfoResponse from an account-info XML reply. endElement copies trimmed
 * element text into plain response fields, into the response's current PackageInfo and, while a
 * teaminfo section is open, into its TeamInfo. startElement creates those two objects at their
 * start tags and reads the featurelist from attributes. Inside that list, feature and property
 * elements are told apart by their name attribute, and many properties are taken only if their
 * feature's flag was already set to 1 earlier in document order. Three boolean flags track which
 * section is open.
 */
package net.obmevia.aws.api.sax;

import util.bytes.Base64Util;

import java.io.UnsupportedEncodingException;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAccountInfoResponse;
import net.obmevia.aws.api.entity.PackageInfo;
import net.obmevia.aws.api.entity.TeamInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetAccountInfo extends BaseSaxHandler {
	/**
	 * The single result object filled by every callback; its PackageInfo and TeamInfo are replaced
	 * with fresh instances at each package and teaminfo start tag.
	 */
	private GetAccountInfoResponse response = new GetAccountInfoResponse();
	
	/**
	 * Set between the teaminfo start and end tags; the commercialid and isadministrator branches
	 * fire only while it is true.
	 */
	boolean isTeamInfo = false;
	/**
	 * True from the featurelist start tag to its end tag. Every feature and property branch in
	 * startElement requires it, so those elements are ignored outside a featurelist.
	 */
	boolean isFeatureList = false;
	/**
	 * Armed when a Download_and_Open feature arrives with enable 1, and cleared once a whiteList
	 * property has been read, so at most one whitelist value is taken after each such feature.
	 */
	boolean isDownloadWhiteList=false;

	private String b64decode(String b64) {
		try {
			return new String(Base64Util.decode(b64), "UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		
		return "";
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		// This check runs ahead of the tag chain and on its own, so the featurelist end tag always
		// clears the flag even though no branch below names it.
		if (isFeatureList && localName.equalsIgnoreCase("featurelist")) {
			isFeatureList = false;
		}
		
		if (localName.equalsIgnoreCase("status")) {
			// The value stays at -999 when the status text is not an integer. For example, a body
			// of "ok" yields -999 because the exception is printed and swallowed, whereas the
			// other numeric fields here let their NumberFormatException leave endElement.
			int status = -999;
			try {
				status = Integer.parseInt(builder.toString().trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			response.setStatus(status);
		} else if (localName.equalsIgnoreCase("account")) {
			response.setAccount(builder.toString().trim());
			
		} else if (localName.equalsIgnoreCase("email")) {
			response.setEmail(builder.toString().trim());
			
		} else if (localName.equalsIgnoreCase("regyear")) {
			response.setRegyear(builder.toString().trim());
			
		} else if (localName.equalsIgnoreCase("language")) {
			response.setLanguage(builder.toString().trim());
			
		} else if (localName.equalsIgnoreCase("activateddate")) {
			response.setActivateddate(builder.toString().trim());
			
		} else if (localName.equalsIgnoreCase("credential")) {
			response.setCredential(builder.toString().trim());
			
		} else if (localName.equalsIgnoreCase("credentialstate")) {
			response.setCredentialstate(builder.toString().trim());
			
		} else if (localName.equalsIgnoreCase("nickname")) {
			response.setNickName(builder.toString().trim());
		} else if (localName.equalsIgnoreCase("avatarid")) {
			response.setAvatarid(builder.toString().trim());
		} else if (localName.equalsIgnoreCase("sourcetype")) {
			response.setSourcetype(builder.toString().trim());
		} else if (localName.equalsIgnoreCase("pwdexpiredtime")) {
			// Long.parseLong throws on empty or non-numeric text and the exception propagates;
			// usedcapacity, freecapacity, diskfreespace and homecloudusedspacemb follow the same
			// rule.
			response.setPwdexpiredtime(Long.parseLong(builder.toString().trim()));
		} else if (localName.equalsIgnoreCase("id")) {
			// id, display, capacity, maxfilesize, sharegroup and expire go into the response's
			// current PackageInfo whatever element encloses them. They land in the instance
			// created at the most recent package start tag.
			response.getPackageinfo().setId(builder.toString().trim());
			
		} else if (localName.equalsIgnoreCase("display")) {
			response.getPackageinfo().setDisplay(builder.toString().trim());
			
		} else if (localName.equalsIgnoreCase("capacity")) {
			response.getPackageinfo().setCapacity(builder.toString().trim());
			
		} else if (localName.equalsIgnoreCase("maxfilesize")) {
			response.getPackageinfo().setMaxfilesize(builder.toString().trim());
			
		} else if (localName.equalsIgnoreCase("sharegroup")) {
			response.getPackageinfo().setSharegroup(Integer.parseInt(builder.toString().trim()));
			
		} else if (localName.equalsIgnoreCase("expire")) {
			response.getPackageinfo().setExpire(builder.toString().trim());
			
		} else if (localName.equalsIgnoreCase("usedcapacity")) {
			response.setUsedcapacity(Long.parseLong(builder.toString().trim()));
			
		} else if (localName.equalsIgnoreCase("freecapacity")) {
			response.setFreecapacity(Long.parseLong(builder.toString().trim()));
			
		} else if (localName.equalsIgnoreCase("packageattrs")) {
			response.setPackageattrs(builder.toString().trim());
			
		} else if (isTeamInfo && localName.equalsIgnoreCase("commercialid")) {
			response.getTeamInfo().setCommercialid(builder.toString().trim());
			
		} else if (isTeamInfo && localName.equalsIgnoreCase("isadministrator")) {
			response.getTeamInfo().setIsAdministrator(Integer.parseInt(builder.toString().trim()));
			
		} else if (isTeamInfo && localName.equalsIgnoreCase("nickname") ||
							 isTeamInfo && localName.equalsIgnoreCase("avatarurl")) {
			response.getTeamInfo().setNickName(builder.toString().trim());
			
		} else if (isTeamInfo && localName.equalsIgnoreCase("teaminfo")) {
			// Closing teaminfo ends the team section, so commercialid or isadministrator elements
			// that come later are no longer routed to TeamInfo.
			isTeamInfo = false;
			
		} else if (localName.equalsIgnoreCase("diskfreespace")){
		    response.setDiskFreeSpace(Long.parseLong(builder.toString().trim()));
		} else if (localName.equalsIgnoreCase("homecloudusedspacemb")){
		    response.setHomecloudusedspacemb(Long.parseLong(builder.toString().trim()));
		}

		//reset builder
		builder.setLength(0);
	}

	@Override
	public ApiResponse getResponse() {
		return this.response;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// A package start tag replaces the PackageInfo and discards what it held, including
		// feature settings if a featurelist was read earlier.
		if (localName.equalsIgnoreCase("package")) {
			response.setPackageinfo(new PackageInfo());
			
		} else if (localName.equalsIgnoreCase("teaminfo")) {
			isTeamInfo = true;
			response.setTeamInfo(new TeamInfo());
			
		} else if (localName.equalsIgnoreCase("featurelist")) {
			// Opens the feature-list section. From here, each feature or property element is
			// matched by its name attribute, ignoring case, and the first matching branch in this
			// chain wins.
			isFeatureList = true;
			
		} else if (isFeatureList 											 && 
							 localName.equalsIgnoreCase("property") &&
							 attributes.getValue("name").equalsIgnoreCase("BlockFreeAccFirstGate")) {
			
			// Gate values come from the value attribute with no enclosing feature check.
			// Integer.valueOf throws NumberFormatException on a missing or non-numeric value, as
			// do the numeric attribute reads below. Each branch compares
			// attributes.getValue("name") directly, so any feature-list element that reaches such
			// a check needs a name attribute.
			response.getPackageinfo()
				.setMearBlockFreeAccFirstGate(
					Integer.valueOf(attributes.getValue("value")));
			
		} else if (isFeatureList &&
							 localName.equalsIgnoreCase("property") &&
							 attributes.getValue("name").equalsIgnoreCase("BlockFreeAccAfterFGate")) {
			
			response	.getPackageinfo()
				.setMearBlockFreeAccAfterFGate(
					Integer.valueOf(attributes.getValue("value")));
			
		} else if (isFeatureList &&
							 localName.equalsIgnoreCase("feature") &&
							 attributes.getValue("name").equalsIgnoreCase("Download_and_Open")) {
			
      // The enable attribute becomes downloadAndOpen, and later Download_and_Open,
      // download_whiteList_enable and whiteList properties are read only while it stays 1. For
      // example, enable="1" stores 1 and arms isDownloadWhiteList; a following Download_and_Open
      // property with value="0" then overwrites it with 0, and the whitelist properties after it
      // are skipped.
      response  .getPackageinfo()
        .setDownloadAndOpen(
          Integer.valueOf(attributes.getValue("enable")));
      
      //判断 Download_and_Open 是否启用
      if(response.getPackageinfo().getDownloadAndOpen()==1)
      {
        isDownloadWhiteList=true;
      }
      else
      {
        isDownloadWhiteList=false;
      }      
			
		} else if (isFeatureList &&
				response.getPackageinfo().getDownloadAndOpen()==1&&
               localName.equalsIgnoreCase("property") &&
               attributes.getValue("name").equalsIgnoreCase("Download_and_Open")) {
			//当Download_and_Open为1时，判断Download_and_Open的状态 可用1 禁用0.
		
	       response.getPackageinfo()
	        .setDownloadAndOpen(
	          Integer.valueOf(attributes.getValue("value")));
		
		} else if (isFeatureList &&
				response.getPackageinfo().getDownloadAndOpen()==1&&
	               localName.equalsIgnoreCase("property") &&
	               attributes.getValue("name").equalsIgnoreCase("download_whiteList_enable")) {
						
	       response.getPackageinfo()
	        .setDownloadWhiteListEnable(
	          Integer.valueOf(attributes.getValue("value")));
		
		} else if(isDownloadWhiteList &&
					        isFeatureList &&
                response.getPackageinfo().getDownloadAndOpen()==1&&
                localName.equalsIgnoreCase("property") &&
                attributes.getValue("name").equalsIgnoreCase("whiteList")){
			
			// The whitelist string is stored as given, without any parsing.
			response.getPackageinfo()
					.setDownloadWhiteList(attributes.getValue("value"));
			
			// Disarming here means a second whiteList property is ignored until another enabled
			// Download_and_Open feature arms the flag again.
			isDownloadWhiteList=false;
			
		} else if (isFeatureList &&
				 localName.equalsIgnoreCase("feature") &&
				 attributes.getValue("name").equalsIgnoreCase("Office_Doc_Online_Edit")) {
				
				// For Office_Doc_Online_Edit only the enable value is kept; no properties are read
				// for it.
				response.getPackageinfo()
					.setOfficeDocOnlineEdit(Integer.valueOf(attributes.getValue("enable")));
				
		} else if (isFeatureList &&
				 localName.equalsIgnoreCase("feature") &&
				 attributes.getValue("name").equalsIgnoreCase("Omniapp")) {
				
				response.getPackageinfo()
					.setOmniapp(Integer.valueOf(attributes.getValue("enable")));
				
		} else if (isFeatureList &&
				response.getPackageinfo().getOmniapp()==1&&
				 localName.equalsIgnoreCase("property") &&
				 attributes.getValue("name").equalsIgnoreCase("Omniapp")) {
				
				// When the Omniapp feature was enabled with 1, an Omniapp property's value
				// overwrites that enable flag.
				response.getPackageinfo()
					.setOmniapp(Integer.valueOf(attributes.getValue("value")));
				
		}  else if (isFeatureList &&
				 localName.equalsIgnoreCase("feature") &&
				 attributes.getValue("name").equalsIgnoreCase("sps") &&
				 attributes.getValue("enable").equalsIgnoreCase("1")) {
				
				// An enabled sps feature stores the marker "R". An sps feature with any other
				// enable value matches no branch and leaves sps unchanged.
				response.getPackageinfo()
					.setSps("R");
				
		}		else if (isFeatureList &&
		                !response.getPackageinfo().getSps().equals("0") &&
		                 localName.equalsIgnoreCase("property") &&
		                 attributes.getValue("name").equalsIgnoreCase("SPS")) {
								
								// While sps is not "0", an SPS property replaces the current
								// value, and an SPSproperty property replaces it again if the
								// value so far is not blank. For example, feature enable 1 gives
								// "R", SPS value "A" gives "A", and SPSproperty value "B" gives
								// "B". getSps() is called for every feature-list element that gets
								// this far, before its name is checked, so it must not return
								// null.
								response.getPackageinfo()
									.setSps(attributes.getValue("value"));
								
		}		else if (isFeatureList &&
		    !response.getPackageinfo().getSps().equals("0") &&
				 response.getPackageinfo().getSps().trim().length()>0 &&
				 localName.equalsIgnoreCase("property") &&
				 attributes.getValue("name").equalsIgnoreCase("SPSproperty")) {
			
	        response.getPackageinfo()
	                .setSps(attributes.getValue("value"));
			
		} else if (isFeatureList &&
				 localName.equalsIgnoreCase("feature") &&
				 attributes.getValue("name").equalsIgnoreCase("Create_Public_Share")){
			
			// For Create_Public_Share only the enable value is kept.
			response .getPackageinfo()
                       .setEnableCreatePublicShare(
                               Integer.valueOf(attributes.getValue("enable")));
		} else if (isFeatureList &&
	                localName.equalsIgnoreCase("feature") &&
	                attributes.getValue("name").equalsIgnoreCase("Search")) {
		    
		    // The Search enable value gates the file_name, full_text and omnistore properties
		    // below; each is read only while that value equals 1.
		    response .getPackageinfo()
		    .setSearchEnable(
		            Integer.valueOf(attributes.getValue("enable")));
		} else if (isFeatureList &&
                   response.getPackageinfo().getSearchEnable()==1 &&
                   localName.equalsIgnoreCase("property") &&
                   attributes.getValue("name").equalsIgnoreCase("file_name")) {
		    
		    response .getPackageinfo()
		    .setSearchFileName(
		            Integer.valueOf(attributes.getValue("value")));
		}else if (isFeatureList &&
                  response.getPackageinfo().getSearchEnable()==1 &&
                  localName.equalsIgnoreCase("property") &&
                  attributes.getValue("name").equalsIgnoreCase("full_text")) {
		    
		    response .getPackageinfo()
		    .setSearchFullText(
		            Integer.valueOf(attributes.getValue("value")));
		}else if (isFeatureList &&
                  response.getPackageinfo().getSearchEnable()==1 &&
                  localName.equalsIgnoreCase("property") &&
                  attributes.getValue("name").equalsIgnoreCase("omnistore")) {
            
            response .getPackageinfo()
            .setSearchOmniStore(
                    Integer.valueOf(attributes.getValue("value")));
        }else if (isFeatureList &&
                localName.equalsIgnoreCase("feature") &&
                attributes.getValue("name").equalsIgnoreCase("PersonalPrivacyFilter") &&
                attributes.getValue("enable").equalsIgnoreCase("1")) {
            // This branch matches only when enable is "1", so it can only store 1. It then lets
            // the EnableRiskAlarm, BlockRiskDownload and Threshold properties through.
            response .getPackageinfo().setPersonalPrivacyFilter(Integer.valueOf(attributes.getValue("enable")));
        }else if (isFeatureList &&
                response.getPackageinfo().getPersonalPrivacyFilter()==1&&
                localName.equalsIgnoreCase("property") &&
                attributes.getValue("name").equalsIgnoreCase("EnableRiskAlarm")) {
            response.getPackageinfo().setEnablePrivacyRiskAlarm(
                    Integer.valueOf(attributes.getValue("value")));
        }else if (isFeatureList &&
                response.getPackageinfo().getPersonalPrivacyFilter()==1&&
                localName.equalsIgnoreCase("property") &&
                attributes.getValue("name").equalsIgnoreCase("BlockRiskDownload")) {
            response.getPackageinfo().setBlockPrivacyRiskDownload(
                    Integer.valueOf(attributes.getValue("value")));
        }else if (isFeatureList &&
                response.getPackageinfo().getPersonalPrivacyFilter()==1&&
                localName.equalsIgnoreCase("property") &&
                attributes.getValue("name").equalsIgnoreCase("Threshold")) {
            response.getPackageinfo().setPrivacyThreshold(
                    Integer.valueOf(attributes.getValue("value")));
        } else if (isFeatureList &&
                 localName.equalsIgnoreCase("feature") &&
                 attributes.getValue("name").equalsIgnoreCase("offlinepreview")) {
          // Integer.parseInt fails on bad input the same way valueOf does. A stored 1 lets the
          // collaboration_offline and filesizelimit properties through.
          response.getPackageinfo().setOfflinePreview(
            Integer.parseInt(attributes.getValue("enable")));
        } else if (isFeatureList &&
                response.getPackageinfo().getOfflinePreview()==1&&
                 localName.equalsIgnoreCase("property") &&
                 attributes.getValue("name").equalsIgnoreCase("collaboration_offline")) {
          // Both offline properties are stored only while offlinePreview is 1, so they count only
          // when they follow the enabled feature in document order.
          response.getPackageinfo().setCollaborationOffline(
            Integer.parseInt(attributes.getValue("value")));
        } else if (isFeatureList &&
                response.getPackageinfo().getOfflinePreview()==1&&
                 localName.equalsIgnoreCase("property") &&
                 attributes.getValue("name").equalsIgnoreCase("filesizelimit")) {
          response.getPackageinfo().setFilesizeLimit(
            Integer.parseInt(attributes.getValue("value")));
        }
	}
}
