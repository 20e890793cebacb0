/*
 * Shows the tips from a string-array resource as one text block, with a title and a close button
 * handled by TipsCloseClickListener. The screen finishes whenever it is paused, and a Flurry
 * session runs from onStart to onStop.
 */
package com.quavonex.netmemocommon.support;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quavonex.netmemocommon.LayoutRes;
import com.quavonex.netmemocommon.StringRes;
import com.quavonex.netmemocommon.TipResources;
import com.quavonex.netmemocommon.ViewIds;

public class ActivityTipsAndTricks extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.layout_tipsandtricks);


		// Embed the text
		TextView tv=(TextView)findViewById(ViewIds.label_tipsandtricks);
        String[] entries=this.getResources().getStringArray(TipResources.tips_and_tricks_string_array);
        String text="";

        // Puts a blank line between entries and none before the first: {A, B, C} gives "A", blank
        // line, "B", blank line, "C"; with no entries the view gets no text.
        for(int i=0;i<entries.length;i++)
        {
            if(i==0)
            {
                text+=entries[i];
            }
            else
            {
                text+="\n\n"+entries[i];
            }
        }
        tv.setText(text);

        this.setTitle("Netmemo Tips & Tricks");


        Button btn=(Button)findViewById(ViewIds.label_closetipsandtricksbutton);
        btn.setOnClickListener(new TipsCloseClickListener(this));

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Finishing on pause keeps the screen out of the back stack once the user leaves it.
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
