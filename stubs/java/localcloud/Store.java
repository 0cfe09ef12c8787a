// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: its in-memory store of accounts, passwords, tokens, pending sign-in steps,
// stored entries and the mail it "sends". Every method locks the store.
package localcloud;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public final class Store {
    static final long TOKEN_TTL_SECONDS = 24 * 3600;
    static final int REFRESH_TTL_DAYS = 30;
    static final long MIDWAY_TTL_MILLIS = 30 * 60_000L;
    static final long CODE_TTL_MILLIS = 10 * 60_000L;
    static final int RESEND_HINT_SECONDS = 60;
    static final int FAILURES_BEFORE_CAPTCHA = 3;
    static final int MAX_BOUND_DEVICES = 5;
    /** Where every account's root folder lies, and its name (as the client makes it when none is found). */
    static final long ROOT_PARENT = -5;
    static final String MY_SYNC_FOLDER = "MySyncFolder";
    /** The names of the account's other system folders, made with it beside My Sync Folder. */
    static final String MY_BACKUP = "MyBackup", MY_COLLECTION = "MyCollection";
    /** The account's recycle bin, and where it lies: apart from the roots the client lists by kind. */
    static final String MY_RECYCLE_BIN = "MyRecycleBin";
    static final long RECYCLE_BIN_PARENT = -6;
    /** The account's system root (the client's parent -23, where it keeps "navigate"), and where it lies. */
    static final String SYSTEM_ROOT = "SystemRoot";
    static final long SYSTEM_ROOT_PARENT = -23;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> tokens = new HashMap<>();
    private final Map<String, String> refreshTickets = new HashMap<>();
    private final Map<String, Pending> midway = new HashMap<>();
    private final Map<String, Captcha> captchas = new HashMap<>();
    private final Map<Long, Entry> entries = new HashMap<>();
    private final Map<String, List<Mail>> outbox = new HashMap<>();
    private final Map<String, Share> shares = new HashMap<>();
    private final Map<String, Map<String, Record>> tables = new HashMap<>();
    private final Map<Long, Acl> acls = new HashMap<>();
    private long nextAccountId = 100001;
    private long nextEntryId = 1000;
    /** The OIDC provider's codes, access tokens and one-time secrets. */
    final Oidc.Provider oidc = new Oidc.Provider();
    /** The plans the service sells and the orders for them. */
    public final Purchases.Catalogue iab = new Purchases.Catalogue();
    /** Told of every mail as it is sent (the command line prints them). */
    volatile Consumer<Mail> mailListener;

    /** One account. Tests may change the public flags to put the account in another state. */
    public static final class Account {
        public final String userid;
        public final long accountId;
        public final long created = System.currentTimeMillis();
        String pwdHash;
        public String email;
        public String nickname;
        public String language = "en_US";
        public boolean emailConfirmed = true;
        public boolean termsAccepted = true;
        public boolean privacyAccepted = true;
        /** When the password expires (epoch ms; 0: never): sign-in then answers status 227 until it is changed. */
        public long pwdExpires;
        /** Sign-in only from a bound device (status 516 otherwise). */
        public boolean deviceBinding;
        /** Sign-in needs a one-time code sent by mail (status 524). */
        public boolean mailOneTimeCode;
        public long capacityMb = 5120;
        public long maxFileSizeMb = 1024;
        public String packageName = "Free";
        /** When the package ends (epoch ms; 0: it does not). */
        public long packageExpire = created + 365L * 24 * 3600 * 1000;
        /** The package's feature letters; an F or P at index 2 gives the account team folders (Project Space). */
        public String packageAttrs = "00000";
        public final Set<String> boundDevices = Collections.synchronizedSet(new LinkedHashSet<>());
        /** The provider identities ("google", "facebook" -> the e-mail signed in there) bound to the account. */
        public final Map<String, String> identities = new java.util.concurrent.ConcurrentHashMap<>();
        /** The id of the account's root folder, My Sync Folder, made with the account. */
        public long mySyncFolder;
        /** The id of the account's backup root: its backup PCs are the folders under it. */
        public long backupRoot;
        /** The id of the account's collections root (the client's home root). */
        public long collectionsRoot;
        /** The id of the account's recycle bin: deleted entries lie under it until restored or cleared. */
        public long recycleBin;
        /** The id of the account's system root: the folders the client keeps for itself lie under it. */
        public long systemRoot;
        int failures;
        String confirmCode;
        /** The user's avatar image (JPEG or PNG bytes), or null for none. */
        public byte[] avatar;

        Account(String userid, long accountId) {
            this.userid = userid;
            this.accountId = accountId;
        }

        /** Replaces the password; the server keeps what the client sends, MD5 hex of trimmed lower case. */
        public void setPassword(String password) {
            pwdHash = md5Hex(password.trim().toLowerCase(Locale.ROOT));
        }
    }

    static final class Session {
        final String userid;
        final long expires;

        Session(String userid, long expires) {
            this.userid = userid;
            this.expires = expires;
        }
    }

    /** A sign-in that waits for a code: device binding or mail one-time code. */
    static final class Pending {
        final String userid;
        final String kind;
        final long expires = System.currentTimeMillis() + MIDWAY_TTL_MILLIS;
        String code;
        String deviceId;
        long codeExpires;
        long sentAt;

        Pending(String userid, String kind) {
            this.userid = userid;
            this.kind = kind;
        }
    }

    static final class Captcha {
        final String userid;
        final String text;

        Captcha(String userid, String text) {
            this.userid = userid;
            this.text = text;
        }
    }

    /** A stored folder or file. */
    public static final class Entry {
        public final long id;
        public final String owner;
        public long parent;
        public String name;
        public final boolean folder;
        public byte[] data;
        /** When the entry was made, its last change, in milliseconds (tests may set an earlier time). */
        public long created = System.currentTimeMillis();
        /** A backup entry (read-only): the backup root and all under it. */
        public boolean backup;
        /** A file's earlier contents, oldest first: each upload of its name over it keeps the one before. */
        public final List<Version> versions = new ArrayList<>();
        /** Starred by its owner (the info relay's setmark). */
        public boolean mark;
        /** Where a deleted entry lay before it went into the recycle bin. */
        public long oldParent;

        Entry(long id, String owner, long parent, String name, boolean folder, byte[] data) {
            this.id = id;
            this.owner = owner;
            this.parent = parent;
            this.name = name;
            this.folder = folder;
            this.data = data;
        }
    }

    /** An earlier content of a file, and when it was stored. */
    public static final class Version {
        public final byte[] data;
        public final long created;

        Version(byte[] data, long created) {
            this.data = data;
            this.created = created;
        }
    }

    /** A share code: the entry it names and the account that made it (the link's settings are the entry's {@link Acl}). */
    public static final class Share {
        public final String code;
        public final long entry;
        public final String creator;

        Share(String code, long entry, String creator) {
            this.code = code;
            this.entry = entry;
            this.creator = creator;
        }
    }

    /** A ChameleonDB record: its key, version (1 when added) and attributes (strings, numbers, booleans). */
    public static final class Record {
        public final String key;
        public int version = 1;
        public final Map<String, Object> attributes = new LinkedHashMap<>();

        Record(String key) {
            this.key = key;
        }
    }

    /** A mail the server sent, as the user reads it. */
    public static final class Mail {
        public final String to;
        public final String subject;
        public final String text;
        public final long sent = System.currentTimeMillis();

        Mail(String to, String subject, String text) {
            this.to = to;
            this.subject = subject;
            this.text = text;
        }

        /** The code the mail gives ("Code: 123456"), or null. */
        public String code() {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("Code: (\\w+)").matcher(text);
            return m.find() ? m.group(1) : null;
        }

        @Override
        public String toString() {
            return "To: " + to + "\nSubject: " + subject + "\n\n" + text;
        }
    }

    // ---- accounts

    public synchronized Account addAccount(String userid, String password) {
        String key = userid.trim().toLowerCase(Locale.ROOT);
        if (accounts.containsKey(key)) throw new IllegalArgumentException("account exists: " + userid);
        Account a = new Account(userid.trim(), nextAccountId++);
        a.setPassword(password);
        a.email = a.userid.contains("@") ? a.userid : null;
        accounts.put(key, a);
        a.mySyncFolder = addEntry(a.userid, ROOT_PARENT, MY_SYNC_FOLDER, true, null);
        a.backupRoot = addEntry(a.userid, ROOT_PARENT, MY_BACKUP, true, null);
        entries.get(a.backupRoot).backup = true;
        a.collectionsRoot = addEntry(a.userid, ROOT_PARENT, MY_COLLECTION, true, null);
        a.recycleBin = addEntry(a.userid, RECYCLE_BIN_PARENT, MY_RECYCLE_BIN, true, null);
        a.systemRoot = addEntry(a.userid, SYSTEM_ROOT_PARENT, SYSTEM_ROOT, true, null);
        return a;
    }

    public synchronized Account account(String userid) {
        return userid == null ? null : accounts.get(userid.trim().toLowerCase(Locale.ROOT));
    }

    /** All accounts, in the order they were made. */
    synchronized List<Account> accounts() {
        List<Account> out = new ArrayList<>(accounts.values());
        out.sort(java.util.Comparator.comparingLong(x -> x.accountId));
        return out;
    }

    synchronized boolean passwordMatches(Account a, String hash) {
        return hash != null && hash.trim().equalsIgnoreCase(a.pwdHash);
    }

    // ---- tokens

    synchronized String issueToken(Account a) {
        String t = "T" + randomHex(16);
        tokens.put(t, new Session(a.userid, System.currentTimeMillis() + TOKEN_TTL_SECONDS * 1000));
        return t;
    }

    /** The account a live token belongs to, or null. */
    public synchronized Account tokenAccount(String token) {
        Session s = token == null ? null : tokens.get(token.trim());
        if (s == null || s.expires < System.currentTimeMillis()) return null;
        return account(s.userid);
    }

    synchronized boolean releaseToken(String token) {
        return token != null && tokens.remove(token.trim()) != null;
    }

    synchronized String issueRefreshTicket(Account a) {
        String t = "R" + randomHex(16);
        refreshTickets.put(t, a.userid);
        return t;
    }

    synchronized Account refreshTicketAccount(String ticket) {
        return ticket == null ? null : account(refreshTickets.get(ticket.trim()));
    }

    // ---- pending sign-ins, codes, captchas

    synchronized String startPending(Account a, String kind) {
        String t = "M" + randomHex(16);
        midway.put(t, new Pending(a.userid, kind));
        return t;
    }

    /** A live pending sign-in of this kind, or null. */
    synchronized Pending pending(String midwayToken, String kind) {
        Pending p = midwayToken == null ? null : midway.get(midwayToken.trim());
        if (p == null || !p.kind.equals(kind) || p.expires < System.currentTimeMillis()) return null;
        return p;
    }

    synchronized void endPending(String midwayToken) {
        midway.remove(midwayToken.trim());
    }

    synchronized String newCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    synchronized String newCaptcha(Account a) {
        String id = "C" + randomHex(8);
        captchas.put(id, new Captcha(a.userid, String.format("%05d", random.nextInt(100_000))));
        return id;
    }

    /** The text a captcha image shows, or null. */
    public synchronized String captchaText(String validateId) {
        Captcha c = validateId == null ? null : captchas.get(validateId.trim());
        return c == null ? null : c.text;
    }

    /** Checks and uses up a captcha answer given for this account. */
    synchronized boolean solveCaptcha(Account a, String validateId, String answer) {
        Captcha c = validateId == null ? null : captchas.remove(validateId.trim());
        return c != null && answer != null && c.userid.equals(a.userid) && c.text.equals(answer.trim());
    }

    // ---- entries

    /** Adds an entry; under a backup entry it is a backup entry too. */
    public synchronized long addEntry(String owner, long parent, String name, boolean folder, byte[] data) {
        Entry e = new Entry(nextEntryId++, owner, parent, name, folder, data);
        Entry p = entries.get(parent);
        e.backup = p != null && p.backup;
        entries.put(e.id, e);
        return e.id;
    }

    /**
     * Stores an uploaded file under parent: a new entry, or, when the folder holds a file of that
     * name, its new content (the old one is kept among its versions). Returns the file's id.
     */
    public synchronized long putFile(String owner, long parent, String name, byte[] data) {
        for (Entry e : entries.values()) {
            if (e.parent == parent && !e.folder && e.name.equalsIgnoreCase(name)) {
                e.versions.add(new Version(e.data, e.created));
                e.data = data;
                e.created = System.currentTimeMillis();
                return e.id;
            }
        }
        return addEntry(owner, parent, name, false, data);
    }

    public synchronized Entry entry(long id) {
        return entries.get(id);
    }

    /** Drops an entry for good, with all under it. */
    public synchronized void removeEntry(long id) {
        for (Entry e : children(id)) removeEntry(e.id);
        entries.remove(id);
    }

    /** The entries directly under a folder, in the order they were made. */
    public synchronized List<Entry> children(long parent) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : entries.values()) {
            if (e.parent == parent) out.add(e);
        }
        out.sort(java.util.Comparator.comparingLong(e -> e.id));
        return out;
    }

    /** Bytes of all files the account holds. */
    public synchronized long usedBytes(String owner) {
        long sum = 0;
        for (Entry e : entries.values()) {
            if (!e.folder && e.owner.equalsIgnoreCase(owner) && e.data != null) sum += e.data.length;
        }
        return sum;
    }

    // ---- share codes

    /** The letters of share codes, least significant digit first (base 24), as the client reads them. */
    static final String SHARE_DIGITS = "GY4LIW7NAX6BFPM5HQSUJ9KV";
    static final int SHARE_AREA = 1;

    /**
     * The entry's share code, made on first asking: the client's three-part form of entry type
     * (1 folder, 0 file), service area and entry id. Shares lie in area 1, which this server
     * serves too (a token for it comes from getsharedtoken).
     */
    public synchronized String shareCode(String creator, long entryId) {
        for (Share s : shares.values()) {
            if (s.entry == entryId) return s.code;
        }
        Entry e = entries.get(entryId);
        if (e == null) throw new IllegalArgumentException("no entry " + entryId);
        String area = shareDigits(SHARE_AREA);
        String code = shareDigits(e.folder ? 1 : 0) + shareDigits(area.length()) + area + shareDigits(entryId);
        shares.put(code, new Share(code, entryId, creator));
        return code;
    }

    /** The share of an entry, or null. */
    public synchronized Share shareOf(long entryId) {
        for (Share s : shares.values()) {
            if (s.entry == entryId) return s;
        }
        return null;
    }

    /** Drops the entry's share code (the link is closed). */
    synchronized void dropShare(long entryId) {
        shares.values().removeIf(s -> s.entry == entryId);
    }

    /** The share a code names (letters in either case), or null. */
    synchronized Share share(String code) {
        return code == null ? null : shares.get(code.trim().toUpperCase(Locale.ROOT));
    }

    /** True when a share code names this entry. */
    synchronized boolean shared(long entryId) {
        for (Share s : shares.values()) {
            if (s.entry == entryId) return true;
        }
        return false;
    }

    static String shareDigits(long n) {
        StringBuilder b = new StringBuilder();
        do {
            b.append(SHARE_DIGITS.charAt((int) (n % 24)));
            n /= 24;
        } while (n > 0);
        return b.toString();
    }

    // ---- ChameleonDB

    /** The records of a ChameleonDB table by key, in the order they were added; empty on first use. Lock the store to use it. */
    public synchronized Map<String, Record> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Adds a record to a table; false when the key is taken. */
    public synchronized boolean addRecord(String table, String key, Map<String, Object> attributes) {
        if (table(table).containsKey(key)) return false;
        Record r = new Record(key);
        r.attributes.putAll(attributes);
        table(table).put(key, r);
        return true;
    }

    // ---- ACLs (the members of a shared entry)

    /** The share settings of an entry: what non-members may do, the link's limits (its code is the entry's {@link Share}), and its members. */
    public static final class Acl {
        /** Non-members' privilege: 20 editable link, 4 read-only link, 0 members only. */
        public int nonMemberPrivilege;
        public boolean groupAware;
        public long folderQuota;
        /** MD5 hex of the link's password, or null; when the link expires ("yyyy-MM-dd HH:mm:ss"), or null. */
        public String password, expiredTime;
        /** Each member by user id, in the order added: {privilege, contributor mode, team-member mode}. */
        public final Map<String, String[]> members = new LinkedHashMap<>();
    }

    /** The entry's ACL, or null when it is not shared. */
    public synchronized Acl acl(long entryId) {
        return acls.get(entryId);
    }

    public synchronized void setAcl(long entryId, Acl acl) {
        if (acl == null) acls.remove(entryId);
        else acls.put(entryId, acl);
    }

    /** The ids of all shared entries, in the order they were made. */
    synchronized List<Long> aclEntries() {
        List<Long> out = new ArrayList<>(acls.keySet());
        Collections.sort(out);
        return out;
    }

    // ---- mail

    synchronized void send(Account a, String subject, String text) {
        Mail m = new Mail(a.email, subject, text);
        outbox.computeIfAbsent(a.userid.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(m);
        Consumer<Mail> l = mailListener;
        if (l != null) l.accept(m);
    }

    public synchronized List<Mail> outbox(String userid) {
        return new ArrayList<>(outbox.getOrDefault(userid.trim().toLowerCase(Locale.ROOT), List.of()));
    }

    // ---- helpers

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    static String md5Hex(String s) {
        try {
            // ISO-8859-1, as the client hashes
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account with that account id, or null. */
    synchronized Account accountById(long accountId) {
        for (Account a : accounts.values()) {
            if (a.accountId == accountId) return a;
        }
        return null;
    }

    /** The account's files, at any depth, in the order they were made. */
    synchronized List<Entry> files(String owner) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : entries.values()) {
            if (!e.folder && e.owner.equalsIgnoreCase(owner)) out.add(e);
        }
        out.sort(java.util.Comparator.comparingLong(e -> e.id));
        return out;
    }
}
