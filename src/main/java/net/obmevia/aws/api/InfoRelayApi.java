/*
 * Every call but one posts the request's toXml() text to one path on the info relay through
 * BaseApi.getXmlResponse, and returns the response built by the handler chosen for that path. The
 * exception, savedLatestChangeFiles, reparses a reply that getLatestChangeFiles saved to disk.
 * Calls without a handler of their own use ResponseHandler around a fresh response object of the
 * expected type. Non-2xx HTTP codes, unparseable replies and I/O failures reach the caller as
 * BaseApi describes; the server's own status stays in the returned response.
 */
package net.obmevia.aws.api;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.obmevia.aws.api.entity.AclsValidateRequest;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.CheckPasswordRequest;
import net.obmevia.aws.api.entity.ComparePasswordRequest;
import net.obmevia.aws.api.entity.ComparePasswordResponse;
import net.obmevia.aws.api.entity.DeleteShareCodeRequest;
import net.obmevia.aws.api.entity.FileClearRecycleBinRequest;
import net.obmevia.aws.api.entity.FileCopyRequest;
import net.obmevia.aws.api.entity.FileMoveRequest;
import net.obmevia.aws.api.entity.FileMoveResponse;
import net.obmevia.aws.api.entity.FileRemoveRequest;
import net.obmevia.aws.api.entity.FileRemoveResponse;
import net.obmevia.aws.api.entity.FileRenameResponse;
import net.obmevia.aws.api.entity.FileRestoreRequest;
import net.obmevia.aws.api.entity.FileRestoreResponse;
import net.obmevia.aws.api.entity.FindPropfindRequest;
import net.obmevia.aws.api.entity.FolderBrowseRequest;
import net.obmevia.aws.api.entity.FolderClearRecycleBinRequest;
import net.obmevia.aws.api.entity.FolderCopyRequest;
import net.obmevia.aws.api.entity.FolderCreateRequest;
import net.obmevia.aws.api.entity.FolderMoveRequest;
import net.obmevia.aws.api.entity.FolderRemoveRequest;
import net.obmevia.aws.api.entity.FolderRemoveResponse;
import net.obmevia.aws.api.entity.FolderRenameResponse;
import net.obmevia.aws.api.entity.FolderRestoreRequest;
import net.obmevia.aws.api.entity.FolderRestoreResponse;
import net.obmevia.aws.api.entity.GetAclRequest;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeRequest;
import net.obmevia.aws.api.entity.GetChangeSeqRequest;
import net.obmevia.aws.api.entity.GetEntryInfoRequest;
import net.obmevia.aws.api.entity.GetFileHistoryRequest;
import net.obmevia.aws.api.entity.GetInfoBySharecodeRequest;
import net.obmevia.aws.api.entity.GetLatestChangeFilesRequest;
import net.obmevia.aws.api.entity.GetMySyncFolderRequest;
import net.obmevia.aws.api.entity.GetNicknamesRequest;
import net.obmevia.aws.api.entity.GetPersonalSystemFolderRequest;
import net.obmevia.aws.api.entity.ListAclToOthersRequest;
import net.obmevia.aws.api.entity.ListAclsRequest;
import net.obmevia.aws.api.entity.ListSharingFromOthersRequest;
import net.obmevia.aws.api.entity.ListSharingToOthersRequest;
import net.obmevia.aws.api.entity.RejectSharingRequest;
import net.obmevia.aws.api.entity.RejectSharingResponse;
import net.obmevia.aws.api.entity.RenameRequest;
import net.obmevia.aws.api.entity.SearchMemberRequest;
import net.obmevia.aws.api.entity.SetAclRequest;
import net.obmevia.aws.api.entity.SetAdvancedShareCodeRequest;
import net.obmevia.aws.api.entity.SetMarkRequest;
import net.obmevia.aws.api.entity.SetMarkResponse;
import net.obmevia.aws.api.sax.AclsValidate;
import net.obmevia.aws.api.sax.BrowseFolder;
import net.obmevia.aws.api.sax.CheckPassword;
import net.obmevia.aws.api.sax.FindPropfind;
import net.obmevia.aws.api.sax.FolderCreate;
import net.obmevia.aws.api.sax.GetAcl;
import net.obmevia.aws.api.sax.GetAdvancedSharecode;
import net.obmevia.aws.api.sax.GetEntryInfo;
import net.obmevia.aws.api.sax.GetFileHistory;
import net.obmevia.aws.api.sax.GetInfoBySharecode;
import net.obmevia.aws.api.sax.GetLatestChangeFiles;
import net.obmevia.aws.api.sax.GetMySyncFolder;
import net.obmevia.aws.api.sax.GetNicknames;
import net.obmevia.aws.api.sax.GetPersonalSystemFolder;
import net.obmevia.aws.api.sax.ListAcls;
import net.obmevia.aws.api.sax.ResponseHandler;
import net.obmevia.aws.api.sax.SearchMemberList;
import net.obmevia.aws.api.sax.SetAcl;

