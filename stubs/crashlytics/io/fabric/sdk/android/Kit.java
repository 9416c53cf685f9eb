// Stand-in for Fabric's Kit (io.fabric.sdk.android): a plain stand-in; a kit that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
    Fabric fabric;

    public Fabric getFabric() {
        return fabric;
    }
}
