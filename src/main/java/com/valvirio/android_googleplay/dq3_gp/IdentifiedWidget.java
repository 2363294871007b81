package com.valvirio.android_googleplay.dq3_gp;

/**
 * Base widget with an id; every hook does nothing and getId returns -1.
 */
class IdentifiedWidget extends SceneNode {
    public IdentifiedWidget() {
    }

    public void onSelected(int value) {
    }

    public int getId() {
        return -1;
    }

    public void onActiveChanged(boolean isActive) {
    }
}
