// Stand-in for the ads SDK's initialisation status.
package y1;

public class b_2 {
}
