// Plain stand-in for AMap's route search (its web service cannot run here): a drive route is the
// straight path from start to end (driven at 10 m/s), answered on the main thread with code 1000.
package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.List;

public class RouteSearch {
    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);
        void onDriveRouteSearched(DriveRouteResult result, int errorCode);
        void onWalkRouteSearched(WalkRouteResult result, int errorCode);
        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from, to;
        public FromAndTo(LatLonPoint from, LatLonPoint to) { this.from = from; this.to = to; }
        public LatLonPoint getFrom() { return from; }
        public LatLonPoint getTo() { return to; }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        /**
         * mode, passedBy, avoidPolygons and avoidRoad are dropped here, while AMap's route search
         * plans the route with them.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy, List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
        public FromAndTo getFromAndTo() { return fromAndTo; }
    }

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) { }

    public void setRouteSearchListener(OnRouteSearchListener listener) { this.listener = listener; }

    /**
     * No web service is asked: the result is built at once from the two points, and only the
     * listener call is posted.
     */
    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        LatLonPoint a = query.getFromAndTo().getFrom(), b = query.getFromAndTo().getTo();
        float[] d = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), d);
        DriveRouteResult result = new DriveRouteResult(a, b, Arrays.asList(new DrivePath(d[0], (long) (d[0] / 10), Arrays.asList(a, b))));
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onDriveRouteSearched(result, 1000); });
    }
}
