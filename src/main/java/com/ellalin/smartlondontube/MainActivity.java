/*
 * Shows the zoomable tube map and turns taps and top-bar buttons into animated transitions to
 * other screens. A tap is converted from screen to map-image coordinates, and DbHelper looks up
 * the nearest station. The map is then scrolled to that station, a blink is played over it, and
 * the bars slide away before StationActivity is started for a result. Each top-bar button hides
 * the bar, slides in a matching placeholder layout and then starts its own activity. Screens share
 * state through the static App.sStation, App.sStationFrom and App.sStationTo, and mSingleTabMode
 * blocks new input from the start of a transition until onResume.
 */
package com.ellalin.smartlondontube;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.diegocarloslima.byakugallery.lib.TileBitmapDrawable;
import com.diegocarloslima.byakugallery.lib.TouchImageView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.MapView;
import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.Constants;
import com.ellalin.smartlondontube.common.DbHelper;
import com.ellalin.smartlondontube.common.Debug;
import com.ellalin.smartlondontube.fragment.RateDialogFragment;
import com.ellalin.smartlondontube.item.NotifyItem;
import com.ellalin.smartlondontube.item.StationItem;
import com.ellalin.smartlondontube.widget.NotifyDialog;

import java.io.InputStream;
import java.util.Calendar;

public class MainActivity extends Activity {
	TranslateAnimation mAni;

	/**
	 * Busy flag. It is set when a tap or button starts a transition, and while it is true the
	 * touch listener consumes every event and new taps and buttons are ignored. onResume, or a tap
	 * that finds no station, clears it.
	 */
	boolean mSingleTabMode ;
	/**
	 * Half the screen density, e.g. 3.0 gives 1.5. It caps the zoom and also converts station
	 * image coordinates into scroll offsets in moveToStation.
	 */
	private float mMaxScale ;
	TouchImageView mTouchImageView ;

	// 역 클릭 애니메이션 처리 화면 Y위치
	int mStationScreenY ;

	// Preference
	SharedPreferences mPref;
	// 역 클릭 애니메이션 적용을 위한 PlaceHolder
	ImageView mBlankImg;
	// 기능 버튼들이 있는 상단바
	RelativeLayout mTopBarLayout ;
    // 지정된 출발역/도착역을 표시하는 상단바
	RelativeLayout mSelectedLayout ;
	ImageView mFromOrToImg ;
	ImageView mBtnSelectedCancel ;
	private GoogleApiClient client;

	// 다른 부가적인 화면(TopBar) 들
	RelativeLayout mLayoutSearch , mLayoutFavorite , mLayoutNearStation , mLayoutNotice ,  mLayoutMyMenu ;
	// 현재 검색모드(출발,도착)
	int mMode;

	int mNextRequest ;
	// 현재 주간(Day) 모드 여부
	boolean mDayMode ;
	// 지하철 Map 모드
	int mMapMode ;
	// 위치기반 : 사용자의 위치
	double[] mLastLocation ;
	Activity mActivity ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mActivity = this;
		Intent intent = getIntent();
		// Null when the launching intent has no location, in which case the map starts at a
		// default Point.
		mLastLocation = intent.getDoubleArrayExtra(Constants.EXTRA_LAST_LOCATION);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		mMaxScale = displayMetrics.density / 2 ;

