/*
 * Opens the road-safety tips from the home screen through Servicios and checks that the first
 * visit shows the video-streaming warning. It then checks that a video button on each tab fires an
 * ACTION_VIEW intent with the expected vnd.youtube URI. lastVideo reads whichever external intent
 * was recorded last, so it must come straight after the click it checks.
 */
package com.belsator.abertis.aae.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Servicios → road-safety tips, their videos. */
@RunWith(RobolectricTestRunner.class)
public class ConsejosActivityTest {

    @Test
    public void warnsOnTheFirstVisitAndOpensEachTabsVideos() {
        MainActivity home = Device.home(false);
        home.findViewById(R.id.btn_otras_utilidades_id).performClick();
        Device.run(100);
        Device.top().findViewById(R.id.RelativeLayout_ConsellsSeguretatVial).performClick();
        Device.run(100);
        ConsejosActivity tips = (ConsejosActivity) Device.top();
        // The streaming warning is visible on this first visit; the professional tab below expects
        // it gone.
        assertEquals(View.VISIBLE, tips.findViewById(R.id.textview_msg_video_streaming).getVisibility());

        tips.findViewById(R.id.opt_vidio_distraciones_cero).performClick();
        assertEquals("vnd.youtube:p86koR0poCI", lastVideo());

        // The professional tab: its own videos; the warning was for the first visit only.
        tips.findViewById(R.id.tab_profesional).performClick();
        Device.run(100);
        assertEquals(View.GONE, tips.findViewById(R.id.textview_msg_video_streaming).getVisibility());
        tips.findViewById(R.id.opt_vidio_conducion_eficiente).performClick();
        assertEquals("vnd.youtube:zjm3VbtO2gk", lastVideo());
    }

    private static String lastVideo() {
        Device.run(50);
        // Takes the latest intent the app sent outside itself; if none was recorded, the empty
        // list throws IndexOutOfBoundsException here.
        Intent video = Device.external.get(Device.external.size() - 1);
        // Checking the action first makes an intent of some other kind fail here rather than
        // compare a wrong data string.
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        return video.getDataString();
    }
}
