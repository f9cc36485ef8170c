/*
 * Line badge whose colours come from a RouteItem's hex route_color and route_text_color fields,
 * each prefixed with "#" before parsing. The badge is an oval by default. setIsSelect toggles
 * between full colour and a faded look. setIsExpand widens it to a rounded pill that shows the
 * short name and draws a check mark in onDraw. setZone instead turns the view into a dark grey
 * pill holding a zone label. mRouteItem is set only by the program constructor and setXmlText, and
 * setIsSelect and setIsExpand both read it.
 */
package com.ellalin.smartlondontube.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalin.smartlondontube.R;
import com.ellalin.smartlondontube.item.RouteItem;

public class LondonLineTextView extends TextView {

    /**
     * mWidht and mHeight record the square side chosen in the program constructor; mCheckSzie
     * holds the check-mark side, read from resources on each expanded draw.
     */
    int mWidht, mHeight, mCheckSzie;
    Context mContext;
    RouteItem mRouteItem;
    /**
     * mIsExpand is read by onDraw, so it decides whether the check mark is painted.
     */
    boolean mIsSelecteMode = false, mIsExpand = false;

    public LondonLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public LondonLineTextView(Context context, RouteItem routeItem, boolean bigSize) {
        super(context);

        mContext = context;

        setSingleLine();
        setGravity(Gravity.CENTER);
        setText(routeItem.route_id);
        // Color.parseColor needs a colour string such as "#RRGGBB", so route_text_color is
        // expected to hold bare hex digits; a malformed value throws IllegalArgumentException.
        setTextColor(Color.parseColor("#" + routeItem.route_text_color));
        mRouteItem = routeItem;

        int WH;
        if(bigSize){
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.line_txt_big_T));
            WH = getResources().getDimensionPixelSize(R.dimen.line_txt_big_WH);
        }
        else{
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.line_txt_small_T));
            WH = getResources().getDimensionPixelSize(R.dimen.line_txt_small_WH);
        }
        mWidht = WH;
        mHeight = WH;

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(WH, WH);
        setLayoutParams(lineParams);

        ShapeDrawable colorCode = new ShapeDrawable(new OvalShape());
        colorCode.getPaint().setStyle(Paint.Style.FILL);
        colorCode.getPaint().setAntiAlias(true);
        colorCode.getPaint().setColor(Color.parseColor("#" + routeItem.route_color));
        // Keeps onDraw running for this view so the overridden drawing, including the check mark,
        // takes place.
        setWillNotDraw(false);
        setBackground(colorCode);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The mark icon is decoded and scaled to a check_size square on each draw, then placed
        // with its right edge at the view's right edge (x = width - size) and its top at y = 0.
        if(mIsExpand) {
            // Draw the check mark in the top-right corner when expanded
            Resources res = getResources();
            mCheckSzie = (int) mContext.getResources().getDimension(R.dimen.check_size);
            Bitmap icon = BitmapFactory.decodeResource(res, R.drawable.mark);
            icon = Bitmap.createScaledBitmap(icon, mCheckSzie, mCheckSzie, true);
            canvas.drawBitmap(icon, getWidth() - mCheckSzie, 0, null);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTextSize(boolean bigSize){
        if(bigSize)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.line_txt_big_T));
        else
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.line_txt_small_T));
    }

    /**
     * Reconfigures this view as a zone label: wrap-content width, fixed txt_zone_WH height,
     * material_0 margins on all four sides, and white text on a dark grey pill.
     */
    public void setZone(String zone){
        int WH = getResources().getDimensionPixelSize(R.dimen.txt_zone_WH);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, WH);
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.material_0),
                            getResources().getDimensionPixelSize(R.dimen.material_0),
                            getResources().getDimensionPixelSize(R.dimen.material_0),
                            getResources().getDimensionPixelSize(R.dimen.material_0));
        setLayoutParams(params);

        setGravity(Gravity.CENTER);
        setText(zone);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.line_txt_big_T));

        int r = 70;
        // Eight radii give each of the four corners an x and y radius of 70 px, so views shorter
        // than 140 px get fully rounded ends.
        float[] outerR = new float[] {r, r, r, r, r, r, r, r};
        RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
        int padding = getResources().getDimensionPixelSize(R.dimen.line_text_padding);
        ShapeDrawable colorCode = new ShapeDrawable(roundRectShape);
        // Drawable padding adds horizontal space around the text inside the pill, so the
        // wrap-content width grows by line_text_padding on each side.
        colorCode.setPadding(padding, 0, padding, 0);
        colorCode.getPaint().setStyle(Paint.Style.FILL);
        colorCode.getPaint().setAntiAlias(true);
        colorCode.getPaint().setColor(Color.DKGRAY);
        setBackground(colorCode);

        invalidate();
    }

    /**
     * Both branches rebuild the oval in the route colour; unselected applies alpha 50 out of 255
     * to fade it and switches the text to black so it stays readable on the pale fill.
     */
    public void setIsSelect(boolean isSelect){
        mIsSelecteMode = isSelect;

        if(mIsSelecteMode){
            ShapeDrawable colorCode = new ShapeDrawable(new OvalShape());
            colorCode.getPaint().setStyle(Paint.Style.FILL);
            colorCode.getPaint().setAntiAlias(true);
            colorCode.getPaint().setColor(Color.parseColor("#" + mRouteItem.route_color));
            setBackground(colorCode);

            setTextColor(Color.parseColor("#" + mRouteItem.route_text_color));
        }else{
            ShapeDrawable colorCode = new ShapeDrawable(new OvalShape());
            colorCode.getPaint().setStyle(Paint.Style.FILL);
            colorCode.getPaint().setAntiAlias(true);
            colorCode.getPaint().setColor(Color.parseColor("#" + mRouteItem.route_color));
            colorCode.setAlpha(50);
            setBackground(colorCode);

            setTextColor(Color.BLACK);
        }
    }

    /**
     * Relies on the view already having layout params, set either by a constructor path or by its
     * parent, because it writes getLayoutParams().width directly.
     */
    public void setIsExpand(boolean isExpand){
        mIsExpand = isExpand;
        if(isExpand) {
            // Expanded mode allows wrapping and a content-sized width so the longer short name
            // fits, padded by 20 px on each side inside the pill.
            setSingleLine(false);
            setText(mRouteItem.route_short_name);
            getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

            int r = 70;
            float[] outerR = new float[] {r, r, r, r, r, r, r, r};
            RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
            ShapeDrawable colorCode = new ShapeDrawable(roundRectShape);
            colorCode.setPadding(20, 0, 20, 0);
            colorCode.getPaint().setStyle(Paint.Style.FILL);
            colorCode.getPaint().setAntiAlias(true);
            colorCode.getPaint().setColor(Color.parseColor("#" + mRouteItem.route_color));
            setBackground(colorCode);
            invalidate();
        }else{
            // Collapsing restores a single line, the route_id text and the fixed arrival_route_WH
            // width; requestLayout is needed because the width changed.
            setSingleLine(true);
            getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.arrival_route_WH);
            setText(mRouteItem.route_id);
            requestLayout();
        }
    }

    /**
     * XML-inflated counterpart of the program constructor: always the big size, with
     * RelativeLayout params centred vertically, and it stores the RouteItem that setIsSelect and
     * setIsExpand need.
     */
    public void setXmlText(RouteItem routeItem){
        setSingleLine();
        setGravity(Gravity.CENTER);
        setText(routeItem.route_id);
        setTextColor(Color.parseColor("#" + routeItem.route_text_color));
        mRouteItem = routeItem;

        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.line_txt_big_T));
        int WH = getResources().getDimensionPixelSize(R.dimen.line_txt_big_WH);

        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(WH, WH);
        lineParams.addRule(RelativeLayout.CENTER_VERTICAL);
        setLayoutParams(lineParams);

        ShapeDrawable colorCode = new ShapeDrawable(new OvalShape());
        colorCode.getPaint().setStyle(Paint.Style.FILL);
        colorCode.getPaint().setAntiAlias(true);
        colorCode.getPaint().setColor(Color.parseColor("#" + routeItem.route_color));
        setBackground(colorCode);
    }
}
