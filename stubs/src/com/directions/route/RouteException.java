// Small working replacement for the Google-Directions-Android routing library's RouteException (not on Maven Central):
// a failed directions request, with the status the service gave.
package com.directions.route;

public class RouteException extends Exception {
    private final String statusCode;

    public RouteException(String statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
