/*
 * Turns an ordered list of trip stops into Google Maps drawing options: polylines for the ride and
 * walk legs, and marker options for origin, destination, transfer and pass-by stations. The
 * constructor reads station coordinates, names and route colours from DbHelper and the App's route
 * list. It then builds a backward-linked chain of MapNodeInfo entries, each typed by its role in
 * the trip, and widens a bounding box around every stop. The getters fill the polyline and marker
 * lists lazily from that chain, and the box is read through getNorthEast, getSouthwest and
 * getCenterCoord. Every stop icon is drawn at run time onto a bitmap, and route circles carry the
 * route id as their label.
 */
package com.ellalin.smartlondontube.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ellalin.smartlondontube.R;
import com.ellalin.smartlondontube.al.item.HYStopNode;
import com.ellalin.smartlondontube.item.RouteItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the node chain, the bounds and the built option lists for a single trip; nothing in the
 * class clears them, so one instance serves one trip.
 */
public class TripMapManager
{
    //region     Variables
    private Activity mActivity;

    /**
     * One entry per stop, in trip order; each entry points back to the entry before it.
     */
    private ArrayList<MapNodeInfo> mMapNodeInfors = new ArrayList<>();

    /**
     * The bounds start inverted, with south above north and west east of east, so the first stop
     * lying inside them moves both sides at once; a first stop at 51.5, -0.1 sets all four bounds
     * to its own values.
     */
    private Double southernmostLatitude = 52.0;
    private Double northernmostLatitude = 51.0;
    private Double westernmostLongitude = 1.0;
    private Double easternmostLongitude = -1.0;

    /**
     * Filled by setPolylineOptionsList and setDashedPolylineOptionsList, which only ever append.
     */
    public ArrayList<PolylineOptions> mPolylineOptionsList = new ArrayList<>();
    /**
     * The three marker lists are filled together in one setMarkerOptionsList pass; this list also
     * receives the route circles of the origin, the destination and type 4 and 5 stops.
     */
    public ArrayList<MarkerOptions> mTransferMarkerOptionsList = new ArrayList<>();
    public ArrayList<MarkerOptions> mNormalStopMarkerOptionsList = new ArrayList<>();
    public ArrayList<MarkerOptions> mFromOrToMarkerOptionsList = new ArrayList<>();

    /**
     * Built once in the constructor and shared by every pass-by marker.
     */
    Bitmap mNormalStopImage;

    /**
     * Pixel size of the route circles, and also the height of the empty band under the origin and
     * destination pins.
     */
    public final int mRouteCircleSize = 80;
    public final int mStopCircleSize = 60;

    HashMap<String, Double> mStationLatitudeDic;
    HashMap<String, Double> mStationLongitudeDic;
    HashMap<String, String> mRouteColorDic;
    /**
     * Keyed by station id; these maps are loaded before any node is built because MapNodeInfo's
     * constructor reads mStationNmDic.
     */
    HashMap<String, String> mStationNmDic;

    /**
     * Route id to RouteItem; getStopMarkerImage reads route_color from here, so every route id in
     * the trip must be present.
     */
    HashMap<String, RouteItem> mColorItemList;
    //endregion

