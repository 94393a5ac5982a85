// Stand-in for the ads SDK's full-screen content callback: clicked, dismissed, failed to show, impression, shown.
package s1;

public abstract class k_2 {
    public void a() {
    }

    public void b() {
    }

    public void c(a_2 error) {
    }

    public void d() {
    }

    public void e() {
    }
}
