package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLGameCtrl;

/**
 * The game's own control: owns the screens that GameLoop drives each frame.
 */
class GameMain extends SLGameCtrl
{
}
