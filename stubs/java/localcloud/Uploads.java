// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the web relay's binary upload in three steps. initbinaryupload opens a
// transaction for a named file of a given size and SHA-512 (or names the file that already holds
// those bytes), resumebinaryupload appends the bytes the client streams, and finishbinaryupload
// checks them and stores the file (a file of that name already in the folder keeps its old
// content as a version). Fields come in the query; replies are XML.
package localcloud;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;
import localcloud.Store.Entry;

final class Uploads {
    static final int BAD_NAME = 213, NO_FOLDER = 219, TOO_LARGE = 221, QUOTA_FULL = 224, NO_TRANSACTION = 251,
            FAILED = 999;

    /** An upload under way: where it goes, what the client said it is, and the bytes so far. */
    private static final class Transaction {
        final String owner, name, checksum;
        final long parent, size;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Transaction(String owner, long parent, String name, long size, String checksum) {
            this.owner = owner;
            this.parent = parent;
            this.name = name;
            this.size = size;
            this.checksum = checksum;
        }
    }

    private final Store st;
    private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();

    private Uploads(Store st) {
        this.st = st;
    }

    static void register(LocalCloudServer s) {
        Uploads u = new Uploads(s.store());
        s.on("/webrelay/initbinaryupload", u::init);
        s.on("/webrelay/resumebinaryupload", u::resume);
        s.on("/webrelay/finishbinaryupload", u::finish);
    }

    /**
     * tk, pa (parent folder), na (Base64 name), fs (size), sg (SHA-512 hex), [tx]: a known tx
     * answers where it stands; a file of that name and checksum in pa answers its fileid; else a
     * new transaction (latestchecksum: the checksum it is for).
     */
    private void init(Call c) throws Exception {
        Wire.Doc x = new Wire.Doc("initbinaryupload");
        Account a = st.tokenAccount(c.p("tk"));
        if (a == null) {
            c.xml(x.el("status", ServiceGateway.AUTH_FAILED));
            return;
        }
        Transaction known = c.p("tx") == null ? null : transactions.get(c.p("tx"));
        if (known != null && known.owner.equals(a.userid)) {
            c.xml(x.el("status", ServiceGateway.OK).el("transid", c.p("tx")).el("offset", known.bytes.size())
                    .el("latestchecksum", known.checksum));
            return;
        }
        Entry folder = c.p("pa") == null ? null : InfoRelay.ownFolder(st, a, c.p("pa"));
        String name = c.p("na") == null ? "" : new String(Base64.getMimeDecoder().decode(c.p("na")), StandardCharsets.UTF_8).trim();
        long size = Long.parseLong(c.p("fs").trim());
        String checksum = String.valueOf(c.p("sg")).trim();
        int status = folder == null || folder.backup ? NO_FOLDER : name.isEmpty() || name.contains("/") ? BAD_NAME
                : size > a.maxFileSizeMb * 1024 * 1024 ? TOO_LARGE
                : st.usedBytes(a.userid) + size > a.capacityMb * 1024 * 1024 ? QUOTA_FULL : ServiceGateway.OK;
        if (status != ServiceGateway.OK) {
            c.xml(x.el("status", status));
            return;
        }
        for (Entry e : st.children(folder.id)) {
            if (!e.folder && e.name.equalsIgnoreCase(name) && sha512(e.data).equalsIgnoreCase(checksum)) {
                c.xml(x.el("status", ServiceGateway.OK).el("fileid", e.id));
                return;
            }
        }
        String tx = UUID.randomUUID().toString().replace("-", "");
        transactions.put(tx, new Transaction(a.userid, folder.id, name, size, checksum));
        c.xml(x.el("status", ServiceGateway.OK).el("transid", tx).el("offset", 0).el("latestchecksum", checksum));
    }

    /** tk, tx; the body holds the next bytes, which may not go past the size given at init. */
    private void resume(Call c) throws Exception {
        Wire.Doc x = new Wire.Doc("resumebinaryupload");
        Transaction t = transaction(c);
        if (t == null) {
            c.xml(x.el("status", st.tokenAccount(c.p("tk")) == null ? ServiceGateway.AUTH_FAILED : NO_TRANSACTION));
            return;
        }
        byte[] data = c.body();
        synchronized (t) {
            if (t.bytes.size() + data.length > t.size) {
                c.xml(x.el("status", FAILED));
                return;
            }
            t.bytes.write(data);
        }
        c.xml(x.el("status", ServiceGateway.OK));
    }

    /** tk, tx, [lsg]: the bytes must be the size and SHA-512 given at init (and lsg); then the file is stored. */
    private void finish(Call c) throws Exception {
        Wire.Doc x = new Wire.Doc("finishbinaryupload");
        Transaction t = transaction(c);
        if (t == null) {
            c.xml(x.el("status", st.tokenAccount(c.p("tk")) == null ? ServiceGateway.AUTH_FAILED : NO_TRANSACTION));
            return;
        }
        byte[] data = t.bytes.toByteArray();
        String sum = sha512(data), lsg = c.p("lsg");
        if (data.length != t.size || !sum.equalsIgnoreCase(t.checksum) || (lsg != null && !lsg.trim().equalsIgnoreCase(sum))) {
            c.xml(x.el("status", FAILED));
            return;
        }
        transactions.remove(c.p("tx"));
        c.xml(x.el("status", ServiceGateway.OK).el("fileid", st.putFile(t.owner, t.parent, t.name, data)));
    }

    /** The transaction tx of the token's account, or null. */
    private Transaction transaction(Call c) throws Exception {
        Account a = st.tokenAccount(c.p("tk"));
        Transaction t = a == null || c.p("tx") == null ? null : transactions.get(c.p("tx"));
        return t != null && t.owner.equals(a.userid) ? t : null;
    }

    static String sha512(byte[] data) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-512").digest(data == null ? new byte[0] : data);
        return String.format("%0128x", new BigInteger(1, d));
    }
}