    //region    Constructor
    public TripMapManager(Activity activity, ArrayList<HYStopNode> hyStopNodes)
    {
        mActivity = activity;

        // Runs before the maps below are loaded; this works only because the null branch of
        // getStopMarkerImage reads none of them.
        mNormalStopImage = getStopMarkerImage(null);

        // Every station id in the trip must be in both coordinate maps: a missing one leaves lat
        // or lon null, and the unboxing comparisons below throw.
        mStationLatitudeDic = DbHelper.getInstance(activity).getStationLatitudeDic();
        mStationLongitudeDic = DbHelper.getInstance(activity).getStationLongitudeDic();
        mRouteColorDic = DbHelper.getInstance(activity).getRouteColorDic();
        mStationNmDic = DbHelper.getInstance(activity).getStationNmDic();

        mColorItemList = new HashMap<>();
        ArrayList<RouteItem> routeItem = ((App) activity.getApplication()).getRouteItemList();

        // If two items share a route_id, the later one wins.
        for(RouteItem item : routeItem) {
            mColorItemList.put(item.route_id, item);
        }

        for(int i = 0; i< hyStopNodes.size(); i++)
        {
            HYStopNode curHyStopNode = hyStopNodes.get(i);

            // stop_id is read as a route id and a station id joined by an underscore; an id
            // without an underscore makes index 1 throw.
            String routeId = curHyStopNode.stop_id.split("_")[0];
            String stationId = curHyStopNode.stop_id.split("_")[1];
            // Each iteration adds exactly one node, so the last entry is always the previous stop;
            // it is null only for the first.
            MapNodeInfo preMapNodeInfo = mMapNodeInfors.size() == 0 ? null : mMapNodeInfors.get(mMapNodeInfors.size() - 1);

            Double lat = mStationLatitudeDic.get(stationId);
            Double lon = mStationLongitudeDic.get(stationId);

            // Every stop widens the box, including both ends of a walking transfer.
            if(northernmostLatitude < lat) northernmostLatitude = lat;
            if(southernmostLatitude > lat) southernmostLatitude = lat;
            if(easternmostLongitude < lon) easternmostLongitude = lon;
            if(westernmostLongitude > lon) westernmostLongitude = lon;

            // The first-stop test runs before the last-stop test, so a one-stop trip yields only
            // an origin and no destination; the last stop is typed 1 even when its line differs
            // from the stop before.
            if(i == 0)
            {
                mMapNodeInfors.add(new MapNodeInfo(routeId, stationId, 0, lat, lon, preMapNodeInfo));
            }
            else if(i == hyStopNodes.size()-1)
            {
                mMapNodeInfors.add(new MapNodeInfo(routeId, stationId, 1, lat, lon, preMapNodeInfo));
            }
            else if(!routeId.equals(preMapNodeInfo.routeId))
            {
                // A change of line is the transfer; an arrive-by path flags the stop before it.
                // A transfer also retypes the previous node, unless that is the origin. A walk
                // between different coordinates gives types 4 and 5. The same coordinate gives
                // types 2 and 3. preMapNodeInfo is non-null here because this branch runs only
                // when i > 0.
                if(lat != preMapNodeInfo.latLng.latitude  || lon != preMapNodeInfo.latLng.longitude)
                {
                    // The origin keeps type 0 so it still gets its from pin. For stops A and B on
                    // one line and C on another line at other coordinates, B becomes 4 and C is
                    // added as 5.
                    if(preMapNodeInfo.type != 0) preMapNodeInfo.setType(4);
                    mMapNodeInfors.add(new MapNodeInfo(routeId, stationId, 5, lat, lon, preMapNodeInfo));
                }
                else
                {
                    if(preMapNodeInfo.type != 0) preMapNodeInfo.setType(2);
                    mMapNodeInfors.add(new MapNodeInfo(routeId, stationId, 3, lat, lon, preMapNodeInfo));
                }
            }
            else
            {
                // Same line as the previous stop, so an ordinary pass-by stop; a later transfer
                // may still retype it to 2 or 4.
                mMapNodeInfors.add(new MapNodeInfo(routeId, stationId, 6, lat, lon, preMapNodeInfo));
            }
        }
    }
    //endregion

    //region     Map Setting
    //------------------------------------------------------------------------------------------------------------------------------
    //  Public Methods
    //------------------------------------------------------------------------------------------------------------------------------
    public LatLng getNorthEast()
    {
        // An empty stop list leaves the start values untouched, so north then lies below south.
        return new LatLng(northernmostLatitude, easternmostLongitude);
    }

    public LatLng getSouthwest()
    {
        return new LatLng(southernmostLatitude, westernmostLongitude);
    }

    public LatLng getCenterCoord()
    {
        // Plain midpoint of the box; a box from 51.4 to 51.6 north and -0.2 to 0.0 east centres on
        // 51.5, -0.1.
        return new LatLng( (northernmostLatitude+southernmostLatitude)/2, (easternmostLongitude + westernmostLongitude)/2);
    }