		// 최초 시작시 구글맵을 다른 스레드에서 미리 생성/해제함.
		new Thread( new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception from this warm-up is swallowed, so a failure here cannot stop
					// startup.
					MapView map = new MapView( getApplicationContext() );
					map.onCreate( null );
					map.onPause();
					map.onDestroy();
				} catch ( Exception ignored ) {
				}
			}
		} ).start();

		App app = ( App ) getApplication();
		// Makes this instance reachable through the application object, which is why
		// clearLayoutTop and appearTopBar are public.
		app.mainActivity = this;

		// Shared Preference 의 초기화
		mPref = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		// 이전(어제) 요일/오늘 요일 초기화
		setDayOfWeek();
		setYesterdayDayOfWeek();

		// Runs before initTopBar, so mSelectedLayout is still null on this first call;
		// initSubwayMap checks for that.
		initSubwayMap();
		initTopBar();
		initLayoutTopElse() ;

		mBlankImg = (ImageView) findViewById( R.id.main_blink_img );
		// Shows the server's notice or database update, handed on by IntroActivity.
		( ( NotifyDialog ) findViewById( R.id.main_notify_dialog ) ).setNotify( ( NotifyItem ) intent.getParcelableExtra( Constants.EXTRA_NOTIFY_ITEM ) );

		// 7번째 방문시 평가 다이얼로그 표시
		int visitCnt = mPref.getInt(Constants.PREF_VISIT_CNT, 0);
		// An equality test, so a stored count of 6 or 8 shows nothing.
		if (visitCnt == 7) {
			showDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 역바에서 선택하고 돌아온 경우
		if( requestCode == Constants.REQUEST_STATION ) {
			switch ( resultCode ) {
			case Activity.RESULT_OK :
				if( data != null ) {
					// The mode comes from the "data" extra and defaults to 0 when it is missing. A
					// value that is neither MODE_FROM nor MODE_TO leaves the bar untouched.
					mMode = data.getIntExtra( "data" , 0 ) ;
					// 출발역 선정 모드
					if( mMode == Constants.MODE_FROM ) {
						mSelectedLayout.setBackgroundResource( R.drawable.ninepatch_bg_start);
						mSelectedStationTxt.setText( App.sStationFrom.getCurrentLineItem().getName());
						mFromOrToImg.setImageResource( R.drawable.icon_starton );
						mSelectedLayout.setVisibility( View.VISIBLE );
					}
					// 도착역 선정 모드
					else if( mMode == Constants.MODE_TO ) {
						mSelectedLayout.setBackgroundResource( R.drawable.ninepatch_bg_end );
						mSelectedStationTxt.setText( App.sStationTo.getCurrentLineItem().getName());
						mFromOrToImg.setImageResource( R.drawable.icon_endon );
						mSelectedLayout.setVisibility( View.VISIBLE );
					}
				}

			// RESULT_OK has no break and falls through here, so both outcomes slide the top bar
			// back down from minus its height to 0 and undo the translationY that animStation
			// applied to mSelectedLayout.
			case Activity.RESULT_CANCELED :
				TranslateAnimation ani = new TranslateAnimation( Animation.ABSOLUTE , 0 ,
						Animation.ABSOLUTE ,
						0 ,
						Animation.ABSOLUTE ,
						-mTopBarLayout.getHeight() ,
						Animation.ABSOLUTE , 0 ) ;
				ani.setFillAfter( true ) ;
				ani.setDuration( 300 ) ;
				mTopBarLayout.startAnimation( ani ) ;
				mSelectedLayout.animate().translationY( 0 ) ;
				break ;

			default :
				break ;
			}

			// 출발/도착역을 표시하는 상단 바의 상태를 바꿈.
			if( App.sStationFrom == null && App.sStationTo == null )
				mSelectedLayout.setVisibility( View.GONE ) ;
		}

		// 기능이 선언된 TopBar 들에 의한 Result 처리
		if( requestCode == Constants.REQUEST_SEARCH || requestCode == Constants.REQUEST_FAVORITE || requestCode == Constants.REQUEST_NEAR_STATION ) {
			if( resultCode == Activity.RESULT_OK ) {
				// The station is placed one third of the way down the viewport, e.g. 400 px for a
				// 1200 px viewport.
				mStationScreenY = ( int ) ( mTouchImageView.mViewPort.height() / 3.0f ) ;
				// The offset puts the station at (viewport width / 2, mStationScreenY) at max
				// scale. Station (1000, 800), scale 1.5 and viewport 1080x1200 give (-1500 + 540,
				// -1200 + 400) = (-960, -800).
				mTouchImageView.moveToStation(
						( int ) ( 0 - App.sStation.getCrd().x * mMaxScale +
								mTouchImageView.mViewPort.width() / 2.0f ) ,
						( int ) ( 0 - App.sStation.getCrd().y * mMaxScale + mStationScreenY ) ) ;
				Intent intent ;
				intent = new Intent( this , StationActivity.class ) ;
				// Passes the same screen Y so StationActivity can line up with where the station
				// was drawn.
				intent.putExtra( "stationPointH" , mStationScreenY ) ;
				startActivityForResult( intent , Constants.REQUEST_STATION ) ;
			}
		}
	}

	/**
	 * Clears every station selection and reloads the map image. It runs from onCreate, and from
	 * onResume when the stored map mode differs from mMapMode.
	 */
	void initSubwayMap() {
		if( mSelectedLayout != null ) {
			mSelectedLayout.setVisibility( View.GONE );
		}

		App.sStationFrom = null;
		App.sStationTo = null;
		App.sStation = null;

		// Kept so that onResume can detect a changed preference.
		mMapMode = mPref.getInt( Constants.PREF_MAP_MODE , Constants.MAP_MODE_DAY );

		// The image and day mode are fixed here; mMapMode only records the preference for the
		// onResume comparison.
		int mapResource = R.raw.london_12_28 ;
		mDayMode = true;
		( ( App ) getApplication() ).setDayMode( mDayMode );

		Point nearStnPt = new Point(  ) ;
		Debug.HooLog( this.getClass() , "mLastLocation" , mLastLocation ) ;
		if( mLastLocation != null ) {
			DbHelper helper = DbHelper.getInstance( getApplicationContext() );
			// Asks DbHelper for the map coordinate of the station nearest the user's location, so
			// the map opens there.
			nearStnPt = helper.getCrdByLatLng( mLastLocation , mDayMode ) ;
		}
		Debug.HooLog( this.getClass() , "nearStnCrd" , nearStnPt ) ;

		mTouchImageView = ( TouchImageView ) findViewById( R.id.main_subway_map );
		// The start position is given before the tiled drawable is attached.
		mTouchImageView.initPosition( nearStnPt );

		InputStream is = getResources().openRawResource( mapResource );
		TileBitmapDrawable.attachTileBitmapDrawable( mTouchImageView , is , null , null );

		mTouchImageView.setMaxScale( mMaxScale );
		mTouchImageView.loadMatrixValues();

		mTouchImageView.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch( View v , MotionEvent event ) {
				// Returning true consumes the event, freezing pan and zoom while a transition
				// runs.
				return mSingleTabMode;
			}
		} );


		// Single Tap Listener
		mTouchImageView.setSingleTapListener( new TouchImageView.OnImageViewTouchSingleTapListener() {

			@Override
			public void onSingleTapConfirmed( final MotionEvent e ) {
				if( mSingleTabMode ) return ;

				mSingleTabMode = true ;

				// 현재 scale 의 원점 계산과 중앙으로 전환
				float[] matrixVal = new float[ 9 ];
				// In the 3x3 Matrix array, index 0 is the x scale and indices 2 and 5 are the x
				// and y translation. The x scale is used for both axes.
				mTouchImageView.getImageMatrix().getValues( matrixVal );
				// 현재 스케일
				final float curScale = matrixVal[ 0 ];
				final float curCoordX = matrixVal[ 2 ];
				final float curCoordY = matrixVal[ 5 ];
				// 터치 위치를 지도 이미지 좌표로 변환
				int touchX = ( int ) ( ( e.getX() - curCoordX ) / curScale ) ;
				int touchY = ( int ) ( ( e.getY() - curCoordY ) / curScale ) ;

				// 터치한 위치로부터 역 정보를 얻음.
				DbHelper helper = DbHelper.getInstance( getApplication() ) ;
				// The search radius is 400 screen px expressed in image px, e.g. 800 at scale 0.5,
				// so the reach on screen stays the same at every zoom.
				final StationItem info = helper.getNearStation( touchX , touchY ,
						( int ) ( 400.0f / curScale ) , mDayMode ) ;
				Log.i( "scale xxxx = " , "scale = " + 100.0f / curScale );

				// 에니메이션 처리
				if( info.isEmpty() ) {
					mSingleTabMode = false ;
					return ;
				}

				System.out.println( "info item is not empty" );
				mStationScreenY = ( int ) ( mTouchImageView.mViewPort.height() / 3.0f ) ;
				mTouchImageView.moveToStation(
						( int ) ( 0 - info.getCrd().x * mMaxScale +
								mTouchImageView.mViewPort.width() / 2.0f ) ,
						( int ) ( 0 - info.getCrd().y * mMaxScale + mStationScreenY ) ) ;
				// Set before animStation starts the chain that ends in StationActivity.
				App.sStation = info ;
				animStation() ;

				// The screen-px gap between finger and station, e.g. (2000 - 1980) * 0.5 = 10. It
				// is subtracted from the margins below so the blink centres on the station rather
				// than on the touch.
				int x = ( int ) ( ( touchX - info.getCrd().x ) * curScale ) ;
				int y = ( int ) ( ( touchY - info.getCrd().y ) * curScale ) ;
				int halfBlankImgW = ( int ) getResources().getDimension( R.dimen.station_blink_size ) ;
				// Animation 의 처리
				int imgWidth = (int) ( halfBlankImgW * curScale );
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT );
				params.width = imgWidth ;
				params.height = imgWidth ;
				params.setMargins( ( int ) ( e.getX() - imgWidth / 2 - x ) ,
						( int ) ( e.getY() - imgWidth / 2 - y ) , 0 , 0 );
				mBlankImg.setLayoutParams( params );

				final Animation animFadeIn = new AlphaAnimation( 0.0f , 1.0f );
				animFadeIn.setInterpolator( new DecelerateInterpolator() );
				animFadeIn.setDuration( 150 );

				final Animation animFadeOut = new AlphaAnimation( 1.0f , 0.0f );
				animFadeOut.setInterpolator( new AccelerateInterpolator() );
				// Fade-in runs 0 to 150 ms and fade-out 300 to 350 ms, so the blink holds fully
				// visible for 150 ms. AnimationSet(false) lets each keep its own interpolator.
				animFadeOut.setStartOffset( 300 );
				animFadeOut.setDuration( 50 );

				AnimationSet animation = new AnimationSet( false );
				animation.addAnimation( animFadeIn );
				animation.addAnimation( animFadeOut );

				animation.setAnimationListener( new Animation.AnimationListener() {

					@Override
					public void onAnimationStart( Animation animation ) {
					}

					@Override
					public void onAnimationEnd( Animation animation ) {
						// 역 정가운데로 화면을 옮겨줌

						mStationScreenY = ( int ) ( mTouchImageView.mViewPort.height() / 3.0f ) ;
						// Re-centres once the blink ends, using the viewport size at that moment.
						mTouchImageView.moveToStation(
								( int ) ( 0 - info.getCrd().x * mMaxScale +
										mTouchImageView.mViewPort.width() / 2.0f ) ,
								( int ) ( 0 - info.getCrd().y * mMaxScale + mStationScreenY ) ) ;
						App.sStation = info ;
					}

					@Override
					public void onAnimationRepeat( Animation animation ) {
					}
				} );
				mBlankImg.startAnimation( animation );
			}
		} );
	}

	/**
	 * Moves the selected bar up by both bar heights and slides the top bar up by its own height
	 * over 200 ms. When that ends, StationActivity is started with REQUEST_STATION.
	 * onActivityResult reverses both moves.
	 */
	void animStation() {
		mSelectedLayout.animate().translationY( -mTopBarLayout.getHeight() - mSelectedLayout.getHeight() ) ;
		TranslateAnimation ani = new TranslateAnimation( Animation.ABSOLUTE , 0 , Animation.ABSOLUTE ,
				0 , Animation.ABSOLUTE , 0 , Animation.ABSOLUTE , -mTopBarLayout.getHeight() ) ;
		// Keeps the top bar off-screen after the slide until the reverse animation or
		// clearLayoutTop.
		ani.setFillAfter( true ) ;
		ani.setDuration( 200 ) ;
		ani.setAnimationListener( new Animation.AnimationListener() {
			@Override
			public void onAnimationStart( Animation animation ) {
			}

			@Override
			public void onAnimationEnd( Animation animation ) {
				Intent intent = new Intent( MainActivity.this , StationActivity.class ) ;
				intent.putExtra( "stationPointH" , mStationScreenY ) ;
				startActivityForResult( intent, Constants.REQUEST_STATION ) ;
			}

			@Override
			public void onAnimationRepeat( Animation animation ) {
			}
		} ) ;
		mTopBarLayout.startAnimation( ani ) ;
	}

	TextView mSelectedStationTxt ;

	void initTopBar() {
		// 상단 바
		mTopBarLayout = ( RelativeLayout ) findViewById( R.id.main_top_bar_layout ) ;
		// 상단 바 버튼들의 초기화

		ImageView topSearch = ( ImageView ) findViewById( R.id.main_top_bar_search ) ;
		ImageView topFav = ( ImageView ) findViewById( R.id.main_top_bar_favorite ) ;
		ImageView topNear = ( ImageView ) findViewById( R.id.main_top_bar_near ) ;
		ImageView topAlert = ( ImageView ) findViewById( R.id.main_top_bar_alert ) ;
		ImageView topMy = ( ImageView ) findViewById( R.id.main_top_bar_my ) ;

		topSearch.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				startActivityForAnimation( Constants.REQUEST_SEARCH ) ;
			}
		} ) ;

		topFav.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				startActivityForAnimation( Constants.REQUEST_FAVORITE ) ;
			}
		} ) ;

		topNear.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Near-station search needs coarse location. Without it, coarse and fine are
				// requested with code 2 and no activity is started on this tap.
				int permissionCheck = ContextCompat.checkSelfPermission( getApplicationContext() ,
						android.Manifest.permission.ACCESS_COARSE_LOCATION ) ;

				if( permissionCheck == PackageManager.PERMISSION_GRANTED )
					startActivityForAnimation( Constants.REQUEST_NEAR_STATION ) ;
				else
					ActivityCompat.requestPermissions( mActivity ,
							new String[] {
									android.Manifest.permission.ACCESS_COARSE_LOCATION ,
									android.Manifest.permission.ACCESS_FINE_LOCATION
							} , 2 );
			}
		} ) ;

		topAlert.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				startActivityForAnimation( Constants.REQUEST_NOTICE ) ;
			}
		} ) ;

		topMy.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				startActivityForAnimation( Constants.REQUEST_MY_MENU ) ;
			}
		} ) ;

		// 선택 역의 이름과 출발/도착역의 이름을 나타내줌.
		mSelectedLayout = ( RelativeLayout ) findViewById( R.id.main_selected_layout ) ;
		mFromOrToImg = ( ImageView ) findViewById( R.id.main_selected_img ) ;
		mSelectedStationTxt = ( TextView ) findViewById( R.id.main_selected_txt ) ;
		mBtnSelectedCancel = ( ImageView ) findViewById( R.id.main_btn_selected_cancel ) ;
		// Drops both endpoints together and hides their bar.
		mBtnSelectedCancel.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				App.sStationFrom = null ;
				App.sStationTo = null ;
				mSelectedLayout.setVisibility( View.GONE ) ;
			}
		} ) ;
	}

	/**
	 * Placeholder layouts, one for each top-bar action, that slide in while their activity is
	 * being launched.
	 */
	void initLayoutTopElse() {
		mLayoutSearch = ( RelativeLayout ) findViewById( R.id.include_search ) ;
		mLayoutFavorite = ( RelativeLayout ) findViewById( R.id.include_favorite ) ;
		mLayoutNearStation = ( RelativeLayout ) findViewById( R.id.include_near_station ) ;
		mLayoutNotice = ( RelativeLayout ) findViewById( R.id.include_notice ) ;
		mLayoutMyMenu = ( RelativeLayout ) findViewById( R.id.include_my_menu ) ;
	}

	/**
	 * Guarded by mSingleTabMode like a map tap. Any request other than the four named ones falls
	 * to MyMenuActivity. The request code passes through unchanged so onActivityResult can tell
	 * which screen returned.
	 */
	void startActivityForAnimation( final int request ) {
		if( mSingleTabMode ) return ;
		mSingleTabMode = true ;

		mLayoutSearch.setVisibility( View.GONE ) ;
		mLayoutFavorite.setVisibility( View.GONE ) ;
		mLayoutNearStation.setVisibility( View.GONE ) ;
		mLayoutNotice.setVisibility( View.GONE ) ;
		mLayoutMyMenu.setVisibility( View.GONE ) ;

		final Class nextActivity ;
		final RelativeLayout nextLayout ;
		switch( request ) {
			case Constants.REQUEST_SEARCH :
				nextActivity = SearchActivity.class ;
				nextLayout = mLayoutSearch ;
				break ;
			case Constants.REQUEST_FAVORITE :
				nextActivity = FavoriteActivity.class ;
				nextLayout = mLayoutFavorite ;
				break ;
			case Constants.REQUEST_NEAR_STATION :
				nextActivity = NearStationActivity.class ;
				nextLayout = mLayoutNearStation ;
				break ;
			case Constants.REQUEST_NOTICE :
				nextActivity = NoticeActivity.class ;
				nextLayout = mLayoutNotice ;
				break ;
			default :
				nextActivity = MyMenuActivity.class ;
				nextLayout = mLayoutMyMenu ;
				break ;
		}
		nextLayout.setVisibility( View.VISIBLE ) ;

		// RELATIVE_TO_SELF -1.0 moves a view left by its own full width.
		TranslateAnimation ani = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF ,
				0.0f ,
				Animation.RELATIVE_TO_SELF ,
				-1.0f ,
				Animation.RELATIVE_TO_SELF ,
				0.0f ,
				Animation.RELATIVE_TO_SELF ,
				0.0f ) ;
		ani.setDuration( 300 ) ;
		ani.setFillAfter( true ) ;
		// Starts one full width to the right and ends in place, so the placeholder arrives as the
		// top bar leaves. Only this animation's end starts the activity.
		TranslateAnimation ani1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF ,
				1.0f ,
				Animation.RELATIVE_TO_SELF ,
				0.0f ,
				Animation.RELATIVE_TO_SELF ,
				0.0f ,
				Animation.RELATIVE_TO_SELF ,
				0.0f ) ;
		ani1.setDuration( 300 ) ;
		ani1.setFillAfter( true ) ;
		ani1.setAnimationListener( new Animation.AnimationListener() {
			@Override
			public void onAnimationStart( Animation animation ) {
			}

			@Override
			public void onAnimationEnd( Animation animation ) {
				Intent i = new Intent( MainActivity.this , nextActivity ) ;
				startActivityForResult( i , request ) ;
			}

			@Override
			public void onAnimationRepeat( Animation animation ) {
			}
		} ) ;

		mTopBarLayout.startAnimation( ani ) ;
		// Reuses the same animation object, and only when the bar is showing, so a hidden bar is
		// not moved.
		if( mSelectedLayout.getVisibility() == View.VISIBLE )
			mSelectedLayout.startAnimation( ani ) ;
		nextLayout.startAnimation( ani1 ) ;
	}

	/**
	 * Removes the fill-after transforms the slides left on the placeholders and hides them all.
	 * With topBarAlso, the two bars are also released from their shifted positions.
	 */
	public void clearLayoutTop( boolean topBarAlso ) {
		mLayoutSearch.clearAnimation() ;
		mLayoutFavorite.clearAnimation() ;
		mLayoutNearStation.clearAnimation() ;
		mLayoutNotice.clearAnimation() ;
		mLayoutMyMenu.clearAnimation() ;

		mLayoutSearch.setVisibility( View.GONE ) ;
		mLayoutFavorite.setVisibility( View.GONE ) ;
		mLayoutNearStation.setVisibility( View.GONE ) ;
		mLayoutNotice.setVisibility( View.GONE ) ;
		mLayoutMyMenu.setVisibility( View.GONE ) ;

		if( topBarAlso ) {
			mTopBarLayout.clearAnimation() ;
			mSelectedLayout.clearAnimation() ;
		}
	}

	/**
	 * Sunday maps to DAY_HOLIDAY, Saturday to DAY_SAT and every other day to DAY_WEEK. It is
	 * computed once in onCreate.
	 */
	void setDayOfWeek() {
		Calendar cal = Calendar.getInstance();
		App app = ( App ) getApplication();
		switch( cal.get( Calendar.DAY_OF_WEEK ) ) {
			case Calendar.SUNDAY :
				app.setDayOfWeek( Constants.DAY_HOLIDAY );
				break ;

			case Calendar.SATURDAY :
				app.setDayOfWeek( Constants.DAY_SAT );
				break ;

			default :
				app.setDayOfWeek( Constants.DAY_WEEK );
				break ;
		}
	}

	public void setYesterdayDayOfWeek() {
		Calendar cal = Calendar.getInstance();
		// Calendar.add rolls over month and year boundaries, e.g. Monday 1st becomes the previous
		// Sunday and gives DAY_HOLIDAY.
		cal.add( Calendar.DAY_OF_MONTH , -1 );
		App app = ( App ) getApplication();
		switch( cal.get( Calendar.DAY_OF_WEEK ) ) {
			case Calendar.SUNDAY :
				app.setYesterdayDayOfWeek( Constants.DAY_HOLIDAY );
				break ;

			case Calendar.SATURDAY :
				app.setYesterdayDayOfWeek( Constants.DAY_SAT );
				break ;

			default :
				app.setYesterdayDayOfWeek( Constants.DAY_WEEK );
				break ;
		}
	}

	@Override
	protected void onResume() {
		super.onResume() ;

		// Returning from any launched screen reopens input.
		mSingleTabMode = false ;
		// 현재의 지도 모드와 사용자의 설정(불러온 데이터) 값이 다른 경우
		if( mMapMode != mPref.getInt( Constants.PREF_MAP_MODE , Constants.MAP_MODE_DAY ) )
			initSubwayMap() ;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Both bars fade in and slide in from the left over 300 ms. The selected bar also travels the
	 * top bar's width, so the two move in step.
	 */
	public void appearTopBar() {
		// Top Bar 부가 기능 선택 Top Bar 등장
		AnimatorSet topAnim = new AnimatorSet() ;
		ObjectAnimator topAlpha = ObjectAnimator.ofFloat( mTopBarLayout , "alpha" , 0f ,
				1f ) ;
		ObjectAnimator topMove = ObjectAnimator.ofFloat( mTopBarLayout , "translationX" , -mTopBarLayout.getWidth() ,
				0 ) ;

		topAnim.setDuration( 300 ) ;
		topAnim.playTogether( topAlpha , topMove ) ;

		AnimatorSet topMiddleAnim = new AnimatorSet() ;
		ObjectAnimator middleAlpha = ObjectAnimator.ofFloat( mSelectedLayout , "alpha" ,
				0f ,
				1f ) ;
		ObjectAnimator topMiddleMove = ObjectAnimator.ofFloat( mSelectedLayout , "translationX" ,
				-mTopBarLayout.getWidth() ,
				0 ) ;

		topMiddleAnim.setDuration( 300 ) ;
		topMiddleAnim.playTogether( middleAlpha , topMiddleMove ) ;

		topAnim.start() ;
		topMiddleAnim.start() ;
	}


	/**
	 * Shows the rating dialog under the fragment tag "dialog".
	 */
	private void showDialog() {
		DialogFragment newFragment = RateDialogFragment.newInstance( R.string.dialog_title );
		newFragment.show( getFragmentManager() , "dialog" );
	}
}
