/*
 * Records in answer order; the list starts empty, never null.
 */
package com.garbevia.inventory.models;

import java.util.ArrayList;
import java.util.List;

public class DeploymentRecordsResponse extends GenericResponse {
    public List<DeploymentRecord> deploymentRecords = new ArrayList<>();
}
