/*
 * A scene node whose hooks do nothing: id is always -1, reset and gray are no-ops.
 */
package com.valvirio.android_googleplay.dq3_gp;

class IdentifiedWidget extends SceneNode {
    public IdentifiedWidget() {
    }

    public void resetTouchStateAll(int id) {
    }

    public int getId() {
        return -1;
    }

    public void setGray(boolean gray) {
    }
}
