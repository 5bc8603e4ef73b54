// Small working replacement for the Google-Directions-Android routing library's RoutingListener (not on Maven Central).
package com.directions.route;

import java.util.List;

public interface RoutingListener {
    void onRoutingFailure(RouteException e);

    void onRoutingStart();

    void onRoutingSuccess(List<Route> routes, int shortestRouteIndex);

    void onRoutingCancelled();
}
