/*
 * Round, colour-coded badge that shows a line's label in white text. The program constructor sizes
 * the badge big or small for a LinearLayout. The XML constructor leaves it blank until setXmlText
 * styles it at the big size for a RelativeLayout. Both paths pick the background drawable through
 * setBackgroundCircle, which maps the label to one of several coloured circles.
 */
package com.ellalin.smartlondontube.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalin.smartlondontube.R;

public class LineTextView extends TextView {

    /**
     * Builds a square badge whose side and text size come from the big or small dimension pair,
     * with layout params meant for a LinearLayout parent.
     */
    public LineTextView(Context context, String line, boolean bigSize) {
        super(context);

        setSingleLine();
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setText(line);
        setBackgroundResource(setBackgroundCircle(line));
        int WH;
        if(bigSize){
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.line_txt_big_T));
            WH = getResources().getDimensionPixelSize(R.dimen.line_txt_big_WH);
        }
        else{
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.line_txt_small_T));
            WH = getResources().getDimensionPixelSize(R.dimen.line_txt_small_WH);
        }

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(WH, WH);
        setLayoutParams(lineParams);
    }

    /**
     * Used for inflation from XML; the badge stays unstyled until setXmlText is called.
     */
    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Applies the same styling as the program constructor but always at the big size, and swaps in
     * RelativeLayout params that centre the badge vertically.
     */
    public void setXmlText(String line){
        setSingleLine();
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setText(line);
        setBackgroundResource(setBackgroundCircle(line));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.line_txt_big_T));
        int WH = getResources().getDimensionPixelSize(R.dimen.line_txt_big_WH);

        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(WH, WH);
        lineParams.addRule(RelativeLayout.CENTER_VERTICAL);
        setLayoutParams(lineParams);
    }

    /**
     * Maps a line label to a circle drawable resource; labels whose key matches no case fall back
     * to circle_123.
     */
    int setBackgroundCircle(String line) {
        int resultColor = R.drawable.circle_123;
        String key = "";
        // Some labels are matched whole before the first-character rule applies: "FS", "GS" and
        // "H" become "S", and "SI" becomes "SIR" so it does not collapse to the plain "S" circle.
        switch (line){
            case "FS":
            case "GS":
            case "H":
                key = "S";
                break;
            case "SI":
                key = "SIR";
                break;
            // Otherwise only the first character counts, so "6X" becomes "6" and maps to
            // circle_456.
            default:
                key = line.charAt(0) + "";
        }
        switch (key) {
            case "A":
            case "C":
            case "E":
                resultColor = R.drawable.circle_ace;
                break;
            case "B":
            case "D":
            case "F":
            case "M":
                resultColor = R.drawable.circle_bdfm;
                break;
            case "G":
                resultColor = R.drawable.circle_g;
                break;
            case "J":
            case "Z":
                resultColor = R.drawable.circle_jz;
                break;
            case "L":
                resultColor = R.drawable.circle_l;
                break;
            case "N":
            case "Q":
            case "R":
                resultColor = R.drawable.circle_nqr;
                break;
            case "S":
                resultColor = R.drawable.circle_s;
                break;
            case "1":
            case "2":
            case "3":
                resultColor = R.drawable.circle_123;
                break;
            case "4":
            case "5":
            case "6":
                resultColor = R.drawable.circle_456;
                break;
            case "7":
                resultColor = R.drawable.circle_7;
                break;
            case "SIR":
                resultColor = R.drawable.circle_sir;
                break;
        }

        return resultColor;
    }
}
