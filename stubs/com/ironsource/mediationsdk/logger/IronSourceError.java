// Stand-in for the IronSource mediation SDK, used because the real SDK can't be had here.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
