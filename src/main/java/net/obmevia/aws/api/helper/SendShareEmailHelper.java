/*
 * Builds a share-notification mail request and sends it through the mail relay. The constructor
 * only stores the template id, entry name, share URL and the sender and receiver user id lists.
 * When doApi runs, it adds a locale string taken from the JVM default locale, passes everything to
 * MailRelayApi.sendShareEmail and returns that response unchanged.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.MailRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SendShareEmailRequest;

public class SendShareEmailHelper extends BaseHelper{

    /**
     * The ID_ constants are template ids a caller can pass as templateId; nothing in this class
     * checks that the value given is one of them.
     */
    public static final String ID_FILE_SHARE = "file-share-notification";
    public static final String ID_FILE_YOU_SHARE = "file-you-shared-notification";
    public static final String ID_FOLDER_YOU_SHARE = "folder-you-shared-notification";
    public static final String ID_PROJECT_FOLDER_SHARE = "project-folder-share-notification";
    public static final String ID_FOLDER_SHARE = "folder-share-notification";

	
	private String templateId;        
	private String entryName;         
	private String shareUrl;          
	/**
	 * Both lists are kept by reference, so changes the caller makes before doApi runs show up in
	 * the request.
	 */
	private ArrayList<String> sendUserIdList;  
	private ArrayList<String> receiveUserIdList;

    public SendShareEmailHelper(String templateId, String entryName, String shareUrl, ArrayList<String> sendUserIdList, ArrayList<String> receiveUserIdList){
        this.templateId = templateId;
        this.entryName =entryName;
        this.shareUrl = shareUrl;
        this.sendUserIdList = sendUserIdList;
        this.receiveUserIdList = receiveUserIdList;
    }
    
    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        
        // Language and country are joined by an underscore, e.g. English with United States gives
        // "en_US"; a default locale with no country gives a trailing underscore, e.g. "en_".
        String locale = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        SendShareEmailRequest request = new SendShareEmailRequest(locale, templateId, entryName, shareUrl, sendUserIdList, receiveUserIdList);
        
        // The relay host comes from config.getMailRelay(); isPrivate and userid are passed through
        // as they are.
        return new MailRelayApi(config.getMailRelay(), "https://approxy.example/api/", config.isPrivate, config.userid).sendShareEmail(request);
    }
}
