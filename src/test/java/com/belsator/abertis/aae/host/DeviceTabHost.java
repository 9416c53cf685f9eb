package com.belsator.abertis.aae.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: on a device, TabHost puts each tab's indicator into its TabWidget and tells its
 * listener of a tab change; Robolectric's ShadowTabHost (and its TabSpec) keep the tabs in a list
 * of their own and leave the widget empty. These shadows take their place, so the platform's
 * TabHost runs as it is.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
