// Stand-in for Flurry's ad module, which is not rebuilt: its ad log keeps nothing.
package com.flurry.android;

class t {
    // the work that task ad runs
    void e() {
    }

    // persists the ad logs
    void k() {
    }
}
