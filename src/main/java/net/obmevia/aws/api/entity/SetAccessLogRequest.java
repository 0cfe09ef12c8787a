/*
 * All six values go as strings, status included, under setaccesslog; nothing here checks them, so
 * null or empty values are passed on to XmlRequest as they are.
 */
package net.obmevia.aws.api.entity;

/** omniutils/setaccesslog: logs that the client ran cmd (with its status and message). */
public class SetAccessLogRequest extends XmlRequest {
    public SetAccessLogRequest(String userid, String cmd, String status, String msg, String xver, String clienttype) {
        super("setaccesslog", "userid", userid, "cmd", cmd, "status", status, "msg", msg, "xver", xver, "clienttype",
                clienttype);
    }
}
