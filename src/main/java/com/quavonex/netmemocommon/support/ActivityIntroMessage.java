/*
 * Shows a welcome screen with a video thumbnail, a play button and a close button. The thumbnail
 * and the play button both go through introVideoClickAction, which logs a Flurry event and opens
 * the intro video link in a viewer; their listeners then finish the screen. The close button logs
 * a dismissal and finishes. A Flurry session runs from onStart to onStop.
 */
package com.quavonex.netmemocommon.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.quavonex.netmemocommon.LayoutRes;
import com.quavonex.netmemocommon.StringRes;
import com.quavonex.netmemocommon.ViewIds;

import java.util.HashMap;
import java.util.Map;

public class ActivityIntroMessage extends Activity
{
	/**
	 * Public so IntroVideoClickListener and IntroPlayClickListener can call it; the event carries
	 * one parameter with the value clicked, under the same event id that IntroDismissClickListener
	 * logs as dismissed.
	 */
	public void introVideoClickAction(View v)
	{                						            	
        Map<String, String> args = new HashMap<String, String>();					            		
        args.put("Intro video 2.7.0", "clicked");					            	
		FlurryAgent.onEvent(this.getString(StringRes.flurry_event_id_intro_video_startup_screen_v270), args);

		String url = this.getString(StringRes.intro_video_link);
	    
		// An ACTION_VIEW intent with the link lets the system pick the app that opens it.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);    

	}

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState); 
       
        setContentView(LayoutRes.layout_intro);

        this.setTitle("Welcome to Netmemo!");


		Button closeButton=(Button)findViewById(ViewIds.label_intro_closebutton);
		closeButton.setOnClickListener(new IntroDismissClickListener(this));


		ImageView image=(ImageView)findViewById(ViewIds.image_youtube);
		image.setOnClickListener(new IntroVideoClickListener(this));

		
		Button playButton=(Button)findViewById(ViewIds.label_intro_play_button);
		playButton.setOnClickListener(new IntroPlayClickListener(this));
		
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	
    	// Finishing on pause means that leaving the screen, including to watch the video, closes
    	// it for good.
    	this.finish();    	
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Flurry metrics
        FlurryAgent.onStartSession(this, this.getString(StringRes.flurry_id));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Flurry metrics
        FlurryAgent.onEndSession(this);
    }

}
