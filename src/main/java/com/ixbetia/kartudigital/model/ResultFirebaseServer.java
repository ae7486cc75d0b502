package com.ixbetia.kartudigital.model;

/**
 * The "Server" node of the Firebase database: status "Online" and the host address.
 */
public class ResultFirebaseServer {
    private String status;
    private String address;

    /**
     * Firebase needs a no-argument constructor to build this class from a snapshot.
     */
    public ResultFirebaseServer() {
    }

    public String getStatus() {
        return status;
    }

    public String getAddress() {
        return address;
    }
}
