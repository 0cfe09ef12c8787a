/*
 * Holds one application row of a history page; createdDttmMillis is in epoch milliseconds.
 */
package net.obmevia.aws.api.entity;

/** One file application (filename Base64, srcFileId the file it is about). */
public class DPMApplication {
    public String id, filename, srcFileId, type, state;
    public long createdDttmMillis;
}
