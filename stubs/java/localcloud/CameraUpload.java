// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the REST listing of the camera-upload folder (its folder is found by the info
// relay's propfind).
package localcloud;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;
import localcloud.Store.Entry;

final class CameraUpload {
    private CameraUpload() {
    }

    static void register(LocalCloudServer s) {
        Store st = s.store();
        s.on("/rest/browsefolder", c -> browse(c, st));
    }

    /**
     * One page of a folder's entries (JSON: parent, pageNo, pageSize), names in Base64, with the
     * headers' token (x-asc-token) naming the account.
     */
    private static void browse(Call c, Store st) throws Exception {
        Account a = st.tokenAccount(c.header("x-asc-token"));
        Entry parent = a == null ? null : InfoRelay.ownFolder(st, a, String.valueOf(c.p("parent")));
        int pageNo = c.p("pageNo") == null ? 1 : Integer.parseInt(c.p("pageNo")), pageSize = c.p("pageSize") == null ? 200 : Integer.parseInt(c.p("pageSize"));
        StringBuilder entries = new StringBuilder();
        int n = 0;
        List<Entry> all = parent == null ? List.of() : st.children(parent.id);
        for (int i = (pageNo - 1) * pageSize; i < all.size() && i < pageNo * pageSize; i++, n++) {
            Entry e = all.get(i);
            if (n > 0) entries.append(',');
            entries.append("{\"entryId\":").append(e.id)
                    .append(",\"entryName\":\"").append(Base64.getEncoder().encodeToString(e.name.getBytes(StandardCharsets.UTF_8)))
                    .append("\",\"isFolder\":").append(e.folder ? 1 : 0)
                    .append(",\"filesize\":").append(e.data == null ? 0 : e.data.length)
                    .append(",\"createdTimestampMillis\":").append(e.created).append('}');
        }
        int status = a == null ? ServiceGateway.AUTH_FAILED : parent == null ? InfoRelay.NO_ENTRY : ServiceGateway.OK;
        String json = "{\"status\":" + status + ",\"pageNo\":" + pageNo + ",\"pageSize\":" + pageSize
                + ",\"hasNextPage\":" + (pageNo * pageSize < all.size() ? 1 : 0) + ",\"entries\":[" + entries + "]}";
        c.reply(200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
