/*
 * Plain JSON request fields; times and page are all sent as text.
 */
package net.obmevia.aws.api.entity;

/** dpm/applications/history (JSON): the user's file applications, filtered and a page at a time. */
public class DPMHistoryRequest extends JsonRequest {
    public String token, type, state, startDttmMillis, endDttmMillis, page;
}
