/*
 * Stand-in for the AppBrain SDK (not served here): ad services are not rebuilt. Called members only.
 */
package com.appbrain;

public enum AdId {
    HOME_SCREEN
}
