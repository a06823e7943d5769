/*
 * Stand-in for the AppBrain SDK (not served here): FirstFragment only declares a field of this type.
 */
package com.appbrain;

public class AppBrainBanner {
}