    //Polylines
    public ArrayList<PolylineOptions> getPolyLineOptionsList()
    {
        // Builds on the first call; if the trip produced only type 3 legs, nothing is added, and
        // each later call reruns the build, which again adds nothing.
        if(mPolylineOptionsList.size() == 0)
        {
            setPolylineOptionsList();
        }

        return mPolylineOptionsList;
    }

    //Markers
    public ArrayList<MarkerOptions> getFromOrToMarkerOptionsList()
    {
        // setMarkerOptionsList appends to all three marker lists in one pass, and the pass always
        // adds the origin's pin here. So each getter runs it only while this list is empty.
        if(mFromOrToMarkerOptionsList.size() == 0)
        {
            setMarkerOptionsList();
        }

        return mFromOrToMarkerOptionsList;
    }

    public ArrayList<MarkerOptions> getNormalStopMarkerOptionsList()
    {
        // Uses the same empty check on the from/to list as the other getters, so whichever getter
        // runs first builds all three lists.
        if(mFromOrToMarkerOptionsList.size() == 0)
        {
            setMarkerOptionsList();
        }

        return mNormalStopMarkerOptionsList;
    }

    public ArrayList<MarkerOptions> getTransferMarkerOptionsList()
    {
        if(mFromOrToMarkerOptionsList.size() == 0)
        {
            setMarkerOptionsList();
        }

        return mTransferMarkerOptionsList;
    }

    //  Polylines
    public void setPolylineOptionsList()
    {
        // Starts at 1 because each node draws the leg from its previous node to itself, and node 0
        // has no previous node.
        for (int i = 1; i < mMapNodeInfors.size(); i++)
        {
            MapNodeInfo mapNodeInfo = mMapNodeInfors.get(i);

            String color = "#888888";

            switch (mapNodeInfo.type)
            {
                case 0:     //  Origin
                // A type 3 node shares its previous node's coordinate, so there is no leg to draw.
                case 3:     //  SameLocationTransferStop
                    break;
                case 5:     //  DifferentLocationTransferStop
                    // A walk between two stations is drawn grey and dashed, between this node and
                    // the previous one.
                    setDashedPolylineOptionsList(mapNodeInfo.latLng, mapNodeInfo.preMapNodeInfo.latLng, Color.parseColor(color));
                    break;
                // Types 1, 2, 4 and 6 are ride legs, coloured by the current node's route.
                default:    //  Default
                    color = "#" + mRouteColorDic.get(mapNodeInfo.routeId);

                    // Shape points between the two stations come from the database; if none come
                    // back, the fallback below draws a straight line.
                    ArrayList<LatLng> pathList = DbHelper.getInstance(mActivity).getStationShape(mapNodeInfo.preMapNodeInfo.stationId, mapNodeInfo.stationId);

                    if(pathList.size() == 0)
                    {
                        pathList.add(mapNodeInfo.preMapNodeInfo.latLng);
                        pathList.add(mapNodeInfo.latLng);      //  Add nodes if paths couldn't be obtained from DB
                    }

                    // ---------- Make start/end dots --------------------
                    Bitmap bitmap = Bitmap.createBitmap(26, 26, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);

                    Paint pnt = new Paint();
                    pnt.setColor(Color.parseColor(color));
                    pnt.setStrokeWidth(0);
                    pnt.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(13, 13, 13, pnt);
                    // ---------------------------------------------------

                    mPolylineOptionsList.add(new PolylineOptions().addAll(pathList).width(25f).color(Color.parseColor(color)));
                    break;
            }
        }
    }