/** The info relay (host: ApiConfig.getInfoRelay()): folders, files, recycle bin, shares, marks, users. */
public class InfoRelayApi extends BaseApi {
    public InfoRelayApi(String host, String proxyBaseUrl, boolean isPrivate, String userid) {
        super(host, proxyBaseUrl, isPrivate, userid);
    }

    // POST /folder/browse/ (the reply is also saved to xmlSavePath when that is not null)
    public ApiResponse folderBrowse(FolderBrowseRequest request, String xmlSavePath) throws IOException {
        // With a null xmlSavePath no file is written; otherwise the file is overwritten with this
        // reply on every call, before parsing.
        return getXmlResponse("/folder/browse/", request.toXml(), new BrowseFolder(), xmlSavePath);
    }

    // POST /folder/browse/ of an encrypted folder: the request also carries its password
    public ApiResponse encryptedFolderBrowse(FolderBrowseRequest request, String encryptedPwd) throws IOException {
        // Adds the password to the caller's request object, so it stays in that request if the
        // request is reused later.
        request.put("password", encryptedPwd);
        return getXmlResponse("/folder/browse/", request.toXml(), new BrowseFolder());
    }

    // POST /file/getlatestchangefiles/ (the reply is also saved to xmlSavePath when that is not null)
    public ApiResponse getLatestChangeFiles(GetLatestChangeFilesRequest request,
            String xmlSavePath) throws IOException {
        // Passing the same path to savedLatestChangeFiles later replays this reply without a
        // network call.
        return getXmlResponse("/file/getlatestchangefiles/", request.toXml(), new GetLatestChangeFiles(), xmlSavePath);
    }

    // (no call) the getlatestchangefiles reply saved earlier at xmlSavePath
    public ApiResponse savedLatestChangeFiles(String xmlSavePath) throws IOException {
        // Reads the whole file as UTF-8 text; a missing file throws IOException and a damaged one
        // SaxException. As for a live call, the response's binaryData is the file text.
        return parseXml(new String(Files.readAllBytes(new File(xmlSavePath).toPath()), StandardCharsets.UTF_8),
                new GetLatestChangeFiles());
    }

    // POST /fsentry/checkpassword/
    public ApiResponse checkPassword(CheckPasswordRequest request) throws IOException {
        return getXmlResponse("/fsentry/checkpassword/", request.toXml(), new CheckPassword());
    }

    // POST /fsentry/comparepassword/
    public ApiResponse comparePassword(ComparePasswordRequest request) throws IOException {
        // The handler is given a new ComparePasswordResponse for this reply rather than a plain
        // ApiResponse.
        return getXmlResponse("/fsentry/comparepassword/", request.toXml(),
                new ResponseHandler<>(new ComparePasswordResponse()));
    }

    // POST /fsentry/delsharecode/
    public ApiResponse delShareCode(DeleteShareCodeRequest request) throws IOException {
        // A plain ApiResponse is the target here, as it is for the two recycle-bin clears, the two
        // copies and getchangeseq below.
        return getXmlResponse("/fsentry/delsharecode/", request.toXml(), new ResponseHandler<>(new ApiResponse()));
    }

    // POST /file/clearrecyclebin/
    public ApiResponse fileClearRecycleBin(FileClearRecycleBinRequest request) throws IOException {
        // File and folder clears are separate paths with separate request types, though both read
        // into a plain ApiResponse.
        return getXmlResponse("/file/clearrecyclebin/", request.toXml(), new ResponseHandler<>(new ApiResponse()));
    }

