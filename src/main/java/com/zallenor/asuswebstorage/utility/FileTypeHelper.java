/*
 * Classifies file names into media kinds, type strings, display category labels and drawable
 * icons. getMimeType, getFileCategoryName, getExtensionMediaType and getWildcardMimeType each
 * lower-case the text after the last dot and walk an if/else chain where the first matching branch
 * wins. getIconResId is the only method that calls another: it runs the name through getMimeType
 * and maps the returned string to a drawable, so the strings returned there and compared there
 * must match exactly. getMediaType instead tests suffixes of the whole lower-cased name.
 */
package com.zallenor.asuswebstorage.utility;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.fileentry.FileEntry;

public class FileTypeHelper {
    /**
     * Lower-case extensions without a leading dot, one array per kind. Their contents equal the
     * image, video, audio and document lists written out inline in getExtensionMediaType and
     * getFileCategoryName, but those chains do not read these arrays, so a change to a set has to
     * be made in each place.
     */
    private static final String[] imageExtensions = new String[]{
            "jpeg",
            "jpg",
            "png",
            "gif",
            "bmp",
            "tif",
            "svg",
            "odg"
    };
    private static final String[] videoExtensions = new String[]{
            "avi",
            "mp4",
            "mpeg",
            "mpg",
            "m4v",
            "mov",
            "mkv",
            "vob",
            "vcd",
            "svcd",
            "rm",
            "rmvb",
            "divx",
            "wmv",
            "3gp",
            "3gpp",
            "flv",
            "webm",
            "mpegps"
    };
    private static final String[] audioExtensions = new String[]{
            "mp3",
            "wav",
            "ogg",
            "rmi",
            "mid",
            "wma",
            "aac",
            "flac",
            "m4a",
            "xmf",
            "amr"
    };
    private static final String[] documentExtensions = new String[]{
            "txt",
            "xls",
            "xlsx",
            "xlsm",
            "ppt",
            "pptx",
            "doc",
            "docx",
            "xps",
            "html",
            "xml",
            "odt",
            "ods",
            "odp",
            "json",
            "log",
            "csv",
            "epub",
            "rtf",
            "pdf"
    };

    /**
     * Result of getMediaType and getExtensionMediaType, each value carrying a fixed integer code:
     * 0 to 3 for the four known kinds and -1 for OTHER, so stored or compared getCode() values
     * depend on these numbers staying put.
     */
    public enum MediaType {
        DOCUMENT(0),
        IMAGE(1),
        VIDEO(2),
        AUDIO(3),
        OTHER(-1);

        private int code;

