/*
 * Holds one application in detail, with its download rules in the nested Acl.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

/** An application in full (filename and note Base64; acl: who may download and until when). */
public class DPMDetailsResponse extends ApiResponse {
    public static class Acl {
        public String password;
        /**
         * Final and starts empty, so recipients are appended to it and the list is never replaced.
         */
        public final List<DPMUser> users = new ArrayList<>();
        public long expiryDttmMillis;
        public int countToClose;
    }

    public String filename, note, shareUrl, state, type;
    public long createdDttmMillis;
    public Acl acl;
}
