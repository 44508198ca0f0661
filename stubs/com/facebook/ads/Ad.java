// Stand-in for the Facebook Audience Network SDK's Ad: the type every ad object and callback uses.
package com.facebook.ads;

public interface Ad {
}
