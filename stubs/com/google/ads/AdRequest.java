// Stand-in: the AdMob ad request; the ad service is not rebuilt.
package com.google.ads;

/**
 * Stand-in for the AdMob ad request (the ad service is not rebuilt). It carries nothing: the
 * stand-in AdView loads no ads.
 */
public class AdRequest {
}
