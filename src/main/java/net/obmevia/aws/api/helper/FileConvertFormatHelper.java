/*
 * Asks the web relay to convert a file version. The four conversion settings go into a
 * FileConvertFormatRequest, while the file id, version number and config are passed to
 * WebRelayAPI.convertFormat beside it.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileConvertFormatRequest;

public class FileConvertFormatHelper extends BaseHelper {
	private boolean asyncMode;
	private boolean isPreview;
	private boolean enable;
	private String extraContents;
	private String fileId;
	private int version;	

	public FileConvertFormatHelper(boolean asyncMode, boolean isPreview, boolean enable, String extraContents, String fileId, int version) {
		this.asyncMode = asyncMode;
		this.isPreview = isPreview;
		this.enable = enable;
		this.extraContents = extraContents;
		this.fileId = fileId;
		this.version = version;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		FileConvertFormatRequest request = new FileConvertFormatRequest(asyncMode, isPreview, enable, extraContents);
		// Unlike DirectUploadHelper, this uses the three-argument WebRelayAPI constructor with no
		// gateway base address.
		return new WebRelayAPI(config.getWebRelay(), config.isPrivate, config.userid).convertFormat(request, config, fileId, version);
	}

}
