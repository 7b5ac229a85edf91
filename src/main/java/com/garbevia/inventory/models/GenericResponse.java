package com.garbevia.inventory.models;

/**
 * The part of every API answer that the app reads: the error code ("0" is success), its text,
 * and the ticket that API_Authenticate issues.
 */
public class GenericResponse {
    /**
     * Null when the answer has no errcode element; callers then treat it as failure.
     */
    public String errorCode;
    public String errorText;
    public String ticket;
}
