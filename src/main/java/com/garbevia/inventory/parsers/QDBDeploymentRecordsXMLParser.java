/*
 * Turns a deployment-history answer into one DeploymentRecord per record, kept in answer order,
 * which is the order the history table rows and the deploy status rely on.
 */
package com.garbevia.inventory.parsers;

import com.garbevia.inventory.models.DeploymentRecord;
import com.garbevia.inventory.models.DeploymentRecordsResponse;

import java.util.Map;

public class QDBDeploymentRecordsXMLParser extends QDBXMLParser<DeploymentRecordsResponse> {

    @Override
    protected DeploymentRecordsResponse newResponse() {
        return new DeploymentRecordsResponse();
    }

    @Override
    protected void onRecord(DeploymentRecordsResponse response, Map<String, String> record) {
        // Keys are element names inside the record. An absent element leaves its field null, while
        // an empty element gives an empty string.
        DeploymentRecord deploymentRecord = new DeploymentRecord();
        deploymentRecord.id = record.get("record_id_");
        deploymentRecord.updateId = record.get("update_id");
        deploymentRecord.dateOut = record.get("date_out");
        deploymentRecord.dateIn = record.get("date_in");
        deploymentRecord.inOrOut = record.get("in_out");
        deploymentRecord.opsEventsName = record.get("event_name");
        response.deploymentRecords.add(deploymentRecord);
    }
}
