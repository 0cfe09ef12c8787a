/*
 * Wraps a queue name and message text as a submitjob XML request; no token is sent.
 */
package net.obmevia.aws.api.entity;

/** jobrelay/submitjob: puts message on queue. */
public class SubmitJobRequest extends XmlRequest {
    public SubmitJobRequest(String queue, String message) {
        super("submitjob", "queue", queue, "message", message);
    }
}