    public void setDashedPolylineOptionsList(LatLng latLngOrig, LatLng latLngDest, int color)
    {
        // The straight line is cut into zoom*2 = 26 equal steps, and each step after the first
        // draws only its last 70 percent, leaving a 30 percent gap. With a latitude difference of
        // 0.026 each step is 0.001, so step 1 draws from 0.0013 to 0.002 past the origin.
        double difLat = latLngDest.latitude - latLngOrig.latitude;
        double difLng = latLngDest.longitude - latLngOrig.longitude;
        double zoom = 13;

        double divLat = difLat / (zoom*2);
        double divLng = difLng / (zoom*2);

        // The first step starts exactly at the origin, so the dashes join the preceding leg
        // without a gap.
        LatLng tmpLatOri = latLngOrig;

        for(int j=0; j<zoom*2; j++) {
            LatLng loopLatLng = tmpLatOri;

            if(j > 0) {
                loopLatLng = new LatLng(tmpLatOri.latitude + (divLat * 0.3f), tmpLatOri.longitude + (divLng * 0.3f));
            }

            mPolylineOptionsList.add(new PolylineOptions().add(loopLatLng)
                    .add(new LatLng(tmpLatOri.latitude+divLat, tmpLatOri.longitude+divLng))
                    .color(color).width(25f));

            // Each step starts from the end of the one before, so after 26 steps the path reaches
            // the destination, up to rounding.
            tmpLatOri = new LatLng(tmpLatOri.latitude+divLat, tmpLatOri.longitude+divLng);
        }
    }

    //  Markers
    public void setMarkerOptionsList()
    {
        // Runs in trip order and appends to all three lists; calling it again directly adds a
        // second set of markers.
        for(MapNodeInfo mapNodeInfo : mMapNodeInfors)
        {
            Bitmap bitmap = null;

            // Type 2 has no case, so a stop before a same-coordinate transfer gets no marker of
            // its own; the type 3 marker at the same spot stands for both.
            switch (mapNodeInfo.type) {
                case 0:     //  Origin
                    bitmap = getStopMarkerImage(mapNodeInfo.routeId);
                    mFromOrToMarkerOptionsList.add(getFromOrToMarkerOptions(mapNodeInfo.latLng, true));
                    break;
                case 1:     //  Dest
                    bitmap = getStopMarkerImage(mapNodeInfo.routeId);
                    mFromOrToMarkerOptionsList.add(getFromOrToMarkerOptions(mapNodeInfo.latLng, false));
                    break;
                case 3:     //  TransferStop with same gps coord
                    mTransferMarkerOptionsList.add(getSameGpsCoordTransferMarkerOption(mapNodeInfo));
                    break;
                case 4:     //  Stop before a DifferentLocationTransferStop
                    bitmap = getStopMarkerImage(mapNodeInfo.routeId);
                    break;
                case 5:     //  DifferentLocationTransferStop

                    bitmap = getStopMarkerImage(mapNodeInfo.routeId);

                    // The walk balloon sits halfway between the two stations; latitudes 51.50 and
                    // 51.52 give 51.51.
                    double middleLat = (mapNodeInfo.latLng.latitude + mapNodeInfo.preMapNodeInfo.latLng.latitude)/2;
                    double middleLon = (mapNodeInfo.latLng.longitude + mapNodeInfo.preMapNodeInfo.latLng.longitude)/2;

                    MarkerOptions options = new MarkerOptions()
                                                    .position(new LatLng(middleLat, middleLon))
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_balloon_walk));
                    mTransferMarkerOptionsList.add(options);

                    break;
                case 6:     //  Pass by stops
                    bitmap = mNormalStopImage;
                    break;
            }

