package com.belsator.abertis.aae.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: on a device a TabHost shows the tabs added to it (each indicator in its
 * TabWidget); Robolectric's own shadow keeps them in a list and shows none. These shadows let the
 * framework's own TabHost and TabSpec run, as on a device.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
