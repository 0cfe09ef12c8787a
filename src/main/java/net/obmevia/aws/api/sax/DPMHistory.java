/*
 * Builds a DPMHistoryResponse by adding one DPMApplication at each applications start tag and
 * filling its fields from the child end tags. hasNext is read at the top level.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.DPMApplication;
import net.obmevia.aws.api.entity.DPMHistoryResponse;

import org.xml.sax.Attributes;

/**
 * Reads the JSON reply of dpm/applications/history: applications[{id, filename, srcFileId, type,
 * state, createdDttmMillis}] and hasNext.
 */
public class DPMHistory extends ResponseHandler<DPMHistoryResponse> {
    private DPMApplication application;

    public DPMHistory() {
        super(new DPMHistoryResponse());
    }

    @Override
    protected void start(String name, Attributes attributes) {
        // One entry is added per applications element, so a list of three objects gives three
        // entries in reply order.
        if (name.equals("applications")) response.applications.add(application = new DPMApplication());
    }

    @Override
    protected void end(String name, String text) {
        // Top-level end tags at path size 2 are handled here and never reach the per-entry switch,
        // even when a name such as id repeats.
        if (path.size() == 2) {
            if (name.equals("hasnext")) response.hasNext = toBool(text);
            return;
        }
        // Values are taken only as direct children of an applications element and only after one
        // has started; createddttmmillis goes through toLong.
        if (application == null || !parent().equals("applications")) return;
        switch (name) {
            case "id": application.id = text; break;
            case "filename": application.filename = text; break;
            case "srcfileid": application.srcFileId = text; break;
            case "type": application.type = text; break;
            case "state": application.state = text; break;
            case "createddttmmillis": application.createdDttmMillis = toLong(text); break;
        }
    }
}