    // POST /folder/clearrecyclebin/
    public ApiResponse folderClearRecycleBin(FolderClearRecycleBinRequest request) throws IOException {
        return getXmlResponse("/folder/clearrecyclebin/", request.toXml(), new ResponseHandler<>(new ApiResponse()));
    }

    // POST /file/copy/
    public ApiResponse fileCopy(FileCopyRequest request) throws IOException {
        return getXmlResponse("/file/copy/", request.toXml(), new ResponseHandler<>(new ApiResponse()));
    }

    // POST /folder/copy/
    public ApiResponse folderCopy(FolderCopyRequest request) throws IOException {
        return getXmlResponse("/folder/copy/", request.toXml(), new ResponseHandler<>(new ApiResponse()));
    }

    // POST /file/move/
    public ApiResponse fileMove(FileMoveRequest request) throws IOException {
        return getXmlResponse("/file/move/", request.toXml(), new ResponseHandler<>(new FileMoveResponse()));
    }

    // POST /folder/move/
    public ApiResponse folderMove(FolderMoveRequest request) throws IOException {
        // Reads into FileMoveResponse, the same type as fileMove, so code that handles a move
        // reply serves both calls.
        return getXmlResponse("/folder/move/", request.toXml(), new ResponseHandler<>(new FileMoveResponse()));
    }

    // POST /file/remove/
    public ApiResponse fileRemove(FileRemoveRequest request) throws IOException {
        // Removes, restores and renames each pair a file path with a folder path, but unlike the
        // moves each has its own response type.
        return getXmlResponse("/file/remove/", request.toXml(), new ResponseHandler<>(new FileRemoveResponse()));
    }

    // POST /folder/remove/
    public ApiResponse folderRemove(FolderRemoveRequest request) throws IOException {
        return getXmlResponse("/folder/remove/", request.toXml(), new ResponseHandler<>(new FolderRemoveResponse()));
    }

    // POST /file/restore/
    public ApiResponse fileRestore(FileRestoreRequest request) throws IOException {
        return getXmlResponse("/file/restore/", request.toXml(), new ResponseHandler<>(new FileRestoreResponse()));
    }

    // POST /folder/restore/
    public ApiResponse folderRestore(FolderRestoreRequest request) throws IOException {
        return getXmlResponse("/folder/restore/", request.toXml(), new ResponseHandler<>(new FolderRestoreResponse()));
    }

    // POST /file/rename/
    public ApiResponse fileRename(RenameRequest request) throws IOException {
        // fileRename and folderRename take the same RenameRequest and differ only in path and
        // response type.
        return getXmlResponse("/file/rename/", request.toXml(), new ResponseHandler<>(new FileRenameResponse()));
    }

    // POST /folder/rename/
    public ApiResponse folderRename(RenameRequest request) throws IOException {
        return getXmlResponse("/folder/rename/", request.toXml(), new ResponseHandler<>(new FolderRenameResponse()));
    }

    // POST /folder/create/
    public ApiResponse folderCreate(FolderCreateRequest request) throws IOException {
        // Unlike most write calls, folder creation has its own handler, FolderCreate, instead of a
        // ResponseHandler.
        return getXmlResponse("/folder/create/", request.toXml(), new FolderCreate());
    }

    // POST /folder/getchangeseq/
    public ApiResponse folderGetChangeSeq(GetChangeSeqRequest request) throws IOException {
        return getXmlResponse("/folder/getchangeseq/", request.toXml(), new ResponseHandler<>(new ApiResponse()));
    }

    // POST /folder/getmysyncfolder/
    public ApiResponse getMySyncFolder(GetMySyncFolderRequest request) throws IOException {
        return getXmlResponse("/folder/getmysyncfolder/", request.toXml(), new GetMySyncFolder());
    }

    // POST /folder/getpersonalsystemfolder/
    public ApiResponse getPersonalSystemFolder(GetPersonalSystemFolderRequest request) throws IOException {
        return getXmlResponse("/folder/getpersonalsystemfolder/", request.toXml(), new GetPersonalSystemFolder());
    }

    // POST /find/propfind/
    public ApiResponse findPropfind(FindPropfindRequest request) throws IOException {
        return getXmlResponse("/find/propfind/", request.toXml(), new FindPropfind());
    }

    // POST /file/history/
    public ApiResponse getFileHistory(GetFileHistoryRequest request) throws IOException {
        // The reply is read by the GetFileHistory handler into whatever response that handler
        // builds.
        return getXmlResponse("/file/history/", request.toXml(), new GetFileHistory());
    }

