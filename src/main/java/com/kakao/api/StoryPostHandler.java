/*
 * Handles the request that comes before a story post. On success it writes the bitmap to a file
 * and starts activityClass with the image path and post text as extras. On failure it reports to
 * the wrapped handler as message code 2. For three specific error codes it first shows a localized
 * error dialog.
 */
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;

import com.kakao.api.imagecache.ImageUtils;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

// post to story 
class StoryPostHandler extends KakaoResponseHandler {
	private final Kakao kakao;
	private final KakaoResponseHandler handler;
	private final Activity activity;
	private final Locale locale;
	private final Class activityClass;
	private final Bitmap bitmap;
	private final String postString;
	
	StoryPostHandler ( 
			Kakao kakao, Context context, 
			KakaoResponseHandler handler, Activity activity,
			Locale locale, Class activityClass, 
			Bitmap bitmap, String postString ) {
		super( context );
		this.kakao  = kakao;
		this.handler= handler;
		this.activity   = activity;
		this.locale = locale;
		this.activityClass = activityClass;
		this.bitmap = bitmap;
		this.postString = postString;
	}
	
  @Override
  protected void onComplete(int code, int kakaoStatus, JSONObject response) {
		try {
	    Intent bridgeIntent = new Intent( activity, activityClass );
	    bridgeIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
	    // If writeStoryImage throws IOException, no activity starts. The handler then gets arg2
	    // -500 with the generic exception message.
	    bridgeIntent.putExtra( "EXTRA_IMAGE_PATH", ImageUtils.writeStoryImage( activity, bitmap ) );
	    bridgeIntent.putExtra( "EXTRA_POST_STRING", postString );
	    activity.startActivity( bridgeIntent );
		} catch( IOException e ) {
			handler.sendMessage( Message.obtain(handler, 2,
					code, -500, KakaoMessage.getExceptionMessage()) );
		}
  }

  @Override
  protected void onError(int code, int errCode, JSONObject errObj) {
		if ( errObj == null ) {
			Logger.getInstance().e( "startPostStoryActivity, onError" );
			// With no error object the message carries arg1 0, arg2 -500 and no payload.
			handler.sendMessage( Message.obtain(handler, 2,0, -500) );
		} else {
			switch ( errCode ) {
			case -21:
			case -20:
			case -13:
				// For these codes the user sees a message chosen by the locale's language. The
				// handler then gets a cancel message with -500 instead of the original error.
				kakao.showDialog(activity, KakaoMessage.getErrorMessage( errCode, locale.getLanguage() ) );
				handler.sendMessage( Message.obtain(
								handler,
								2,
								code,
								-500,
								KakaoMessage.getCanceledMessage()) );
				break;
			default:
				handler.sendMessage( Message.obtain(
								handler,
								2,
								code, errCode, errObj) );
			}
		}
  }
}
