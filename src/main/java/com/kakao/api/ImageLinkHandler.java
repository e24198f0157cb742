/*
 * Runs after an image upload and posts the chat link message that carries the uploaded image. It
 * turns the returned media path into an image URL inside the metadata map, adds the bitmap size
 * and posts the link request. The result of that request goes straight to the wrapped handler.
 * Upload errors and a missing media path are reported to that handler as message code 2.
 */
package com.kakao.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class ImageLinkHandler extends KakaoResponseHandler {
  private final Kakao kakao;
  private final Map metaInfo;
  private final KakaoResponseHandler handler;
  private final Bitmap bitmap;

  private final String receiverId;

  private final String templateId;

  ImageLinkHandler(
        Kakao kakao, Context context,
        Map metaInfo,
        KakaoResponseHandler handler, Bitmap bitmap,
        String receiverId,
        String templateId) {
    super( context );
    this.kakao = kakao;
    this.metaInfo = metaInfo;
    this.handler = handler;
    this.bitmap = bitmap;

    this.receiverId = receiverId;

    this.templateId = templateId;
  }

  @Override
  protected void onComplete(int code, int kakaoStatus, JSONObject response) {
    // The raw image entry is dropped before the map is serialized into the metainfo parameter.
    metaInfo.remove( "image" );

    String mediaPath = null;
    if ( response.has( "media_path" ) ) {
      try {
        mediaPath = (String) response.get( "media_path" );
      } catch ( JSONException e ) {
        e.printStackTrace();
      }
    } else {
      // Without media_path no link is posted. The upload response itself goes back with arg1 200
      // and arg2 -500.
      handler.sendMessage( Message.obtain( handler, 2, 200, -500, response ) );
      return;
    }


    metaInfo.put( "imageUrl", Config.getMediaBaseUrl() + mediaPath );

    // The size comes from the bitmap given at construction, not from the upload response.
    metaInfo.put( "imageHeight", bitmap.getHeight() );
    metaInfo.put( "imageWidth", bitmap.getWidth() );

    final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    params.add( new BasicNameValuePair( "receiver_id", receiverId ) );
    params.add( new BasicNameValuePair( "appver", Integer.toString( KakaoUtils.getAppVersion( getContext() ) ) ) );
    params.add( new BasicNameValuePair( "template_id", templateId ) );
    params.add( new BasicNameValuePair( "metainfo", KakaoUtils.toJson( metaInfo ) ) );

    Logger.getInstance().d( params.toString() );
    // The wrapped handler, not this one, receives the result of the request to
    // "/chats/link_v3.json".
    KakaoTaskManager.request( KakaoTask.HttpMethod.Post, UrlBuilder.jsonPath( "chats", "link_v3"), handler, params, false );
  }

  @Override
  protected void onError(int code, int errCode, JSONObject errObj) {
    handler.sendMessage( Message.obtain( handler, 2, code, errCode, errObj ) );
  }
}