        MediaType(int type) {
            this.code = type;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Tests the lower-cased full name against suffix lists: documents first, then images, then a
     * combined media list. A null name throws NullPointerException from toLowerCase. The document
     * list here also knows vsd, vsdx, ott and htm, which the extension-based methods do not, so
     * "plan.VSDX" becomes "plan.vsdx" and returns DOCUMENT here but OTHER from
     * getExtensionMediaType. Only DOCUMENT, IMAGE, VIDEO or OTHER can come back from this method.
     */
    public static MediaType getMediaType(String fileName) {
        String fileLowercase = fileName.toLowerCase();

        if (fileLowercase.endsWith(".doc") || fileLowercase.endsWith(".docx") ||
                fileLowercase.endsWith(".xls") || fileLowercase.endsWith(".xlsx") ||
                fileLowercase.endsWith(".ppt") || fileLowercase.endsWith(".pptx") ||
                fileLowercase.endsWith(".vsd") || fileLowercase.endsWith(".vsdx") ||
                fileLowercase.endsWith(".odt") || fileLowercase.endsWith(".ods") ||
                fileLowercase.endsWith(".odp") || fileLowercase.endsWith(".ott") ||
                fileLowercase.endsWith(".xps") || fileLowercase.endsWith(".epub") ||
                fileLowercase.endsWith(".html") || fileLowercase.endsWith(".htm") ||
                fileLowercase.endsWith(".txt") || fileLowercase.endsWith(".pdf") ||
                fileLowercase.endsWith(".csv")
        ) {
            return MediaType.DOCUMENT;
        } else if (fileLowercase.endsWith(".jpeg") || fileLowercase.endsWith(".jpg") ||
                fileLowercase.endsWith(".png") || fileLowercase.endsWith(".gif") ||
                fileLowercase.endsWith(".bmp") 
        ) {
            return MediaType.IMAGE;
        } else if (fileLowercase.endsWith("mp3") || fileLowercase.endsWith("avi") ||
                fileLowercase.endsWith("mp4") || fileLowercase.endsWith("mpeg") ||
                fileLowercase.endsWith("mpg") || fileLowercase.endsWith("m4v") ||
                fileLowercase.endsWith("mov") || fileLowercase.endsWith("mkv") ||
                fileLowercase.endsWith("vob") || fileLowercase.endsWith("vcd") ||
                fileLowercase.endsWith("svcd") || fileLowercase.endsWith("rm") ||
                fileLowercase.endsWith("rmvb") || fileLowercase.endsWith("divx") ||
                fileLowercase.endsWith("wmv") || fileLowercase.endsWith("3gp") ||
                fileLowercase.endsWith("3gpp") || fileLowercase.endsWith("flv") ||
                fileLowercase.endsWith("webm") || fileLowercase.endsWith("mpegps") ||
                fileLowercase.endsWith("m4a") || fileLowercase.endsWith("amr") ||
                fileLowercase.endsWith("wav") || fileLowercase.endsWith("ogg")
        ) {
            return MediaType.VIDEO;
        }

        // Reached by names matching none of the lists, including names with no extension at all.
        return MediaType.OTHER;
    }

    /**
     * Picks a drawable for a list entry. Folders get the folder icon whatever their name. Files
     * with a non-blank name get an icon chosen from getMimeType's result. Anything else, including
     * a file whose name is null or blank, yields 0, which is not a valid resource id.
     */
    public static int getIconResId(String fileName, FileEntry.EntryType type) {
        if (type == FileEntry.EntryType.Folder) {
            return R.drawable.icon_folder;
        } else if (type == FileEntry.EntryType.File && fileName != null && fileName.trim().length() > 0) {
            String mimeType = FileTypeHelper.getMimeType(fileName);

            if (mimeType.startsWith("audio/")) {
                return R.drawable.icon_file_voice;
            } else if (mimeType.startsWith("video/")) {
                return R.drawable.icon_file_video;
            } else if (mimeType.startsWith("image/")) {
                return R.drawable.icon_file_image;
            } else if (mimeType.equals("application/pdf")) {
                return R.drawable.icon_file_pdf;
            } else if (mimeType.equals("application/msword")) {
                return R.drawable.icon_file_doc;
            } else if (mimeType.equals("application/vnd.ms-excel")) {
                return R.drawable.icon_file_xls;
            } else if (mimeType.equals("application/vnd.ms-powerpoint")) {
                return R.drawable.icon_file_ppt;
            } else if (mimeType.equals("text/*")) {
                return R.drawable.icon_file_txt;
            } else if (mimeType.equals("application/zip")) {
                return R.drawable.icon_folder_zip;
            } else if (mimeType.equals("application/epub+zip")) {
                return R.drawable.icon_file_executable;
            } else if (mimeType.equals("code")) {
                return R.drawable.icon_file_executable;
            } else if (mimeType.equals("document/odp")) {
                return R.drawable.icon_odf_ppt;
            } else if (mimeType.equals("document/ods")) {
                return R.drawable.icon_odf_sheet;
            } else if (mimeType.equals("document/odt")) {
                return R.drawable.icon_odf_doc;
            } else {
                return R.drawable.icon_file;
            }
        } else {
            return 0;
        }
    }


    public static String getMimeType(String file) {
        String extension = file.substring(file.lastIndexOf(".") + 1).trim().toLowerCase();

        if (extension.equals("mp3")) {
            return "audio/mp3";
        } else if (extension.equals("m4a") 
                || extension.equals("mid") 
                || extension.equals("xmf") 
                || extension.equals("ogg") 
                || extension.equals("wav") 
                || extension.equals("amr") 
                || extension.equals("rmi") 
                || extension.equals("wma") 
                || extension.equals("aac") 
                || extension.equals("flac")) {
            return "audio/*";
        } else if (extension.equals("avi") || extension.equals("mp4") ||
                extension.equals("mpeg") || extension.equals("mpg") ||
                extension.equals("m4v") || extension.equals("mov") ||
                extension.equals("mkv") || extension.equals("vob") ||
                extension.equals("vcd") || extension.equals("svcd") ||
                extension.equals("rm") || extension.equals("rmvb") ||
                extension.equals("divx") || extension.equals("wmv") ||
                extension.equals("3gp") || extension.equals("3gpp") ||
                extension.equals("flv") || extension.equals("webm") ||
                extension.equals("mpegps")
        ) {
            return "video/*";
        } else if (extension.equals("jpg") || extension.equals("gif") ||
                extension.equals("png") || extension.equals("jpeg") ||
                extension.equals("bmp") || extension.equals("tif") ||
                extension.equals("svg") || extension.equals("odg")
        ) {
            return "image/*";
        } else if (extension.equals("pdf")) {
            return "application/pdf";
        } else if (extension.equals("doc") ||
                extension.equals("docx") || extension.equals("rtf")) {
            return "application/msword";
        } else if (extension.equals("xls") ||
                extension.equals("xlsx") || extension.equals("xlsm") ||
                extension.equals("csv")) {
            return "application/vnd.ms-excel";
        } else if (extension.equals("ppt") || extension.equals("pptx")) {
            return "application/vnd.ms-powerpoint";
        } else if (extension.equals("txt") || extension.equals("xps") ||
                extension.equals("json") || extension.equals("html") ||
                extension.equals("xml") || extension.equals("log")
        ) {
            return "text/*";
        } else if (extension.equals("zip") || extension.equals("rar")) {
            return "application/zip";
        } else if (extension.equals("epub")) {
            return "application/epub+zip";
        } else if (extension.equals("odp")) {
            return "document/odp";
        } else if (extension.equals("ods")) {
            return "document/ods";
        } else if (extension.equals("odt")) {
            return "document/odt";
        }

        return "*/*";
    }

    /**
     * Returns a fixed escaped label per category. isFolder is tested before file is touched, so a
     * null file is accepted only for folders. Otherwise the extension is taken as in getMimeType
     * and matched against document, image, video and audio lists in that order, with a last label
     * for everything else. The lists and their order are identical to getExtensionMediaType, so a
     * name's label and its MediaType correspond branch for branch.
     */
    public static String getFileCategoryName(String file, boolean isFolder) {
        if (isFolder) {
            return "\u8cc7\u6599\u593e";
        }

        String extension = file.substring(file.lastIndexOf(".") + 1).trim().toLowerCase();

        if (extension.equals("txt") || extension.equals("xls") ||
                extension.equals("xlsx") || extension.equals("xlsm") ||
                extension.equals("ppt") || extension.equals("pptx") ||
                extension.equals("doc") || extension.equals("docx") ||
                extension.equals("xps") || extension.equals("html") ||
                extension.equals("xml") || extension.equals("odt") ||
                extension.equals("ods") || extension.equals("odp") ||
                extension.equals("json") || extension.equals("log") ||
                extension.equals("csv") || extension.equals("epub") ||
                extension.equals("rtf") || extension.equals("pdf")
        ) {
            return "\u6587\u4ef6";
        } else if (extension.equals("jpg") || extension.equals("gif") ||
                extension.equals("png") || extension.equals("jpeg") ||
                extension.equals("bmp") || extension.equals("tif") ||
                extension.equals("svg") || extension.equals("odg")
        ) {
            return "\u5716\u7247";
        } else if (extension.equals("avi") || extension.equals("mp4") ||
                extension.equals("mpeg") || extension.equals("mpg") ||
                extension.equals("m4v") || extension.equals("mov") ||
                extension.equals("mkv") || extension.equals("vob") ||
                extension.equals("vcd") || extension.equals("svcd") ||
                extension.equals("rm") || extension.equals("rmvb") ||
                extension.equals("divx") || extension.equals("wmv") ||
                extension.equals("3gp") || extension.equals("3gpp") ||
                extension.equals("flv") || extension.equals("webm") ||
                extension.equals("mpegps")
        ) {
            return "\u5f71\u7247";
        } else if (extension.equals("m4a") || extension.equals("mid") ||
                extension.equals("xmf") || extension.equals("ogg") ||
                extension.equals("wav") || extension.equals("amr") ||
                extension.equals("rmi") || extension.equals("wma") ||
                extension.equals("aac") || extension.equals("flac") ||
                extension.equals("mp3")
        ) {
            return "\u97f3\u8a0a";
        }

        return "\u5176\u4ed6";
    }

    /**
     * Extension-based counterpart of getMediaType that can also return AUDIO. For example,
     * "clip.WEBM" gives "webm" and VIDEO, "voice.amr" gives AUDIO, and "archive.zip" or a name
     * with no extension such as "notes" gives OTHER.
     */
    public static MediaType getExtensionMediaType(String file) {
        String extension = file.substring(file.lastIndexOf(".") + 1).trim().toLowerCase();

        if (extension.equals("txt") || extension.equals("xls") ||
                extension.equals("xlsx") || extension.equals("xlsm") ||
                extension.equals("ppt") || extension.equals("pptx") ||
                extension.equals("doc") || extension.equals("docx") ||
                extension.equals("xps") || extension.equals("html") ||
                extension.equals("xml") || extension.equals("odt") ||
                extension.equals("ods") || extension.equals("odp") ||
                extension.equals("json") || extension.equals("log") ||
                extension.equals("csv") || extension.equals("epub") ||
                extension.equals("rtf") || extension.equals("pdf")
        ) {
            return MediaType.DOCUMENT;
        } else if (extension.equals("jpg") || extension.equals("gif") ||
                extension.equals("png") || extension.equals("jpeg") ||
                extension.equals("bmp") || extension.equals("tif") ||
                extension.equals("svg") || extension.equals("odg")
        ) {
            return MediaType.IMAGE;
        } else if (extension.equals("avi") || extension.equals("mp4") ||
                extension.equals("mpeg") || extension.equals("mpg") ||
                extension.equals("m4v") || extension.equals("mov") ||
                extension.equals("mkv") || extension.equals("vob") ||
                extension.equals("vcd") || extension.equals("svcd") ||
                extension.equals("rm") || extension.equals("rmvb") ||
                extension.equals("divx") || extension.equals("wmv") ||
                extension.equals("3gp") || extension.equals("3gpp") ||
                extension.equals("flv") || extension.equals("webm") ||
                extension.equals("mpegps")
        ) {
            return MediaType.VIDEO;
        } else if (extension.equals("m4a") || extension.equals("mid") ||
                extension.equals("xmf") || extension.equals("ogg") ||
                extension.equals("wav") || extension.equals("amr") ||
                extension.equals("rmi") || extension.equals("wma") ||
                extension.equals("aac") || extension.equals("flac") ||
                extension.equals("mp3")
        ) {
            return MediaType.AUDIO;
        }

        return MediaType.OTHER;
    }

    public static String getWildcardMimeType(String file) {
        String extension = file.substring(file.lastIndexOf(".") + 1).trim().toLowerCase();

        if (extension.equals("mp3")) {
            return "audio/mp3";
        } else if (extension.equals("m4a") || extension.equals("mid") ||
                extension.equals("xmf") || extension.equals("ogg") ||
                extension.equals("wav") || extension.equals("amr") ||
                extension.equals("rmi") || extension.equals("wma") ||
                extension.equals("aac") || extension.equals("flac")) {
            return "audio/*";
        } else if (extension.equals("avi") || extension.equals("mp4") ||
                extension.equals("mpeg") || extension.equals("mpg") ||
                extension.equals("m4v") || extension.equals("mov") ||
                extension.equals("mkv") || extension.equals("vob") ||
                extension.equals("vcd") || extension.equals("svcd") ||
                extension.equals("rm") || extension.equals("rmvb") ||
                extension.equals("divx") || extension.equals("wmv") ||
                extension.equals("3gp") || extension.equals("3gpp") ||
                extension.equals("flv") || extension.equals("webm") ||
                extension.equals("mpegps")
        ) {
            return "video/*";
        } else if (extension.equals("jpg") || extension.equals("gif") ||
                extension.equals("png") || extension.equals("jpeg") ||
                extension.equals("bmp") || extension.equals("tif") ||
                extension.equals("svg") || extension.equals("odg")) {
            return "image/*";
        } else if (extension.equals("txt") || extension.equals("xls") ||
                extension.equals("xlsx") || extension.equals("xlsm") ||
                extension.equals("ppt") || extension.equals("pptx") ||
                extension.equals("doc") || extension.equals("docx") ||
                extension.equals("xps") || extension.equals("html") ||
                extension.equals("xml") || extension.equals("odt") ||
                extension.equals("ods") || extension.equals("odp") ||
                extension.equals("json") || extension.equals("log") ||
                extension.equals("csv") || extension.equals("epub") ||
                extension.equals("rtf") || extension.equals("pdf")
        ) {
            return "text/*";
        }

        return "*/*";
    }
}
