// Stand-in for an ads SDK internal type that only appears in signatures.
package com.google.android.gms.internal.ads;

public class z11 {
}
