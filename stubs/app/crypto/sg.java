// Stand-in for an internal type of the ads SDK: an ad initiator kind; compile only.
package app.crypto;

public enum sg {
    AD_INITIATER_UNSPECIFIED, BANNER, INTERSTITIAL, AD_LOADER, REWARD_BASED_VIDEO_AD
}
