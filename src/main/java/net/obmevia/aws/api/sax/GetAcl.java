/*
 * Builds a GetAclResponse from an access-list XML reply. startElement opens a new Acl at each acl
 * tag and a new Bind at each bind tag. endElement fills the open object's fields from the builder
 * text and appends the object to the response list at its closing tag. Contributor and teamMember
 * values are read only inside an entitymode element of an acl, and text outside acl and bind sets
 * top-level fields. Repeated surrogates elements collect into one list.
 */
package net.obmevia.aws.api.sax;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Bind;
import net.obmevia.aws.api.entity.GetAclResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetAcl extends BaseSaxHandler {
	/**
	 * The Bind and Acl being filled. Each is replaced at its start tag and appended to the
	 * response at its end tag.
	 */
	Bind bind ;
	Acl nowAcl;
	/**
	 * Created on the first surrogates element and kept for the whole parse. Each such element
	 * appends one trimmed string, and the list is set on the response again after every append.
	 */
	ArrayList<String> surrogates;
	GetAclResponse response    = new GetAclResponse();
	
	/**
	 * isAcl and isBind select which object receives the text. isEntityMode limits contributor and
	 * teamMember to text inside entitymode.
	 */
	boolean isAcl        = false;
	boolean isEntityMode = false;
	boolean isBind       = false;
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		// Acl fields are checked first, then bind fields; only text outside both reaches the
		// top-level fields.
		if (isAcl) {
			if (localName.equalsIgnoreCase("shareforuserid")) {
				nowAcl.shareForUserid = builder.toString().trim();
				
			} else if (localName.equalsIgnoreCase("privilege")) {
				nowAcl.privilege      = builder.toString().trim();
				
			} else if (localName.equalsIgnoreCase("entitymode")) {
				isEntityMode = false;
				
			} else if (isEntityMode &&
								 localName.equalsIgnoreCase("contributor")) {
				nowAcl.entityModeContributor = builder.toString().trim();
				
			} else if (isEntityMode &&
								 localName.equalsIgnoreCase("teamMember")) {
				nowAcl.entityModeTeamMember = builder.toString().trim();
				
			} else if (localName.equalsIgnoreCase("sharefordisplayname")) {
				nowAcl.shareForDisplayName = builder.toString().trim();
				
			} else if (localName.equalsIgnoreCase("shareforNickname")) {
				nowAcl.shareForNickName = builder.toString().trim();
				
			} else if (localName.equalsIgnoreCase("shareforAvatarID")) {
         nowAcl.shareForAvatarID = builder.toString().trim();
         
			} else if (localName.equalsIgnoreCase("acl")) {
				isAcl = false;
				
				// Takes the response's list, or a new one if it is null, appends the finished Acl
				// and stores the list back. Two acl elements therefore give a list of two, in
				// document order.
				ArrayList<Acl> aclList = response.getAcls();
				if (aclList == null) {
					aclList = new ArrayList<Acl>();
				}
				aclList.add(nowAcl);
				
				response.setAcls(aclList);
			}
		} else if (isBind) {
			if (localName.equalsIgnoreCase("bind")) {
				isBind = false;
				
				ArrayList<Bind> bindlist = response.getBind();
				if (bindlist == null) {
					bindlist  = new ArrayList<Bind>();
				}
				bindlist.add(bind);
				response.setBind(bindlist);
			} else if(localName.equalsIgnoreCase("fileext")) {
				bind.setExt(builder.toString().trim());
			} else if(localName.equalsIgnoreCase("ispositive")) {
				// Only the exact text "1" gives true; "0", "true" or empty text give false.
				boolean i=builder.toString().trim().equals("1")?true:false;
				bind.setIspositive(i);
			} 
		} else {
			if (localName.equalsIgnoreCase("status")) {
				// status, ispasswordneeded and isgroupaware are parsed as int, and folderquota and
				// filesizelimit as long. Non-numeric text throws NumberFormatException out of
				// endElement.
				response.setStatus(Integer.parseInt(builder.toString().trim()));
			} else if (localName.equalsIgnoreCase("logmessage")){
				response.setLogmessage(builder.toString().trim());
			} else if (localName.equalsIgnoreCase("scrip")) {
				response.setScrip(builder.toString().trim());
				
			} else if (localName.equalsIgnoreCase("sharecode")) {
				response.setSharecode(builder.toString().trim());
				
			} else if (localName.equalsIgnoreCase("ispasswordneeded")) {
				response.setIspasswordneeded(Integer.parseInt(builder.toString().trim()));
				
			} else if (localName.equalsIgnoreCase("isgroupaware")) {
				response.setIsgroupaware(Integer.parseInt(builder.toString().trim()));
			} else if (localName.equalsIgnoreCase("expiredtime")) {
				response.setExpiredtime(builder.toString().trim());
			} else if (localName.equalsIgnoreCase("folderquota")) {
				response.setFolderquota(Long.parseLong(builder.toString().trim()));
			} else if (localName.equalsIgnoreCase("nonmemberprivilege")) {
				response.setNonMemberPrivilege(builder.toString().trim());
			} else if (localName.equalsIgnoreCase("isbulletin")) {
				response.setBulletin(builder.toString().trim().equals("1"));
			} else if (localName.equalsIgnoreCase("surrogates")) {
			  if (surrogates == null) {
          surrogates = new ArrayList<String>();
        }
			  surrogates.add(builder.toString().trim());
			  response.setSurrogates(surrogates);
      } else if (localName.equalsIgnoreCase("filesizelimit")) {
        response.setFileSizeLimit(Long.parseLong(builder.toString().trim()));
      } else if (localName.equalsIgnoreCase("projectexpiredtime")) {
        response.setProjectExpiredTime(builder.toString().trim());
      }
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
		
		// entitymode counts only inside an acl, while acl and bind start tags always open a new
		// object.
		if (localName.equalsIgnoreCase("acl")) {
			isAcl = true;
			nowAcl = new Acl();
		} else if (isAcl &&
							 localName.equalsIgnoreCase("entitymode")) {
			isEntityMode = true;
		} else if (localName.equalsIgnoreCase("bind")) {
			bind = new Bind();
			isBind = true;
		}
	}
}
