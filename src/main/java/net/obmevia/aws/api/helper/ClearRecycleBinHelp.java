/*
 * Empties recycle-bin entries through the info relay, using the file or folder form of the request
 * according to the isFile flag given at construction. doApi builds one InfoRelayApi and returns
 * the response of whichever call it makes.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileClearRecycleBinRequest;
import net.obmevia.aws.api.entity.FolderClearRecycleBinRequest;

import org.xml.sax.SAXException;

public class ClearRecycleBinHelp extends BaseInfoHelper 
{
	/**
	 * The false default never survives, since the only constructor always assigns this field.
	 */
	private boolean isFile = false;
	private List<String> deleteList;

	public ClearRecycleBinHelp(boolean isFile,List<String> deleteList) 
	{
		this.isFile = isFile;
		this.deleteList = deleteList;		
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException 
	{
		InfoRelayApi api = new InfoRelayApi(config.getInfoRelay(), "https://approxy.cloudservice.example/api/", config.isPrivate, config.userid);
		
		// True sends deleteList as a FileClearRecycleBinRequest, false as a
		// FolderClearRecycleBinRequest; both carry the token and user id from config.
		if(isFile)
		{
			FileClearRecycleBinRequest cfrbr = new FileClearRecycleBinRequest(
					config.getToken(), config.userid, deleteList);
			return api.fileClearRecycleBin(cfrbr);
		}
		else
		{
			FolderClearRecycleBinRequest cfrbr = new FolderClearRecycleBinRequest(
					config.getToken(), config.userid, deleteList);
			return api.folderClearRecycleBin(cfrbr);
		}
	}

}