    // POST /fsentry/getentryinfo/
    public ApiResponse getEntryInfo(GetEntryInfoRequest request) throws IOException {
        return getXmlResponse("/fsentry/getentryinfo/", request.toXml(), new GetEntryInfo());
    }

    // POST /fsentry/setmark/
    public ApiResponse setMark(SetMarkRequest request) throws IOException {
        // The setmark reply is read into a SetMarkResponse through ResponseHandler.
        return getXmlResponse("/fsentry/setmark/", request.toXml(), new ResponseHandler<>(new SetMarkResponse()));
    }

    // POST /fsentry/getacl/
    public ApiResponse getAcl(GetAclRequest request) throws IOException {
        return getXmlResponse("/fsentry/getacl/", request.toXml(), new GetAcl());
    }

    // POST /fsentry/setacl/
    public ApiResponse setAcl(SetAclRequest request) throws IOException {
        // Setting an ACL has a handler of its own, SetAcl, unlike the other write calls that use
        // ResponseHandler.
        return getXmlResponse("/fsentry/setacl/", request.toXml(), new SetAcl());
    }

    // POST /fsentry/aclsvalidate/
    public ApiResponse aclsValidate(AclsValidateRequest request) throws IOException {
        return getXmlResponse("/fsentry/aclsvalidate/", request.toXml(), new AclsValidate());
    }

    // POST /fsentry/getsharecode/
    public ApiResponse getGetAdvancedSharecode(GetAdvancedSharecodeRequest request) throws IOException {
        return getXmlResponse("/fsentry/getsharecode/", request.toXml(), new GetAdvancedSharecode());
    }

    // POST /fsentry/setsharecode/
    public ApiResponse setAdvancedSharecode(SetAdvancedShareCodeRequest request) throws IOException {
        // The setsharecode reply is read with the getsharecode handler, so both calls give the
        // same response shape.
        return getXmlResponse("/fsentry/setsharecode/", request.toXml(), new GetAdvancedSharecode());
    }

    // POST /fsentry/getinfobysharecode/
    public ApiResponse getGetInfoBySharecode(GetInfoBySharecodeRequest request) throws IOException {
        return getXmlResponse("/fsentry/getinfobysharecode/", request.toXml(), new GetInfoBySharecode());
    }

    // POST /fsentry/rejectsharing/
    public ApiResponse rejectSharing(RejectSharingRequest request) throws IOException {
        return getXmlResponse("/fsentry/rejectsharing/", request.toXml(),
                new ResponseHandler<>(new RejectSharingResponse()));
    }

    // POST /fsentry/listacls/
    public ApiResponse listAcls(ListAclsRequest request) throws IOException {
        // The four listing paths here and below share the ListAcls handler, so their replies are
        // read as one format into one response type.
        return getXmlResponse("/fsentry/listacls/", request.toXml(), new ListAcls());
    }

    // POST /fsentry/listacltoothers/
    public ApiResponse listAclToOthers(ListAclToOthersRequest request) throws IOException {
        return getXmlResponse("/fsentry/listacltoothers/", request.toXml(), new ListAcls());
    }

    // POST /fsentry/listsharingfromothers/
    public ApiResponse listSharingFromOthers(ListSharingFromOthersRequest request) throws IOException {
        return getXmlResponse("/fsentry/listsharingfromothers/", request.toXml(), new ListAcls());
    }

    // POST /fsentry/listsharingtoothers/
    public ApiResponse listSharingToOthers(ListSharingToOthersRequest request) throws IOException {
        return getXmlResponse("/fsentry/listsharingtoothers/", request.toXml(), new ListAcls());
    }

    // POST /user/getnicknames/
    public ApiResponse getNicknames(GetNicknamesRequest request) throws IOException {
        // Nicknames come back through the GetNicknames handler; the request type decides which
        // users are looked up.
        return getXmlResponse("/user/getnicknames/", request.toXml(), new GetNicknames());
    }

    // POST /user/searchmember/
    public ApiResponse searchMember(SearchMemberRequest request) throws IOException {
        // The member search reply is read by SearchMemberList.
        return getXmlResponse("/user/searchmember/", request.toXml(), new SearchMemberList());
    }
}
