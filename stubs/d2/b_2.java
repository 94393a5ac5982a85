// Stand-in for the ads SDK's interstitial load callback: a() on failure, b() with the loaded ad.
package d2;

public abstract class b_2 {
    public void a(s1.l_2 error) {
    }

    public void b(a_2 ad) {
    }
}
