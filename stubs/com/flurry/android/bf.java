// Stand-in for Flurry's ad module, which is not rebuilt: a type that hook aj names.
package com.flurry.android;

class bf {
}
