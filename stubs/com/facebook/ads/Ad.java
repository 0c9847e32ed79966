// Stand-in for the Audience Network ad SDK: no ad ever loads.
package com.facebook.ads;

public interface Ad {
}
