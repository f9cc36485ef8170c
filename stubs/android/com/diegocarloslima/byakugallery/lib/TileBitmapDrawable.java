/*
 * Stand-in for byakugallery's TileBitmapDrawable (not served in any registry): decodes the whole
 * image stream at once, instead of in tiles, and sets it on the view.
 */
package com.diegocarloslima.byakugallery.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class TileBitmapDrawable extends BitmapDrawable {

	public interface OnInitializeListener {
		void onEndInitialization( TileBitmapDrawable drawable );
	}

	private TileBitmapDrawable( Resources res , Bitmap bitmap ) {
		super( res , bitmap );
	}

	// Shows placeHolder (if any) until decoded; the listener hears of the new drawable. The stream
	// is closed. An undecodable stream leaves the view as it was.
	public static void attachTileBitmapDrawable( TouchImageView imageView , InputStream is ,
			Drawable placeHolder , OnInitializeListener listener ) {
		if( placeHolder != null )
			imageView.setImageDrawable( placeHolder );
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream( is );
		} finally {
			try {
				is.close();
			} catch( IOException ignored ) {
			}
		}
		if( bitmap == null ) return;
		TileBitmapDrawable drawable = new TileBitmapDrawable( imageView.getResources() , bitmap );
		imageView.setImageDrawable( drawable );
		if( listener != null )
			listener.onEndInitialization( drawable );
	}
}
