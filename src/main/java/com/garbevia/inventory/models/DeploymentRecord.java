/*
 * One deployment of an item, filled from one record of a history answer.
 */
package com.garbevia.inventory.models;

public class DeploymentRecord {
    public String id;
    public String updateId;
    public String dateOut;
    public String dateIn;
    public String inOrOut;
    public String opsEventsName;
}
