/*
 * Sets access control on a file or folder through the info relay. A constructor stores the share
 * settings: clear flags, password, validity, the ACL list, non-member privilege, quotas and client
 * set. doApi copies them, with the token and user id from config, into a SetAclRequest that
 * InfoRelayApi.setAcl sends, and returns that response. The two constructors differ only in
 * whether isFromShare is set.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SetAclRequest;

import org.xml.sax.SAXException;

public class SetAclHelper extends BaseInfoHelper

{

    /**
     * All fields are protected, so a subclass can read or change them before doApi builds the
     * request.
     */
    protected boolean isFolder;
    protected String entryId;
    protected boolean clearShare;
    protected String password;
    protected String validityDuration;
    protected boolean isGroupWare;
    protected long folderQuota;
    protected boolean clearPassword;
    protected boolean clearValidityDuration;
    /**
     * Kept by reference; the caller's own list is what goes into the request.
     */
    protected ArrayList<Acl> acls;
    protected int nonMemberPrivilege;
    protected int releaseQuotaLimit;
    protected String clientset;
    protected boolean isFromShare;

    /**
     * This constructor leaves isFromShare at its default of false.
     */
    public SetAclHelper(boolean isFolder, String entryId, boolean clearShare, boolean clearPassword,
            boolean clearValidityDuration, String password, String validityDuration, boolean isGroupWare,
            ArrayList<Acl> acls, int nonMemberPrivilege, long folderQuota, int releaseQuotaLimit, String clientset) {
        this.isFolder = isFolder;
        this.entryId = entryId;
        this.clearShare = clearShare;
        this.password = password; 
        this.validityDuration = validityDuration;
        this.isGroupWare = isGroupWare;
        this.folderQuota = folderQuota;
        this.clearPassword = clearPassword;
        this.clearValidityDuration = clearValidityDuration;
        this.acls = acls;
        this.nonMemberPrivilege = nonMemberPrivilege;
        this.releaseQuotaLimit = releaseQuotaLimit;
        this.clientset = clientset;
    }
    
    /**
     * Same as the other constructor, but also sets isFromShare.
     */
    public SetAclHelper(boolean isFolder, String entryId, boolean clearShare, boolean clearPassword,
            boolean clearValidityDuration, String password, String validityDuration, boolean isGroupWare,
            ArrayList<Acl> acls, int nonMemberPrivilege, long folderQuota, int releaseQuotaLimit, String clientset,
            boolean isFromShare) {
        this.isFolder = isFolder;
        this.entryId = entryId;
        this.clearShare = clearShare;
        this.password = password;
        this.validityDuration = validityDuration;
        this.isGroupWare = isGroupWare;
        this.folderQuota = folderQuota;
        this.clearPassword = clearPassword;
        this.clearValidityDuration = clearValidityDuration;
        this.acls = acls;
        this.nonMemberPrivilege = nonMemberPrivilege;
        this.releaseQuotaLimit = releaseQuotaLimit;
        this.clientset = clientset;
        this.isFromShare = isFromShare;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
        // The arguments follow the request's order, in which the clear flags come before password
        // and validityDuration, unlike the field order. Swapping two booleans or two strings here
        // would still compile but would send the wrong values.
        SetAclRequest request = new SetAclRequest(config.getToken(), 
                config.userid, isFolder, entryId, clearShare, 
                clearPassword, clearValidityDuration, password, 
                validityDuration, isGroupWare, acls, nonMemberPrivilege, 
                folderQuota, releaseQuotaLimit, clientset, isFromShare);

        // The token and user id are read from config when doApi runs, not when the helper is
        // constructed.
        return new InfoRelayApi(config.getInfoRelay(), "https://approxy.example/api/", config.isPrivate, config.userid).setAcl(request);
    }
}
