/*
 * Callback interface with one method that receives a u source, a bf info and an int.
 */
package com.flurry.android;

interface aj
{
    void a(u source, bf info, int i);
}