            // Only cases that set a bitmap reach here; types 2 and 3 leave it null.
            if (bitmap != null)
            {
                // The centre anchor puts the middle of the circle on the station point.
                if(mapNodeInfo.type == 6) {
                    mNormalStopMarkerOptionsList.add(new MarkerOptions()
                            .position(mapNodeInfo.latLng)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .anchor(.5f, .5f)
                            .title(mapNodeInfo.stationNm));
                }
                else {
                    mTransferMarkerOptionsList.add(new MarkerOptions()
                            .position(mapNodeInfo.latLng)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .anchor(.5f, .5f)
                            .title(mapNodeInfo.stationNm));
                }
            }
        }
    }

    public MarkerOptions getSameGpsCoordTransferMarkerOption(MapNodeInfo mapNodeInfo)
    {
        Bitmap lineBitmap = getStopMarkerImage(mapNodeInfo.routeId);
        Bitmap pinBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_balloon_trans);

        // The balloon is stacked above the route circle, both centred horizontally, and the anchor
        // falls on the circle's centre so the circle marks the station. With, say, a balloon 100
        // px tall over the 80 px circle, the bitmap is 180 px high and the anchor is (180 - 40) /
        // 180, about 0.78.
        int mergedHeight = lineBitmap.getHeight() + pinBitmap.getHeight();
        int mergedWidth = lineBitmap.getWidth() > pinBitmap.getWidth() ? lineBitmap.getWidth() : pinBitmap.getWidth();

        Bitmap mergedBitmap = Bitmap.createBitmap(mergedWidth, mergedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mergedBitmap);

        canvas.drawBitmap(pinBitmap, (mergedWidth - pinBitmap.getWidth()) / 2, 0f, null);
        canvas.drawBitmap(lineBitmap, (mergedWidth - lineBitmap.getWidth()) / 2, pinBitmap.getHeight(), null);

        MarkerOptions options =  new MarkerOptions()
                .position(mapNodeInfo.latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(mergedBitmap))
                .anchor(.5f, (float) ((mergedHeight - lineBitmap.getHeight()*.5) / mergedHeight))
                .title(mapNodeInfo.stationNm);

        return options;
    }

    public MarkerOptions getFromOrToMarkerOptions(LatLng latLng, boolean isFrom)
    {
        // Only the pin is drawn; the lower mRouteCircleSize pixels stay transparent so the pin
        // sits above the route circle that setMarkerOptionsList adds separately at the same point.
        int mergedWidth = mRouteCircleSize;
        int mergedHeight = 0;
        int imageId = isFrom ? R.drawable.from2 : R.drawable.to2;

        Bitmap pinBitmap = BitmapFactory.decodeResource(mActivity.getResources(), imageId);

        mergedHeight = mRouteCircleSize + pinBitmap.getHeight();
        mergedWidth = mRouteCircleSize > pinBitmap.getWidth() ? mRouteCircleSize : pinBitmap.getWidth();

        Bitmap mergedBitmap = Bitmap.createBitmap(mergedWidth, mergedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mergedBitmap);

        canvas.drawBitmap(pinBitmap, 0, 0f, null);

        // Anchor y is the middle of that empty band: a 120 px pin gives a height of 200 and (200 -
        // 40) / 200 = 0.8. The fixed x of 0.15 is a fraction of the width, and the pin is drawn
        // from the left edge rather than centred.
        double yPosition = ((mergedHeight - ((double)mRouteCircleSize/2)) / mergedHeight);
        double xPosition = 0.15;

        MarkerOptions fromOrToMarkerOption =  new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(mergedBitmap))
                .anchor((float) xPosition, (float) yPosition);

        return fromOrToMarkerOption;
    }

    public Bitmap getStopMarkerImage(String line)
    {
        Bitmap resultBitmap;

        // A null line gives the 60 px pass-by circle from a drawable resource. Any other value is
        // treated as a route id and needs an entry in mColorItemList; otherwise routeItem is null
        // and the colour lookup throws.
        if(line == null)
        {
            Drawable normalStationCircle = ContextCompat.getDrawable(mActivity, R.drawable.circle_normal_station);
            resultBitmap = Bitmap.createBitmap(mStopCircleSize, mStopCircleSize, Bitmap.Config.ARGB_8888);

            Canvas canvas = new android.graphics.Canvas(resultBitmap);
            normalStationCircle.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            normalStationCircle.draw(canvas);
        }
        else
        {
            RouteItem routeItem = mColorItemList.get(line);

            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setStyle(Paint.Style.FILL);
            circle.getPaint().setAntiAlias(true);
            // route_color is stored without the leading #.
            circle.getPaint().setColor(Color.parseColor("#" + routeItem.route_color));

            resultBitmap = Bitmap.createBitmap(mRouteCircleSize, mRouteCircleSize, Bitmap.Config.ARGB_8888);

            Canvas canvas = new android.graphics.Canvas(resultBitmap);
            circle.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            circle.draw(canvas);

            Rect bounds = new Rect(0, 0, mRouteCircleSize, mRouteCircleSize);
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.getTextBounds(line, 0, line.length(), bounds);
            textPaint.setColor(ContextCompat.getColor(mActivity, R.color.white));
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // The label is half the circle size and centred on x.
            textPaint.setTextSize(mRouteCircleSize/2);
            textPaint.setTextAlign(Paint.Align.CENTER);

            int xPos = (canvas.getWidth() / 2);
            // ascent is negative and descent positive, so subtracting their half-sum moves the
            // baseline down until the glyphs sit centred on the circle.
            int yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)) ;
            canvas.drawText(line, xPos, yPos, textPaint);
        }

        return resultBitmap;
    }

    /**
     * Reduces a route id to a key, then picks a stroke circle drawable for that key; an unknown
     * key returns 0. "GS" gives "S" and so circle_s_stroke, and "AB" gives "A" and so
     * circle_ace_stroke. The id must be non-null and non-empty, since switching on a null string
     * throws and the default case reads charAt(0).
     */
    int setBackgroundCircle(String line) {
        String line_1char = "";

        switch (line) {
            case "GS":
            case "H":
            case "FS":
                line_1char = "S";
                break;
            case "SI":
                line_1char = "SIR";
                break;
            default:
                line_1char = line.charAt(0)+ "";
                break;
        }

        int resultCode = 0;

        switch(line_1char) {
            case "A":
            case "C":
            case "E":
                resultCode = R.drawable.circle_ace_stroke;
                break;
            case "B":
            case "D":
            case "F":
            case "M":
                resultCode = R.drawable.circle_bdfm_stroke;
                break;
            case "G":
                resultCode = R.drawable.circle_g_stroke;
                break;
            case "J":
            case "Z":
                resultCode = R.drawable.circle_jz_stroke;
                break;
            case "L":
                resultCode = R.drawable.circle_l_stroke;
                break;
            case "N":
            case "Q":
            case "R":
                resultCode = R.drawable.circle_nqr_stroke;
                break;
            case "S":
                resultCode = R.drawable.circle_s_stroke;
                break;
            case "1":
            case "2":
            case "3":
                resultCode = R.drawable.circle_123_stroke;
                break;
            case "4":
            case "5":
            case "6":
            case "6X":
                resultCode = R.drawable.circle_456_stroke;
                break;
            case "7":
            case "7X":
                resultCode = R.drawable.circle_7_stroke;
                break;
            case "SIR":
                resultCode = R.drawable.circle_sir_stroke;
                break;
        }

        return resultCode;
    }

    //endregion

    private class MapNodeInfo
    {
        LatLng latLng;
        int type;   //  0 => origin / 1 => dest / 2 => stop before SameLocationTransferStop / 3 => SameLocationTransferStop / 4 => stop before DifferentLocationTransferStop / 5 => DifferentLocationTransferStop / 6 => PassByStop
        String routeId;
        String stationId;
        /**
         * Backward link to the previous stop, null only for the first node; polylines and walk
         * balloons read its coordinates.
         */
        MapNodeInfo preMapNodeInfo;
        String stationNm;

        /**
         * stationNm comes from the outer mStationNmDic, which is why this is an inner class and
         * why the maps load before the first node; an unknown station gives a null marker title.
         */
        MapNodeInfo(String routeId, String stationId, int type, Double lat, Double lng, MapNodeInfo preMapNodeInfo)
        {
            stationNm = mStationNmDic.get(stationId);
            this.routeId = routeId;
            this.stationId = stationId;
            this.type = type;
            this.latLng = new LatLng(lat, lng);
            this.preMapNodeInfo = preMapNodeInfo;
        }

        /**
         * Called only from the constructor's transfer branch, to retype the previous node to 2 or
         * 4.
         */
        public void setType(int type)
        {
            this.type = type;
        }
    }
}
