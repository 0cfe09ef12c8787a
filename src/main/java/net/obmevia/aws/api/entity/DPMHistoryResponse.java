/*
 * Holds one page of applications; hasNext tells whether asking for the next page will return more.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

/** A page of applications, and whether more follow. */
public class DPMHistoryResponse extends ApiResponse {
    public final List<DPMApplication> applications = new ArrayList<>();
    public boolean hasNext;
}
